package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

/**
 * Gson-decoded variant set from the "variantsets" list reply. The field names are the JSON keys.
 */
public class VariantSet {

  /**
   * Boxed types, so a key missing from the reply reads as null rather than 0.
   */
  private Long variantSetDbId;
  private String variantSetName;
  private String studyName;
  private Long variantCount;
  private Long callSetCount;

  /**
   * @return the variantSetDbId
   */
  public Long getVariantSetDbId() {
    return variantSetDbId;
  }
  /**
   * @return the variantSetName
   */
  public String getVariantSetName() {
    return variantSetName;
  }
  /**
   * @return the studyName
   */
  public String getStudyName() {
    return studyName;
  }
  /**
   * @return the variantCount
   */
  public Long getVariantCount() {
    return variantCount;
  }
  /**
   * @return the callSetCount
   */
  public Long getCallSetCount() {
    return callSetCount;
  }

  /**
   * Shown as the choice in the variant set selection dialog.
   */
  @Override
  public String toString() {
    // Null when the reply gave no variantSetName.
    return variantSetName;
  }
}
