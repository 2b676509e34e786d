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
 * Pairs a geometry with an image file reference. Both operation arrays are empty.
 */
@Table(name = "layerimgn")
@KDDartEntity(dalTagName = "LayerImgN",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LayerImgN extends DartEntityImpl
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
   * @return the imgfile
   */
  public String getImgfile() {
    return imgfile;
  }

  /**
   * @param newValue the value to set imgfile to
   */
  public void setImgfile(String newValue) {
    imgfile = newValue;
  }

  @Id 
  @Column(name = "id", nullable = false)
  private Integer id;

  // Required, and kept as an unparsed String.
  @Column(name = "geometry", nullable = false)
  private String geometry;

  // Allows up to 1000 characters, well above the 100 to 254 used for other text fields here, and
  // is required.
  @Column(name = "imgfile", nullable = false, length = 1000)
  private String imgfile;
}
