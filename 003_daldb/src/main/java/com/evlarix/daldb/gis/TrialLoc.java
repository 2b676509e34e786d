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
 * Keyed by trialid alone, so each trial has at most one location row. Both operation arrays are
 * empty.
 */
@Table(name = "trialloc")
@KDDartEntity(dalTagName = "TrialLoc",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialLoc extends DartEntityImpl
{
  /**
   * @return the trialId
   */
  public Integer getTrialId() {
    return trialId;
  }

  /**
   * @param newValue the value to set trialId to
   */
  public void setTrialId(Integer newValue) {
    trialId = newValue;
  }

  /**
   * @return the trialLocation
   */
  public String getTrialLocation() {
    return trialLocation;
  }

  /**
   * @param newValue the value to set trialLocation to
   */
  public void setTrialLocation(String newValue) {
    trialLocation = newValue;
  }

  @Id 
  @Column(name = "trialid", nullable = false)
  private Integer trialId;

  // Required, and no length is declared, so this mapping sets no bound on its size.
  @Column(name = "triallocation", nullable = false)
  private String trialLocation;
}
