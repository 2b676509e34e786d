/*
 * Holds an immutable pair of reference and SNP values of any type and prints it as "ref/snp". Two
 * pairs are equal when both parts are equal under their own equals.
 */
package com.evlarix.kdxplore.dartviewer;

public class TwoRowGenotype<GENOTYPE> {
	private final GENOTYPE ref;
	private final GENOTYPE snp;
	private String format(GENOTYPE ref, GENOTYPE snp) { return ref + "/" + snp; }
	
	public TwoRowGenotype(GENOTYPE ref, GENOTYPE snp) {
		this.ref = ref;
		this.snp = snp;
	}
	
	public GENOTYPE getRef() { return ref; }
	public GENOTYPE getSnp() { return snp; }
	
	@Override
	public String toString() { return format(this.ref, this.snp); }

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TwoRowGenotype) {
			TwoRowGenotype<GENOTYPE> o = (TwoRowGenotype<GENOTYPE>) obj;
			return this.ref.equals(o.getRef()) && this.snp.equals(o.getSnp());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the two parts' string forms joined together, e.g. ref "A" and snp "T" hash as
		// "AT". Pairs that are equal therefore hash alike as long as each part's toString agrees
		// with its equals.
		return (ref.toString() + snp.toString()).hashCode(); 
	} 
}
