/*
 * Base for metadata work: a Runnable that orders itself by priority. Each task holds a set of sort
 * orders, a list of priority suppliers and two calculate flags. addPriority, addPriorities and
 * addSortOrders attach more suppliers and sort orders after construction. The priority is
 * recomputed from the suppliers on every call, so the ordering can change after the task is
 * created.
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
import java.util.function.Supplier;

abstract class Task implements Runnable, Comparable<Task> {

    /**
     * Orders priorities by enum declaration order, so HIGHEST compares below LOWEST.
     */
    public static final Comparator<MetaDataPriority> COMPARATOR=new Comparator<MetaDataPriority>() {
		@Override
		public int compare(MetaDataPriority o1, MetaDataPriority o2) {
			return o1.compareTo(o2);
		}};
    private final Set<SortOrder> sortOrders;
    /**
     * The constructor copies the given suppliers into this ArrayList, so the add methods never
     * touch the caller's list. A fixed-size list from Arrays.asList would instead reject them.
     */
    private List<Supplier<MetaDataPriority>> prioritySuppliers=new ArrayList<>();
    private final boolean isMarker;
    private boolean calcUnfilteredMetaData=false;
    private boolean calcFilteredMetaData=false;

    Task(boolean isMarker, Supplier<MetaDataPriority> prioritySupplier, SortOrder... sortOrders) {
    	this(isMarker, Arrays.asList(prioritySupplier),sortOrders);
    }
    
    Task(boolean isMarker, Supplier<MetaDataPriority> prioritySupplier, Collection<SortOrder> sortOrders) {
    	this(isMarker, Arrays.asList(prioritySupplier),sortOrders.stream().toArray(SortOrder[]::new));
    }
    
    Task(boolean isMarker, List<Supplier<MetaDataPriority>> prioritySupplier, Collection<SortOrder> sortOrders) {
        this(isMarker, prioritySupplier,sortOrders.stream().toArray(SortOrder[]::new));
    }
    
    Task(boolean isMarker, List<Supplier<MetaDataPriority>> priorities, SortOrder... sortOrders) {
        // The HashSet drops duplicates, so a sort order passed twice is stored once.
        this.sortOrders=new HashSet<>(Arrays.asList(sortOrders));
        this.prioritySuppliers.addAll(priorities);
        this.isMarker=isMarker;
    }

	@Override
	public int compareTo(Task o) {
		// Compares current priorities, so a HIGHEST task sorts before a NORMAL one; the result can
		// differ between calls if the suppliers change.
		return this.getPriority().compareTo(o.getPriority());
	}
	
	// the most urgent of all requested priorities
	public MetaDataPriority getPriority() {
		// Calls every supplier: suppliers giving NORMAL and HIGH yield HIGH. With no suppliers,
		// get on the empty Optional throws NoSuchElementException.
		return this.prioritySuppliers.stream().map(e->e.get()).min(COMPARATOR).get();
	}

	public Set<SortOrder> getSortOrders() {
		return sortOrders;
	}

	public boolean isMarker() {
		return isMarker;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Task) {
			Task other=(Task) obj;
			// Only the marker flag is compared here; the subclasses add their name or calculator
			// name on top of it.
			return other.isMarker()==this.isMarker();
		}
		return false;
	}

	public void addSortOrder(SortOrder sortOrder) {
		this.sortOrders.add(sortOrder);
	}
	
	public void addPriority(Supplier<MetaDataPriority> priority) {
	    this.prioritySuppliers.add(priority);
	}

	public void addSortOrders(SortOrder... sortOrders) {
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

	public void addPriorities(List<Supplier<MetaDataPriority>> prioritiesToAdd) {
		this.prioritySuppliers.addAll(prioritiesToAdd);
	}

}
