/*
 * Builds two-letter packed marker data by handing the base creator a two-letter recalculator,
 * constructed with the string "NN", and a new two-letter packed genotypic data store. Each creator
 * instance gets its own recalculator and store. It offers no two-row converter: getTwoRowConverter
 * returns null, so callers must handle that.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.packed.TwoLetterPackedGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.TwoLetterGobiiRecalculator;

public class TwoLetterMarkerDataCreator
        extends AddableMarkerDataCreator<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData,
                TwoLetterGobiiRecalculator<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData>, TwoLetterPackedGenotypicData> {

    public TwoLetterMarkerDataCreator() {

        super(new TwoLetterGobiiRecalculator<>("NN"), new TwoLetterPackedGenotypicData());
    }

    @Override
    public TwoRowConverter getTwoRowConverter() {

        return null;
    }

}
