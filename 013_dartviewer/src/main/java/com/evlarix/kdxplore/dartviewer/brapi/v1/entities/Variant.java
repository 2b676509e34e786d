package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

import java.util.List;

/**
 * Gson-decoded variant. The field names must match the JSON keys exactly, because Gson binds by
 * field name.
 */
public class Variant {

  private Long variantDbId;
  /**
   * The list is stored and returned as given, without copying, so callers share it.
   */
  private List<String> variantNames;
  /**
   * A variant may belong to several variant sets, so this is a list even though the name is
   * singular.
   */
  private List<Long> variantSetDbId;
  private String variantType;
  private String platformName;
  
  /**
   * @return the variantDbId
   */
  public Long getVariantDbId() {
    return variantDbId;
  }
  /**
   * @param variantDbId the variantDbId to set
   */
  public void setVariantDbId(Long variantDbId) {
    this.variantDbId = variantDbId;
  }
  /**
   * @return the variantNames
   */
  public List<String> getVariantNames() {
    return variantNames;
  }
  /**
   * @param variantNames the variantNames to set
   */
  public void setVariantNames(List<String> variantNames) {
    this.variantNames = variantNames;
  }
  /**
   * @return the variantSetDbId
   */
  public List<Long> getVariantSetDbId() {
    return variantSetDbId;
  }
  /**
   * @param variantSetDbId the variantSetDbId to set
   */
  public void setVariantSetDbId(List<Long> variantSetDbId) {
    this.variantSetDbId = variantSetDbId;
  }
  /**
   * @return the variantType
   */
  public String getVariantType() {
    return variantType;
  }
  /**
   * @param variantType the variantType to set
   */
  public void setVariantType(String variantType) {
    this.variantType = variantType;
  }
  /**
   * @return the platformName
   */
  public String getPlatformName() {
    return platformName;
  }
  /**
   * @param platformName the platformName to set
   */
  public void setPlatformName(String platformName) {
    this.platformName = platformName;
  }
  
  
}
