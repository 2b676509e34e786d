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
 * Keyed by siteid alone, so each site has at most one location row. Both operation arrays are
 * empty.
 */
@Table(name = "siteloc")
@KDDartEntity(dalTagName = "SiteLoc",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SiteLoc extends DartEntityImpl
{
  /**
   * @return the siteId
   */
  public Integer getSiteId() {
    return siteId;
  }

  /**
   * @param newValue the value to set siteId to
   */
  public void setSiteId(Integer newValue) {
    siteId = newValue;
  }

  /**
   * @return the siteLocation
   */
  public String getSiteLocation() {
    return siteLocation;
  }

  /**
   * @param newValue the value to set siteLocation to
   */
  public void setSiteLocation(String newValue) {
    siteLocation = newValue;
  }

  @Id 
  @Column(name = "siteid", nullable = false)
  private Integer siteId;

  // Required, and no length is declared, so this mapping sets no bound on its size.
  @Column(name = "sitelocation", nullable = false)
  private String siteLocation;
}
