/*
 * Base for imported names with source ADDITIONAL; the copy constructor keeps only the other name's
 * id and not its displayed name.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

public abstract class ImportedMetaDataName extends MetaDataName {

	public ImportedMetaDataName(String id) {
		super(id, Source.ADDITIONAL);
	}
	
	public ImportedMetaDataName(MetaDataName mmd) {
		this(mmd.getId());
	}

	@Override
	public String toString() {
		return getDisplayedName();
	}

}
