/*
 * Handles two-letter genotypes whose allele order is the phase, so equality is an exact match on
 * the value string. The constructor is private, so the constants declared here are the only
 * instances. They feed the same three nested lists as TwoLetterNonPhased: VALID_ALLELES, then
 * DATA_ALLELES adding the missing variants, then ALLELES adding EMPTY.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TwoLetterPhased  extends TwoLetter {

	public final static TwoLetter AA = new TwoLetterPhased("AA");
	public final static TwoLetter CC = new TwoLetterPhased("CC");
	public final static TwoLetter GG = new TwoLetterPhased("GG");
	public final static TwoLetter TT = new TwoLetterPhased("TT");

	public final static TwoLetter CA = new TwoLetterPhased("CA");
	public final static TwoLetter GA = new TwoLetterPhased("GA");
	public final static TwoLetter TA = new TwoLetterPhased("TA");
	public final static TwoLetter GC = new TwoLetterPhased("GC");
	public final static TwoLetter TC = new TwoLetterPhased("TC");
	public final static TwoLetter TG = new TwoLetterPhased("TG");

	public final static TwoLetter PlusPlus = new TwoLetterPhased("++");
	public final static TwoLetter MinusPlus = new TwoLetterPhased("-+");
	public final static TwoLetter MinusMinus = new TwoLetterPhased("--");
	
	/**
	 * Comes from TwoLetter.getMissingVariants, so these entries are TwoLetterNonPhased instances
	 * with order-insensitive equality.
	 */
	public final static Set<TwoLetter> MISSING_VARIANTS = TwoLetter.getMissingVariants();
	
	public final static TwoLetter EMPTY = new TwoLetterPhased("");
	
	static class TwoLetterPhasedEquals implements TwoLetter.Equals {
		@Override
		public boolean equals(TwoLetter first, TwoLetter second) {
			// Allele order is the phase, so reversed pairs differ: "CA" does not equal "AC".
			return first.getValue().equals(second.getValue());
		}
	}
	
	private TwoLetterPhased(String value) {
		super(value, new TwoLetterPhasedEquals());
	}

	public static final List<TwoLetter> HOMOZYGOTES = Collections.unmodifiableList(
		Arrays.asList(
				TwoLetterPhased.AA,
				TwoLetterPhased.CC,
				TwoLetterPhased.GG,
				TwoLetterPhased.TT,
				TwoLetterPhased.PlusPlus,
				TwoLetterPhased.MinusMinus
		)
	);
	
	/**
	 * Mixes phased constants for one allele order with TwoLetterNonPhased constants for the other
	 * order and for "+-". Those entries keep the non-phased equality.
	 */
	public static final List<TwoLetter> HETEROZYGOTES =  
			Collections.unmodifiableList(Arrays.asList(
			TwoLetterPhased.CA,
			TwoLetterPhased.GA,
			TwoLetterPhased.TA,
			TwoLetterPhased.GC,
			TwoLetterPhased.TC,
			TwoLetterPhased.TG,
			
			TwoLetterPhased.MinusPlus,
			
			TwoLetterNonPhased.AC,
			TwoLetterNonPhased.AG,
			TwoLetterNonPhased.AT,
			TwoLetterNonPhased.CG,
			TwoLetterNonPhased.CT,
			TwoLetterNonPhased.GT,
			TwoLetterNonPhased.PlusMinus
		)
	);
	
	public static final List<TwoLetter> VALID_ALLELES;
	static {
		List<TwoLetter> list = new ArrayList<>(HOMOZYGOTES);
		list.addAll(HETEROZYGOTES);
		VALID_ALLELES = Collections.unmodifiableList(list);
	}
	
	public static final List<TwoLetter> DATA_ALLELES;
	static {
		List<TwoLetter> list = new ArrayList<>(VALID_ALLELES);
		list.addAll(MISSING_VARIANTS);
		DATA_ALLELES = Collections.unmodifiableList(list);
	}
	
	public static final List<TwoLetter> ALLELES;
	static {
		List<TwoLetter> list = new ArrayList<>(DATA_ALLELES);
		list.add(EMPTY);
		ALLELES = Collections.unmodifiableList(list);
	}
	
	/**
	 * contains calls this.equals on each entry, which compares exact value strings. So "AA"
	 * matches AA, while "NN" and "" match nothing.
	 */
	@Override
	public boolean isHomozygous() {
		return HOMOZYGOTES.contains(this);
	}
}
