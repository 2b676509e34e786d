package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

/**
 * Gson-decoded position of a variant on one map, from the "markerpositions" list reply.
 */
public class MarkerPosition {

  private String mapName;
  private String linkageGroupName;
  /**
   * A boxed Double stays null when the reply has no position, rather than reading as 0.
   */
  private Double position;

  /**
   * @return the mapName
   */
  public String getMapName() {
    return mapName;
  }
  /**
   * @return the linkageGroupName
   */
  public String getLinkageGroupName() {
    return linkageGroupName;
  }
  /**
   * @return the position
   */
  public Double getPosition() {
    return position;
  }
}
