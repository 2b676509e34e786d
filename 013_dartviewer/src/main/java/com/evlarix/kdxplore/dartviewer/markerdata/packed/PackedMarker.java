/*
 * Per-marker contract: value count and a missing test by position.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

public interface PackedMarker {
    int getCount();

    boolean isMissing(Integer idx);
}
