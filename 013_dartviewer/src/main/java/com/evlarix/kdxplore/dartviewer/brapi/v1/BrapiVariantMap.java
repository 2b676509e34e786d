/*
 * Keeps, for one variant name, one BrapiMap per map name; adding an existing map name replaces its
 * entry, and the getter returns the live map itself.
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1;

import java.util.HashMap;
import java.util.Map;

public class BrapiVariantMap {

  private final String variantName;
  private final Map<String, BrapiMap> mapname2brapiMap = new HashMap<>();

  public BrapiVariantMap(String variantName) {
    this.variantName = variantName;
  }

  public String getVariantName() {
    return variantName;
  }

  public Map<String, BrapiMap> getMapname2brapiMap() {
    return mapname2brapiMap;
  }

  public void add(String mapName, BrapiMap brapiMap) {
    mapname2brapiMap.put(mapName, brapiMap);
  }

}
