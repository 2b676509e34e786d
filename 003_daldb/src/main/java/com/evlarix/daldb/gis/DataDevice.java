package com.evlarix.daldb.gis;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ties a device id and its parameter text to a layer attribute. Both operation arrays are empty,
 * and fields bind to XML directly.
 */
@Table(name = "datadevice")
@KDDartEntity(dalTagName = "DataDevice",
  listOps = {},
  getOps = { })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DataDevice extends DartEntityImpl
{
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

  /**
   * @return the deviceParam
   */
  public String getDeviceParam() {
    return deviceParam;
  }

  /**
   * @param newValue the value to set deviceParam to
   */
  public void setDeviceParam(String newValue) {
    deviceParam = newValue;
  }

  /**
   * @return the active
   */
  public Boolean getActive() {
    return active;
  }

  /**
   * @param newValue the value to set active to
   */
  public void setActive(Boolean newValue) {
    active = newValue;
  }

  // Refers to layerattrib.id but holds only the number, so XML output carries the id and not a
  // nested LayerAttrib.
  @JoinTable(
      name = "layerattrib", 
      joinColumns = {@JoinColumn(name = "layerattrib", referencedColumnName = "id")}
  )  
  @Column(name = "layerattrib", nullable = false)
  private Integer layerAttrib;

  @Column(name = "deviceid", nullable = false, length = 100)
  private String deviceId;

  // No length is declared, unlike deviceid, which is capped at 100.
  @Column(name = "deviceparam", nullable = false)
  private String deviceParam;

  // A boxed Boolean, so null is possible in memory even though the column is not nullable.
  @Column(name = "active", nullable = false)
  private Boolean active;
}
