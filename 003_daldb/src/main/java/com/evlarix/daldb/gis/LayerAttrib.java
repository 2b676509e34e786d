package com.evlarix.daldb.gis;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Describes one attribute column of a layer: its name, type, size, units and an optional
 * validation rule. Only a list path is declared.
 */
@Table(name = "layerattrib")
@KDDartEntity(dalTagName = "LayerAttrib",
  listOps = {"list/layerattrib"},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LayerAttrib extends DartEntityImpl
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
   * @return the unitId
   */
  public Integer getUnitId() {
    return unitId;
  }

  /**
   * @param newValue the value to set unitId to
   */
  public void setUnitId(Integer newValue) {
    unitId = newValue;
  }

  /**
   * @return the layer
   */
  public Integer getLayer() {
    return layer;
  }

  /**
   * @param newValue the value to set layer to
   */
  public void setLayer(Integer newValue) {
    layer = newValue;
  }

  /**
   * @return the colName
   */
  public String getColName() {
    return colName;
  }

  /**
   * @param newValue the value to set colName to
   */
  public void setColName(String newValue) {
    colName = newValue;
  }

  /**
   * @return the colType
   */
  public String getColType() {
    return colType;
  }

  /**
   * @param newValue the value to set colType to
   */
  public void setColType(String newValue) {
    colType = newValue;
  }

  /**
   * @return the colSize
   */
  public Integer getColSize() {
    return colSize;
  }

  /**
   * @param newValue the value to set colSize to
   */
  public void setColSize(Integer newValue) {
    colSize = newValue;
  }

  /**
   * @return the validation
   */
  public String getValidation() {
    return validation;
  }

  /**
   * @param newValue the value to set validation to
   */
  public void setValidation(String newValue) {
    validation = newValue;
  }

  /**
   * @return the colUnits
   */
  public String getColUnits() {
    return colUnits;
  }

  /**
   * @param newValue the value to set colUnits to
   */
  public void setColUnits(String newValue) {
    colUnits = newValue;
  }

  @Id 
  @Column(name = "id", nullable = false)
  private Integer id;

  @Column(name = "unitid", nullable = false)
  private Integer unitId;

  // Refers to layer.id and holds only that key. Every attribute must belong to a layer, since the
  // column is not nullable.
  @JoinTable(
      name = "layer", 
      joinColumns = {@JoinColumn(name = "layer", referencedColumnName = "id")}
  )  
  @Column(name = "layer", nullable = false)
  private Integer layer;

  // Nothing in this class keeps colname unique within a layer.
  @Column(name = "colname", nullable = false, length = 100)
  private String colName;

  @Column(name = "coltype", nullable = false, length = 30)
  private String colType;

  // Stored apart from colType; this class does not check that the size suits the type.
  @Column(name = "colsize", nullable = false)
  private Integer colSize;

  // The only optional field here. It is stored as text and is not applied by this class.
  @Column(name = "validation", nullable = true, length = 254)
  private String validation;

  // Required even for attributes with no natural unit, so callers must supply some value.
  @Column(name = "colunits", nullable = false, length = 100)
  private String colUnits;
}
