/*
 * Loads a marker genotype matrix from a delimited file and serves its marker and sample metadata
 * for sorting, filtering, graphing and export. The constructor registers the metadata names read
 * from the file and fills sample metadata from the SampleData array. It then calls
 * readRemainingLines, which passes each marker row to the subclass's addColumnData, stores the
 * collected values, creates the recalculator from the genotype list and registers lazily computed
 * placeholders for the calculators the parser reports. Selection runs in two passes: metadata
 * filters choose indices through collectUsedIndicies, then post-comparand filters prune them
 * through a RecalculatorParserDimension that reads genotypes over the other dimension's surviving
 * indices. Mutable shared state is the two OrigionalMetaDataMaps, the markerId and sampleId
 * choice, and the recalculator set during construction.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import au.com.bytecode.opencsv.CSVReader;

import com.evlarix.kdxplore.dartviewer.BadRecalculationException;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.InvalidDataException;
import com.evlarix.kdxplore.dartviewer.MetaDataDisplayData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.TwoRowGenotype;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParser;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculator.RecalculatorParserDimension;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.FloatMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.LongMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MarkerCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.MetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NoRecalulationRequired;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NotRecalculatable;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.SampleCalculatorName;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.StringMetaDataRecalculator;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalMetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadata.NumericalMetaDataPlaceholder;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.FileSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.UnmappedMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.UnmappedSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.Included;
import com.evlarix.kdxplore.dartviewer.sample.SortData;
import com.evlarix.kdxplore.dartviewer.samples.CallValueMapper;
import com.evlarix.kdxplore.dartviewer.samples.FileSpecification;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.kdxplore.dartviewer.util.FilenameUtils;
import com.evlarix.datatables.util.MixedString;
import com.evlarix.kdxplore.dartviewer.util.OrderTabbedPane;
import com.evlarix.kdxplore.util.Coloring;
import com.evlarix.util.Check;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.privozo.util.BackgroundRunner;

import org.apache.commons.collections4.Bag;
import org.apache.commons.collections4.bag.HashBag;

public abstract class MarkerFile extends CalculatedSampleMetaDataNameProvider implements FileInfo {
	
	/**
	 * Adapts a Recalculator<String> to a layout where each file row is one marker and each cell
	 * one call value. Marker genotypes come through the getMarkerGenotypes function and sample
	 * genotypes through the supplied SampleData array, so both dimensions read the same cells.
	 */
	public static class OneRowRecalculatorParser implements RecalculatorParser<String> {

		final private Recalculator<String> recalc;

		/**
		 * Takes a marker index and the sample indices to read, and returns one call value per
		 * sample in that order.
		 */
		final private BiFunction<Integer, Collection<Integer>, List<String>> getMarkerGenotypes;
		
		/**
		 * The array is fetched from the supplier on every call instead of being held here, so each
		 * read sees whatever array the owner returns at that moment.
		 */
		final private Supplier<SampleData<String>[]> getSampleData;
		
		public OneRowRecalculatorParser(
				Recalculator<String> recalc,
				BiFunction<Integer, Collection<Integer>, List<String>> getMarkerGenotypes,
				Supplier<SampleData<String>[]> getSampleData) {
			this.recalc = recalc;
			this.getMarkerGenotypes = getMarkerGenotypes;
			this.getSampleData = getSampleData;
		}

		@Override
		public List<String> getFilteredMarkers(int markerIndexToOutput, Collection<Integer> sampleIndexsToOutput) {
			return getMarkerGenotypes.apply(markerIndexToOutput, sampleIndexsToOutput);
		}
		
		@Override
		public List<String> getFilteredSamples(
				int sampleIndexToOutput,
				IntPredicate markerIncludePredicate) {
			// The chosen sample's call value count fixes the marker index range. Every index from
			// 0 to count-1 is tested against the predicate, and the survivors go to the collection
			// overload: a count of 4 with a predicate keeping even indices gives [0, 2].
			int callValueCount = getSampleData.get()[sampleIndexToOutput].getCallValueCount();
			return getFilteredSamples(sampleIndexToOutput, IntStream.range(0, callValueCount)
					.filter(markerIncludePredicate)
					.mapToObj(i -> i)
					.collect(Collectors.toList()));
		}
		
		@Override
		public List<String> getFilteredSamples(
				int sampleIndexToOutput,
				Collection<Integer> markerIndexsToOutput) {
			SampleData<String> sampleData = getSampleData.get()[sampleIndexToOutput];
			// Values come back in the order of markerIndexsToOutput, one per entry, so a repeated
			// index yields a repeated value.
			List<String> filteredCallValues = markerIndexsToOutput.stream()
					.map(i -> sampleData.getCallValue(i))
					.collect(Collectors.toList());
			return filteredCallValues;
		}


		@Override
		public MetaDataRecalculator<String, ?> getSampleMetaDataRecalculator(
				SampleCalculatorName sampleCalculatorName) {
			return recalc.getSampleMetaDataRecalculator(sampleCalculatorName);
		}

		@Override
		public MetaDataRecalculator<String, ?> getMarkerMetaDataRecalculator(
				MarkerCalculatorName markerCalculatorName) {
			return recalc.getMarkerMetaDataRecalculator(markerCalculatorName);
		}

		@Override
		public String getMissing() {
			return recalc.getMissing();
		}



		@Override
		public MetaDataRecalculator<String, ?> getMetaDataRecalculator(CalculatorName calculatorName) {
			// Dispatches on the concrete name type: marker names look up the marker map and sample
			// names the sample map. Any other kind of name gives null, and so does a name missing
			// from its map, through Map.get.
			if (calculatorName instanceof MarkerCalculatorName) {
				return (MetaDataRecalculator<String, ?>) recalc.getMarkerMetaDataRecalculators().get(calculatorName);
			}
			if (calculatorName instanceof SampleCalculatorName) {
				return (MetaDataRecalculator<String, ?>) recalc.getSampleMetaDataRecalculators().get(calculatorName);
			}
			return null;
		}

		

		@Override
		public Map<MarkerCalculatorName, MetaDataRecalculator<String, ?>> getAllMarkerMetaDataRecalculators() {
			return recalc.getMarkerMetaDataRecalculators();
		}

		@Override
		public Map<SampleCalculatorName, MetaDataRecalculator<String, ?>> getAllSampleMetaDataRecalculators() {
			return recalc.getSampleMetaDataRecalculators();
		}



		@Override
		public TypedRecalculator<?> getMarkerTypedRecalculator(MarkerCalculatorName calculatorName) {
			// Wraps the marker recalculator in a TypedRecalculator whose declared class matches
			// its kind. The checks run String, then Long, then Float, and the first match wins.
			// Any other type, including a null result, falls through to the RuntimeException at
			// the end, because instanceof is false for null.
			MetaDataRecalculator<String, ?> metaDataRecalculator = getMarkerMetaDataRecalculator(calculatorName);
			if (metaDataRecalculator instanceof StringMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				StringMetaDataRecalculator<String> castMetaDataRecalculator = (StringMetaDataRecalculator<String>) metaDataRecalculator;
				return new TypedRecalculator<String>() {
					
					@Override
					public Class<String> getTClass() {
						return String.class;
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						// The two-argument form passes null as the original value, so the
						// recalculator runs without one.
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							String origionalValue) {
						// For a marker calculator, the primary index is the marker and the
						// secondary indices are samples. The marker's call values across those
						// samples are what the recalculator reduces to one value.
						List<String> filteredMarkers = getFilteredMarkers(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
					}
				};
			}
			if (metaDataRecalculator instanceof LongMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				LongMetaDataRecalculator<String> castMetaDataRecalculator = (LongMetaDataRecalculator<String>) metaDataRecalculator;
				return new TypedRecalculator<Long>() {
					
					@Override
					public Class<Long> getTClass() {
						return Long.class;
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Long origionalValue) {
						List<String> filteredMarkers = getFilteredMarkers(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
					}
				}; 
			}
			if (metaDataRecalculator instanceof FloatMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				FloatMetaDataRecalculator<String> castMetaDataRecalculator = (FloatMetaDataRecalculator<String>) metaDataRecalculator;
				return new TypedRecalculator<Float>() {
					
					@Override
					public Class<Float> getTClass() {
						return Float.class;
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Float origionalValue) {
						List<String> filteredMarkers = getFilteredMarkers(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
					}
				};
			}
			throw new RuntimeException("Unknown recalculator type: " + metaDataRecalculator);
		}



		@Override
		public TypedRecalculator<?> getSampleTypedRecalculator(SampleCalculatorName calculatorName) {
			// Same String, Long, Float dispatch as the marker side. Here the primary index is a
			// sample and the secondary indices are markers, read through getFilteredSamples.
			MetaDataRecalculator<String, ?> metaDataRecalculator = getSampleMetaDataRecalculator(calculatorName);
			if (metaDataRecalculator instanceof StringMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				StringMetaDataRecalculator<String> castMetaDataRecalculator = (StringMetaDataRecalculator<String>) metaDataRecalculator;
				return new TypedRecalculator<String>() {
					
					@Override
					public Class<String> getTClass() {
						return String.class;
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							String origionalValue) {
						// One call value per listed marker for this sample, in list order.
						List<String> filteredSamples = getFilteredSamples(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredSamples, origionalValue);
					}
				};
			}
			if (metaDataRecalculator instanceof LongMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				LongMetaDataRecalculator<String> castMetaDataRecalculator = (LongMetaDataRecalculator<String>) metaDataRecalculator;
				return new TypedRecalculator<Long>() {
					
					@Override
					public Class<Long> getTClass() {
						return Long.class;
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Long origionalValue) {
						List<String> filteredSamples = getFilteredSamples(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredSamples, origionalValue);
					}
				}; 
			}
			if (metaDataRecalculator instanceof FloatMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				FloatMetaDataRecalculator<String> castMetaDataRecalculator = (FloatMetaDataRecalculator<String>) metaDataRecalculator;
				return new TypedRecalculator<Float>() {
					
					@Override
					public Class<Float> getTClass() {
						return Float.class;
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Float origionalValue) {
						List<String> filteredSamples = getFilteredSamples(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredSamples, origionalValue);
					}
				};
			}
			throw new RuntimeException("Unknown recalculator type: " + metaDataRecalculator);
		}

	}
	
	/**
	 * Adapts a recalculator to a layout where each marker spans two consecutive call value rows:
	 * an even row and the odd row after it. Every genotype handed to the recalculator is a
	 * TwoRowGenotype built from such a pair.
	 */
	public static class TwoRowRecalculatorParser implements RecalculatorParser<TwoRowGenotype<String>> {

		final private Recalculator<TwoRowGenotype<String>> recalc;
		
		final private Supplier<SampleData<String>[]> getSampleData;
		
		public TwoRowRecalculatorParser(Recalculator<TwoRowGenotype<String>> recalc, Supplier<SampleData<String>[]> getSampleData) {
			this.recalc = recalc;
			this.getSampleData = getSampleData;
		}

		@Override
		public List<TwoRowGenotype<String>> getFilteredSamples(
				int sampleIndexToOutput,
				IntPredicate markerIndexToIncludePredicate) {
			SampleData<String> sampleData = getSampleData.get()[sampleIndexToOutput];
			int callValueCount = sampleData.getCallValueCount();
			// Only even indices are offered: count/2 pairs mapped to 0, 2, 4 and so on. With a
			// count of 7, range(0,3) gives 0, 2 and 4, so the unpaired last row 6 is never
			// offered. The predicate sees the even index, so it keeps or drops a whole pair.
			return getFilteredSamples(sampleIndexToOutput, IntStream.range(0, callValueCount / 2)
					.map(i -> i * 2)
					.filter(markerIndexToIncludePredicate)
					.mapToObj(i -> i)
					.collect(Collectors.toList()));
		}
		
		@Override
		public List<TwoRowGenotype<String>> getFilteredSamples(
				int sampleIndexToOutput,
				Collection<Integer> markerIndexsToOutput) {
			SampleData<String> sampleData = getSampleData.get()[sampleIndexToOutput];
			List<TwoRowGenotype<String>> filteredCallValues = markerIndexsToOutput.stream()
					.map(i -> {
						// An odd index is shifted down by one so that it reads the same pair as
						// its even partner. Index 5 reads rows 4 and 5, and so does index 4, so
						// passing both rows of a pair yields the same genotype twice.
						int shift = i % 2 == 0 ? 0 : -1;
						return new TwoRowGenotype<String>(sampleData.getCallValue(i + shift), sampleData.getCallValue(i + 1 + shift));
					}).collect(Collectors.toList());
			return filteredCallValues;
		}
		
		@Override
		public List<TwoRowGenotype<String>> getFilteredMarkers(int markerIndexToOutput, Collection<Integer> sampleIndexsToOutput) {
			// Applies the same even/odd normalisation once for the marker, then reads that row
			// pair from each listed sample.
			int shift = markerIndexToOutput % 2 == 0 ? 0 : -1;
			SampleData<String>[] sampleData = getSampleData.get();
			return sampleIndexsToOutput.stream()
					.map(c -> new TwoRowGenotype<String>(sampleData[c].getCallValue(markerIndexToOutput + shift), sampleData[c].getCallValue(markerIndexToOutput + 1 + shift)))
					.collect(Collectors.toList());
		}

		@Override
		public TwoRowGenotype<String> getMissing() {
			return recalc.getMissing();
		}


		@Override
		public MetaDataRecalculator<TwoRowGenotype<String>, ?> getSampleMetaDataRecalculator(SampleCalculatorName calculatorName) {
			return recalc.getSampleMetaDataRecalculator(calculatorName);
		}

		@Override
		public MetaDataRecalculator<TwoRowGenotype<String>, ?> getMarkerMetaDataRecalculator(MarkerCalculatorName calculatorName) {
			return recalc.getMarkerMetaDataRecalculator(calculatorName);
		}



		@Override
		public MetaDataRecalculator<TwoRowGenotype<String>, ?> getMetaDataRecalculator(CalculatorName calculatorName) {
			if (calculatorName instanceof MarkerCalculatorName) {
				return (MetaDataRecalculator<TwoRowGenotype<String>, ?>) recalc.getMarkerMetaDataRecalculators().get(calculatorName);
			}
			if (calculatorName instanceof SampleCalculatorName) {
				return (MetaDataRecalculator<TwoRowGenotype<String>, ?>) recalc.getSampleMetaDataRecalculators().get(calculatorName);
			}
			return null;
		}

		

		@Override
		public Map<MarkerCalculatorName, MetaDataRecalculator<TwoRowGenotype<String>, ?>> getAllMarkerMetaDataRecalculators() {
			return recalc.getMarkerMetaDataRecalculators();
		}

		@Override
		public Map<SampleCalculatorName, MetaDataRecalculator<TwoRowGenotype<String>, ?>> getAllSampleMetaDataRecalculators() {
			return recalc.getSampleMetaDataRecalculators();
		}



		@Override
		public TypedRecalculator<?> getMarkerTypedRecalculator(MarkerCalculatorName calculatorName) {
			// The same String, Long, Float dispatch as OneRowRecalculatorParser, but these
			// recalculators consume TwoRowGenotype values built from row pairs.
			MetaDataRecalculator<TwoRowGenotype<String>, ?> metaDataRecalculator = getMarkerMetaDataRecalculator(calculatorName);
			if (metaDataRecalculator instanceof StringMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				StringMetaDataRecalculator<TwoRowGenotype<String>> castMetaDataRecalculator = (StringMetaDataRecalculator<TwoRowGenotype<String>>) metaDataRecalculator;
				return new TypedRecalculator<String>() {
					
					@Override
					public Class<String> getTClass() {
						return String.class;
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							String origionalValue) {
						List<TwoRowGenotype<String>> filteredMarkers = getFilteredMarkers(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
					}
				};
			}
			if (metaDataRecalculator instanceof LongMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				LongMetaDataRecalculator<TwoRowGenotype<String>> castMetaDataRecalculator = (LongMetaDataRecalculator<TwoRowGenotype<String>>) metaDataRecalculator;
				return new TypedRecalculator<Long>() {
					
					@Override
					public Class<Long> getTClass() {
						return Long.class;
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Long origionalValue) {
						List<TwoRowGenotype<String>> filteredMarkers = getFilteredMarkers(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
					}
				}; 
			}
			if (metaDataRecalculator instanceof FloatMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				FloatMetaDataRecalculator<TwoRowGenotype<String>> castMetaDataRecalculator = (FloatMetaDataRecalculator<TwoRowGenotype<String>>) metaDataRecalculator;
				return new TypedRecalculator<Float>() {
					
					@Override
					public Class<Float> getTClass() {
						return Float.class;
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Float origionalValue) {
						List<TwoRowGenotype<String>> filteredMarkers = getFilteredMarkers(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredMarkers, origionalValue);
					}
				};
			}
			throw new RuntimeException("Unknown recalculator type: " + metaDataRecalculator);
		}



		@Override
		public TypedRecalculator<?> getSampleTypedRecalculator(SampleCalculatorName calculatorName) {
			// Sample-side version: for one sample, genotype pairs are collected across the listed
			// marker indices and passed to the recalculator.
			MetaDataRecalculator<TwoRowGenotype<String>, ?> metaDataRecalculator = getSampleMetaDataRecalculator(calculatorName);
			if (metaDataRecalculator instanceof StringMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				StringMetaDataRecalculator<TwoRowGenotype<String>> castMetaDataRecalculator = (StringMetaDataRecalculator<TwoRowGenotype<String>>) metaDataRecalculator;
				return new TypedRecalculator<String>() {
					
					@Override
					public Class<String> getTClass() {
						return String.class;
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public String getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							String origionalValue) {
						List<TwoRowGenotype<String>> filteredSamples = getFilteredSamples(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredSamples, origionalValue);
					}
				};
			}
			if (metaDataRecalculator instanceof LongMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				LongMetaDataRecalculator<TwoRowGenotype<String>> castMetaDataRecalculator = (LongMetaDataRecalculator<TwoRowGenotype<String>>) metaDataRecalculator;
				return new TypedRecalculator<Long>() {
					
					@Override
					public Class<Long> getTClass() {
						return Long.class;
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Long getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Long origionalValue) {
						List<TwoRowGenotype<String>> filteredSamples = getFilteredSamples(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredSamples, origionalValue);
					}
				}; 
			}
			if (metaDataRecalculator instanceof FloatMetaDataRecalculator<?>) {
				@SuppressWarnings("unchecked")
				FloatMetaDataRecalculator<TwoRowGenotype<String>> castMetaDataRecalculator = (FloatMetaDataRecalculator<TwoRowGenotype<String>>) metaDataRecalculator;
				return new TypedRecalculator<Float>() {
					
					@Override
					public Class<Float> getTClass() {
						return Float.class;
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput) {
						return getRecalculatedMetaDataValue(primaryIndexToOutput, secondaryIndexsToOutput, null);
					}
					
					@Override
					public Float getRecalculatedMetaDataValue(
							int primaryIndexToOutput,
							Collection<Integer> secondaryIndexsToOutput,
							Float origionalValue) {
						List<TwoRowGenotype<String>> filteredSamples = getFilteredSamples(primaryIndexToOutput, secondaryIndexsToOutput);
						return castMetaDataRecalculator.getRecalculated(filteredSamples, origionalValue);
					}
				};
			}
			throw new RuntimeException("Unknown recalculator type: " + metaDataRecalculator);
		}
		

	}
	
	
	private final static String STAR = "*";
	
	
	/**
	 * Shared name suppliers. They are used both when addCalculators registers calculated
	 * placeholders and when calculated metadata is built on demand, so both paths create names the
	 * same way.
	 */
	public final static MetaDataNameSupplier CALCULATED_MARKER_METADATA_NAME_PROVIDER = 
			new CalculatedMarkerMetaDataNameProvider();

	public final static MetaDataNameSupplier CALCULATED_SAMPLE_METADATA_NAME_PROVIDER = 
			new CalculatedSampleMetaDataNameProvider();

	
	
	private final File file;
	/**
	 * One SampleData per sample column. getMarkerCount reads its call value count from element 0.
	 */
	private final SampleData<String>[] sampleData;

	/**
	 * Required width of every marker line: one field per file marker metadata name plus one per
	 * sample. With 3 metadata names and 10 samples, every line needs exactly 13 fields, or
	 * readRemainingLines throws an IOException.
	 */
	private final int nColumnsRequired;
	/**
	 * Set to the sample metadata name count plus the sample count, and left visible to subclasses.
	 */
	protected final int nRowsRequired;
	
	private final List<FileMetaDataName> markerMetadataNamesFromFile;
	private final List<FileMetaDataName> sampleMetadataNamesFromFile;

	/**
	 * Pairs a metadata column with a sorting order taken from OrderTabbedPane.
	 */
	public static class SortingOrderMetaData {
		public final MetaData metaData;
		public final OrderTabbedPane.SortingOrder order;
		public SortingOrderMetaData(MetaData metaData, OrderTabbedPane.SortingOrder order) {
			this.metaData = metaData;
			this.order = order;
		}
		
	}
	
	/**
	 * Receives every marker line as it is read. When accumulate returns false, readRemainingLines
	 * cancels the load by throwing a CancellationException.
	 */
	public static interface ProgressTracker {
		public void initialise(File file);
		public boolean accumulate(String[] row);
		/**
		 * Estimates a row's size as a starting 1 plus each field's length plus 1 per field. Fields
		 * "ab" and "c" give 1 + 3 + 2 = 6.
		 */
		default public long countBytes(String[] row) {
			long result = 1;
			for (String s : row) {
				result += s.length() + 1;
			}
			return result;
		}
	}

	/**
	 * One map per dimension. Each holds the file metadata first, then the calculated placeholders
	 * added by addCalculators after reading, then anything brought in by importMarkerMetaData or
	 * importSampleMetaData.
	 */
	protected final OrigionalMetaDataMap markerMetaDataMap = new OrigionalMetaDataMap(
			new CalculatedMarkerMetaDataNameProvider());
	protected final OrigionalMetaDataMap sampleMetaDataMap = new OrigionalMetaDataMap(
			new CalculatedSampleMetaDataNameProvider());

	/**
	 * toString prints this value divided by 1e7.
	 */
	protected long nLineBytes = 0;
	
	/**
	 * Holds the InvalidDataException that stopped reading, or null if every marker line was
	 * accepted. report prints its line, column and cell data.
	 */
	public InvalidDataException foundInvalidCellLine;
	/**
	 * Line number just before the first marker row. readRemainingLines counts marker lines from
	 * here, so the first marker line gets markerLineNumber 1.
	 */
	public final int firstMarkerRowLineNumber;
	public final int firstSampleColumnIndex;
	
	private final FileSpecification fileSpecification;
	
	/**
	 * Current identifier metadata for each dimension. Graph orders and graph data use it as the id
	 * column, and setSamplePrimary or setMarkerPrimary can replace it after loading.
	 */
	private MetaDataName sampleId;
	private MetaDataName markerId;
	
	private final Map<String,Color> defaultCallValueMap;

	private final CallValueMapper<String> callValueMapper;
	protected boolean isAllDataNumeric;
	protected Double minimum;
	protected Double maximum;
	protected Double average;
	private final boolean sampleLabelsIncluded;
	/**
	 * Assigned only in readRemainingLines. Methods that dereference it directly, such as
	 * getMissingValue and isMonomorphEnabledByDefault, depend on loading having reached that
	 * point.
	 */
	private Recalculator<?> recalculator;

	@SuppressWarnings("unchecked")
	public MarkerFile(
			FileSpecification fileSpecification,
			File f, 
			MarkerFile.ProgressTracker tracker,
			Integer firstSampleColumnIndex,
			List<String[]> parsedMarkerLines,
			List<FileMetaDataName> markerMetadataNamesFromFile,
			List<FileMetaDataName> sampleMetaDataNamesFromFile,
			SampleData<String>[] sampleData,
			int lineNumber, 
			CSVReader reader, 
			int sampleIdIdx,
			CallValueMapper<String> callValueMapper,
			Function<List<String>, Recalculator<?>> recalculatorProvider,
			boolean sampleLabelsIncluded,
			BackgroundRunner backgroundRunner) throws IOException, InvalidDataException {
		// Assignments must come first because readRemainingLines, called at the end, reads
		// nColumnsRequired, firstMarkerRowLineNumber and the metadata maps filled below.
		this.file = f;
		this.sampleData = sampleData;
		this.fileSpecification = fileSpecification;
		this.firstSampleColumnIndex = firstSampleColumnIndex;
		// Counts back over the lines already parsed by the caller: a lineNumber of 12 with 2
		// pre-parsed marker lines gives 10.
		this.firstMarkerRowLineNumber = lineNumber - parsedMarkerLines.size();
		this.callValueMapper = callValueMapper;
		this.sampleLabelsIncluded = sampleLabelsIncluded;
		
		this.markerMetadataNamesFromFile = Collections.unmodifiableList(markerMetadataNamesFromFile);
		this.sampleMetadataNamesFromFile = Collections.unmodifiableList(sampleMetaDataNamesFromFile);
		
		// Both counts are taken from the unmodifiable wrappers, so they match the lists this
		// object keeps.
		nColumnsRequired = this.markerMetadataNamesFromFile.size() + sampleData.length;
		nRowsRequired = sampleMetadataNamesFromFile.size() + sampleData.length;
		
		// sampleIdIdx must index the sample metadata names, otherwise a RuntimeException is thrown
		// before any value is read. The marker identifier is always the first marker metadata
		// name, so an empty marker name list makes get(0) throw.
		if (sampleIdIdx < 0 || sampleIdIdx >= sampleMetadataNamesFromFile.size()) {
			throw new RuntimeException("Invalid sample ID Index");
		} 
			sampleId = sampleMetadataNamesFromFile.get(sampleIdIdx);
			markerId = this.markerMetadataNamesFromFile.get(0);
	
			for (int idx = 0; idx < this.markerMetadataNamesFromFile.size(); idx++) {
				FileMetaDataName metaDataName = markerMetadataNamesFromFile.get(idx);
				// Each file marker metadata name gets its position in the list as its index. Its
				// values stay empty until readRemainingLines collects them.
				MetaData metaData = new MetaData(idx, metaDataName);
				markerMetaDataMap.put(metaDataName, metaData);
			}
			
			
			
			for (int idx = 0; idx < sampleMetadataNamesFromFile.size(); idx++) {
				final int smdIndexFinal = idx;
				FileMetaDataName metaDataName= sampleMetaDataNamesFromFile.get(smdIndexFinal);
				MetaData md = new MetaData(smdIndexFinal, metaDataName);
				// The values for this sample metadata name are each SampleData's meta value at
				// this index, one per sample in array order.
				List<String> smdData = (List<String>)Arrays.asList(sampleData)
						.stream()
						.map(e -> e.getMetaValue(smdIndexFinal))
						.collect(Collectors.toList());
				md.setValues(smdData);
				sampleMetaDataMap.put(metaDataName, md);
			}
			
			long startTime = System.currentTimeMillis();
			// An invalid cell ends reading early, but the exception is returned and stored here
			// rather than thrown, so the object is still built from the lines read before it.
			foundInvalidCellLine = this.readRemainingLines(tracker, firstSampleColumnIndex, parsedMarkerLines, reader, backgroundRunner, recalculatorProvider);
			// The colour map is built only after reading, from the genotypes the call value mapper
			// reports at that point.
			defaultCallValueMap = constructGenotypicMap();
			// The elapsed time uses integer division, so any load under one second prints 0
			// seconds.
			System.out.println("Reading file "+f.getName()+" took "+((System.currentTimeMillis()-startTime)/1000)+" seconds");
	}

	/**
	 * The recalculator is returned as the marker type, so this is null until readRemainingLines
	 * has set it.
	 */
	public MarkerType getMarkerType() {
		return getRecalculator();
	}

	/**
	 * Seeds fixed colours for common codes, then gives every reported genotype that has no colour
	 * yet a new one. Two equal characters get a new colour at homozygous brightness. Two different
	 * characters get the average of the two doubled-letter colours, creating those if absent,
	 * brightened twice and stored under both orders. Anything else gets a plain new colour.
	 * Finally every key that is not a reported genotype is removed, seeds included. For "AG" with
	 * only "AA" seeded: "GG" is created, AA and GG are averaged, and the colour is stored as "AG"
	 * and "GA"; "GA" is later dropped unless it is also reported.
	 */
	private Map<String, Color> constructGenotypicMap() {
		List<String> uniqueGenotypes = callValueMapper.genotypes();
		// Sorting makes new colours get assigned in sorted genotype order.
		Collections.sort(uniqueGenotypes);
		Map<String,Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put("0", new Color(0,0x33,0x99));
		defaultCallValueMap.put("1", new Color(0,0x99,0));
		defaultCallValueMap.put("2", new Color(0,0xff,0xcc));
		defaultCallValueMap.put("-", Color.WHITE);
		defaultCallValueMap.put("AA", new Color(0,0,0xcc));
		defaultCallValueMap.put("TT", new Color(0,0x99,0));
		defaultCallValueMap.put("GG", new Color(0x99,0,0x99));
		defaultCallValueMap.put("CC", new Color(0x99,0x33,0));
		defaultCallValueMap.put("NN", Color.WHITE);
		defaultCallValueMap.put("N", Color.WHITE);
		float homBrightness = 0.3f;
		// The list of genotypes needing a colour is computed once, before the loop, so keys added
		// inside the loop do not change which genotypes are visited.
		for (String missKey : uniqueGenotypes.stream().filter(e -> !defaultCallValueMap.keySet().contains(e)).collect(Collectors.toList())) {
			Color cc = null;
			if (missKey.length() == 2 && missKey.charAt(0) == missKey.charAt(1)) {
				cc = Coloring.getNextColor(defaultCallValueMap.values(), homBrightness);
				defaultCallValueMap.put(missKey, cc);
			} else if (missKey.length() == 2 && missKey.charAt(0) != missKey.charAt(1)) {
				Consumer<String> checkHom = hom -> {
					if (!defaultCallValueMap.containsKey(hom)) {
						Color value = Coloring.getNextColor(defaultCallValueMap.values(), homBrightness);
						defaultCallValueMap.put(hom, value);
					} 
				};
				String hom1 = "" + missKey.charAt(0) + missKey.charAt(0);
				checkHom.accept(hom1);
				String hom2 = "" + missKey.charAt(1) + missKey.charAt(1);
				checkHom.accept(hom2);
				cc = Coloring.getAverage(defaultCallValueMap.get(hom1), defaultCallValueMap.get(hom2));
				cc = cc.brighter().brighter();
				defaultCallValueMap.put(missKey, cc);
				defaultCallValueMap.put("" + missKey.charAt(1) + missKey.charAt(0), cc);
			} else 
			{
				cc = Coloring.getNextColor(defaultCallValueMap.values());
				defaultCallValueMap.put(missKey, cc);
			}
		}
		// The keys to drop are collected into a list first, because removing entries while
		// streaming the map's own key set would throw ConcurrentModificationException.
		for	(String absentGenotype : defaultCallValueMap.keySet().stream().filter(e -> !uniqueGenotypes.contains(e)).collect(Collectors.toList()))
		{
			defaultCallValueMap.remove(absentGenotype);
		}
		return defaultCallValueMap;
	}
	

	public abstract Format getFileType();
	
	public List<MetaData> getNumericMarkerMetaData() {
		return Arrays.asList(getMarkerMetaData()).stream()
			.filter(e -> e.isNumeric())
			.collect(Collectors.toList());
	}
	
	/**
	 * Keeps an index unless some filter excludes it. Filters are tried in order, and the first
	 * exclusion stops the checks for that index. Each filter gets a function that maps a metadata
	 * name to this index's string and float values, or to null when the name is not in dataMap.
	 * For 3 values and one filter excluding index 1, the result holds {0, 2}. With a null or empty
	 * filter list, no per-index test runs and the createFullSet result for nValues is returned.
	 */
	static public Included collectUsedIndicies(List<MetaDataFilter> filters, int nValues, OrigionalMetaDataMap dataMap) {
		if (Check.isEmpty(filters)) {
			return Included.createFullSet(nValues);
		}

		Set<Integer> indicies = new HashSet<>(nValues);
		for (int index = 0; index < nValues; ++index) {
			final int findex = index;
			boolean shouldExclude = false;
			for (MetaDataFilter mf : filters) {
				// The function captures findex, so it is rebuilt for each index; a single shared
				// instance would read the wrong row.
				Function<MetaDataName, FloatAndStringValues> valueForMetaDataName = new Function<MetaDataName, FloatAndStringValues>() {
					@Override
					public FloatAndStringValues apply(MetaDataName name) {
						final MetaData mmd = dataMap.get(name);
						if (mmd != null) {
							return new FloatAndStringValues() {
								@Override
								public String getStringValue() {
									return mmd.getStringValue(findex);
								}
								
								@Override
								public float getFloatValue() {
									return mmd.getFloatValue(findex);
								}
							};
						}
						return null;
					}
				};
				
				if (mf.shouldExclude(valueForMetaDataName)) {
					shouldExclude = true;
					break;
				}
			}

			if (!shouldExclude) {
				indicies.add(index);
			}
		}
		return Included.createFor(nValues, indicies);
	}

	/**
	 * Applies only MetaDataFilter.shouldExclude through collectUsedIndicies. The post-comparand
	 * checks (shouldExcludePost) are applied separately by filterPostComparandIndicies.
	 */
	private GraphOrder createMarkerMetaDataGraphOrder(List<Pair<MetaData,SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters) {
		int valueCount = getMarkerCount();
		Included collectUsedIndicies = collectUsedIndicies(useFilters, valueCount, markerMetaDataMap);
		return createOneDimensionalGraphOrder(metaDataSortOrder, getIdMarkerMetaData(), collectUsedIndicies, valueCount);
	}

	private GraphOrder createSampleMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters) {
		int valueCount = getSampleCount();
		Included collectUsedIndicies = collectUsedIndicies(useFilters, valueCount, sampleMetaDataMap);
		return this.createOneDimensionalGraphOrder(metaDataSortOrder, getSampleIDMetaData(), collectUsedIndicies, valueCount);
	}


	private MetaData getSampleIDMetaData() {
		return sampleMetaDataMap.get(sampleId);
	}

	
	/**
	 * Sorts the index list in place, first by the first key. Then, for each run of indices equal
	 * under that key, it sorts that run by the remaining keys, working on subList views so the
	 * caller's list is reordered directly. If the first key orders indices 1 and 2 equally and
	 * ahead of 0, the run [1, 2] is then ordered by the second key alone. An empty key list leaves
	 * the indices untouched.
	 */
	private static void recursiveSort(List<Integer> indexInSortOrder, List<Pair<MetaData, SortOrder>> metaDataSortOrder) {
		if (!metaDataSortOrder.isEmpty()) {
			Pair<MetaData, SortOrder> p = metaDataSortOrder.get(0);
			// Fetched once outside the comparators, so each comparison is an array lookup.
			final float[] sortUsingFloatValues = p.getFirst().getFloatValues();
			Comparator<Integer> comparator;
			if (p.getFirst().isNumeric()) {
				switch (p.getSecond()) {
				case ASC: 
					comparator = new Comparator<Integer>() {
						@Override
						public int compare(Integer r1, Integer r2) {
							int result;
							// A numeric metadata with no float array falls back to ordering by the
							// index itself.
							if (sortUsingFloatValues == null) {
								result = r1.compareTo(r2);
							} else {
								result = GraphData.compareFloats(sortUsingFloatValues[r1], sortUsingFloatValues[r2]);
							}
							return result;
						}
					}; 
					break;
				case DESC: 
					comparator = new Comparator<Integer>() {
						@Override
						public int compare(Integer r1, Integer r2) {
							int result;
							if (sortUsingFloatValues == null) {
								result = r2.compareTo(r1);
							} else {
								result = GraphData.compareFloats(sortUsingFloatValues[r2], sortUsingFloatValues[(r1)]);
							}
							return result;
						}
					};
					break;
				default: comparator = null;
				}
			} else {
				// Non-numeric keys compare their string values as MixedString.
				final String[] stringValues = p.getFirst().getStringValues();
				switch (p.getSecond()) {
				case ASC: 
					comparator = new Comparator<Integer>() {
						@Override
						public int compare(Integer r1, Integer r2) {
							return new MixedString(stringValues[r1]).compareTo(new MixedString(stringValues[r2]));
						}
					};
					break;
				case DESC: 
					comparator = new Comparator<Integer>() {
						@Override
						public int compare(Integer r1, Integer r2) {
							return new MixedString(stringValues[r2]).compareTo(new MixedString(stringValues[r1]));
						}
					}; 
					break;
				default: comparator = null;
				}
			}

			if (comparator != null) {
				Collections.sort(indexInSortOrder, comparator);
				if (metaDataSortOrder.size() > 1) {
					int lastIdx = 0;
					// Each index is compared with the first index of the current run. When they
					// differ, the run [lastIdx, i) is sorted by the remaining keys if it holds
					// more than one element, and a new run starts at i. Sorted keys [a, a, b, c,
					// c] give the runs [0, 2), [2, 3) and [3, 5); the single-element run is
					// skipped.
					for (int i = lastIdx + 1; i < indexInSortOrder.size(); ++i) {
						if (comparator.compare(indexInSortOrder.get(lastIdx), indexInSortOrder.get(i)) != 0) {
							if (i - lastIdx > 1) {									
								recursiveSort(indexInSortOrder.subList(lastIdx, i),
										metaDataSortOrder.subList(1, metaDataSortOrder.size()));
							}
							lastIdx = i;
						}
						
					}
					// The loop never closes the final run, so it is handled here. endIdx is
					// inclusive, so the subList end is endIdx + 1.
					int endIdx = indexInSortOrder.size() - 1;
					if (endIdx - lastIdx > 0) {
						recursiveSort(indexInSortOrder.subList(lastIdx, endIdx + 1),
								metaDataSortOrder.subList(1, metaDataSortOrder.size()));
					}
				}
			} else {
				// An order that is neither ASC nor DESC leaves the comparator null. That key is
				// dropped and the next key sorts the whole list.
				recursiveSort(indexInSortOrder, metaDataSortOrder.subList(1, metaDataSortOrder.size()));
			}
		}
	}

	/**
	 * Builds indices 0 to valueCount-1 and sorts all of them, filtered ones included. included is
	 * passed through unchanged, so excluded indices keep their sorted position.
	 */
	private GraphOrder createOneDimensionalGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, MetaData id , Included included, int valueCount) {

		List<Integer> indexInSortOrder = new ArrayList<Integer>();
		for (int index = 0; index < valueCount; ++index) {
			indexInSortOrder.add(index);
		}
		
		recursiveSort(indexInSortOrder,metaDataSortOrder);

		return new GraphOrder(id, metaDataSortOrder, indexInSortOrder, included);
	}

	/**
	 * Builds one MetaDataDisplayData per index, in original index order. The second argument is
	 * the index that sorts into position index, not the position of index itself. Each entry also
	 * carries the inclusion flag, the id value, the float value and the string value for that
	 * index.
	 */
	private static GraphData createOneDimensionalGraphData(MetaData mmdToGraph, List<Pair<MetaData, SortOrder>> metaDataSortOrder, MetaData id, Included included, int valueCount) {
		String[] idValues = id.getStringValues();
		
		float[] mmdToGraphFloatValues;
		if (mmdToGraph != null && mmdToGraph.isNumeric()) {
			mmdToGraphFloatValues = mmdToGraph.getFloatValues();
		} else {
			mmdToGraphFloatValues = null;
		}

		List<MetaDataDisplayData> mmdList = new ArrayList<MetaDataDisplayData>(valueCount);
		List<Integer> indexInSortOrder = IntStream.range(0, valueCount).mapToObj(i -> i).collect(Collectors.toList());
		recursiveSort(indexInSortOrder, metaDataSortOrder);
		for (int index = 0; index < valueCount; ++index) {
			String idValue = idValues[index];
			
			// A null or non-numeric metadata gives NaN for every float. A null metadata also gives
			// an empty string value.
			float fv = mmdToGraphFloatValues == null ? Float.NaN : mmdToGraphFloatValues[index];
			mmdList.add(new MetaDataDisplayData(index, indexInSortOrder.get(index), included.containsIndex(index), idValue, fv,
					mmdToGraph == null ? "" : mmdToGraph.getStringValue(index)));
		}
		return new GraphData(id, mmdToGraph, mmdList, metaDataSortOrder, indexInSortOrder, included);
	}

	@Override
	public String toString() {
		// The marker count comes from the first metadata's value count, so at least one marker
		// metadata must exist; on an empty collection, next() throws NoSuchElementException.
		return this.getClass().getSimpleName()
			+ "[ "+file.getPath()+"]"
			+ ", nSamples=" + sampleData.length 
			+ " , nMarkers=" + markerMetaDataMap.getMetaDataFromReport().iterator().next().getValueCount()
			+ ", nLineBytes="+(nLineBytes/1e7);
	}

	/**
	 * Classifies a string as BLANK when Check.isEmpty accepts it, otherwise as NON_BLANK.
	 */
	enum BlankCheck { 
		BLANK, NON_BLANK;
		
		public static BlankCheck getBlankCheck(String s) {
			return Check.isEmpty(s) ? BLANK : NON_BLANK;
		}
	};
	
	/**
	 * Handles the lines the caller has already parsed first, then drains the reader; both loops
	 * run the same steps: the progress tracker, the column count check, then addColumnData. An
	 * invalid cell stops both loops, and the exception is returned; a wrong column count or a
	 * cancellation is thrown instead. Afterwards the collected values are stored, the recalculator
	 * is created from the genotype list and calculated placeholders are appended after the file
	 * metadata.
	 */
	protected InvalidDataException readRemainingLines(ProgressTracker tracker, int firstSampleColumnIndex, List<String[]> parsedMarkerLines, CSVReader reader, final BackgroundRunner backgroundRunner, Function<List<String>,Recalculator<?>> recalculatorProvider) throws IOException, InvalidDataException {

		// Values are collected here, one list per marker metadata, and set on the MetaData objects
		// only after every line has been read.
		Map<MetaData,List<String>> mdValuesByMd = new HashMap<>();
		for (MetaData md : markerMetaDataMap.getMetaDataFromReport()) {
			mdValuesByMd.put(md, new ArrayList<>());
		}
		
		final int nPairsToRead;
		
			// Integer.MAX_VALUE means the pair limit is not reached for any realistic file, so
			// every line is read.
			nPairsToRead = Integer.MAX_VALUE;
		int nPairsRead = 0;
		
		// toggles on every line so that lines are counted in pairs
		boolean first = true;
		InvalidDataException seenException = null;

		// Numbering continues from firstMarkerRowLineNumber. The first marker line becomes that
		// value plus one, so markerLineNumber starts at 1.
		int lineNumber = firstMarkerRowLineNumber;
		
		for (String[] lineFields : parsedMarkerLines) {
			if (seenException != null) {
				throw seenException;
			}
			
			++lineNumber;
			if (tracker != null) {
				// A false return from the tracker cancels the load, leaving the value lists half
				// filled.
				if (!tracker.accumulate(lineFields)) {
					throw new CancellationException("Cancelled by user");
				}
			}

			// Each marker line must have exactly nColumnsRequired fields. A short or long line
			// aborts the load with an IOException that names the line.
			if (nColumnsRequired != lineFields.length) {
				throw new IOException("Line#"+lineNumber+" has "+lineFields.length+" columns and needs "+nColumnsRequired);
			}
			
			try {
				int markerLineNumber = lineNumber - firstMarkerRowLineNumber;
				addColumnData(markerLineNumber, mdValuesByMd, firstSampleColumnIndex, lineFields);
			} catch (InvalidDataException e) {
				seenException = e;
				break;
			}
			
			// A pair is counted on every second line, including the one that completes it.
			first = !first;
			if (!first) {
				++nPairsRead;
				if (nPairsRead >= nPairsToRead) {
					System.out.println("Stopping after " + nPairsRead);
					break;
				}
			}
		}
		
		String[] lineFields;
		// Because seenException is tested in the loop condition, a bad cell in the pre-parsed
		// lines means the reader is never read.
		while (seenException == null && null!=(lineFields=reader.readNext())) {
			if (seenException != null) {
				throw seenException;
			}

			++lineNumber;
			if (tracker != null) {
				if (!tracker.accumulate(lineFields)) {
					throw new CancellationException("Cancelled by user");
				}
			}
			if (nColumnsRequired != lineFields.length) {
				throw new IOException("Line#"+lineNumber+" has "+lineFields.length+" columns and needs "+nColumnsRequired);
			}

			
			int markerLineNumber = lineNumber - firstMarkerRowLineNumber;
			try {
				addColumnData(markerLineNumber, mdValuesByMd, firstSampleColumnIndex, lineFields);
			} catch (InvalidDataException e) {
				seenException = e;
				break;
			}
			
			first = !first;
			if (!first) {
				++nPairsRead;
				if (nPairsRead >= nPairsToRead) {
					System.out.println("Stopping after " + nPairsRead);
					break;
				}
			}
		}
		
		// Every file marker metadata receives its collected list, even when reading stopped early.
		for (MetaData md : mdValuesByMd.keySet()) {
			md.setValues(mdValuesByMd.get(md));
		} 
		
		// The recalculator must be set before getRecalculatorParser runs, because that method
		// returns null without one.
		recalculator = recalculatorProvider.apply(getGenotypes());
		final RecalculatorParser<?> recalculatorParser = getRecalculatorParser();
		// Each placeholder's supplier computes its values with empty marker and sample filter
		// lists, so calculated columns hold unfiltered results.
		addCalculators(recalculatorParser.getAllMarkerMetaDataRecalculatorsUnknownGenotype(), markerMetaDataMap, metaDataName -> getFilteredMarkerMetaData(metaDataName, Collections.emptyList(),Collections.emptyList()), CALCULATED_MARKER_METADATA_NAME_PROVIDER);
		addCalculators(recalculatorParser.getAllSampleMetaDataRecalculatorsUnknownGenotype(), sampleMetaDataMap, metaDataName -> getFilteredSampleMetaData(metaDataName, Collections.emptyList(),Collections.emptyList()), CALCULATED_SAMPLE_METADATA_NAME_PROVIDER);
		return seenException;
	}

	/**
	 * Registers a placeholder for each calculator. Indices start at the current metadata count, so
	 * calculated entries follow the file ones: with 4 file columns and 2 calculators they get 4
	 * and 5. Long and Float recalculators become numeric placeholders, and everything else becomes
	 * categorical.
	 */
	private static <C extends CalculatorName> void addCalculators(Map<C,MetaDataRecalculator<?,?>> map, OrigionalMetaDataMap origionalMetaDataMap, Function<MetaDataName,MetaData> calcMetaDataFunc, MetaDataNameSupplier metaDataNameSupplier) {
		int idx = origionalMetaDataMap.getMetaDataFromReport().size();
		for (Map.Entry<C,MetaDataRecalculator<?,?>> entry : map.entrySet()) {
			CalculatedMetaDataName key = metaDataNameSupplier.createCalculatedMetaDataName(entry.getKey().name(), entry.getKey());
			boolean isNumeric = entry.getValue() instanceof LongMetaDataRecalculator || entry.getValue() instanceof FloatMetaDataRecalculator;
			MetaDataPlaceholder metaDataPlaceholder = isNumeric ? new NumericalMetaDataPlaceholder(idx, key) : new CategoricalMetaDataPlaceholder(idx, key);
			
			// The supplier defers the calculation until the placeholder is asked for its values.
			Supplier<MetaData> supplier = () -> calcMetaDataFunc.apply(key);
			origionalMetaDataMap.createPlaceholder(key, metaDataPlaceholder, supplier);
			idx++;
		}
	}

	/**
	 * Clears the mapping, then links each file metadata name to the first calculator whose
	 * toString equals its displayed name, ignoring case. Names with no match stay unmapped. When
	 * several calculators match, the one chosen depends on the set's iteration order.
	 */
	private static <C extends CalculatorName> void clearAndGuessMapping(Map<MetaDataName,C> metaDataReclaculatorMap, List<MetaDataName> metaDataFromFile, Set<C> metaDataRecalculatorNames) {
		metaDataReclaculatorMap.clear();
		metaDataFromFile.stream().forEach(metaDataName -> {
			Optional<C> findFirst = metaDataRecalculatorNames.stream().filter(e -> e.toString().equalsIgnoreCase(metaDataName.getDisplayedName())).findFirst();
			if (findFirst.isPresent()) {
				metaDataReclaculatorMap.put(metaDataName, findFirst.get());
			}
		});
	}

	
	
	/**
	 * Subclasses parse one marker line here. markerLineNumber counts from 1 at the first marker
	 * row, and throwing InvalidDataException ends reading early without failing the load.
	 */
	protected abstract void addColumnData(int markerLineNumber, Map<MetaData, List<String>> mdValuesByMd, int firstSampleColumnIndex, String[] lineFields) throws InvalidDataException;

	protected abstract void addMarkerMetaDataValues(Map<MetaData, List<String>> mdValuesByMd, String[] lineFields);
	
	/**
	 * An out-of-range index gives null instead of throwing. getMarkerMetaData() builds a new array
	 * on each call, so this builds two.
	 */
	public MetaData getMarkerMetaData(int columnIndex) {
		if (columnIndex < 0 || columnIndex >= getMarkerMetaData().length) {
			return null;
		}
		return getMarkerMetaData()[columnIndex];
	}
	
	public MetaData getMarkerMetaData(String name) {
		return markerMetaDataMap.get(new FileMarkerMetaDataName(name));
	}
	
	public MetaData getSampleMetaData(String name) {
		return sampleMetaDataMap.get(new FileSampleMetaDataName(name));
	}
	
	public List<MetaData> getMarkerMetaDataAsList() {
		return new ArrayList<>(Arrays.asList(getMarkerMetaData()));
	}

	/**
	 * The marker count is the first sample's call value count, or 0 when there are no samples.
	 */
	public int getMarkerCount() {
		if (sampleData.length == 0) {
			return 0;
		}
		int callValueCount = this.sampleData[0].getCallValueCount();
		
		return callValueCount;
	}

	public int getSampleCount() {
		return sampleData.length;
	}

	
	
	/**
	 * Prints a summary of the file. The invalid-cell lines are printed only when loading stopped
	 * early, and the per-metadata details only when detailed is true.
	 */
	public void report(PrintStream ps, boolean detailed) {
		ps.println("MarkerFile: " + file.getPath());
		// Size is reported in units of 10^6 bytes: a 2,500,000-byte file prints 2.500 MB.
		ps.println(String.format("\tFile size: %.3f MB", file.length()/1e6));
		if (foundInvalidCellLine!=null) {	
			ps.println(String.format("!!! Line#%d Column#%d: ", 
					foundInvalidCellLine.lineNumber,
					foundInvalidCellLine.columnNumber));
			ps.println(Arrays.asList(foundInvalidCellLine.columnData).stream()
					.collect(java.util.stream.Collectors.joining(",")));
		}
		ps.println("\t# DataRows: " + getMarkerCount());
		ps.println("\t# Samples: " + getSampleCount());
		ps.println("\t# MetaData: " + getMarkerMetaDataCount());

		if (detailed) {
			for (MetaData md : markerMetaDataMap.getMetaDataFromReport()) {
				ps.println("  " + md);
			}
		}
	}

	public File getFile() {
		return file;
	}
	
	/**
	 * Export result: the recalculation summaries for both dimensions, the numbers of markers and
	 * samples written, and bags counting how many excluded indices each filter was the first to
	 * exclude.
	 */
	public static class ExportResults extends RecalculationSummary {
		public final int markersOutput;
		public final int samplesOutput;

		public final Bag<MetaDataFilter> markersExcludedByBag;
		public final Bag<MetaDataFilter> samplesExcludedByBag;

		public ExportResults(
				RecalculationSummary.DimensionRecalculationSummary markersRecalculationSummary,
				RecalculationSummary.DimensionRecalculationSummary sampleRecalculationSummary,
				int markersOutput,
				int samplesOutput,
				Bag<MetaDataFilter> markersExcludedByBag,
				Bag<MetaDataFilter> samplesExcludedByBag) {
			super(markersRecalculationSummary, sampleRecalculationSummary);
			this.markersOutput = markersOutput;
			this.samplesOutput = samplesOutput;
			this.markersExcludedByBag = markersExcludedByBag;
			this.samplesExcludedByBag = samplesExcludedByBag;
		}
	}

	/**
	 * Progress callback for export. It is initialised with the total number of steps, and a false
	 * return from accumulate cancels.
	 */
	public interface IntegerProgressTracker {
		public void setLabel(String string);
		void initialise(int total);
		boolean accumulate();
	}

	public ExportResults exportTo(PrintStream out, SortData sortData, String delimiter, Recalculator<?> recalculator, IntegerProgressTracker tracker, boolean includeSampleLabels) throws BadRecalculationException {
		// Delegates with a parser built from the stored recalculator.
		return exportFormat(out, sortData, delimiter, getRecalculatorParser(), tracker, includeSampleLabels);
	}
	
	/**
	 * One call value per listed sample for a single marker index, in list order. Recalculator
	 * parsers use it as their marker reader.
	 */
	private List<String> getMarkerGenotypes(int markerIndexToOutput, Collection<Integer> sampleIndexsToOutput) {
		return sampleIndexsToOutput.stream()
				.map(c -> sampleData[c].<String>getCallValue(markerIndexToOutput))
				.collect(Collectors.toList());
	}

	/**
	 * Writes one header line per sample metadata name from the file specification. It then writes
	 * one line per included marker: that marker's metadata values followed by its call values for
	 * the included samples. Indices come from the graph orders in sortData, so rows and columns
	 * follow their order. The tracker total, sample rows plus marker metadata names plus markers,
	 * matches the three places where accumulate is called.
	 */
	private <T> ExportResults exportFormat(PrintStream out, SortData sortData, String delimiter, RecalculatorParser<T> recalculator, 
			IntegerProgressTracker tracker, boolean includeSampleLabels)
	throws BadRecalculationException {
		GraphOrder markerGraphOrder = sortData.getMarkerGraphOrder();
		GraphOrder sampleGraphOrder = sortData.getSampleGraphOrder();
		List<MetaDataFilter> markerFilters = sortData.getMarkerFilters();
		List<MetaDataFilter> sampleFilters = sortData.getSampleFilters();

		
		// getIncludedIndex over 0 to getIncludedValueCount-1 lists the included indices in graph
		// order.
		List<Integer> markerIndexsToOutput = IntStream.range(0, markerGraphOrder.getIncludedValueCount())
				.mapToObj(i -> markerGraphOrder.getIncludedIndex(i))
				.collect(Collectors.toList());
		
		List<Integer> sampleIndexsToOutput = IntStream.range(0, sampleGraphOrder.getIncludedValueCount())
				.mapToObj(i -> sampleGraphOrder.getIncludedIndex(i))
				.collect(Collectors.toList());
		
		
		

		Collection<MetaDataName> metaDataNamesFromReport = markerMetaDataMap.getMetaDataNamesFromReport();
		HashBag markersExcludedBag = new HashBag();
		HashBag samplesExcludedBag = new HashBag();
		List<FileMetaDataName> sampleMetaDatas = fileSpecification.values();
		

				
		tracker.initialise(sampleMetaDatas.size() + metaDataNamesFromReport.size() + markerIndexsToOutput.size());

		
		for (int sampleRow = 0; sampleRow < sampleMetaDatas.size(); sampleRow++) {
			FileMetaDataName fileMetaDataName = sampleMetaDatas.get(sampleRow);
			List<Integer> indiciesToOutput = sampleIndexsToOutput;
			MetaData metaData = sampleMetaDataMap.get(fileMetaDataName);
			StringBuilder sb = new StringBuilder();
			// Each header line holds this sample metadata's string values for the included
			// samples, in output order.
			List<String> metaDataAsString = indiciesToOutput.stream().map(i -> metaData.getStringValues()[i]).collect(Collectors.toList());
			// Every header line except the last is led by the specification's padding for that
			// row. The last line is led instead by the IDs of the marker metadata names, so it
			// lines up with the marker metadata columns below it.
			List<String> padding = sampleRow != sampleMetaDatas.size() - 1 ? fileSpecification.getPadding(sampleRow) : markerMetaDataMap.getMetaDataNamesFromReport().stream().map(e -> e.getID()).collect(Collectors.toList());
			List<String> line = new ArrayList<>(padding);
			line.addAll(metaDataAsString);
			sb.append(String.join(delimiter, line));
			out.println(sb.toString());
			if (tracker != null) {
				if (!tracker.accumulate()) {
					throw new CancellationException("Cancelled by user");
				}
			}
		}

		List<MetaData> markerMetaDataToExport = new ArrayList<>();
		
		for (MetaDataName metaDataName : metaDataNamesFromReport) {
			// Each marker metadata column is rebuilt under the current filters. Calculated columns
			// are recalculated over the filtered samples, while file columns come back as a new
			// MetaData holding the same values.
			markerMetaDataToExport.add(getFilteredMarkerIndexToOutputAndMetaData(metaDataName, markerFilters, sampleFilters,null)
					.getSecond());
			if (tracker != null) {
				if (!tracker.accumulate()) {
					throw new CancellationException("Cancelled by user");
				}
			}
		}
		
		for (Integer markerIndexToOutput : markerIndexsToOutput) {
			StringBuilder sb = new StringBuilder();
			String sep = "";
			for (MetaData metaData : markerMetaDataToExport) {
				// The first metadata value has no leading separator. Each call value gets a
				// leading delimiter because metadata columns come before it.
				sb.append(sep).append(metaData.getStringValue(markerIndexToOutput));
				sep = delimiter;
			}
			List<String> singleFilteredCallValues = sampleIndexsToOutput.stream()
					.map(col -> sampleData[col].<String>getCallValue(markerIndexToOutput))
					.collect(Collectors.toList());
			for (String g : singleFilteredCallValues) {
				sb.append(delimiter).append(g.toString());
			}
			out.println(sb.toString());
			
			if (tracker != null) {
				if (!tracker.accumulate()) {
					throw new CancellationException("Cancelled by user");
				}
			}
		}
		
		// The bags count every index left out of the output, attributed to the first metadata
		// filter that excludes it.
		buildSummary(sampleIndexsToOutput, getSampleCount(), sampleMetaDataMap, sampleFilters, samplesExcludedBag);
		buildSummary(markerIndexsToOutput, getMarkerCount(), markerMetaDataMap, markerFilters, markersExcludedBag);

		List<MetaDataName> markerMetaDataNames = Arrays.asList(getMarkerMetaData()).stream().map(e -> e.getMetaDataName()).collect(Collectors.toList());
		RecalculationSummary.DimensionRecalculationSummary markersRecalculationSummary = getRecalculationSummary(recalculator.getAllMarkerMetaDataRecalculators(), markerMetaDataNames);
		// The sample summary is based on the file specification's names, while the marker summary
		// covers every marker metadata, calculated and imported ones included.
		RecalculationSummary.DimensionRecalculationSummary samplesRecalculationSummary = getRecalculationSummary(recalculator.getAllSampleMetaDataRecalculators(), sampleMetaDatas);
		return new ExportResults(
				markersRecalculationSummary, 
				samplesRecalculationSummary, 
				markerIndexsToOutput.size(), sampleIndexsToOutput.size(),
				markersExcludedBag, samplesExcludedBag);
	}


	/**
	 * Sorts each metadata name into no-recalculation-needed, not-recalculatable, recalculated or
	 * unknown, according to the recalculator assigned to it. Every MetaDataRecalculator passes the
	 * third test, so "recalculated" means having a recalculator minus the first two groups. A name
	 * whose assigned calculator has no entry gets null, fails every instanceof test, and lands in
	 * unknown. Groups are matched by displayed name, so names that share a displayed name land in
	 * the same group.
	 */
	private <M extends MetaDataName, C extends CalculatorName, T> RecalculationSummary.DimensionRecalculationSummary getRecalculationSummary(Map<C, MetaDataRecalculator<T, ?>> metaDataRecalculators, Collection<M> metaDataInDataset) {
		Function<Predicate<MetaDataRecalculator<T,?>>,List<String>> getMetaDataNamesOfCalcType = predicate -> metaDataInDataset.stream()
				.filter(metaDataName -> { CalculatorName assignedCalculator = metaDataName.getAssignedCalculator();
				MetaDataRecalculator<T, ?> metaDataRecalculator = metaDataRecalculators.get(assignedCalculator);
				return predicate.test(metaDataRecalculator);
				})
				.map(e -> e.getDisplayedName())
				.collect(Collectors.toList());
		
		List<String> notRequiringRecalculationFields = getMetaDataNamesOfCalcType.apply(metaDataRecalculator -> metaDataRecalculator instanceof NoRecalulationRequired);
		List<String> cannotRecalculateFields = getMetaDataNamesOfCalcType.apply(metaDataRecalculator -> metaDataRecalculator instanceof NotRecalculatable);
		List<String> recalculatedFields = getMetaDataNamesOfCalcType.apply(metaDataRecalculator -> metaDataRecalculator instanceof MetaDataRecalculator<?, ?>).stream().filter(e -> !notRequiringRecalculationFields.contains(e)).filter(e -> !cannotRecalculateFields.contains(e)).collect(Collectors.toList());
		List<String> unknownFields = metaDataInDataset.stream().map(e -> e.getDisplayedName()).filter(e -> !notRequiringRecalculationFields.contains(e)).filter(e -> !cannotRecalculateFields.contains(e)).filter(e -> !recalculatedFields.contains(e)).collect(Collectors.toList());
		return new RecalculationSummary.DimensionRecalculationSummary(notRequiringRecalculationFields, cannotRecalculateFields, unknownFields, recalculatedFields);
	}
	
	
	/**
	 * For each index missing from indexToOutput, adds the first filter whose shouldExclude rejects
	 * it to the bag. An index left out only by the post-comparand checks adds nothing.
	 */
	private void buildSummary(List<Integer> indexToOutput, int length, OrigionalMetaDataMap metaDataMap, List<MetaDataFilter> metaDataFilters, Bag<MetaDataFilter> bag) {
		for (int idx = 0; idx < length ; idx++) {
			if (!indexToOutput.contains(idx)) {
				int excludedIdx = idx;
				Function<MetaDataName, FloatAndStringValues> valueForMetaDataName = new Function<MetaDataName, FloatAndStringValues>() {
					@Override
					public FloatAndStringValues apply(MetaDataName metaDataName) {
						MetaData mmd = metaDataMap.get(metaDataName);
						if (mmd != null) {
							return new FloatAndStringValues() {
								@Override
								public String getStringValue() {
									return mmd.getStringValue(excludedIdx);
								}
								
								@Override
								public float getFloatValue() {
									return mmd.getFloatValue(excludedIdx);
								}
							};
						}
						return null;
					}
				};
				MetaDataFilter excludedBy = null;
				for (MetaDataFilter f : metaDataFilters) {
					if (f.shouldExclude(valueForMetaDataName)) {
						excludedBy = f;
						break;
					}
				}
				
				if (excludedBy != null) {
					bag.add(excludedBy);
				}
			}
		}
	}

	
	public MetaData getIdMarkerMetaData() {
		return markerMetaDataMap.get(markerId);
	}
	
	/**
	 * The string value of the current marker identifier metadata at lineIndex.
	 */
	public String getMarkerId(int lineIndex) {
		return getIdMarkerMetaData().getStringValue(lineIndex);
	}

	
	/**
	 * A new array on each call, in the order the map reports its metadata: file entries, then
	 * calculated, then imported.
	 */
	public MetaData[] getMarkerMetaData() {
		return markerMetaDataMap.getMetaDataFromReport().stream().toArray(MetaData[]::new);
	}

	public MetaData[] getSampleMetaData() {
		return sampleMetaDataMap.getMetaDataFromReport().stream().toArray(MetaData[]::new);
	}

	/**
	 * Returns the stored metadata with no filtering or recalculation applied.
	 */
	public MetaData getOrigionalSampleMetaData(MetaDataName metaDataName) {
		return sampleMetaDataMap.get(metaDataName);
	}

	public MetaData getOrigionalMarkerMetaData(MetaDataName metaDataName) {
		return markerMetaDataMap.get(metaDataName);
	}
	
	public SampleData<String>[] getSampleData() {
		return sampleData;
	}

	/**
	 * Counts only the file marker metadata names plus samples; calculated and imported columns are
	 * not included.
	 */
	public int getTotalColumns() {
		return getMarkerMetaDataCount() + sampleData.length;
	}

	public int getMarkerMetaDataCount() {
		return this.getMarkerMetaDataNamesFromFile().size();
	}
	
	public Map<String, Color> getDefaultCallValueMap() {
		return defaultCallValueMap;
	}
	
	public Map<String, Color> getDefaultCallValueMapWithStringKey() {
		// Collectors.toMap returns a new map, so changes to it do not reach defaultCallValueMap.
		return defaultCallValueMap.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().toString(), e -> e.getValue()));
	}

	public Set<MetaDataName> getMarkerMetaDataNames() {
		return markerMetaDataMap.allMetaDataNames();
	}

	
	

	public double getRecommendedScaleFactor() {
		return SCALE_FACTOR_MINIMUM;
	}

	public List<MetaData> getSampleMetaDataAsList() {
		return new ArrayList<>(Arrays.asList(getSampleMetaData()));
	}

	public static final double SCALE_FACTOR_MINIMUM = 1.0;

	
	/**
	 * Switches the marker identifier only if the map knows the name. Otherwise it returns false
	 * and leaves the identifier as it was.
	 */
	public boolean setMarkerPrimary(MetaDataName metaDataName) {
		if (markerMetaDataMap.contains(metaDataName)) {
			markerId = metaDataName;
			return true;
		} 
		return false;

	}
	
	/**
	 * On success the file specification's identifier is updated too, keeping the export header and
	 * the graphs on the same sample identifier.
	 */
	public boolean setSamplePrimary(MetaDataName metaDataName) {
		if (sampleMetaDataMap.contains(metaDataName)) {
			sampleId = metaDataName;
			fileSpecification.setIdentifier(metaDataName);
			return true;
		} 
		return false;
	}

	public List<String> getGenotypes() {
		return callValueMapper.genotypes();
		
	}

	
	
	/**
	 * Included samples come from collectUsedIndicies over the sample metadata filters, and the
	 * graph is sorted by metaDataSortOrder.
	 */
	public GraphData createSampleGraphData(MetaData metaDataToGraph, List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> sampleMetaDataFilters, List<MetaDataFilter> markerMetaDataFilters) {
		int valueCount = getSampleCount();
		return createOneDimensionalGraphData(metaDataToGraph, metaDataSortOrder, getSampleIDMetaData(), collectUsedIndicies(sampleMetaDataFilters, valueCount, sampleMetaDataMap), valueCount);
	}
	
	/**
	 * Keeps the markers that pass the marker metadata filters and then the post-comparand checks,
	 * run against the samples that pass the sample metadata filters. Returns null when no
	 * recalculator exists. The graph orders built for this filtering are unsorted; only the final
	 * graph data uses metaDataSortOrder.
	 */
	public GraphData createMarkerGraphData(MetaData metaDataToGraph, List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> markerMetaDataFilters, List<MetaDataFilter> sampleMetaDataFilters) {
		
		int valueCount = getMarkerCount();
		Recalculator<?> recalculator = getRecalculator();
		if (recalculator == null) {
			return null;
		}
		
		
		RecalculatorParser<?> recalculatorParser = RecalculatorParser.getParser(recalculator, (markerIndex, sampleIndexes) -> getMarkerGenotypes(markerIndex, sampleIndexes), () -> getSampleData());
		
		GraphOrder sampleGraphOrder = createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters);
		List<Integer> sampleIndexsToOutput = createIndexToOutput(sampleGraphOrder);
		
		GraphOrder markerGraphOrder = createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters);
		List<Integer> markerIndexsToOutput = createIndexToOutput(markerGraphOrder);
		List<Integer> postMarkerIndexsToOutput = filterPostComparandIndicies(getMarkerRecalculatorParserDimension(recalculatorParser), markerIndexsToOutput, markerMetaDataFilters, sampleIndexsToOutput);
		
		Included collectUsedIndicies = Included.createFor(valueCount, postMarkerIndexsToOutput.stream().collect(Collectors.toSet()));
		return createOneDimensionalGraphData(metaDataToGraph, metaDataSortOrder, getIdMarkerMetaData(), collectUsedIndicies, valueCount);
	}

	/**
	 * Uses the same marker selection as createMarkerGraphData, then returns an order sorted by
	 * markersMetaSortOrder, with the selected markers marked as included.
	 */
	public GraphOrder createMarkerGraphOrder(List<Pair<MetaData, SortOrder>> markersMetaSortOrder, List<MetaDataFilter> markerMetaDataFilters, List<MetaDataFilter> sampleMetaDataFilters) {
		Recalculator<?> recalculator = getRecalculator();
		if (recalculator == null) {
			return null;
		}
		RecalculatorParser<?> recalculatorParser = RecalculatorParser.getParser(recalculator, (markerIndex, sampleIndexes) -> getMarkerGenotypes(markerIndex, sampleIndexes), () -> getSampleData());
		GraphOrder sampleGraphOrder = createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters);
		List<Integer> sampleIndexsToOutput = createIndexToOutput(sampleGraphOrder);
		GraphOrder markerGraphOrder = createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters);
		List<Integer> markerIndexsToOutput = createIndexToOutput(markerGraphOrder);
		List<Integer> postMarkerIndexsToOutput = filterPostComparandIndicies(getMarkerRecalculatorParserDimension(recalculatorParser), markerIndexsToOutput, markerMetaDataFilters, sampleIndexsToOutput);
		List<Pair<MetaData, SortOrder>> metaDataSortOrder = markersMetaSortOrder;
		MetaData id = getIdMarkerMetaData();
		int valueCount = getMarkerCount();
		Included included = Included.createFor(valueCount, postMarkerIndexsToOutput.stream().collect(Collectors.toSet()));
		return createOneDimensionalGraphOrder(metaDataSortOrder, id, included, valueCount);
	}

	/**
	 * Lists the included indices of any graph order in its order, despite the parameter name.
	 */
	private List<Integer> createIndexToOutput(GraphOrder sampleGraphOrder) {
		return IntStream.range(0, sampleGraphOrder.getIncludedValueCount())
				.mapToObj(i -> sampleGraphOrder.getIncludedIndex(i))
				.collect(Collectors.toList());
	}

	public Recalculator<?> getRecalculator() {
		return this.recalculator;
	}

	/**
	 * Mirror of createMarkerGraphOrder: samples pass the sample metadata filters, then the
	 * post-comparand checks over the markers that pass the marker metadata filters.
	 */
	public GraphOrder createSampleGraphOrder(List<Pair<MetaData, SortOrder>> samplesMetaSortOrder, List<MetaDataFilter> sampleMetaDataFilters, List<MetaDataFilter> markerMetaDataFilters) {

		Recalculator<?> recalculator = getRecalculator();
		if (recalculator == null) {
			return null;
		}
		
		
		RecalculatorParser<?> recalculatorParser = RecalculatorParser.getParser(recalculator, (markerIndex, sampleIndexes) -> getMarkerGenotypes(markerIndex, sampleIndexes), () -> getSampleData());

		GraphOrder markerGraphOrder = createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters);
		List<Integer> markerIndexsToOutput = createIndexToOutput(markerGraphOrder);
		GraphOrder sampleGraphOrder = createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters);
		List<Integer> sampleIndexsToOutput = createIndexToOutput(sampleGraphOrder);
		
		List<Integer> postsampleIndexsToOutput = filterPostComparandIndicies(getSampleRecalculatorParserDimension(recalculatorParser), sampleIndexsToOutput, sampleMetaDataFilters, markerIndexsToOutput);
		List<Pair<MetaData, SortOrder>> metaDataSortOrder = samplesMetaSortOrder;
		MetaData id = getSampleIDMetaData();
		int valueCount = getSampleCount();
		Included included = Included.createFor(valueCount, postsampleIndexsToOutput.stream().collect(Collectors.toSet()));
		return createOneDimensionalGraphOrder(metaDataSortOrder, id, included, valueCount);
	}
	
	
	/**
	 * Views a parser from the sample side: getFiltered(i, others) reads sample i across the marker
	 * indices in others.
	 */
	private <T> RecalculatorParserDimension<T> getSampleRecalculatorParserDimension(RecalculatorParser<T> recalculatorParser) {
		return new RecalculatorParserDimension<T>() {
			
			@Override
			public T getMissing() {
				return recalculatorParser.getMissing();
			}
			
			@Override
			public List<T> getFiltered(int indexToOutput, Collection<Integer> indexsToOutput) {
				return recalculatorParser.getFilteredSamples(indexToOutput, indexsToOutput);
			}
		};
	}
	
	/**
	 * Views a parser from the marker side: getFiltered(i, others) reads marker i across the sample
	 * indices in others.
	 */
	private <GENOTYPE> RecalculatorParserDimension<GENOTYPE> getMarkerRecalculatorParserDimension(RecalculatorParser<GENOTYPE> recalculatorParser) {
		return new RecalculatorParserDimension<GENOTYPE>() {
			
			
			@Override
			public GENOTYPE getMissing() {
				return  recalculatorParser.getMissing();
			}
			
			@Override
			public List<GENOTYPE> getFiltered(int indexToOutput, Collection<Integer> indexsToOutput) {
				return recalculatorParser.getFilteredMarkers(indexToOutput, indexsToOutput);
			}
		};
	}
	
	
	/**
	 * Keeps an index only if no filter's shouldExcludePost rejects it, given the other dimension's
	 * included indices. The order of indexsToOutput is preserved, and with no filters every index
	 * is kept.
	 */
	private static List<Integer> filterPostComparandIndicies(RecalculatorParserDimension<?> recalculatorParserDimension, Collection<Integer> indexsToOutput, Collection<MetaDataFilter> metaDataFilters, Collection<Integer> otherDimensionIncludedIndicies) {
		return indexsToOutput.stream().filter(idx -> {
			for (MetaDataFilter metaDataFilter : metaDataFilters) {
				if (metaDataFilter.shouldExcludePost(recalculatorParserDimension, idx, otherDimensionIncludedIndicies)) {
					return false;
				}
			}
			return true;
		}).collect(Collectors.toList());
	}


	public boolean isSampleLabelsIncluded() {
		return sampleLabelsIncluded;
	}

	/**
	 * Returns null unless isAllDataNumeric is set. The returned object reads minimum, average and
	 * maximum when its getters run, not when it is created.
	 */
	public MinMaxMean<Double> getMinMaxMean() {
		if (isAllDataNumeric ) {
			return new MinMaxMean<Double>() {
				
				@Override public Double getMinimum() {
					return minimum;
					}
				
				@Override public Double getMean() {
					return average;
					}
				
				@Override public Double getMaximum()  {
					return maximum; 
					}
			};
		}
		return null;
	}

	public String getMissingValue() {
		return recalculator.getMissingSingleton();
	}



	/**
	 * Conflict is tested with List.contains, which uses equals. Any overlap throws before anything
	 * is added, so an import adds all its metadata or none.
	 */
	private void checkNewMetaDataDoesNotConflict(MetaData[] existingMetaData, MetaData[] newMetaData) {
		List<MetaData> existingMetaDataList = Arrays.asList(existingMetaData);
		if (Arrays.asList(newMetaData).stream().anyMatch(e -> existingMetaDataList.contains(e))) {
			throw new RuntimeException("New meta data conflicts with existing");
		}
	}

	

	/**
	 * Checked against every current marker metadata: file, calculated and previously imported.
	 */
	public void importMarkerMetaData(MetaData[] newMetaData) {
		checkNewMetaDataDoesNotConflict(getMarkerMetaData(), newMetaData);
		
		markerMetaDataMap.addImported(newMetaData);
	}

	public void importSampleMetaData(MetaData[] newMetaData) {
		checkNewMetaDataDoesNotConflict(getSampleMetaData(), newMetaData);
		sampleMetaDataMap.addImported(newMetaData);
	}

	public List<FileMetaDataName> getMarkerMetaDataNamesFromFile() {
		return this.markerMetadataNamesFromFile;
	}

	public Set<MarkerCalculatorName> getMarkerMetaDataRecalculatorNames() {
		return recalculator.getMarkerMetaDataRecalculators().keySet();
	}

	public List<FileMetaDataName> getSampleMetaDataNamesFromFile() {
		return this.sampleMetadataNamesFromFile;
	}

	public Set<SampleCalculatorName> getSampleMetaDataRecalculatorNames() {
		return recalculator.getSampleMetaDataRecalculators().keySet();
	}
	
	/**
	 * Builds a new parser on each call from the current recalculator through
	 * RecalculatorParser.getParser, or returns null when no recalculator has been created yet.
	 */
	private RecalculatorParser<?> getRecalculatorParser() {
		Recalculator<?> recalculator = getRecalculator();
		if (recalculator == null) {
			return null;
		}
		RecalculatorParser<?> recalculatorParser = RecalculatorParser.getParser(recalculator, (markerIndex, sampleIndexes) -> getMarkerGenotypes(markerIndex, sampleIndexes), () -> getSampleData());
		return recalculatorParser;
	}

	/**
	 * Handles file or imported metadata, which is never recalculated. Values are copied into a new
	 * MetaData with the same index and the given name, and only the returned index list reflects
	 * filtering: metadata filters through the graph orders, then post-comparand checks, which are
	 * skipped when no parser exists.
	 */
	private Pair<List<Integer>, MetaData> getFilteredPostIdxAndMetaData(
			MetaDataName metaDataName, 
			List<MetaDataFilter> primaryMetaDataFilters, 
			MetaData origionalMetaData, 
			GraphOrder primaryGraphOrder, 
			GraphOrder secondaryGraphOrder,
			Function<RecalculatorParser<?>, RecalculatorParserDimension<?>> dimensionMap) {
		MetaData newMetaData = new MetaData(origionalMetaData.mmdIndex, metaDataName);
		List<String> origionalValues = Arrays.asList(origionalMetaData.getStringValues());
		
		List<Integer> primaryIndexsToOutput = createIndexToOutput(primaryGraphOrder);
		List<Integer> secondaryIndexsToOutput = createIndexToOutput(secondaryGraphOrder);
		
		RecalculatorParser<?> recalculatorParser = this.getRecalculatorParser();
		List<Integer> postIndexsToOutput = recalculatorParser == null ? primaryIndexsToOutput: filterPostComparandIndicies(dimensionMap.apply(recalculatorParser), primaryIndexsToOutput, primaryMetaDataFilters, secondaryIndexsToOutput); 
		
		// The copy starts from every original value, so excluded indices keep their values;
		// exclusion is carried only by the index list.
		List<String> newValues = new ArrayList<>(origionalValues);
		
		for (Integer i : postIndexsToOutput) {
			newValues.set(i, origionalMetaData.getStringValue(i));
		}
		
		newMetaData.setValues(newValues);
		
		return Pair.of(postIndexsToOutput, newMetaData);
	}
	/**
	 * Graph data sorted by the metadata itself in the given order, with the same metadata used as
	 * the id column. The post-filter indices are marked as included.
	 */
	private GraphData getFilteredGraphData(
			MetaDataName metaDataName, 
			List<MetaDataFilter> primaryMetaDataFilters, 
			SortOrder sortOrder,
			MetaData origionalMetaData,
			GraphOrder primaryGraphOrder, 
			GraphOrder secondaryGraphOrder,
			Function<RecalculatorParser<?>, RecalculatorParserDimension<?>> dimensionMap) {
		
		Pair<List<Integer>, MetaData> filteredPostIdxAndMetaData = getFilteredPostIdxAndMetaData(metaDataName, primaryMetaDataFilters, origionalMetaData, primaryGraphOrder, secondaryGraphOrder, dimensionMap);
		List<Integer> postIndexsToOutput = filteredPostIdxAndMetaData.getFirst();
		MetaData newMetaData = filteredPostIdxAndMetaData.getSecond();
		
		int valueCount = newMetaData.getValueCount();
		return createOneDimensionalGraphData(newMetaData, Arrays.asList(new Pair<MetaData, SortOrder>(newMetaData, sortOrder)), newMetaData, Included.createFor(valueCount, postIndexsToOutput.stream().collect(Collectors.toSet())), valueCount);
	}

	public GraphData getFilteredMarkerGraphData(MetaDataName metaDataName, List<MetaDataFilter> markerMetaDataFilters, List<MetaDataFilter> sampleMetaDataFilters, SortOrder sortOrder) {
		return getFilteredMarkerGraphData(metaDataName, markerMetaDataFilters, sampleMetaDataFilters, sortOrder, null);
	}
	public GraphData getFilteredMarkerGraphData(MetaDataName metaDataName, List<MetaDataFilter> markerMetaDataFilters, List<MetaDataFilter> sampleMetaDataFilters, SortOrder sortOrder, MetaDataProgressTracker tracker) {
		// A calculated name goes to the recalculating overload. Its assigned calculator must be a
		// MarkerCalculatorName, or the cast throws ClassCastException.
		if (metaDataName.getSource().equals(MetaDataName.Source.CALCULATED)) {
			CalculatorName assignedRecalculator = metaDataName.getAssignedCalculator();
			return getFilteredMarkerGraphData((MarkerCalculatorName)assignedRecalculator, markerMetaDataFilters, sampleMetaDataFilters, sortOrder, tracker);
		}
		return getFilteredGraphData(
				metaDataName, 
				markerMetaDataFilters, 
				sortOrder, 
				markerMetaDataMap.get(metaDataName),
				createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters),
				createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters),
				rp -> getMarkerRecalculatorParserDimension(rp));
		
	}

	public GraphData getFilteredSampleGraphData(MetaDataName metaDataName, List<MetaDataFilter> sampleMetaDataFilters, List<MetaDataFilter> markerMetaDataFilters, SortOrder sortOrder) {
		return getFilteredSampleGraphData(metaDataName, sampleMetaDataFilters, markerMetaDataFilters, sortOrder, null);
	}
	
	
	public GraphData getFilteredSampleGraphData(MetaDataName metaDataName, List<MetaDataFilter> sampleMetaDataFilters, List<MetaDataFilter> markerMetaDataFilters, SortOrder sortOrder, MetaDataProgressTracker tracker) {
		// A calculated name here must carry a SampleCalculatorName for the cast to succeed.
		if (metaDataName.getSource().equals(MetaDataName.Source.CALCULATED)) {
			CalculatorName assignedRecalculator = metaDataName.getAssignedCalculator();
			return getFilteredSampleGraphData((SampleCalculatorName)assignedRecalculator, sampleMetaDataFilters, markerMetaDataFilters, sortOrder, tracker);
		}

		return getFilteredGraphData(
				metaDataName, 
				sampleMetaDataFilters, 
				sortOrder, 
				sampleMetaDataMap.get(metaDataName),
				createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters),
				createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters),
				rp -> getSampleRecalculatorParserDimension(rp));
	}

	
	public Set<MetaDataName> getSampleMetaDataNames() {
		return sampleMetaDataMap.allMetaDataNames();
	}
	
	
	/**
	 * The displayed name is set to the same string that was passed to the constructor.
	 */
	public MetaDataName createDummyMarkerMetaDataName(String displayName) {
		MetaDataName metaDataName = new UnmappedMarkerMetaDataName(displayName);
		metaDataName.setDisplayedName(displayName);
		return metaDataName;
	}
	
	public MetaDataName createDummySampleMetaDataName(String displayName) {
		MetaDataName metaDataName = new UnmappedSampleMetaDataName(displayName);
		metaDataName.setDisplayedName(displayName);
		return metaDataName;
	}
	

	/**
	 * Exact, case-sensitive match on the displayed name. Returns the first match in the set's
	 * iteration order, or null when nothing matches.
	 */
	private MetaDataName getMetaDataName(String displayName, OrigionalMetaDataMap origionalMetaDataMap) {
		Optional<MetaDataName> findFirst = origionalMetaDataMap.allMetaDataNames().stream().filter(e -> e.getDisplayedName().equals(displayName)).findFirst();
		return findFirst.isPresent() ? findFirst.get() : null;
	}
	
	public MetaDataName getMarkerMetaDataName(String displayName) {
		return getMetaDataName(displayName, markerMetaDataMap);
	}

	
	public MetaDataName getSampleMetaDataName(String displayName) {
		return getMetaDataName(displayName, sampleMetaDataMap);
	}

	/**
	 * Recalculates the marker calculator with markers as the primary dimension and builds graph
	 * data from the result.
	 */
	private GraphData getFilteredMarkerGraphData(MarkerCalculatorName calculatorName, List<MetaDataFilter> markerMetaDataFilters, List<MetaDataFilter> sampleMetaDataFilters, SortOrder sortOrder, MetaDataProgressTracker tracker) {
		return getFilteredGraphData(calculatorName,sortOrder, markerMetaDataFilters, sampleMetaDataFilters, getMarkerFilteredGraphDataParser(), CALCULATED_MARKER_METADATA_NAME_PROVIDER, tracker);
	}
	
	
	/**
	 * Treats markers as primary and samples as secondary, so the shared filtering code reads
	 * marker genotypes across samples and uses marker typed recalculators.
	 */
	private FilteredGraphDataParserWithCalculator<MarkerCalculatorName> getMarkerFilteredGraphDataParser() {
		return new FilteredGraphDataParserWithCalculator<MarkerCalculatorName>() {

			@Override
			public GraphOrder createPrimaryMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters) {
				return MarkerFile.this.createMarkerMetaDataGraphOrder(metaDataSortOrder, useFilters);
			}

			@Override
			public GraphOrder createSecondaryMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters) {
				return MarkerFile.this.createSampleMetaDataGraphOrder(metaDataSortOrder, useFilters);
			}

			@Override
			public RecalculatorParserDimension<?> recalcParser(RecalculatorParser<?> recalculatorParser) {
				return getMarkerRecalculatorParserDimension(recalculatorParser);
			}

			@Override
			public int getPrimaryDimensionSize() {
				return getMarkerCount();
			}

			@Override
			public TypedRecalculator<?> getTypedRecalculator(RecalculatorParser<?> recalculatorParser, MarkerCalculatorName calculatorName) {
				return recalculatorParser.getMarkerTypedRecalculator(((MarkerCalculatorName)calculatorName));
			}

			@Override
			public int getSecondaryDimensionSize() {
				return getSampleCount();
			}
		};
	}
	
	/**
	 * Recalculates the sample calculator with samples as the primary dimension and builds graph
	 * data from the result.
	 */
	private GraphData getFilteredSampleGraphData(SampleCalculatorName calculatorName,  List<MetaDataFilter> sampleMetaDataFilters, List<MetaDataFilter> markerMetaDataFilters, SortOrder sortOrder, MetaDataProgressTracker tracker) {
		return getFilteredGraphData(calculatorName,sortOrder, sampleMetaDataFilters, markerMetaDataFilters, getSampleFilteredGraphDataParser(), CALCULATED_SAMPLE_METADATA_NAME_PROVIDER, tracker);
	}

	
	
	
	/**
	 * Treats samples as primary and markers as secondary; otherwise it mirrors the marker parser.
	 */
	private FilteredGraphDataParserWithCalculator<SampleCalculatorName> getSampleFilteredGraphDataParser() {
		return new FilteredGraphDataParserWithCalculator<SampleCalculatorName>() {

			@Override
			public GraphOrder createPrimaryMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters) {
				return MarkerFile.this.createSampleMetaDataGraphOrder(metaDataSortOrder, useFilters);
			}

			@Override
			public GraphOrder createSecondaryMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters) {
				return MarkerFile.this.createMarkerMetaDataGraphOrder(metaDataSortOrder, useFilters);
			}

			@Override
			public RecalculatorParserDimension<?> recalcParser(RecalculatorParser<?> recalculatorParser) {
				return getSampleRecalculatorParserDimension(recalculatorParser);
			}

			@Override
			public TypedRecalculator<?> getTypedRecalculator(RecalculatorParser<?> recalculatorParser, SampleCalculatorName calculatorName) {
				return recalculatorParser.getSampleTypedRecalculator(((SampleCalculatorName)calculatorName));
			}

			@Override
			public int getPrimaryDimensionSize() {
				return getSampleCount();
			}

			@Override
			public int getSecondaryDimensionSize() {
				return getMarkerCount();
			}



		};
	}
	
	
	

	/**
	 * Calculated names are recalculated under the filters. Any other name is copied through
	 * getFilteredPostIdxAndMetaData with the marker and sample graph orders.
	 */
	private Pair<List<Integer>, MetaData> getFilteredMarkerIndexToOutputAndMetaData(
			MetaDataName metaDataName,
			List<MetaDataFilter> markerMetaDataFilters, 
			List<MetaDataFilter> sampleMetaDataFilters,
			MetaDataProgressTracker tracker) {
		if (metaDataName.getSource().equals(MetaDataName.Source.CALCULATED)) {
			CalculatorName assignedRecalculator = metaDataName.getAssignedCalculator();
			return getFilteredPrimaryIndexToOutputAndMetaData((MarkerCalculatorName)assignedRecalculator, markerMetaDataFilters, sampleMetaDataFilters, getMarkerFilteredGraphDataParser(), CALCULATED_MARKER_METADATA_NAME_PROVIDER, tracker);
		}
		
		return getFilteredPostIdxAndMetaData(
				metaDataName, 
				markerMetaDataFilters, 
				markerMetaDataMap.get(metaDataName), 
				createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters), 
				createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters),
				rp -> getMarkerRecalculatorParserDimension(rp));
	}


	/**
	 * Runs without a progress tracker.
	 */
	public MetaData getFilteredMarkerMetaData(MetaDataName metaDataName,
			List<MetaDataFilter> markerMetaDataFilters,
			List<MetaDataFilter> sampleMetaDataFilters) {
		return getFilteredMarkerMetaData(metaDataName, markerMetaDataFilters, sampleMetaDataFilters, null);
		
	}

	public MetaData getFilteredMarkerMetaData(MetaDataName metaDataName,
			List<MetaDataFilter> markerMetaDataFilters,
			List<MetaDataFilter> sampleMetaDataFilters, MetaDataProgressTracker tracker) {
		return getFilteredMarkerIndexToOutputAndMetaData(metaDataName, markerMetaDataFilters, sampleMetaDataFilters, tracker).getSecond();
	}

	/**
	 * Sample counterpart of getFilteredMarkerIndexToOutputAndMetaData, with samples as primary and
	 * markers as secondary.
	 */
	private Pair<List<Integer>, MetaData> getFilteredSamplePrimaryIndexToOutputAndMetaData(
			MetaDataName metaDataName,
			List<MetaDataFilter> sampleMetaDataFilters, 
			List<MetaDataFilter> markerMetaDataFilters,
			MetaDataProgressTracker tracker) {
		
		if (metaDataName.getSource().equals(MetaDataName.Source.CALCULATED)) {
			CalculatorName assignedRecalculator = metaDataName.getAssignedCalculator();
			return getFilteredPrimaryIndexToOutputAndMetaData((SampleCalculatorName)assignedRecalculator, sampleMetaDataFilters, markerMetaDataFilters, getSampleFilteredGraphDataParser(), CALCULATED_SAMPLE_METADATA_NAME_PROVIDER,tracker);
		}
		
		return getFilteredPostIdxAndMetaData(
				metaDataName, 
				sampleMetaDataFilters, 
				sampleMetaDataMap.get(metaDataName), 
				createSampleMetaDataGraphOrder(Collections.emptyList(), sampleMetaDataFilters),
				createMarkerMetaDataGraphOrder(Collections.emptyList(), markerMetaDataFilters),
				rp -> getSampleRecalculatorParserDimension(rp));
	}

	
	

	public MetaData getFilteredSampleMetaData(MetaDataName metaDataName,
			List<MetaDataFilter> sampleMetaDataFilters,
			List<MetaDataFilter> markerMetaDataFilters) {
		return getFilteredSampleMetaData(metaDataName, sampleMetaDataFilters, markerMetaDataFilters, null);
	}
	
	public MetaData getFilteredSampleMetaData(MetaDataName metaDataName,
			List<MetaDataFilter> sampleMetaDataFilters,
			List<MetaDataFilter> markerMetaDataFilters,
			MetaDataProgressTracker tracker) {
		return getFilteredSamplePrimaryIndexToOutputAndMetaData(metaDataName, sampleMetaDataFilters,markerMetaDataFilters,tracker).getSecond();
	}
	
	/**
	 * Makes one dimension primary and the other secondary, so the same filtering and recalculation
	 * code serves both markers and samples.
	 */
	interface FilteredGraphDataParser {
		GraphOrder createPrimaryMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters);
		GraphOrder createSecondaryMetaDataGraphOrder(List<Pair<MetaData, SortOrder>> metaDataSortOrder, List<MetaDataFilter> useFilters);
		RecalculatorParserDimension<?> recalcParser(RecalculatorParser<?> recalculatorParser);
		int getPrimaryDimensionSize();
		int getSecondaryDimensionSize();
	}

	interface FilteredGraphDataParserWithCalculator<C extends CalculatorName> extends FilteredGraphDataParser {
		TypedRecalculator<?> getTypedRecalculator(RecalculatorParser<?> recalculatorParser, C calculatorName);
	}


	
	/**
	 * Chooses primary and secondary indices using only the filters that have metadata comparands.
	 * It then prunes the primary indices with the full primary filter list's post-comparand
	 * checks, run against the surviving secondary indices. The secondary side gets no
	 * post-comparand pruning. Both the pre-post primary list and the pruned list are returned,
	 * together with the parser and dimension used.
	 */
	private FilterIndexes filterIndexi(List<MetaDataFilter> primaryMetaDataFilters, List<MetaDataFilter> secondaryMetaDataFilters, FilteredGraphDataParser filteredGraphDataParser) {
		Recalculator<?> recalculator = getRecalculator();
		RecalculatorParser<?> recalculatorParser = RecalculatorParser.getParser(recalculator, (markerIndex, sampleIndexes) -> getMarkerGenotypes(markerIndex, sampleIndexes), () -> getSampleData());
		
		
		// Filters with no metadata comparands are left out of this step; the full list is still
		// passed to the post-comparand check below.
		List<MetaDataFilter> primaryMetaDataComparandsOnly = getMetaDataComparandsOnly(primaryMetaDataFilters);
		
		GraphOrder primaryGraphOrder = filteredGraphDataParser.createPrimaryMetaDataGraphOrder(Collections.emptyList(), primaryMetaDataComparandsOnly);

		List<Integer> primaryIndexsToOutput = createIndexToOutput(primaryGraphOrder);

		List<MetaDataFilter> secondaryMetaDataComparandsOnly = getMetaDataComparandsOnly(secondaryMetaDataFilters);
		
		GraphOrder secondaryGraphOrder = filteredGraphDataParser.createSecondaryMetaDataGraphOrder(Collections.emptyList(), secondaryMetaDataComparandsOnly);
		List<Integer> secondaryIndexsToOutput = createIndexToOutput(secondaryGraphOrder);

		
		RecalculatorParserDimension<?> recalculatorParserDimension = filteredGraphDataParser.recalcParser(recalculatorParser);
		List<Integer> postPrimaryIndexsToOutput = filterPostComparandIndicies(recalculatorParserDimension, primaryIndexsToOutput, primaryMetaDataFilters, secondaryIndexsToOutput);
		return new FilterIndexes(primaryIndexsToOutput, secondaryIndexsToOutput, postPrimaryIndexsToOutput,
				recalculatorParser, recalculatorParserDimension);
	}
	
	/**
	 * Builds a calculated MetaData with index -1 by running the typed recalculator for every
	 * primary index from 0 to size-1 over the surviving secondary indices. A null result becomes
	 * an empty string. The surviving primary indices are returned alongside it. When no primary
	 * index survives, nothing is computed and the supplier's no-data metadata is returned instead.
	 */
	private <C extends CalculatorName> Pair<List<Integer>,MetaData> getFilteredPrimaryIndexToOutputAndMetaData(
			C calculatorName, 
			List<MetaDataFilter> primaryMetaDataFilters, 
			List<MetaDataFilter> secondaryMetaDataFilters,
			FilteredGraphDataParserWithCalculator<C> filteredGraphDataParser, 
			MetaDataNameSupplier metaDataNameSupplier,
			MetaDataProgressTracker tracker) {
		String calculatorNameRaw = calculatorName.toString();
		CalculatedMetaDataName createCalculatedMetaDataName = metaDataNameSupplier.createCalculatedMetaDataName(calculatorNameRaw, calculatorName);
		MetaData newMetaData = new MetaData(-1, createCalculatedMetaDataName);



		FilterIndexes filterIndexi = filterIndexi(primaryMetaDataFilters, secondaryMetaDataFilters, filteredGraphDataParser);
		
		TypedRecalculator<?> typedRecalculator = filteredGraphDataParser.getTypedRecalculator(filterIndexi.getRecalculatorParser(),calculatorName);
		
		List<Integer> secondaryIndexsToOutput = filterIndexi.getSecondaryIndexsToOutput();
		List<Integer> postPrimaryIndexsToOutput = filterIndexi.getPostPrimaryIndexsToOutput();
		
		
		int primaryDimensionSize = filteredGraphDataParser.getPrimaryDimensionSize();
		// When no tracker is given, one that ignores every call is used, so the loop below can
		// report progress unconditionally.
		final MetaDataProgressTracker trackerLocal = tracker == null ? new MetaDataProgressTracker() {

			@Override
			public void initialise(int total) {
			}

			@Override
			public boolean accumulate() {
				return true;
			}

			@Override
			public void setLabel(MetaDataName metaDataName) {
			}
			
		} : tracker;
		
		trackerLocal.initialise(primaryDimensionSize);
		trackerLocal.setLabel(createCalculatedMetaDataName);
		
			
		if (postPrimaryIndexsToOutput.isEmpty()) {
			return Pair.of(postPrimaryIndexsToOutput,metaDataNameSupplier.createNoDataPointMetaData(createCalculatedMetaDataName));
		}
		

		// Every primary index is computed, not only the survivors, so the metadata has one value
		// per marker or sample. The value returned by accumulate is ignored, so cancelling does
		// not stop this loop.
		List<String> newValues = IntStream.range(0, primaryDimensionSize).mapToObj(i -> {
			Object recalculated = typedRecalculator.getRecalculatedMetaDataValue(i, secondaryIndexsToOutput);
			String recalculatedValue = recalculated != null ? recalculated.toString() : "";
			trackerLocal.accumulate();
			return recalculatedValue;
		}).collect(Collectors.toList());
		
		newMetaData.setValues(newValues);
		
		return Pair.of(postPrimaryIndexsToOutput,newMetaData);
	}

	/**
	 * Keeps only the filters whose metadata comparand list is not empty.
	 */
	private List<MetaDataFilter> getMetaDataComparandsOnly(List<MetaDataFilter> primaryMetaDataFilters) {
		return primaryMetaDataFilters.stream().filter(e -> !e.getMetaDataComparands().isEmpty()).collect(Collectors.toList());
	}
	
	/**
	 * Recalculates the calculator's metadata, then builds graph data sorted by that metadata
	 * alone, with the surviving primary indices marked as included.
	 */
	private  <C extends CalculatorName> GraphData getFilteredGraphData(
			C calculatorName, 
			SortOrder sortOrder, 
			List<MetaDataFilter> primaryMetaDataFilters, 
			List<MetaDataFilter> secondaryMetaDataFilters,
			FilteredGraphDataParserWithCalculator<C> filteredGraphDataParser, 
			MetaDataNameSupplier metaDataNameSupplier,
			MetaDataProgressTracker tracker) {
		Pair<List<Integer>, MetaData> filteredPrimaryIndexToOutputAndMetaData = getFilteredPrimaryIndexToOutputAndMetaData(
				calculatorName, 
				primaryMetaDataFilters, 
				secondaryMetaDataFilters, 
				filteredGraphDataParser, 
				metaDataNameSupplier, 
				tracker);
		
		MetaData newMetaData = filteredPrimaryIndexToOutputAndMetaData.getSecond();
		List<Integer> primaryIndexsToOutput = filteredPrimaryIndexToOutputAndMetaData.getFirst();
		int valueCount = newMetaData.getValueCount();
		Included included = Included.createFor(valueCount, primaryIndexsToOutput.stream().collect(Collectors.toSet()));
		return createOneDimensionalGraphData(newMetaData, Arrays.asList(new Pair<MetaData, SortOrder>(newMetaData, sortOrder)), newMetaData, included, valueCount);
	}
	public Set<MetaDataName> getNumericMarkerMetaDataNames() {
		// Groups names by calling isNumeric on each entry's metadata.
		return markerMetaDataMap.entrySet().stream().filter(e -> e.getValue().isNumeric()).map(e -> e.getKey()).collect(Collectors.toSet());
	}

	public Set<MetaDataName> getCategoricalMarkerMetaDataNames() {		
		return markerMetaDataMap.entrySet().stream().filter(e -> !e.getValue().isNumeric()).map(e -> e.getKey()).collect(Collectors.toSet());
	}
	public Set<MetaDataName> getNumericSampleMetaDataNames() {
		return sampleMetaDataMap.entrySet().stream().filter(e -> e.getValue().isNumeric()).map(e -> e.getKey()).collect(Collectors.toSet());
	}

	public Set<MetaDataName> getCategoricalSampleMetaDataNames() {		
		return sampleMetaDataMap.entrySet().stream().filter(e -> !e.getValue().isNumeric()).map(e -> e.getKey()).collect(Collectors.toSet());
	}

	public Delimiter getImportedDelimiter() {
		return fileSpecification.getDelimiter();
	}



	public boolean isMonomorphEnabledByDefault() {
		return recalculator.isMonomorphEnabledByDefault();
	}

	/**
	 * For each filter with post comparands, counts how many of the markers that pass the metadata
	 * filters this filter alone would reject, out of all those markers. The overall exclusion is
	 * the marker count minus the markers passing every check. With 100 markers, 80 passing the
	 * metadata filters and 70 passing everything, the total is 30 of 100, and a post filter
	 * rejecting 15 of the 80 records (15, 80).
	 */
	public FilterStats getMarkerFilterStats(List<MetaDataFilter> markerMetaDataFilters, List<MetaDataFilter> sampleMetaDataFilters) {
		FilterIndexes filterIndexi = filterIndexi(markerMetaDataFilters, sampleMetaDataFilters, getMarkerFilteredGraphDataParser());
		
		RecalculatorParserDimension<?> recalculatorParserDimension = filterIndexi.getRecalculatorParserDimension();
		Map<MetaDataFilter,FilterStats.FilterCount> map = new HashMap<>();
		List<Integer> primaryIndexsToOutput = filterIndexi.getPrimaryIndexsToOutput();
		for (MetaDataFilter metaDataFilter : markerMetaDataFilters) {
			if (!metaDataFilter.getPostComparands().isEmpty()) {
				long kept = primaryIndexsToOutput.stream().filter(idx -> !metaDataFilter.shouldExcludePost(recalculatorParserDimension , idx, filterIndexi.getSecondaryIndexsToOutput())).count();
				map.put(
					metaDataFilter,
					new FilterStats.FilterCount(
							primaryIndexsToOutput.size() - (int)kept,
							primaryIndexsToOutput.size()));
					
			}
		}
		return new FilterStats(getMarkerCount() - filterIndexi.getPostPrimaryIndexsToOutput().size(),
				getMarkerCount(), map, getMarkerType());
	}
	
	/**
	 * The sample exclusion count uses the primary indices from before the post-comparand checks,
	 * and no per-filter counts are recorded.
	 */
	public FilterStats getSampleFilterStats(List<MetaDataFilter> sampleMetaDataFilters, List<MetaDataFilter> markerMetaDataFilters) {
		FilterIndexes filterIndexi = filterIndexi(sampleMetaDataFilters, markerMetaDataFilters, getSampleFilteredGraphDataParser());
		return new FilterStats(getSampleCount() - filterIndexi.getPrimaryIndexsToOutput().size(), getSampleCount(), Collections.emptyMap(), getMarkerType());
	}

	public MetaDataName getMarkerMetaDataNameIdentifier() {
		return markerId;
	}
	
	public MetaDataName getSampleMetaDataNameIdentifier() {
		return sampleId;
	}

	/**
	 * Returns the file specification delimiter's file string form.
	 */
	public String getDelimiter() {
		return fileSpecification.getDelimiter().getFileString();
	}

	@Override
	public String getBasename() {
		return FilenameUtils.getBaseName(file.getName());
	}

	@Override
	public File getParentFile() {
		return file.getParentFile();
	}
	
}
