/*
 * Exposes filtered indices as an integer collection or as a packed long array.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import java.util.Collection;

public interface IndexFilter {
    Collection<Integer> getFilteredIndexies();

    long[] getPackedLong();

}
