// Stand-in for the Trait entity of the field-device app's entity library, which can't be had:
// the members that the trial exchange calls, as plain fields that Gson reads and writes.
package com.evlarix.kdsmart.db.entities;

public class Trait implements Comparable<Trait> {

	private Integer traitId;
	private String traitName;

	public Integer getTraitId() {
		return traitId;
	}

	public String getTraitName() {
		return traitName;
	}

	@Override
	public int compareTo(Trait o) {
		return String.valueOf(traitName).compareToIgnoreCase(String.valueOf(o.traitName));
	}

	@Override
	public String toString() {
		return traitName;
	}
}
