/*
 * Builds an addable marker data creator for codominant calls by giving its superclass a
 * recalculator and a packed genotypic data store, both set up with the same four call codes.
 * Because they share the codes, the store that parses calls and the recalculator that reads them
 * agree on what each code means. No two-row converter is supplied.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.packed.CodomPackedGenotypicData;
import com.evlarix.kdxplore.dartviewer.markerfile.AddableMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.TwoRowConverter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii.CodomGobiiRecalculator;

public class CodomMarkerDataCreator  extends
        AddableMarkerDataCreator<
        PackedMarkerSnpNucleotideArrayData,
        PackedSampleSnpNucleotideArrayData,
        CodomGobiiRecalculator<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData>,
        CodomPackedGenotypicData> {

    private static final String MISSING = "N";
    private static final String HET = "1";
    private static final String SNP  = "2";
    private static final String REF  = "0";

    public CodomMarkerDataCreator() {
        // Both constructors take the codes in the order reference, SNP, heterozygous, missing.
        // Reordering the arguments of one without the other would make the two collaborators
        // disagree.
        super(new CodomGobiiRecalculator<>(REF,SNP, HET, MISSING), new CodomPackedGenotypicData(REF, SNP, HET, MISSING));
    }

    @Override
    public TwoRowConverter getTwoRowConverter() {
        return null;
    }
}
