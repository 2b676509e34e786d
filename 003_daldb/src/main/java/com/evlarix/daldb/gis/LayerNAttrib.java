package com.evlarix.daldb.gis;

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
 * One attribute value for a LayerN row. The layerid and layerattrib pair names the row and the
 * attribute; nothing here makes that pair unique, so repeated values for one pair are possible.
 */
@Table(name = "layernattrib")
@KDDartEntity(dalTagName = "LayerNAttrib",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LayerNAttrib extends DartEntityImpl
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
   * @return the layerId
   */
  public Integer getLayerId() {
    return layerId;
  }

  /**
   * @param newValue the value to set layerId to
   */
  public void setLayerId(Integer newValue) {
    layerId = newValue;
  }

  /**
   * @return the layerAttrib
   */
  public Integer getLayerAttrib() {
    return layerAttrib;
  }

  /**
   * @param newValue the value to set layerAttrib to
   */
  public void setLayerAttrib(Integer newValue) {
    layerAttrib = newValue;
  }

  /**
   * @return the value
   */
  public String getValue() {
    return value;
  }

  /**
   * @param newValue the value to set value to
   */
  public void setValue(String newValue) {
    value = newValue;
  }

  /**
   * @return the dt
   */
  public Date getDt() {
    // Returns the stored Date itself, not a copy.
    return dt;
  }

  /**
   * @param newValue the value to set dt to
   */
  public void setDt(Date newValue) {
    dt = newValue;
  }

  /**
   * @return the systemUserId
   */
  public Integer getSystemUserId() {
    return systemUserId;
  }

  /**
   * @param newValue the value to set systemUserId to
   */
  public void setSystemUserId(Integer newValue) {
    systemUserId = newValue;
  }

  /**
   * @return the deviceId
   */
  public String getDeviceId() {
    return deviceId;
  }

  /**
   * @param newValue the value to set deviceId to
   */
  public void setDeviceId(String newValue) {
    deviceId = newValue;
  }

  @Id 
  @Column(name = "id", nullable = false)
  private Integer id;

  // Refers to layern.id, not layer.id, despite the field name.
  @JoinTable(
      name = "layern", 
      joinColumns = {@JoinColumn(name = "layerid", referencedColumnName = "id")}
  )  
  @Column(name = "layerid", nullable = false)
  private Integer layerId;

  @JoinTable(
      name = "layerattrib", 
      joinColumns = {@JoinColumn(name = "layerattrib", referencedColumnName = "id")}
  )  
  @Column(name = "layerattrib", nullable = false)
  private Integer layerAttrib;

  // Text of up to 254 characters, whatever colType says for the attribute; no conversion happens
  // in this class.
  @Column(name = "value", nullable = true, length = 254)
  private String value;

  // dt, systemuserid and deviceid are all nullable, so any of them may be absent on a row.
  @Column(name = "dt", nullable = true)
  private Date dt;

  @Column(name = "systemuserid", nullable = true)
  private Integer systemUserId;

  @Column(name = "deviceid", nullable = true, length = 100)
  private String deviceId;
}
