package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.util.Map;

/**
 * A class containing all different recalculators for {@link MarkerData} elements (markers and samples).
 * This is made to hold {@link MetaDataRecalculator} that can be grouped together to represent 
 * different forms of the same recalculator.
 *
 * @param <MarkerNAD>
 * @param <SampleNAD>
 */
public abstract class OneRowRecalculator<MarkerNAD extends NucleotideArrayData<String>, 
                        SampleNAD extends NucleotideArrayData<String>
>
    extends Recalculator<MarkerNAD, SampleNAD>
{
    /**
     * Adds nothing of its own: all recalculator maps and labels are passed straight to
     * Recalculator.
     */
    public OneRowRecalculator(String markerType, String name, String tooltip,
            Map<String, MetaDataRecalculator<String, MarkerNAD, ?>> markerMetaDataRecalculators, 
            Map<String, MetaDataRecalculator<String, SampleNAD, ?>> sampleMetaDataRecalculators) {
        super(markerType, name, tooltip, markerMetaDataRecalculators, sampleMetaDataRecalculators);
    }
}
