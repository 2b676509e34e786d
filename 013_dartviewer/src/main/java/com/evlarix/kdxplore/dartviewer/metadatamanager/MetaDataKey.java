/*
 * Immutable lookup key for cached metadata, pairing a metadata name with a recalculated flag.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Objects;

 public class MetaDataKey {
	final public  MetaDataName metaDataName;
	
	final public Boolean	recalculated;
	public MetaDataKey(MetaDataName metaDataName,Boolean	recalculated) {
		this.metaDataName=metaDataName;
	
		this.recalculated=recalculated;
	}
	/**
	 * Hash and equality use both fields, so the plain and the recalculated form of one name are
	 * two distinct keys.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(metaDataName,recalculated);
	}
	public boolean equals(final Object obj) {
		if (obj instanceof MetaDataKey) {
			final MetaDataKey other = (MetaDataKey) obj;
			return other.metaDataName.equals(metaDataName)&&
					other.recalculated.equals(recalculated);
			
		}
		return false;
	}
}
