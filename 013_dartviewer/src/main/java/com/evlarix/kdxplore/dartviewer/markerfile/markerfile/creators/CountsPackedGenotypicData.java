/*
 * Holds read-count markers in memory, one CountsMarker for each successful addMarker call, and
 * answers queries about them by marker and by sample. A marker query reads one marker across the
 * filtered samples. A sample query reads one sample's pair from each filtered marker. The private
 * getMarkerCounts and getSampleCounts build streams of two-element ref/snp pairs and then apply a
 * filter function: keep all, non-missing or missing. The public methods then format those pairs as
 * strings, count them, or split them into ref and snp arrays. Loading also collects the genotype
 * set and a call-value tally, and fixes the sample count from the first marker.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators;

import com.evlarix.kdxplore.dartviewer.markerdata.AddMarker;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerdata.packed.CallValueCounter;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.LongUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CountsPackedGenotypicData 
implements AddableCountsGenotypicData<
		PackedMarkerCountsNucleotideArrayData, 
		PackedSampleCountsNucleotideArrayData>,
		AddMarker
{
	private static final String MISSING_VALUE = "0";
	
	/**
	 * Indexed by marker position in load order. Every getter resolves a markerIdx through this
	 * list, so an index at or past its size throws from List.get.
	 */
	protected final List<CountsMarker> markers = new ArrayList<>();
	/**
	 * Gathers each marker's getValueSet as Longs. Duplicates across markers collapse here, and
	 * genotypes() turns them into decimal strings again on every call.
	 */
	private final Set<Long> genotypes = new HashSet<>();
	
	public CountsPackedGenotypicData() {
	}
    
	@Override
	public int getMarkerCount() {
		// Counts successful addMarker calls only. If the CountsMarker constructor throws, neither
		// this count nor the list changes, so the two stay equal.
		return nMarkers;
	}
    
	@Override
	public int getSampleCount() {
		// Stays -1 until the first marker is added. After that it is the first marker's getCount,
		// and later markers are not checked against it.
		return nSamples;
	}
    
    @Override
    public String getCallValue(int markerIdx, int sampleIdx) {
		CountsMarker packedCodomMarker = markers.get(markerIdx);
    	return packedCodomMarker.getValue(sampleIdx);
    }
        
    @Override
    public Set<String> genotypes() {
    	return genotypes.stream().map(e -> Long.toString(e)).collect(Collectors.toSet());
    }
    
	@Override
	public List<String> getFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput) {
		CountsMarker pm = markers.get(markerIdx);
		Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
		// One string per filtered index, in the iteration order of the filter's index collection.
		return filteredIndexies.stream().map(sampleIdx -> pm.getValue(sampleIdx)).collect(Collectors.toList());
	}

	@Override
	public List<String> getFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput) {
		return markerIndexsToOutput
				.getFilteredIndexies()
				.stream()
				.map(markerIdx -> markers.get(markerIdx))
				.map(marker -> marker.getValue(sampleIdx))
				.collect(Collectors.toList());
	}

	@Override
	public List<String> getNonMissingFilteredMarkerCallValues(int markerIdx, IndexFilter sampleIndexsToOutput) {
		// Keeps only pairs where the ref or snp count is above zero, so a pair like 5 and 0 is
		// kept here.
		Stream<long[]> list = getMarkerCounts(markerIdx, sampleIndexsToOutput, NON_MISSING_FUNC);
		return list.map(e -> CountsMarker.format(e[0], e[1]))
		.collect(Collectors.toList());
	}
	
	@Override
	public List<String> getNonMissingFilteredSampleCallValues(int sampleIdx, IndexFilter markerIndexsToOutput) {
		Stream<long[]> list = getSampleCounts(sampleIdx, markerIndexsToOutput, NON_MISSING_FUNC);
		return list.map(e -> CountsMarker.format(e[0], e[1]))
		.collect(Collectors.toList());
	}

	
	private Stream<long[]> getMarkerCounts(
			int markerIdx, 
			IndexFilter sampleIndexsToOutput,
			Function<Stream<long[]>, Stream<long[]>> filterMapping) {
		CountsMarker pm = markers.get(markerIdx);
		Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
		Stream<long[]> map = filteredIndexies.stream().map(sampleIdx -> pm.get(sampleIdx));
		return filterMapping.apply(map);
	}
	
	private Stream<long[]> getSampleCounts(
			int sampleIdx, 
			IndexFilter markerIndexsToOutput,
			Function<Stream<long[]>, Stream<long[]>> filterMapping) {
		Collection<Integer> filteredIndexies = markerIndexsToOutput.getFilteredIndexies();
		// Reads the same sample position from each filtered marker, so the stream has one pair per
		// filtered marker.
		Stream<long[]> map = filteredIndexies.stream().map(markerIdx -> markers.get(markerIdx).get(sampleIdx));
		return filterMapping.apply(map);
	}

	@Override
	public int calcMarkerPackedMissing(int markerIdx, IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		CountsMarker pm = markers.get(markerIdx);
		return pm.calcPackedMissing(sampleIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcSamplePackedMissing(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		// Counts the filtered markers whose pair for this sample is zero on both sides.
		return (int) getSampleCounts(sampleIdx, markerIndexsToOutput, MISSING_FUNC).count();
	}
	
	@Override
	public PackedMarkerCountsNucleotideArrayData createMarkerNucleotideArrayData(int markerIdx, IndexFilter sampleIndexsToOutput) {
		// Each call builds a new view from this object and the filter; nothing is cached here.
		return new PackedMarkerCountsNucleotideArrayData(this, markerIdx, sampleIndexsToOutput);
	}

	@Override
	public PackedSampleCountsNucleotideArrayData createSampleNucleotideArrayData(int sampleIdx, IndexFilter markerIndexsToOutput) {
		return new PackedSampleCountsNucleotideArrayData(this, sampleIdx, markerIndexsToOutput);
	}

	@Override
	public String getMissingValue() {
		return MISSING_VALUE;
	}
	
	@Override
	public void addMarker(List<String> values) throws InvalidMarkerException {
		// Parsing happens in the constructor. If it throws InvalidMarkerException, none of the
		// steps below run and this object is left unchanged.
		CountsMarker marker = new CountsMarker(values);
		markers.add(marker);
		genotypes.addAll(marker.getValueSet());
		++nMarkers;
		if (nSamples < 0) {
			nSamples = marker.getCount();
			// Divides a budget of ten million by the sample count. For example, 2500 samples give
			// an interval of 4000 markers. With 20,000,000 samples the quotient is 0.5, which
			// Math.max raises to 1, so every marker triggers a collection. With zero samples the
			// quotient is infinite and the int cast yields Integer.MAX_VALUE.
			gcInterval = (int) Math.ceil(Math.max(1, 10000000D / nSamples));
		}
		// The ref and snp genotypes of every marker go into one shared tally, which
		// getCallValueCounts returns.
		callValueCounter.add(marker.getRefGenotypes());
		callValueCounter.add(marker.getSnpGenotypes());
		if (nMarkers % gcInterval == 0) {
			// Periodically request garbage collection while loading markers
			Runtime.getRuntime().gc();
		}
	}
	
	int nMarkers = 0;
	int nSamples = -1;
	int gcInterval = 1000;
	
	@Override
	public void parsingMarkerCompleted() {
		// Nothing to do
	}
	
	/**
	 * NON_MISSING and MISSING are complements: a pair with one zero count matches NON_MISSING
	 * only.
	 */
	private static final Function<Stream<long[]>, Stream<long[]>> NON_MISSING_FUNC = s -> s.filter(e -> e[0] > 0 || e[1] > 0);
	private static final Function<Stream<long[]>, Stream<long[]>> MISSING_FUNC = s -> s.filter(e -> e[0] == 0 && e[1] == 0);
	/**
	 * Keeps every pair, so zero/zero pairs still hold their position in the output arrays.
	 */
	private static final Function<Stream<long[]>, Stream<long[]>> PASS_FUNC = s -> s;
	private final CallValueCounter callValueCounter = new CallValueCounter();
	
	@Override
	public boolean isValuesValid(Collection<String> values) {
		Set<String> invalidValues = CountsMarker.getInvalidValues(values);
		// True only when CountsMarker reports no invalid value in the collection.
		return invalidValues.isEmpty();
	}
	
	@Override
	public RefSnp<long[]> getMarkerCounts(
			int markerIdx, 
			IndexFilter sampleIndexsToOutput) {
		return refSnp(getMarkerCounts(markerIdx, sampleIndexsToOutput, PASS_FUNC));
	}
	
	@Override
	public RefSnp<long[]> getNonZeroMarkerCounts(
			int markerIdx, 
			IndexFilter sampleIndexsToOutput) {
		return refSnp(getMarkerCounts(markerIdx, sampleIndexsToOutput, NON_MISSING_FUNC));
	}
	
	private static RefSnp<long[]> refSnp(Stream<long[]> stream) {
		// Collects the stream once, because a stream can be consumed only once, then splits it
		// into two arrays of the same length and order. For example, the pairs (3,0), (0,0), (2,5)
		// give ref [3,0,2] and snp [0,0,5].
		List<long[]> collect = stream.collect(Collectors.toList());
		long[] ref = collect.stream().mapToLong(l -> l[0]).toArray();
		long[] snp = collect.stream().mapToLong(l -> l[1]).toArray();
		return RefSnp.of(ref, snp);		
	}

	@Override
	public RefSnp<long[]> getSampleCounts(
			int markerIdx, 
			IndexFilter sampleIndexsToOutput) {
		// The index named markerIdx is passed on as the sample index, so the arrays hold that
		// sample's pair from every marker in the filter.
		return refSnp(getSampleCounts(markerIdx, sampleIndexsToOutput, PASS_FUNC));
	}
	
	@Override
	public RefSnp<long[]> getNonZeroSampleCounts(
			int markerIdx, 
			IndexFilter sampleIndexsToOutput) {
		return refSnp(getSampleCounts(markerIdx, sampleIndexsToOutput, NON_MISSING_FUNC));
	}
	
	@Override
	public Map<String, Long> getCallValueCounts() {
		return callValueCounter.getMap();
	}
}
