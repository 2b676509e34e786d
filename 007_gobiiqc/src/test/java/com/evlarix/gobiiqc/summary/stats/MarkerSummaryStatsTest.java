/*
 * Checks the marker summary statistics for codominant, dominant, non-phased and phased two-letter,
 * and SSR calls against counts worked out by hand. Each test builds a list of Optional calls,
 * where an empty Optional stands for a call that could not be parsed. It then asks one stats
 * object for counts, frequencies and the minor allele of that list. Sample counts leave out EMPTY
 * and unparsable entries but keep missing ones; data counts also leave out missing calls, and
 * frequencies divide by the data count.
 */
package com.evlarix.gobiiqc.summary.stats;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evlarix.gobiiqc.hapmap.types.CodominantNonNucleotide;
import com.evlarix.gobiiqc.hapmap.types.DominantNonNucleotide;
import com.evlarix.gobiiqc.hapmap.types.SSR_AllelePair;
import com.evlarix.gobiiqc.hapmap.types.TwoLetter;
import com.evlarix.gobiiqc.hapmap.types.TwoLetterNonPhased;
import com.evlarix.gobiiqc.hapmap.types.TwoLetterPhased;

/**
 * Counts for one small marker of each hapmap type, worked out by hand.
 */
public class MarkerSummaryStatsTest {

	/**
	 * Tolerance for float results such as 10f / 11, which have no exact binary value.
	 */
	private static final float EPS = 1e-6f;

	/**
	 * Because this runs once before any test, the initialisation order holds whichever test JUnit
	 * happens to run first.
	 */
	@BeforeClass
	public static void initNonPhasedFirst() {
		// TwoLetterNonPhased.MISSING_VARIANTS only holds "NN" when TwoLetterNonPhased is
		// initialised before TwoLetter/TwoLetterPhased, as the application's TwoLetterPredicates does.
		new NonPhasedTwoLetterTypeWrapper();
	}

	/**
	 * Expands (count, value) pairs into a list, repeating each value count times; a null value
	 * becomes Optional.empty, the unparsable call. For example, values(3, X, 1, null) gives [X, X,
	 * X, empty]. Each count must be an Integer and the array must have an even length, or a cast
	 * or index exception is thrown.
	 */
	private static <T> List<Optional<T>> values(Object... countsAndValues) {
		List<Optional<T>> list = new ArrayList<>();
		for (int i = 0; i < countsAndValues.length; i += 2) {
			@SuppressWarnings("unchecked")
			Optional<T> value = Optional.ofNullable((T) countsAndValues[i + 1]);
			list.addAll(Collections.nCopies((Integer) countsAndValues[i], value));
		}
		return list;
	}

	@Test
	public void codominant() {
		// 3 x "0", 2 x "1", 5 x "2", 1 missing, 1 empty, 1 unparsable
		List<Optional<CodominantNonNucleotide>> v = values(3, CodominantNonNucleotide.HOM1, 2, CodominantNonNucleotide.HET,
				5, CodominantNonNucleotide.HOM2, 1, CodominantNonNucleotide.MISSING, 1, CodominantNonNucleotide.EMPTY, 1, null);
		CodomMarkerSummaryStats s = new CodomMarkerSummaryStats();
		// The 3 + 2 + 5 calls plus 1 missing make 11; the EMPTY and the unparsable entries are not
		// counted as samples.
		assertEquals(11, s.getSampleCount(v));
		assertEquals(1, s.getMissingCount(v));
		assertEquals(1, s.getUnexpectedCount(v));
		assertEquals(1, s.getNoData(v));
		assertEquals(3, s.getHom1Count(v));
		assertEquals(2, s.getHetCount(v));
		assertEquals(5, s.getHom2Count(v));
		assertEquals(10, s.getDataCount(v));
		// Call rate is the data count over the sample count: 10 / 11.
		assertEquals(10f / 11, s.getCallRate(v), EPS);
		// Genotype frequencies divide by the 10 data calls, so 3 HOM1 give 0.3.
		assertEquals(0.3f, s.getHom1Freq(v), EPS);
		assertEquals(0.2f, s.getHetFreq(v), EPS);
		assertEquals(0.5f, s.getHom2Freq(v), EPS);
		// allele "0": (2*3 + 2) / 20 = 0.4, allele "2": (2 + 2*5) / 20 = 0.6
		assertEquals("0", s.getMinorAllele(v));
		assertEquals(0.4f, s.getMAF(v), EPS);
		assertEquals(10f / 11, s.getSamplesCallRate(v), EPS);
	}

	@Test
	public void dominant() {
		List<Optional<DominantNonNucleotide>> v = values(4, DominantNonNucleotide.ZERO, 6, DominantNonNucleotide.ONE,
				2, DominantNonNucleotide.MISSING, 1, DominantNonNucleotide.EMPTY, 1, null);
		DominantMarkerSummaryStats s = new DominantMarkerSummaryStats();
		// The 4 + 6 calls plus 2 missing give 12 samples, so the call rate is 10 / 12.
		assertEquals(12, s.getSampleCount(v));
		assertEquals(2, s.getMissingCount(v));
		assertEquals(1, s.getUnexpectedCount(v));
		assertEquals(1, s.getNoData(v));
		assertEquals(4, s.getZeroCount(v));
		assertEquals(6, s.getOnesCount(v));
		assertEquals(10, s.getDataCount(v));
		assertEquals(10f / 12, s.getCallRate(v), EPS);
		assertEquals(0.4f, s.getZeroFreq(v), EPS);
		assertEquals(0.6f, s.getOnesFreq(v), EPS);
		// Each dominant call counts as one allele: 4 zeros out of 10 make "0" the minor allele, at
		// 0.4.
		assertEquals("0", s.getMinorAllele(v));
		assertEquals(0.4f, s.getMAF(v), EPS);
	}

	@Test
	public void twoLetterNonPhased() {
		// AG and GA are the same non-phased genotype
		List<Optional<TwoLetter>> v = values(2, TwoLetterNonPhased.AA, 2, TwoLetterNonPhased.AG, 1, TwoLetterNonPhased.GA,
				5, TwoLetterNonPhased.GG, 1, TwoLetter.MISSING, 1, TwoLetterNonPhased.EMPTY, 1, null);
		TwoLetterMarkerSummaryStats s = new TwoLetterMarkerSummaryStats(new NonPhasedTwoLetterTypeWrapper());
		assertEquals(11, s.getSampleCount(v));
		assertEquals(1, s.getMissingCount(v));
		assertEquals(1, s.getUnexpectedCount(v));
		assertEquals(1, s.getNoData(v));
		assertEquals("AA", s.getHom1Class(v).getValue());
		assertEquals("AG", s.getHetClass(v).getValue());
		assertEquals("GG", s.getHom2Class(v).getValue());
		assertEquals(2, s.getHom1Count(v));
		// The 2 AG and the 1 GA all count in the AG het class, giving 3.
		assertEquals(3, s.getHetCount(v));
		assertEquals(5, s.getHom2Count(v));
		assertEquals(10, s.getDataCount(v));
		assertEquals(10f / 11, s.getCallRate(v), EPS);
		assertEquals(0.3f, s.getHetFreq(v), EPS);
		// A: (2*2 + 3) / 20
		assertEquals("A", s.getMinorAllele(v));
		assertEquals(0.35f, s.getMAF(v), EPS);
		// The homozygous samples are the 2 AA and the 5 GG, 7 of the 10 data calls.
		assertEquals(7, s.getSamplesHomCount(v));
		assertEquals(0.7f, s.getSamplesHomFreq(v), EPS);
	}

	@Test
	public void twoLetterPhased() {
		List<Optional<TwoLetter>> v = values(3, TwoLetterPhased.CC, 2, TwoLetterPhased.CA, 1, TwoLetterPhased.AA,
				1, TwoLetter.MISSING, 1, TwoLetterPhased.EMPTY);
		TwoLetterMarkerSummaryStats s = new TwoLetterMarkerSummaryStats(new PhasedTwoLetterTypeWrapper());
		assertEquals(7, s.getSampleCount(v));
		assertEquals(1, s.getMissingCount(v));
		// This list has no null entry, so nothing is unexpected; the sample count of 7 is 3 + 2 +
		// 1 calls plus 1 missing.
		assertEquals(0, s.getUnexpectedCount(v));
		assertEquals(1, s.getNoData(v));
		assertEquals(3, s.getHom1Count(v));
		assertEquals(2, s.getHetCount(v));
		assertEquals(1, s.getHom2Count(v));
		assertEquals(6f / 7, s.getCallRate(v), EPS);
		assertEquals(1f / 6, s.getHom2Freq(v), EPS);
		// A: (2*1 + 2) / 12
		assertEquals("A", s.getMinorAllele(v));
		assertEquals(1f / 3, s.getMAF(v), EPS);

		// without an AA call, Hom_2 is derived from the heterozygote
		List<Optional<TwoLetter>> noHom2 = values(3, TwoLetterPhased.CC, 2, TwoLetterPhased.CA);
		assertEquals("AA", s.getHom2Class(noHom2).getValue());
		// A appears only in the 2 CA hets, which is 2 of the 10 alleles.
		assertEquals(0.2f, s.getMAF(noHom2), EPS);

		// phase is kept: AC is another genotype than the het class CA
		List<Optional<TwoLetter>> bothPhases = values(3, TwoLetterPhased.CC, 2, TwoLetterPhased.CA, 1,
				TwoLetterPhased.CA.create("AC"));
		assertEquals(2, s.getHetCount(bothPhases));
	}

	@Test
	public void ssr() {
		List<Optional<SSR_AllelePair>> v = new ArrayList<>();
		// The first six strings are calls: 123/145 and 01230145 are the two hets and the other
		// four are homozygous. The last three strings give one missing, one empty and one
		// unparsable call.
		for (String call : new String[] { "123/145", "01230145", "01230123", "123/123", "0123/0123", "145/145", "0", "", "12a" }) {
			v.add(SSR_AllelePair.valueOf(call));
		}
		SSRMarkerSummaryStats s = new SSRMarkerSummaryStats();
		// The sample count of 7 is the six calls plus the missing one.
		assertEquals(7, s.getSampleCount(v));
		assertEquals(1, s.getMissingCount(v));
		assertEquals(1, s.getUnexpectedCount(v));
		assertEquals(1, s.getNoData(v));
		assertEquals(4, s.getHomCount(v));
		assertEquals(2, s.getHetCount(v));
		assertEquals(6, s.getDataCount(v));
		assertEquals(6f / 7, s.getCallRate(v), EPS);
		assertEquals(4f / 6, s.getHomFreq(v), EPS);
		assertEquals(2f / 6, s.getHetFreq(v), EPS);
	}
}
