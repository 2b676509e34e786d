/*
 * Immutable pair of a linkage group name and a numeric position, stored per map name by
 * BrapiVariantMap.
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1;

public class BrapiMap {

  private final double position;
  private final String linkageGroupName;

  public BrapiMap(String linkageGroupName, double position) {
    this.linkageGroupName = linkageGroupName;
    this.position = position;
  }

  public String getLinkageGroupName() {
    return linkageGroupName;
  }

  public double getPosition() {
    return position;
  }

}
