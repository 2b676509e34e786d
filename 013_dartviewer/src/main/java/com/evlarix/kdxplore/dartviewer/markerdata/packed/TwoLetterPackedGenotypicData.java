/*
 * Collects two-letter SNP calls marker by marker and keeps them packed two ways. Each marker
 * becomes a MarkerPackedTwoLetter, and each sample gets its own PackedTwoLetterSampleParser that
 * is fed one call per marker. addMarker must be called for every marker before
 * parsingMarkerCompleted, which turns the parsers into SamplePackedTwoLetter records. Sample-based
 * counts read those records and need that step to have run, while call values and marker counts
 * read the marker list at any time. Two tallies run alongside: the set of calls as the markers
 * spell them, and a count of the cleaned calls.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleSnpNucleotideArrayData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TwoLetterPackedGenotypicData
	extends PackedGenotypicData<MarkerPackedTwoLetter, SamplePackedTwoLetter, PackedTwoLetterSampleParser> 
	implements AddableSnpGenotypicData<PackedMarkerSnpNucleotideArrayData, PackedSampleSnpNucleotideArrayData> {

	private final List<MarkerPackedTwoLetter> markers = new ArrayList<>();
	/**
	 * Null until parsingMarkerCompleted; index i is sample i.
	 */
	private List<SamplePackedTwoLetter> samples = null;
	private final Set<String> uniqueGenotypes = new HashSet<>();
	/**
	 * Created on the first addMarker, one per sample, and nulled after parsingMarkerCompleted so
	 * the parsers are no longer held.
	 */
	private List<PackedTwoLetterSampleParser> packedTwoLetterSampleParsers = null;
	private int nMarkers = 0;
	private int nSamples;
	/**
	 * Number of markers between explicit garbage collections, set once from the first marker's
	 * sample count.
	 */
	private int gcInterval;
	
	public static final String MISSING = PackedTwoLetter.MISSING;
	/**
	 * Fed the cleaned calls of each marker, not the marker's respelt values.
	 */
	private final CallValueCounter callValueCounter = new CallValueCounter();
	
	/**
	 * Cleans the calls once and uses the cleaned list for the marker, the sample parsers and the
	 * counter; an invalid marker throws from MarkerPackedTwoLetter.create before anything is
	 * stored.
	 */
	public void addMarker(List<String> genotypes) throws InvalidMarkerException {
		List<String> genotypesCleaned = PackedTwoLetter.cleanGenotypes(genotypes);
		MarkerPackedTwoLetter marker = MarkerPackedTwoLetter.create(genotypesCleaned);
		markers.add(marker);
		// The calls as getCallValue gives them back: a het is spelt from the marker's alleles, so
		// "AG" in the file may read "GA".
		IntStream.range(0, marker.getCount()).mapToObj(marker::getCallValue).forEach(uniqueGenotypes::add);

		if (packedTwoLetterSampleParsers == null) {
			// The first marker fixes nSamples; later markers are matched to parsers by position.
			nSamples = genotypesCleaned.size();
			packedTwoLetterSampleParsers = IntStream.range(0, nSamples).mapToObj(i -> {
				PackedTwoLetterSampleParser packedTwoLetterSampleParser = new PackedTwoLetterSampleParser();
				packedTwoLetterSampleParser.add(genotypesCleaned.get(i));
				return packedTwoLetterSampleParser;
			}).collect(Collectors.toList());
			// run gc roughly once per 10 million parsed genotypes
			gcInterval = (int)Math.ceil(Math.max(1, 10000000.0 / (double)nSamples));
		} else {
			// Each parser receives this marker's call for its sample, which adds one bit position
			// to it.
			packedTwoLetterSampleParsers =
					IntStream.range(0, genotypesCleaned.size()).mapToObj(i -> {
						PackedTwoLetterSampleParser packedTwoLetterSampleParser = packedTwoLetterSampleParsers.get(i);
						packedTwoLetterSampleParser.add(genotypesCleaned.get(i));
						return packedTwoLetterSampleParser;
					}).collect(Collectors.toList());
		}
		nMarkers++;
		callValueCounter.add(genotypesCleaned);
		// With 1,000 samples gcInterval is 10,000, so gc runs every 10,000 markers. At 20 million
		// samples the max with 1 gives 1, so gc runs on every marker. Zero samples give Infinity,
		// which casts to Integer.MAX_VALUE.
		if (nMarkers % gcInterval == 0) {
			Runtime.getRuntime().gc();
		}
		
	}

	@Override
	public void parsingMarkerCompleted() {
		// Each parser flushes its last partial word. Call this only once, because the parser list
		// is nulled afterwards.
		samples = packedTwoLetterSampleParsers.stream().map(PackedSampleParser::toPackedSample).collect(Collectors.toList());
		packedTwoLetterSampleParsers = null;
	}
	
	public int getMarkerCount() {
		return markers.size();
	}

	public int getSampleCount() {
		// Read from the first marker, so at least one marker must have been added.
		return markers.get(0).getCount();
	}

	public String getCallValue(int markerIdx, int sampleIdx) {
		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.getCallValue(sampleIdx);
	}

	public Set<String> genotypes() {
		return uniqueGenotypes;
	}

	/**
	 * Walks the markers for one sample instead of using the sample records, so it works before
	 * parsingMarkerCompleted.
	 */
	@Override
	public List<String> getFilteredSampleCallValues(
			int sampleIdx,
			IndexFilter markerIndexsToOutput) {
		return markerIndexsToOutput.getFilteredIndexies().stream()
				.map(markerIdx -> markers.get(markerIdx))
				.map(marker -> marker.getCallValue(sampleIdx))
				.collect(Collectors.toList());
	}

	@Override
	public List<String> getFilteredMarkerCallValues(
			int markerIdx,
			IndexFilter sampleIndexsToOutput) {

		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();

		return filteredIndexies.stream()
				.map(sampleIdx -> packedTwoLetterMarker.getCallValue(sampleIdx))
				.collect(Collectors.toList());
	}

	/**
	 * Marker counts delegate to the marker record over a filtered sample index set.
	 */
	public int calcMarkerPackedHom1(
			int markerIdx,
			IndexFilter sampleIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.calcPackedHom1(sampleIndexsToOutput, longUnaryOperator);
	}

	public int calcMarkerPackedHom2(
			int markerIdx,
			IndexFilter sampleIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.calcPackedHom2(sampleIndexsToOutput, longUnaryOperator);
	}
	
	public int calcMarkerPackedHet(
			int markerIdx,
			IndexFilter sampleIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		PackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.calcPackedHet(sampleIndexsToOutput, longUnaryOperator);
	}

	public int calcMarkerPackedMissing(
			int markerIdx,
			IndexFilter sampleIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		PackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.calcPackedMissing(sampleIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcSamplePackedHet(
			int sampleIdx,
			IndexFilter markerIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		// samples is filled only by parsingMarkerCompleted.
		SamplePackedTwoLetter packedTwoLetter = samples.get(sampleIdx);
		return packedTwoLetter.calcPackedHet(markerIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcSamplePackedMissing(
			int sampleIdx,
			IndexFilter markerIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		SamplePackedTwoLetter packedTwoLetter = samples.get(sampleIdx);
		return packedTwoLetter.calcPackedMissing(markerIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcSamplePackedHom(
			int sampleIdx,
			IndexFilter markerIndexsToOutput,
			LongUnaryOperator longUnaryOperator) {
		SamplePackedTwoLetter packedTwoLetter = samples.get(sampleIdx);
		return packedTwoLetter.calcPackedHom(markerIndexsToOutput, longUnaryOperator);
	}

	@Override
	public String getRef(int markerIdx) {
		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.getHom1();
	}

	@Override
	public String getSnp(int markerIdx) {
		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		return packedTwoLetterMarker.getHom2();
	}

	@Override
	public List<String> getNonMissingFilteredMarkerCallValues(
			int markerIdx,
			IndexFilter sampleIndexsToOutput) {

		MarkerPackedTwoLetter packedTwoLetterMarker = markers.get(markerIdx);
		Collection<Integer> filteredIndexies = sampleIndexsToOutput.getFilteredIndexies();
		
		// Uses the marker's missing bits to drop entries before fetching each call value.
		return filteredIndexies.stream()
				.filter(sampleIdx -> !packedTwoLetterMarker.isMissing(sampleIdx))
				.map(sampleIdx -> packedTwoLetterMarker.getCallValue(sampleIdx))
				.collect(Collectors.toList());

	}

	public PackedMarkerSnpNucleotideArrayData createMarkerNucleotideArrayData(
			int markerIdx,
			IndexFilter sampleIndexsToOutput) {
		return new PackedMarkerSnpNucleotideArrayData(this, markerIdx, sampleIndexsToOutput);
	}

	public PackedSampleSnpNucleotideArrayData createSampleNucleotideArrayData(
			int sampleIdx,
			IndexFilter markerIndexsToOutput) {
		return new PackedSampleSnpNucleotideArrayData(this, sampleIdx, markerIndexsToOutput);
	}

	/**
	 * Valid when getNucleotides raises no InvalidMarkerException; the allele pair it finds is
	 * discarded.
	 */
	@Override
	public boolean isValuesValid(Collection<String> values) {
		try {
			SamplePackedTwoLetter.getNucleotides(values);
			return true;
		} catch (InvalidMarkerException e) {
			return false;
		}
	}

	/**
	 * Unlike addMarker, this passes the values to create without cleaning them first.
	 */
	@Override
	protected MarkerPackedTwoLetter createPM(List<String> values) throws InvalidMarkerException {
		return MarkerPackedTwoLetter.create(values);
	}

	@Override
	protected PackedTwoLetterSampleParser createPSParser() {
		return new PackedTwoLetterSampleParser();
	}

	@Override
	protected String map(MarkerPackedTwoLetter pm, int sampleIdx) {
		return pm.getCallValue(sampleIdx);
	}

	/**
	 * Returns "NN", the cleaned missing form.
	 */
	@Override
	public String getMissingValue() {
		return MISSING;
	}
	
	/**
	 * The counts come from the cleaned calls handed over in addMarker.
	 */
	@Override
	public Map<String,Long> getCallValueCounts() {
		return callValueCounter.getMap();
	}
}
