/*
 * Describes a queued task for one named piece of metadata on the marker or sample side, built on
 * Task's priorities and sort orders. Two tasks are equal only when they share the name and the
 * marker flag.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class MetaDataNameTask extends Task {
	
	final private MetaDataName metaDataName;


	public MetaDataNameTask(MetaDataName metaDataName,boolean isMarker,List<MetaDataPriority>priorities,
			Collection<SortOrder> sortOrders) {
		super(isMarker,priorities,sortOrders);
		this.metaDataName=metaDataName;
	}
	public MetaDataNameTask(MetaDataName metaDataName,boolean isMarker,MetaDataPriority	priority,
			Collection<SortOrder> sortOrders) {
		super(isMarker,priority,sortOrders);
		this.metaDataName=metaDataName;
	}			
	/**
	 * The varargs forms wrap the sort orders as a list and delegate to the matching collection
	 * constructor.
	 */
	public MetaDataNameTask(MetaDataName metaDataName,boolean isMarker,MetaDataPriority	priority,SortOrder...sortOrders) {
		this(metaDataName,isMarker,priority,Arrays.asList(sortOrders));
		
	}		
	public  MetaDataNameTask(MetaDataName metaDataName, boolean isMarker,final List<MetaDataPriority> prioritySupplier,
			SortOrder... sortOrders) {
		this(metaDataName,isMarker,prioritySupplier,Arrays.asList(sortOrders));
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof MetaDataNameTask) {
			final MetaDataNameTask other = (MetaDataNameTask) obj;
			return other.getMetaDataName().equals(getMetaDataName()) && super.equals(obj);
		}
		return false;
	}

	/**
	 * Prints the displayed name, then Marker or Sample, then the priority from Task.getPriority,
	 * which is the smallest one held.
	 */
	public String toString() {
		return metaDataName.getDisplayedName()+"( "+((isMarker())?"Marker":"Sample")+","+getPriority()+" )";
	}

	public MetaDataName getMetaDataName() {
		return metaDataName;
	}

}
