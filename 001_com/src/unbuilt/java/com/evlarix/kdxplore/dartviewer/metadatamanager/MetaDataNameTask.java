/*
 * Base for tasks bound to one MetaDataName, which is added to Task's marker flag, priority
 * suppliers and sort orders. Constructors accept either one priority supplier or a list, and sort
 * orders as a collection or as varargs; the varargs forms wrap the array and delegate. Two tasks
 * are equal when their names and marker flags match, whatever their priorities or sort orders.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public abstract class MetaDataNameTask  extends Task {

	private final MetaDataName metaDataName; 
	
	public MetaDataNameTask(MetaDataName metaDataName, boolean isMarker, List<Supplier<MetaDataPriority>> priority, Collection<SortOrder> sortOrders) {
		super(isMarker, priority, sortOrders);
		this.metaDataName = metaDataName;
	}

	public MetaDataNameTask(MetaDataName metaDataName, boolean isMarker, Supplier<MetaDataPriority> priority, Collection<SortOrder> sortOrders) {
		super(isMarker, priority, sortOrders);
		this.metaDataName = metaDataName;
	}


	public MetaDataNameTask(MetaDataName metaDataName, boolean isMarker, Supplier<MetaDataPriority> priority, SortOrder... sortOrders) {
		this(metaDataName,isMarker,priority,Arrays.asList(sortOrders));
	}
	

	public MetaDataNameTask(MetaDataName metaDataName, boolean isMarker, List<Supplier<MetaDataPriority>> priorities, SortOrder... sortOrders) {
		this(metaDataName,isMarker,priorities,Arrays.asList(sortOrders));
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MetaDataNameTask) {
			MetaDataNameTask other=(MetaDataNameTask) obj;
			return other.getMetaDataName().equals(getMetaDataName()) && super.equals(obj);
		}
		return false;
	}

	public MetaDataName getMetaDataName() {
		return metaDataName;
	}
	
	@Override
	public String toString() {
	    // A marker task displayed as X whose most urgent priority is HIGH prints X( Marker,HIGH );
	    // building the string calls every priority supplier.
	    return metaDataName.getDisplayedName() + "( " + 
	            ((isMarker()) ? "Marker" : "Sample") + "," +
	            this.getPriority() + " )";

	}

}
