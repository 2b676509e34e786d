/*
 * Immutable lookup key for cached graph data, combining a metadata name, a sort order and a
 * recalculated flag.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Objects;

 public class GraphDataKey {
	final public  MetaDataName metaDataName;
	final public SortOrder sortOrder;
	final public Boolean	recalculated;
	public GraphDataKey(MetaDataName metaDataName,SortOrder sortOrder,Boolean	recalculated) {
		this.metaDataName=metaDataName;
		this.sortOrder=sortOrder;
		this.recalculated=recalculated;
	}
	/**
	 * Hash and equality use the same three fields, so keys built separately from equal values find
	 * the same map entry.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(metaDataName,sortOrder,recalculated);
	}
	public boolean equals(final Object obj) {
		if (obj instanceof GraphDataKey) {
			final GraphDataKey other = (GraphDataKey) obj;
			return other.metaDataName.equals(metaDataName)&&
					other.sortOrder.equals(sortOrder)&&
					other.recalculated.equals(recalculated);
			
		}
		return false;
	}
}
