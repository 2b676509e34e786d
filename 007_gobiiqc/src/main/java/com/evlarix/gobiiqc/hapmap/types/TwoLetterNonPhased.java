/*
 * Handles two-letter genotypes whose allele order carries no meaning, so "AC" and "CA" compare
 * equal. Each instance stores its reversed value in other, and TwoLetterNonPhasedEquals matches
 * either the value or that reversal. The constants feed three nested lists: VALID_ALLELES is
 * homozygotes plus heterozygotes, DATA_ALLELES adds the missing variants from TwoLetter, and
 * ALLELES adds EMPTY.
 */
package com.evlarix.gobiiqc.hapmap.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TwoLetterNonPhased extends TwoLetter {

	public static final TwoLetter AA = new TwoLetterNonPhased("AA");
	public static final TwoLetter CC = new TwoLetterNonPhased("CC");
	public static final TwoLetter GG = new TwoLetterNonPhased("GG");
	public static final TwoLetter TT = new TwoLetterNonPhased("TT");

	public static final TwoLetter AC = new TwoLetterNonPhased("AC");
	public static final TwoLetter AG = new TwoLetterNonPhased("AG");
	public static final TwoLetter AT = new TwoLetterNonPhased("AT");
	public static final TwoLetter CG = new TwoLetterNonPhased("CG");
	public static final TwoLetter CT = new TwoLetterNonPhased("CT");
	public static final TwoLetter GT = new TwoLetterNonPhased("GT");

	public static final TwoLetter CA = new TwoLetterNonPhased("CA");
	public static final TwoLetter GA = new TwoLetterNonPhased("GA");
	public static final TwoLetter TA = new TwoLetterNonPhased("TA");
	public static final TwoLetter GC = new TwoLetterNonPhased("GC");
	public static final TwoLetter TC = new TwoLetterNonPhased("TC");
	public static final TwoLetter TG = new TwoLetterNonPhased("TG");

	public static final TwoLetter PlusPlus = new TwoLetterNonPhased("++");
	public static final TwoLetter PlusMinus = new TwoLetterNonPhased("+-");
	public static final TwoLetter MinusPlus = new TwoLetterNonPhased("-+");
	public static final TwoLetter MinusMinus = new TwoLetterNonPhased("--");
	
	/**
	 * Built once when the class loads, from a fresh set returned by getMissingVariants.
	 */
	public static final Set<TwoLetter> MISSING_VARIANTS = TwoLetter.getMissingVariants();
	
	public static TwoLetter EMPTY = new TwoLetterNonPhased("");
	
	/**
	 * second is cast to TwoLetterNonPhased to read other. TwoLetter.equals passes the receiver as
	 * second, so the receiver must belong to this class.
	 */
	static class TwoLetterNonPhasedEquals implements TwoLetter.Equals {
		@Override
		public boolean equals(TwoLetter first, TwoLetter second) {
			return 
				first.getValue().equals(second.getValue()) ||
				first.getValue().equals(((TwoLetterNonPhased) second).getOther());
				
		}
	}
	
	/**
	 * The right half followed by the left half: "AC" stores "CA", and "AA" stores "AA".
	 */
	public final String other; 
	
	public String getOther() {
		return other;
	}
	
	public TwoLetterNonPhased(String value) {
		super(value, new TwoLetterNonPhasedEquals());
		this.other = getRightAllele() + getLeftAllele(); 
	}

	public static final List<TwoLetter> HOMOZYGOTES = Collections.unmodifiableList(
		Arrays.asList(
				TwoLetterNonPhased.AA,
				TwoLetterNonPhased.CC,
				TwoLetterNonPhased.GG,
				TwoLetterNonPhased.TT,
				TwoLetterNonPhased.PlusPlus,
				TwoLetterNonPhased.MinusMinus
		)
	);
	
	/**
	 * Lists both orders, such as AC and CA, although under this equality either one alone matches
	 * both.
	 */
	public static final List<TwoLetter> HETEROZYGOTES = Collections.unmodifiableList(
		Arrays.asList(
			TwoLetterNonPhased.AC,
			TwoLetterNonPhased.AG,
			TwoLetterNonPhased.AT,
			TwoLetterNonPhased.CG,
			TwoLetterNonPhased.CT,
			TwoLetterNonPhased.GT,
			
			TwoLetterNonPhased.CA,
			TwoLetterNonPhased.GA,
			TwoLetterNonPhased.TA,
			TwoLetterNonPhased.GC,
			TwoLetterNonPhased.TC,
			TwoLetterNonPhased.TG,
			
			TwoLetterNonPhased.PlusMinus,
			TwoLetterNonPhased.MinusPlus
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
	 * Tests membership in HOMOZYGOTES instead of the halves-equal test in TwoLetter. So "NN" and
	 * "" are not homozygous here, even though their halves match.
	 */
	@Override
	public boolean isHomozygous() {
		return HOMOZYGOTES.contains(this);
	}
	
}
