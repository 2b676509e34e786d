/*
 * Non-generic type given to Gson so that paged responses deserialize into MarkerPosition list
 * elements.
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1.entitieswrappers;

import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.DataQueryList;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.MarkerPosition;

public class MarkerPositionWrapper extends DataQueryList<MarkerPosition> {}
