package com.evlarix.daldb.gis;

import com.evlarix.db.AccessControlled;
import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A GIS layer under group-based access control, with an owner group, an access group and a
 * permission value for each, plus one for others. Fields bind to XML directly, so renaming a field
 * changes the element name.
 */
@Table(name = "layer")
@KDDartEntity(dalTagName = "Layer",
  listOps = {"list/layer"},
  getOps = { "get/layer/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Layer extends DartEntityImpl  implements AccessControlled 
{
  /**
   * @return the id
   */
  public Integer getId() {
    return id;
  }

  /**
   * @param newValue the value to set id to
   */
  public void setId(Integer newValue) {
    id = newValue;
  }

  /**
   * @return the parent
   */
  public Integer getParent() {
    return parent;
  }

  /**
   * @param newValue the value to set parent to
   */
  public void setParent(Integer newValue) {
    parent = newValue;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param newValue the value to set name to
   */
  public void setName(String newValue) {
    name = newValue;
  }

  /**
   * @return the alias
   */
  public String getAlias() {
    return alias;
  }

  /**
   * @param newValue the value to set alias to
   */
  public void setAlias(String newValue) {
    alias = newValue;
  }

  /**
   * @return the layerType
   */
  public String getLayerType() {
    return layerType;
  }

  /**
   * @param newValue the value to set layerType to
   */
  public void setLayerType(String newValue) {
    layerType = newValue;
  }

  /**
   * @return the layerMetadata
   */
  public String getLayerMetadata() {
    return layerMetadata;
  }

  /**
   * @param newValue the value to set layerMetadata to
   */
  public void setLayerMetadata(String newValue) {
    layerMetadata = newValue;
  }

  /**
   * @return the isEditable
   */
  public Boolean getIsEditable() {
    return isEditable;
  }

  /**
   * @param newValue the value to set isEditable to
   */
  public void setIsEditable(Boolean newValue) {
    isEditable = newValue;
  }

  /**
   * @return the createUser
   */
  public Integer getCreateUser() {
    return createUser;
  }

  /**
   * @param newValue the value to set createUser to
   */
  public void setCreateUser(Integer newValue) {
    createUser = newValue;
  }

  /**
   * @return the createTime
   */
  public Date getCreateTime() {
    // The stored Date is returned itself, not a copy, so changing it changes this entity.
    return createTime;
  }

  /**
   * @param newValue the value to set createTime to
   */
  public void setCreateTime(Date newValue) {
    // Keeps the caller's Date object; later changes to it by the caller show up in this entity.
    createTime = newValue;
  }

  /**
   * @return the lastUpdateUser
   */
  public Integer getLastUpdateUser() {
    return lastUpdateUser;
  }

  /**
   * @param newValue the value to set lastUpdateUser to
   */
  public void setLastUpdateUser(Integer newValue) {
    lastUpdateUser = newValue;
  }

  /**
   * @return the lastUpdateTime
   */
  public Date getLastUpdateTime() {
    return lastUpdateTime;
  }

  /**
   * @param newValue the value to set lastUpdateTime to
   */
  public void setLastUpdateTime(Date newValue) {
    lastUpdateTime = newValue;
  }

  /**
   * @return the srId
   */
  public Integer getSrId() {
    return srId;
  }

  /**
   * @param newValue the value to set srId to
   */
  public void setSrId(Integer newValue) {
    srId = newValue;
  }

  /**
   * @return the geometryType
   */
  public String getGeometryType() {
    return geometryType;
  }

  /**
   * @param newValue the value to set geometryType to
   */
  public void setGeometryType(String newValue) {
    geometryType = newValue;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param newValue the value to set description to
   */
  public void setDescription(String newValue) {
    description = newValue;
  }

  /**
   * @return the ownGroupId
   */
  public Integer getOwnGroupId() {
    return ownGroupId;
  }

  /**
   * @param newValue the value to set ownGroupId to
   */
  public void setOwnGroupId(Integer newValue) {
    ownGroupId = newValue;
  }

  /**
   * @return the accessGroupId
   */
  public Integer getAccessGroupId() {
    return accessGroupId;
  }

  /**
   * @param newValue the value to set accessGroupId to
   */
  public void setAccessGroupId(Integer newValue) {
    accessGroupId = newValue;
  }

  /**
   * @return the ownGroupPerm
   */
  public Integer getOwnGroupPerm() {
    return ownGroupPerm;
  }

  /**
   * @param newValue the value to set ownGroupPerm to
   */
  public void setOwnGroupPerm(Integer newValue) {
    ownGroupPerm = newValue;
  }

  /**
   * @return the accessGroupPerm
   */
  public Integer getAccessGroupPerm() {
    return accessGroupPerm;
  }

  /**
   * @param newValue the value to set accessGroupPerm to
   */
  public void setAccessGroupPerm(Integer newValue) {
    accessGroupPerm = newValue;
  }

  /**
   * @return the otherPerm
   */
  public Integer getOtherPerm() {
    return otherPerm;
  }

  /**
   * @param newValue the value to set otherPerm to
   */
  public void setOtherPerm(Integer newValue) {
    otherPerm = newValue;
  }

  @Id 
  @Column(name = "id", nullable = false)
  private Integer id;

  // Self-reference to layer.id. Nullable, so a layer with a null parent has no parent layer.
  // Nothing here stops a layer naming itself or a chain of parents looping back.
  @JoinTable(
      name = "layer", 
      joinColumns = {@JoinColumn(name = "parent", referencedColumnName = "id")}
  )  
  @Column(name = "parent", nullable = true)
  private Integer parent;

  @Column(name = "name", nullable = false, length = 100)
  private String name;

  @Column(name = "alias", nullable = true, length = 100)
  private String alias;

  // layertype and geometrytype are free strings of at most 30 characters; this class enforces no
  // set of allowed values.
  @Column(name = "layertype", nullable = false, length = 30)
  private String layerType;

  // No length is declared, so this mapping sets no bound on the metadata size.
  @Column(name = "layermetadata", nullable = true)
  private String layerMetadata;

  @Column(name = "iseditable", nullable = false)
  private Boolean isEditable;

  // The creation and last-update user and time columns are all not nullable, and the setters fill
  // in none of them, so callers must set all four.
  @Column(name = "createuser", nullable = false)
  private Integer createUser;

  @Column(name = "createtime", nullable = false)
  private Date createTime;

  @Column(name = "lastupdateuser", nullable = false)
  private Integer lastUpdateUser;

  @Column(name = "lastupdatetime", nullable = false)
  private Date lastUpdateTime;

  // Spatial reference id for the layer's geometry, stored as a plain number and not checked here.
  @Column(name = "srid", nullable = false)
  private Integer srId;

  @Column(name = "geometrytype", nullable = false, length = 30)
  private String geometryType;

  @Column(name = "description", nullable = true, length = 254)
  private String description;

  // All five access fields are required. The permission values are plain Integers and this class
  // gives them no meaning or range.
  @Column(name = "owngroupid", nullable = false)
  private Integer ownGroupId;

  @Column(name = "accessgroupid", nullable = false)
  private Integer accessGroupId;

  @Column(name = "owngroupperm", nullable = false)
  private Integer ownGroupPerm;

  @Column(name = "accessgroupperm", nullable = false)
  private Integer accessGroupPerm;

  @Column(name = "otherperm", nullable = false)
  private Integer otherPerm;
}
