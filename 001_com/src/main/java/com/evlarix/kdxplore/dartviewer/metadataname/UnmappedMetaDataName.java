/*
 * Base for names with source UNMAPPED_FILTER, labelled Unknown.
 */
package com.evlarix.kdxplore.dartviewer.metadataname;

public abstract class UnmappedMetaDataName extends MetaDataName {
	
	public UnmappedMetaDataName(String id) {
		super(id, Source.UNMAPPED_FILTER);
	}
	
}
