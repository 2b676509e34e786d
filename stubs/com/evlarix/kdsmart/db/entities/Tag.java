// Stand-in for the Tag entity of the field-device app's entity library, which can't be had:
// the id that the trial exchange calls and the label a tag is shown by, as fields that Gson reads
// and writes.
package com.evlarix.kdsmart.db.entities;

public class Tag {

	private Integer tagId;
	private String label;

	public Integer getTagId() {
		return tagId;
	}

	@Override
	public String toString() {
		return label;
	}
}
