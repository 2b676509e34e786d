package com.evlarix.daldb.gis;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stores a geometry string and an optional attributex value per id. Both operation arrays are
 * empty.
 */
@Table(name = "layer2dn")
@KDDartEntity(dalTagName = "Layer2Dn",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Layer2Dn extends DartEntityImpl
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
   * @return the geometry
   */
  public String getGeometry() {
    return geometry;
  }

  /**
   * @param newValue the value to set geometry to
   */
  public void setGeometry(String newValue) {
    geometry = newValue;
  }

  /**
   * @return the attributeX
   */
  public Integer getAttributeX() {
    return attributeX;
  }

  /**
   * @param newValue the value to set attributeX to
   */
  public void setAttributeX(Integer newValue) {
    attributeX = newValue;
  }

  @Id 
  @Column(name = "id", nullable = false)
  private Integer id;

  // Required, and kept as a String; this class neither parses nor checks its format.
  @Column(name = "geometry", nullable = false)
  private String geometry;

  // Nullable, so a row may carry its geometry without this value.
  @Column(name = "attributex", nullable = true)
  private Integer attributeX;
}
