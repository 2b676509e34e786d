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
 * Holds only an id and a geometry. Attribute values for these rows are kept in LayerNAttrib, keyed
 * by layerid.
 */
@Table(name = "layern")
@KDDartEntity(dalTagName = "LayerN",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LayerN extends DartEntityImpl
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

  @Id 
  @Column(name = "id", nullable = false)
  private Integer id;

  // Required, and kept as an unparsed String.
  @Column(name = "geometry", nullable = false)
  private String geometry;
}
