/*
 * Answers recalculation queries by routing them to two sources: genotypic data for one marker or
 * sample, filtered by an index filter, comes from the GenotypicDataProvider, and meta data
 * recalculators come from the Recalculator. The typed lookups read a recalculator's value class
 * and wrap it in a private adapter that carries that class token. Only String, Long and Float
 * value classes are accepted by the typed lookups.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.GenotypicDataProvider;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParser;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCalculatorName;

import java.util.Map;
import java.util.function.IntPredicate;

/**
 * {@link RecalculatorParser} that takes its meta data recalculators from a {@link Recalculator}
 * and its genotypic data from a {@link GenotypicDataProvider}, and wraps the recalculators
 * in {@link TypedRecalculator}s.
 */
public class OneRowRecalculatorParser<MarkerNAD extends NucleotideArrayData<String>, 
                        SampleNAD extends NucleotideArrayData<String>, 
                        R extends Recalculator<MarkerNAD, SampleNAD>>
    implements RecalculatorParser<String, MarkerNAD, SampleNAD>
{
    
    /**
     * Adapter for marker recalculators that pairs the value class with the recalculator and passes
     * getRecalculatedMetaDataValue straight to getRecalculated.
     */
    private class MarkerTypedRecalculator<T> 
        implements TypedRecalculator<T, String, MarkerNAD>
    {
        private final Class<T> clazz;
        private final MetaDataRecalculator<String, MarkerNAD, T> metaDataRecalculator;
        public MarkerTypedRecalculator(Class<T> clazz, 
                MetaDataRecalculator<String, MarkerNAD, T> metaDataRecalculator) {
            this.clazz = clazz;
            this.metaDataRecalculator = metaDataRecalculator;
        }
        @Override
        public Class<T> getTClass() {
            return clazz;
        }
        @Override
        public T getRecalculatedMetaDataValue(MarkerNAD filteredMarkers, T origionalValue) {
            T recalculated = metaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
            return recalculated;
        }
    }
    
    /**
     * Sample counterpart of MarkerTypedRecalculator; it delegates the same way.
     */
    private class SampleTypedRecalculator<T> 
        implements TypedRecalculator<T, String, SampleNAD>
    {
        private final Class<T> clazz;
        private final MetaDataRecalculator<String, SampleNAD, T> metaDataRecalculator;
        public SampleTypedRecalculator(Class<T> clazz, 
                MetaDataRecalculator<String, SampleNAD, T> metaDataRecalculator) {
            this.clazz = clazz;
            this.metaDataRecalculator = metaDataRecalculator;
        }
        @Override
        public Class<T> getTClass() {
            return clazz;
        }
        @Override
        public T getRecalculatedMetaDataValue(SampleNAD filteredMarkers, T origionalValue) {
            T recalculated = metaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
            return recalculated;
        }
    }
    
    /**
     * Source of the recalculators, queried by calculator name.
     */
    private final R recalc;
    /**
     * Source of filtered genotypic data, the marker count and the missing value.
     */
    private final GenotypicDataProvider<MarkerNAD, SampleNAD> genotypicDataProvider;
    
    public OneRowRecalculatorParser(R recalc, GenotypicDataProvider<MarkerNAD, SampleNAD> genotypicDataProvider) {
        this.recalc = recalc;
        this.genotypicDataProvider = genotypicDataProvider;
    }
    
    @Override
    public MarkerNAD getFilteredMarkers(int markerIndexToOutput, IndexFilter sampleIndexsToOutput) {
        return genotypicDataProvider.getFilteredMarker(markerIndexToOutput, sampleIndexsToOutput);
    }
    
    @Override
    public SampleNAD getFilteredSamples(int sampleIndexToOutput, IntPredicate markerIncludePredicate) {
        return getFilteredSamples(sampleIndexToOutput, 
                new SimpleIndexFilter(genotypicDataProvider.getMarkerCount(), markerIncludePredicate));
     }
    @Override
    public SampleNAD getFilteredSamples(int sampleIdx, IndexFilter markerIndexsToOutput) {
        return genotypicDataProvider.getFilteredSample(sampleIdx, markerIndexsToOutput);
     }
    
    @Override
    public MetaDataRecalculator<String, SampleNAD, ?> getSampleMetaDataRecalculator(
            SampleCalculatorName sampleCalculatorName) {
        return recalc.getSampleMetaDataRecalculator(sampleCalculatorName);
    }
    
    @Override
    public MetaDataRecalculator<String, MarkerNAD, ?> getMarkerMetaDataRecalculator(
            MarkerCalculatorName markerCalculatorName) {
        return recalc.getMarkerMetaDataRecalculator(markerCalculatorName);
    }
    
    @Override
    public Map<MarkerCalculatorName, MetaDataRecalculator<String, MarkerNAD, ?>> getAllMarkerMetaDataRecalculators() {
        // Returns the Recalculator's map as it is, without wrapping or copying.
        return recalc.getMarkerMetaDataRecalculators();
    }
    
    @Override
    public Map<SampleCalculatorName, MetaDataRecalculator<String, SampleNAD, ?>> getAllSampleMetaDataRecalculators() {
        return recalc.getSampleMetaDataRecalculators();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public TypedRecalculator<?, String, MarkerNAD> getMarkerTypedRecalculator(
            MarkerCalculatorName calculatorName) {
        // The unchecked casts below are backed by the getTClass check in each branch; a
        // recalculator of any other value class ends in a RuntimeException.
        MetaDataRecalculator<String, MarkerNAD, ?> metaDataRecalculator = 
                getMarkerMetaDataRecalculator(calculatorName);
        if (metaDataRecalculator.getTClass().equals(String.class)) {
            return new MarkerTypedRecalculator<String>(String.class, 
                    (MetaDataRecalculator<String, MarkerNAD, String>) metaDataRecalculator);
        } else if (metaDataRecalculator.getTClass().equals(Long.class)) {
            return new MarkerTypedRecalculator<Long>(Long.class,
                    (MetaDataRecalculator<String, MarkerNAD, Long>) metaDataRecalculator);
        } else if (metaDataRecalculator.getTClass().equals(Float.class)) {
            return new MarkerTypedRecalculator<Float>(Float.class,
                    (MetaDataRecalculator<String, MarkerNAD, Float>) metaDataRecalculator);
        }
        throw new RuntimeException("Unknown recalculator type: " + metaDataRecalculator); 
    }
    @SuppressWarnings("unchecked")
    @Override
    public TypedRecalculator<?, String, SampleNAD> getSampleTypedRecalculator(
            SampleCalculatorName calculatorName) {
        // Same dispatch as the marker version, applied to sample recalculators.
        MetaDataRecalculator<String, SampleNAD, ?> metaDataRecalculator = 
                getSampleMetaDataRecalculator(calculatorName);
        if (metaDataRecalculator.getTClass().equals(String.class)) {
            return new SampleTypedRecalculator<String>(String.class, 
                    (MetaDataRecalculator<String, SampleNAD, String>) metaDataRecalculator);
        } else if (metaDataRecalculator.getTClass().equals(Long.class)) {
            return new SampleTypedRecalculator<Long>(Long.class,
                    (MetaDataRecalculator<String, SampleNAD, Long>) metaDataRecalculator);
        } else if (metaDataRecalculator.getTClass().equals(Float.class)) {
            return new SampleTypedRecalculator<Float>(Float.class,
                    (MetaDataRecalculator<String, SampleNAD, Float>) metaDataRecalculator);
        }
        throw new RuntimeException("Unknown recalculator type: " + metaDataRecalculator); 
    }
    @Override
    public String getMissing() {
        // The missing-value marker is taken from the genotypic data provider.
        return genotypicDataProvider.getMissing();
    }
}
