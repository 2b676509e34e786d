/*
 * Callback that receives a rectangle as left, right, top and bottom ints.
 */
package com.evlarix.kdxplore.dartviewer.sample;

public interface MouseRange {
    public void accept(int left, int right, int top, int bottom);
}
