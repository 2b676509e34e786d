/*
 * Maps one row of the contactloc table to a bean keyed by contactid, holding one non-null location
 * string; JAXB reads and writes the fields directly because access is by field.
 */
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
 * Both operation arrays are empty, so this entity's annotation declares no list or get operations.
 */
@Table(name = "contactloc")
@KDDartEntity(dalTagName = "ContactLoc",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ContactLoc extends DartEntityImpl
{
  /**
   * @return the contactId
   */
  public Integer getContactId() {
    return contactId;
  }

  /**
   * @param newValue the value to set contactId to
   */
  public void setContactId(Integer newValue) {
    contactId = newValue;
  }

  /**
   * @return the contactLocation
   */
  public String getContactLocation() {
    return contactLocation;
  }

  /**
   * @param newValue the value to set contactLocation to
   */
  public void setContactLocation(String newValue) {
    contactLocation = newValue;
  }

  // Both columns are non-nullable, so set each before the entity is stored.
  @Id 
  @Column(name = "contactid", nullable = false)
  private Integer contactId;

  @Column(name = "contactlocation", nullable = false)
  private String contactLocation;
}
