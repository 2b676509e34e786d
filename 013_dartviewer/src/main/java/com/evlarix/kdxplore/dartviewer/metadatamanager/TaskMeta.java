/*
 * Tracks the priorities and sort orders gathered for one metadata request, plus two calculation
 * flags. Later requests are folded in with merge, and ordering uses the largest priority held.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskMeta implements Comparable<TaskMeta> {
	private boolean calcUnfilteredMetaData=false,calcFilteredMetaData=false;
	private List<MetaDataPriority> priorities;
	final private Set<SortOrder>sortOrders;
	
	public TaskMeta(List<MetaDataPriority> priorities,SortOrder... sortOrders) {
	// The list is kept, not copied, so merge also adds to the caller's list; the other constructor
	// builds its own mutable list.
	this.priorities=priorities;
	this.sortOrders=new HashSet<SortOrder>(Arrays.asList(sortOrders));
	}
	
	public TaskMeta(MetaDataPriority priority,SortOrder... sortOrders) {
		this.priorities=new ArrayList<MetaDataPriority>(Arrays.asList(priority));
		this.sortOrders=new HashSet<SortOrder>(Arrays.asList(sortOrders));
		}
	public int compareTo(final TaskMeta o) {
		return getPriority().compareTo(o.getPriority());
	}
	//note - the priorities are NOT merged	
	public void addSortOrders(final Set<SortOrder> sortOrders) {
		this.sortOrders.addAll(sortOrders);
	}
	public String toString() {
		return getPriority().toString();
	}

	/**
	 * Takes the maximum by natural order, unlike Task.getPriority, which takes the minimum; an
	 * empty list makes get() throw.
	 */
	public MetaDataPriority getPriority() {
		return priorities.stream().max(Task.COMPARATOR).get();
	}
	/**
	 * do not modify this list, call merge
	 */
	public List<MetaDataPriority> getPriorities() {
		return priorities;
	}
	public Set<SortOrder> getSortOrders() {
		return sortOrders;
	}
	/**
	 * Appends the other's priorities (repeats included) and unions its sort orders, leaving the
	 * other TaskMeta and the calculation flags unchanged.
	 */
	public void merge(final TaskMeta newTaskMeta) {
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
