/*
 * Colours one genotype cell, identified by marker and sample index. It either paints a rectangle
 * of a raster or returns the fill and text colours for that genotype string.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import java.awt.Color;
import java.awt.image.WritableRaster;

public interface GenotypicColorer {

    void color(WritableRaster raster, 
               int x, int y, int width, int height, 
               int markerIndex, int sampleIndex,
               String stringGenotype);
    
    Color getColor(int markerIndex, int sampleIndex, String genotype);
    
    Color getTextColor(int markerIndex, Integer sampleIndex, String genotype);

}
