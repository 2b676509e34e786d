/*
 * Bundles the details of a metadata request: priority suppliers, a set of sort orders and two
 * calculate flags. merge adds another instance's suppliers and sort orders into this one.
 * compareTo orders instances by their current priority.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class TaskMeta implements Comparable<TaskMeta> {

    private List<Supplier<MetaDataPriority>> priorities;
	private final Set<SortOrder> sortOrders;
	
	private boolean calcUnfilteredMetaData=false;
	private boolean calcFilteredMetaData=false;
	
	public TaskMeta(List<Supplier<MetaDataPriority>> priorities, SortOrder... sortOrders) {
	    // The caller's list is stored as is, so merge adds to that same list, and the list must
	    // support addAll.
	    this.priorities=priorities;
	    this.sortOrders=new HashSet<>(Arrays.asList(sortOrders));
    }
	public TaskMeta(Supplier<MetaDataPriority> priority, SortOrder... sortOrders) {
	    // Copied into an ArrayList because merge's addAll would fail on the fixed-size list from
	    // Arrays.asList.
	    this.priorities=new ArrayList<>(Arrays.asList(priority));
		this.sortOrders=new HashSet<>(Arrays.asList(sortOrders));
	}


	@Override
	public int compareTo(TaskMeta o) {
		return this.getPriority().compareTo(o.getPriority());
	}
	
	

	public void addSortOrders(Set<SortOrder> sortOrders) {
		this.sortOrders.addAll(sortOrders);
	}
	
	@Override
	public String toString() {
		return getPriority().toString();
	}
	
	public MetaDataPriority getPriority() {
	    
		// Takes the maximum, the value latest in declaration order: suppliers giving HIGH and LOW
		// yield LOW. An empty list throws NoSuchElementException.
		return priorities.stream().map(e->e.get()).max(Task.COMPARATOR).get();
	}
	public List<Supplier<MetaDataPriority>> getPriorities() {
		return priorities;
	}

	public Set<SortOrder> getSortOrders() {
		return sortOrders;
	}

	public void merge(TaskMeta newTaskMeta) {
	    // The calculate flags of newTaskMeta are not carried over.
	    this.priorities.addAll(newTaskMeta.getPriorities());
		this.sortOrders.addAll(newTaskMeta.getSortOrders());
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

}
