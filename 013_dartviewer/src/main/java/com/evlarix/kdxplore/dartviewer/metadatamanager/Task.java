/*
 * Base for queued metadata work: it holds a marker/sample flag, a set of sort orders, a list of
 * priorities and two calculation flags, and orders tasks by priority. Priorities and sort orders
 * can grow after creation. The effective priority is the smallest in the list by
 * MetaDataPriority's natural order.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class Task implements Runnable,Comparable<Task> {
	private boolean calcUnfilteredMetaData=false,calcFilteredMetaData=false;
	final private Set<SortOrder>sortOrders;
	/**
	 * Held in the task's own list so the add methods can grow it, which lets several priorities
	 * build up over time.
	 */
	private List<MetaDataPriority>priorities=new ArrayList<MetaDataPriority>() ;
	final private boolean isMarker;
	
	Task(boolean isMarker,MetaDataPriority	prioritySupplier,
			SortOrder... sortOrders) {
	
	this(isMarker, Arrays.asList(prioritySupplier), sortOrders);
	}
	Task( boolean isMarker,MetaDataPriority	prioritySupplier,Collection<SortOrder> sortOrders) {
	
	this(isMarker,Arrays.asList(prioritySupplier),sortOrders.stream().toArray(SortOrder[] :: new	));
	}
	Task( boolean isMarker,List<MetaDataPriority>	prioritySupplier,Collection<SortOrder> sortOrders) {
	
	this(isMarker,prioritySupplier, sortOrders.stream().toArray(SortOrder[] :: new	));
	}
	/**
	 * Every constructor ends here. The sort orders become a HashSet, so repeated entries collapse,
	 * and the given priorities are copied into this task's list.
	 */
	Task( boolean isMarker,List<MetaDataPriority>	priorities,SortOrder... sortOrders) {
	this.sortOrders = new HashSet<>(Arrays.asList(sortOrders));
	this.priorities.addAll(priorities);
	this.isMarker=isMarker;
}	
	
	/**
	 * Orders tasks by their smallest priority, so sorting puts the task holding the lowest
	 * priority value first.
	 */
	public int compareTo(Task o) {
		return getPriority().compareTo(o.getPriority());
	}
	public static final Comparator<MetaDataPriority> COMPARATOR=new Comparator<MetaDataPriority>() {

		@Override
		public int compare(MetaDataPriority o1, MetaDataPriority o2) {
			return o1.compareTo(o2);	
		}
		
	};
	/**
	 * Takes the minimum; with no priorities, the empty Optional makes get() throw
	 * NoSuchElementException.
	 */
	public MetaDataPriority getPriority() {
		return priorities.stream().min(COMPARATOR).get();
	}
	public Set<SortOrder> getSortOrders() {
		return sortOrders;
	}
	public boolean isMarker() {
		return isMarker;
	}
	/**
	 * Compares only the marker flag; subclasses add their own fields on top.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Task) {
			final Task other = (Task) obj;
			return other.isMarker()==isMarker();
		}
		return false;
	}
	public void addSortOrder(final SortOrder sortOrder) {
		this.sortOrders.add(sortOrder);
	}
	public void addPriority(final MetaDataPriority priority) {
		this.priorities.add(priority);
	}
	public void addSortOrders(final SortOrder... sortOrders) {
		this.sortOrders.addAll(Arrays.asList(sortOrders));
	}
	public boolean isCalcUnfilteredMetaData() {
		return calcUnfilteredMetaData;
	}
	public void setCalcUnfilteredMetaData(boolean calcUnfilteredMetaData) {
		this.calcUnfilteredMetaData = calcUnfilteredMetaData;
	}
	public boolean isCalcFilteredMetaData() {
		return calcFilteredMetaData;
	}
	public void setCalcFilteredMetaData(boolean calcFilteredMetaData) {
		this.calcFilteredMetaData = calcFilteredMetaData;
	}
	public void addPriorities(List<MetaDataPriority> priorities) {
		this.priorities.addAll(priorities);
		
	}

}
