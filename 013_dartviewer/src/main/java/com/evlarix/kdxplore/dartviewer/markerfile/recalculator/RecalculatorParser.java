/*
 * Gives access to filtered marker and sample views and to the named metadata recalculators for one
 * genotype type, singly or as maps keyed by calculator name, plus the genotype value used as
 * missing. The default methods build their results from the abstract map getters, so an
 * implementation need only supply those.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculator;

import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.TypedRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCalculatorName;

import java.util.Map;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

public interface RecalculatorParser<GENOTYPE, MarkerNAD extends NucleotideArrayData<GENOTYPE>, SampleNAD extends NucleotideArrayData<GENOTYPE>> {

    /**
     * Samples can be filtered by a marker predicate or by an index filter; markers only by an
     * index filter.
     */
    SampleNAD getFilteredSamples(int sampleIdx, IntPredicate markerPredicate);

    SampleNAD getFilteredSamples(int sampleIdx, IndexFilter indexsToOutput);

    MarkerNAD getFilteredMarkers(int markerIdx, IndexFilter indexsToOutput);

    MetaDataRecalculator<GENOTYPE, MarkerNAD, ?> getMarkerMetaDataRecalculator(MarkerCalculatorName name);

    MetaDataRecalculator<GENOTYPE, SampleNAD, ?> getSampleMetaDataRecalculator(SampleCalculatorName name);

    Map<MarkerCalculatorName, MetaDataRecalculator<GENOTYPE, MarkerNAD, ?>> getAllMarkerMetaDataRecalculators();

    Map<SampleCalculatorName, MetaDataRecalculator<GENOTYPE, SampleNAD, ?>> getAllSampleMetaDataRecalculators();

    GENOTYPE getMissing();

    /**
     * Copies the entries into a new map with Collectors.toMap; keys stay unique because they come
     * from a map, but a null recalculator value would make toMap throw NullPointerException, and
     * the copy makes no promise to keep the source order.
     */
    default Map<MarkerCalculatorName, MetaDataRecalculator<GENOTYPE, MarkerNAD, ?>> getAllMarkerMetaDataRecalculatorsUnknownGenotype() {

        return getAllMarkerMetaDataRecalculators().entrySet().stream()
            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }

    default Map<SampleCalculatorName, MetaDataRecalculator<GENOTYPE, SampleNAD, ?>> getAllSampleMetaDataRecalculatorsUnknownGenotype() {

        return getAllSampleMetaDataRecalculators().entrySet().stream()
            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    }

    TypedRecalculator<?, GENOTYPE, MarkerNAD> getMarkerTypedRecalculator(MarkerCalculatorName name);

    TypedRecalculator<?, GENOTYPE, SampleNAD> getSampleTypedRecalculator(SampleCalculatorName name);

}
