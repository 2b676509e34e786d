/*
 * The base for colouring schemes that are both a Swing panel, shown as a tab when the user chooses
 * colours, and a GenotypicColorer for painting genotype cells. Subclasses supply a preview icon, a
 * title, a refresh from the marker and sample caches, and a way to write their settings into
 * Properties.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JPanel;

public abstract class ColoringScheme<MarkerNAD extends NucleotideArrayData<String>,SampleNAD extends NucleotideArrayData<String>> extends JPanel implements GenotypicColorer  {
    private static final long serialVersionUID = 1L;
    public abstract BufferedImage createIcon(int width, int height);

    public abstract String getTitle();

    /**
     * Marker-side and sample-side caches arrive separately, matching the scheme's two type
     * parameters.
     */
    public abstract void update(NucleotideArrayDataCache<MarkerNAD> markerNadCache, 
                                NucleotideArrayDataCache<SampleNAD> sampleNadCache);

    public abstract void saveColoringScheme(Properties properties);
}
