/*
 * Holds the genotype lists that decide how a two-letter call is classified, and answers membership
 * checks on optional calls. Each check returns false for an absent value, so absent calls fall in
 * no class. The constructor stores the given collections by reference, without copying them.
 */
package com.evlarix.gobiiqc.summary.stats;

import com.evlarix.gobiiqc.hapmap.types.TwoLetter;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Houses sets of TwoLetters for homozygote, heterozygotes, missing and alleles.
 * 
 * Checks are done in {@link TwoLetterMarkerSummaryStats}
 */
public class TwoLetterTypeWrapper {
	
	public final List<TwoLetter> homozygotes;
	public final List<TwoLetter> heterozygotes;
	public final Collection<TwoLetter> missing;
	public final List<TwoLetter> validAlleles;
	public final List<TwoLetter> dataAlleles;
	/**
	 * A single value compared with equals, unlike the other categories, which are collections.
	 */
	public final TwoLetter empty;
	public final List<TwoLetter> alleles;
	
	public TwoLetterTypeWrapper(
	final List<TwoLetter> homozygotes, 
	final List<TwoLetter> heterozygotes,	
	final Collection<TwoLetter> missing, 
	final List<TwoLetter> validAlleles, 
	final List<TwoLetter> dataAlleles, 
	final TwoLetter empty,
	final List<TwoLetter> alleles) {
		
		this.homozygotes = homozygotes;
		this.heterozygotes = heterozygotes;
		this.missing = missing;
		this.validAlleles = validAlleles;
		this.dataAlleles = dataAlleles;
		this.empty = empty;
		this.alleles = alleles;
	}
	
	/**
	 * Returns false for absent values; getSampleCount and the marker-count predicate depend on
	 * this to skip them.
	 */
	public boolean isDataAllele(final Optional<TwoLetter> optional) {
		
		if(!optional.isPresent()) {
			return false;
		}
		return dataAlleles.contains(optional.get());
	}
	
	/**
	 * Anything this rejects, absent values included, is counted as unexpected by
	 * TwoLetterMarkerSummaryStats.
	 */
	public boolean isAllele(final Optional<TwoLetter> optional) {
		if(!optional.isPresent()) {
			return false;
		}
		return alleles.contains(optional.get());
	}
	
	public boolean isEmpty(final Optional<TwoLetter> optional) {
		if(!optional.isPresent()) {
			return false;
		}
		// empty must be non-null, because equals is called on it.
		return empty.equals(optional.get());
	}
	
	public boolean isMissing(final Optional<TwoLetter> optional) {
		if(!optional.isPresent()) {
			return false;
		}
		return missing.contains(optional.get());
	}

}
