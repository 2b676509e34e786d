/*
 * Stores codominant SNP calls as four bit arrays per marker (ref, snp, het, missing), classified
 * by the four label strings given at construction. Each incoming marker row is checked against
 * those labels, packed with BitMasks and tallied in a CallValueCounter. Per-sample data comes from
 * a PackedCodomSampleParser built from the same predicates. Count queries delegate to the packed
 * objects in the inherited markers and samples lists. map turns a stored category back into its
 * label through a table indexed by CodomEnum ordinal.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.AddMarker;
import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.markerdata.InvalidMarkerException;
import com.evlarix.kdxplore.dartviewer.markerfile.IndexFilter;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedMarkerSnpNucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.markerfile.PackedSampleSnpNucleotideArrayData;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongUnaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CodomPackedGenotypicData extends
		PackedGenotypicData<
				MarkerPackedCodom,
				SamplePackedCodom,
				PackedCodomSampleParser>
		implements AddableSnpGenotypicData<PackedMarkerSnpNucleotideArrayData,
		PackedSampleSnpNucleotideArrayData>, AddMarker {

	/**
	 * Label per category, indexed by CodomEnum ordinal and filled in the constructor.
	 */
	private final String[] map = new String[CodomEnum.values().length];
	private final String ref;
	private final String snp;
	private final String het;
	private final String missing;


	/**
	 * Labels accepted by isValuesValid and createPM; it holds fewer than four entries if labels
	 * repeat.
	 */
	private final Set<String> validValues = new HashSet<>();

	/**
	 * Each predicate compares with equals against a stored label, so a null call value throws
	 * NullPointerException when tested.
	 */
	private final Predicate<String> refPredicate;
	private final Predicate<String> snpPredicate;
	private final Predicate<String> hetPredicate;
	private final Predicate<String> missingPredicate;
	private final Predicate<String> homPredicate;



	/**
	 * Tallies every row that passes validation in createPM; exposed by getCallValueCounts.
	 */
	private CallValueCounter callValueCounter = new CallValueCounter();

	/**
	 * Labels are not checked for distinctness; if two are equal, a matching value sets bits in
	 * both packed arrays.
	 */
	public CodomPackedGenotypicData(String ref, String snp, String het,  String missing) {
		super();
		this.ref = ref;
		validValues.add(ref);

		this.snp= snp;
		validValues.add(snp);

		this.het = het;
		validValues.add(het);

		this.missing = missing;
		validValues.add(missing);

		// indexOf over values() gives each constant's ordinal, so map[1] holds ref and map[0]
		// holds missing.
		map[Arrays.asList(CodomEnum.values()).indexOf(CodomEnum.REF)] = ref;
		map[Arrays.asList(CodomEnum.values()).indexOf(CodomEnum.SNP)] = snp;
		map[Arrays.asList(CodomEnum.values()).indexOf(CodomEnum.HET)] = het;
		map[Arrays.asList(CodomEnum.values()).indexOf(CodomEnum.MISSING)] = missing;


		refPredicate = e -> e.equals(this.ref);
		snpPredicate = e -> e.equals(this.snp);
		hetPredicate = e -> e.equals(this.het);
		missingPredicate = e -> e.equals(this.missing);
		// True for either homozygous label; here it is used only by the sample parser.
		homPredicate = e -> e.equals(this.ref) || e.equals(this.snp);
	}

	@Override
	public int calcMarkerPackedHom1(int markerIdx, IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		// markers is the inherited list of packed rows; an index outside it throws from List.get.
		MarkerPackedCodom packedCodomMarker = markers.get(markerIdx);
		return packedCodomMarker.calcPackedHom1(sampleIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcMarkerPackedHom2(int markerIdx, IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		MarkerPackedCodom packedCodomMarker = markers.get(markerIdx);
		return packedCodomMarker.calcPackedHom2(sampleIndexsToOutput, longUnaryOperator);
		}

	@Override
	public int calcMarkerPackedHet(int markerIdx, IndexFilter sampleIndexsToOutput,LongUnaryOperator longUnaryOperator) {
		PackedCodom packedCodomMarker = markers.get(markerIdx);
		return packedCodomMarker.calcPackedHet(sampleIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcMarkerPackedMissing(int markerIdx, IndexFilter sampleIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		PackedCodom packedCodomMarker = markers.get(markerIdx);
		return packedCodomMarker.calcPackedMissing(sampleIndexsToOutput, longUnaryOperator);
	}


	@Override
	public int calcSamplePackedHet(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		SamplePackedCodom packedCodom = samples.get(sampleIdx);
		return packedCodom.calcPackedHet(markerIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcSamplePackedMissing(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		SamplePackedCodom packedCodom = samples.get(sampleIdx);
		return packedCodom.calcPackedMissing(markerIndexsToOutput, longUnaryOperator);
	}

	@Override
	public int calcSamplePackedHom(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		SamplePackedCodom packedCodom = samples.get(sampleIdx);
		return packedCodom.calcPackedHom(markerIndexsToOutput, longUnaryOperator);
	}


	/**
	 * Every marker shares the constructor's labels, so markerIdx is ignored.
	 */
	@Override
	public String getRef(int markerIdx) {
		return ref;
	}

	@Override
	public String getSnp(int markerIdx) {
		return snp;
	}

	@Override
	public PackedMarkerSnpNucleotideArrayData createMarkerNucleotideArrayData(int markerIdx, IndexFilter sampleIndexsToOutput) {
		return new PackedMarkerSnpNucleotideArrayData(this, markerIdx,sampleIndexsToOutput);
	}

	@Override
	public PackedSampleSnpNucleotideArrayData createSampleNucleotideArrayData(int sampleIdx, IndexFilter markerIndexsToOutput) {
		return new PackedSampleSnpNucleotideArrayData(this, sampleIdx, markerIndexsToOutput);
	}

	@Override
	public boolean isValuesValid(Collection<String> genotypes) {
		// allMatch yields true for an empty collection.
		return genotypes.stream().allMatch(e -> validValues.contains(e));
	}

	@Override
	protected MarkerPackedCodom createPM(List<String> genotypes)
			throws InvalidMarkerException {
		// Collects each distinct unknown value so the exception lists it once; throwing here
		// leaves the counter untouched.
		Set<String> invalid = genotypes.stream().filter( e -> !validValues.contains(e)).distinct().collect(Collectors.toSet());
		if (!invalid.isEmpty()) {
			throw new InvalidMarkerException(invalid);
		}

		// Four independent bit arrays of ceil(n/64) longs each; a row of 100 calls gives four
		// arrays of 2 longs.
		long[] packedHet = BitMasks.packData(genotypes, hetPredicate);
		long[] packedMissing = BitMasks.packData(genotypes, missingPredicate);
		long[] packedRef = BitMasks.packData(genotypes, refPredicate);
		long[] packedSnp = BitMasks.packData(genotypes, snpPredicate);
		int count = genotypes.size();

		MarkerPackedCodom markerPackedCodom = new MarkerPackedCodom(packedHet,packedMissing,
				count, packedRef, packedSnp);

		// Counted only after validation and packing succeed, so rejected rows never reach
		// getCallValueCounts.
		callValueCounter.add(genotypes);

		return markerPackedCodom;
	}

	@Override
	protected PackedCodomSampleParser createPSParser() {
					// The sample parser receives the same predicates, so sample-side
					// classification uses the same labels as marker rows.
					return new PackedCodomSampleParser(
							hetPredicate,
							homPredicate,
							missingPredicate,
							refPredicate,
							snpPredicate
						);
	}

	@Override
	protected String map(MarkerPackedCodom packedCodomMarker, int sampleIdx) {
		// Converts the stored category back to its label, e.g. a HET call returns map[3], the het
		// label.
		return map[packedCodomMarker.getCallValueEnum(sampleIdx).ordinal()];
	}

	@Override
	public String getMissingValue() {
		return missing;
	}



	/**
	 * Not part of SnpGenotypicData; callers need this concrete type to split sample homozygotes by
	 * kind.
	 */
	public int calcSamplePackedHom1(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		SamplePackedCodom packedCodom = samples.get(sampleIdx);
		return packedCodom.calcPackedHom1(markerIndexsToOutput, longUnaryOperator);
	}

	public int calcSamplePackedHom2(int sampleIdx, IndexFilter markerIndexsToOutput, LongUnaryOperator longUnaryOperator) {
		SamplePackedCodom packedCodom = samples.get(sampleIdx);
		return packedCodom.calcPackedHom2(markerIndexsToOutput, longUnaryOperator);
	}


	@Override
	public Map<String, Long> getCallValueCounts() {
		// Returns the counter's live map rather than a snapshot.
		return callValueCounter.getMap();
	}
}
