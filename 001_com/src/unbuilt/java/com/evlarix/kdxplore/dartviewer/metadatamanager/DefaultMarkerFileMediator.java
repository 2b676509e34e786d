/*
 * Runs background computation of marker and sample metadata from a marker file and routes the
 * results to registered listeners. Requests become tasks in a priority queue. Requests for the
 * same name and dimension are merged into one task. The poller started by run() executes one task
 * per tick, and it rescans everything once the marker file is flagged as changed. Filter
 * notifications update a tracker for each dimension. They then ask the dual listeners and the
 * filter listeners which names need work, merge the answers per name, and queue the tasks after
 * clearing the queue. Marker and sample wrappers expose the same operations with the roles of the
 * two filter lists swapped.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.MetaDataNameSupplier;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Implementing Runnable lets the owner start the poller; run() only schedules the work and then
 * returns.
 */
public class DefaultMarkerFileMediator implements MarkerFileMediator, Runnable {
	
	/**
	 * Collects the TaskMeta returned by several listeners for one scan, keyed by name, so that
	 * each name yields a single queued task however many listeners ask for it.
	 */
	private static class PriorityMap {
	
		private final Map<MetaDataName, TaskMeta> map = new HashMap<MetaDataName, TaskMeta>();

		/**
		 * A null map is ignored. For a name that is already present, the stored TaskMeta absorbs
		 * the new one through merge, so the object first stored for that name is mutated and kept.
		 * For example, if listener A returns {x: a} and listener B returns {x: b}, the map ends
		 * with x mapped to a after a.merge(b).
		 */
		public void add(Map<MetaDataName, TaskMeta> metaDataTaskMetaMap) {
			if (metaDataTaskMetaMap != null) {
				metaDataTaskMetaMap.entrySet().forEach(e -> {
					MetaDataName metaDataName = e.getKey();
					TaskMeta currentTaskMeta = this.map.get(metaDataName);
					TaskMeta newTaskMeta = e.getValue();
					if (currentTaskMeta == null) {
						currentTaskMeta = newTaskMeta;
					} else {
						currentTaskMeta.merge(newTaskMeta);
					}
					this.map.put(metaDataName, currentTaskMeta);
				});
			}
		}
		
		/**
		 * Returns the live entry view of the backing map, not a copy.
		 */
		public Set<Map.Entry<MetaDataName, TaskMeta>> entrySet() {
			return this.map.entrySet();
		}
		
	}
	
	/**
	 * Marker side of a dimension pair: the primary filters are the marker filters and the other
	 * dimension's filters are the sample filters. The marker file is captured at construction, so
	 * a wrapper, and any task built on it, keeps using the file that was current when it was made,
	 * even after setMarkerFile.
	 */
	private final class MarkerDimensionWrapper implements DimensionWrapper {
		
		private final MarkerFile markerFile;

		MarkerDimensionWrapper(MarkerFile markerFile) {
			this.markerFile = markerFile;
		}

		@Override
		public Collection<MetaDataChangeListener> getMetaDataChangeListeners() {
			return DefaultMarkerFileMediator.this.markerMetaDataChangeListeners;
		}

		@Override
		public GraphData getFilteredGraphData(MetaDataName metaDataName, SortOrder sortOrder,
				boolean filterOnOtherDimension) {		
			
			// With filterOnOtherDimension false, an empty list stands in for the sample filters,
			// so only marker filters apply.
			return this.markerFile.getFilteredMarkerGraphData(metaDataName,
					DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().filters,
					filterOnOtherDimension ? DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().filters
							: Collections.emptyList(),
					sortOrder);
		}

		@Override
		public boolean isMarker() {
			return true;
		}

		@Override
		public void addTask(MetaDataName metaDataName, List<Supplier<MetaDataPriority>> priorities,
				boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
			DefaultMarkerFileMediator.this.requestMarkerMetaData(metaDataName, priorities, calcUnfilteredMetaData,
					calcFilteredMetaData, sortOrders);
		}

		@Override
		public MetaDataFilter getSelectedFilter() {
			return DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().getCurrentlySelected();
		}
		
		@Override
		public Set<MetaDataName> getNumericMetaDataNames() {
			return this.markerFile.getNumericMarkerMetaDataNames();
		}

		@Override
		public Set<MetaDataName> getCategoricalMetaDataNames() {
			return this.markerFile.getCategoricalMarkerMetaDataNames();
		}

		@Override
		public MetaData getFilteredMetaData(MetaDataName metaDataName, boolean filterOnOtherDimension) {
			// Follows the same rule as the graph data: sample filters are added only when
			// filterOnOtherDimension is true.
			return this.markerFile.getFilteredMarkerMetaData(metaDataName,
					DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().filters,
					filterOnOtherDimension ? DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().filters
							: Collections.emptyList());
		}
		
		@Override
		public void applyMetaDataFilters(Consumer<? super MetaDataFiltersChangedListener> consumer) {
			DefaultMarkerFileMediator.this.metaDataFiltersChangedListeners.forEachMarker(consumer);
		}
		
		@Override
		public List<MetaDataFilter> getMetaDataFilters() {
			// Reads the tracker field directly; this gives the same list as getMarker().filters.
			return DefaultMarkerFileMediator.this.metaDataFilterTracker.marker.filters;
		}
		
		@Override
		public MetaDataFilter getSelectedMetaDataFilter() {
			return DefaultMarkerFileMediator.this.metaDataFilterTracker.marker.getCurrentlySelected();
		}
		
		@Override
		public FilterStats getFilterStats() {
			// Both filter lists are read before the null check. Stats always take both dimensions,
			// whatever the other-dimension flag is elsewhere.
			List<MetaDataFilter> markerFilters = DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().filters;
			List<MetaDataFilter> sampleFilters = DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().filters;
			// A null result here means no marker file was set; the caller then skips the stats
			// broadcast.
			return markerFile == null ? null
					: this.markerFile.getMarkerFilterStats(markerFilters, sampleFilters);
		}
	}
	
	/**
	 * Mirror of the marker wrapper with the roles swapped: sample filters are primary and marker
	 * filters are the other dimension.
	 */
	private class SampleDimensionWrapper implements DimensionWrapper {
		
		private final MarkerFile markerFile;

		SampleDimensionWrapper(MarkerFile markerFile) {
			this.markerFile = markerFile;
		}

		@Override
		public Collection<MetaDataChangeListener> getMetaDataChangeListeners() {
			return DefaultMarkerFileMediator.this.sampleMetaDataChangeListeners;
		}

		@Override
		public boolean isMarker() {
			return false;
		}

		@Override
		public void addTask(MetaDataName metaDataName, List<Supplier<MetaDataPriority>> priorities,
				boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
			DefaultMarkerFileMediator.this.requestSampleMetaData(metaDataName, priorities, calcUnfilteredMetaData,
					calcFilteredMetaData, sortOrders);
		}

		@Override
		public MetaDataFilter getSelectedFilter() {
			return DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().getCurrentlySelected();
		}

		@Override
		public GraphData getFilteredGraphData(MetaDataName metaDataName, SortOrder sortOrder,
				boolean filterOnOtherDimension) {
			return this.markerFile.getFilteredSampleGraphData(metaDataName,
					DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().filters,
					filterOnOtherDimension ? DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().filters
							: Collections.emptyList(),
					sortOrder);
		}

		@Override
		public Set<MetaDataName> getNumericMetaDataNames() {
			return this.markerFile.getNumericSampleMetaDataNames();
		}

		@Override
		public Set<MetaDataName> getCategoricalMetaDataNames() {
			return this.markerFile.getCategoricalSampleMetaDataNames();
		}

		@Override
		public MetaData getFilteredMetaData(MetaDataName metaDataName, boolean filterOnOtherDimension) {
			return this.markerFile.getFilteredSampleMetaData(metaDataName,
					DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().filters,
					filterOnOtherDimension ? DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().filters
							: Collections.emptyList());
		}
		
		@Override
		public void applyMetaDataFilters(Consumer<? super MetaDataFiltersChangedListener> consumer) {
			DefaultMarkerFileMediator.this.metaDataFiltersChangedListeners.forEachSample(consumer);
		}
		
		@Override
		public List<MetaDataFilter> getMetaDataFilters() {
			return DefaultMarkerFileMediator.this.metaDataFilterTracker.sample.filters;
		}
		
		@Override
		public MetaDataFilter getSelectedMetaDataFilter() {
			return DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().getCurrentlySelected();
		}
		
		@Override
		public FilterStats getFilterStats() {
			// Argument order is reversed compared with the marker side: sample filters first, then
			// marker filters.
			return markerFile == null ? null
					: this.markerFile.getSampleFilterStats(DefaultMarkerFileMediator.this.metaDataFilterTracker.getSample().filters,
					DefaultMarkerFileMediator.this.metaDataFilterTracker.getMarker().filters);
		}
	}
	
	/**
	 * Immutable pair holding one value for the marker dimension and one for the sample dimension.
	 */
	private static class MarkerSample<T> {
		
		private final T marker;
		private final T sample;
		
		public MarkerSample(T marker, T sample) {
			this.marker = marker;
			this.sample = sample;
		}
		
		public T getMarker() {
			return this.marker;
		}
		
		public T getSample() {
			return this.sample;
		}
	}
	
	/**
	 * Two growing listener lists, one per dimension. Nothing is ever removed, so each registration
	 * stays for the life of the mediator.
	 */
	private static class MarkerSampleTList<T> {
		
		private List<T> marker = new ArrayList<>();
		private List<T> sample = new ArrayList<>();
		
		public void addMarker(T t) {
			this.marker.add(t);
		}
		
		public void addSample(T t) {
			this.sample.add(t);
		}
		
		public void forEachMarker(Consumer<? super T> action) {
			this.marker.forEach(action);
		}
		
		public void forEachSample(Consumer<? super T> action) {
			this.sample.forEach(action);
		}
		
	}
	
	private final List<MarkerMapChangeListener> markerFileChangeListeners = new ArrayList<>();

	/**
	 * Marker-side change listeners. Adapters created by addMetaDataChangedListener are appended
	 * here too.
	 */
	private final List<MetaDataChangeListener> markerMetaDataChangeListeners = new ArrayList<>();

	private final List<MetaDataChangeListener> sampleMetaDataChangeListeners = new ArrayList<>();

	/**
	 * Filter-change listeners, kept separately for each dimension and reached through
	 * applyMetaDataFilters on the wrappers.
	 */
	private final MarkerSampleTList<MetaDataFiltersChangedListener> metaDataFiltersChangedListeners = new MarkerSampleTList<>();
	
	/**
	 * Listeners that see both dimensions' filters at once. The task maps they return are split by
	 * dimension in scanForFiltersChanged.
	 */
	private final List<DualMarkerAndSampleFiltersChangedListener> dualMarkerAndSampleFilterChangedListeners = new ArrayList<>();

	/**
	 * Null until setMarkerFile is called. While it is null, the poller neither rescans nor runs
	 * tasks.
	 */
	private MarkerFile markerFile;

	/**
	 * Set by setMarkerFile and notifyMetaDataChanged and cleared by the poller thread. It is
	 * volatile so that the poller sees writes made on other threads.
	 */
	private volatile boolean markerFileChanged = false;

	/**
	 * poll() returns the least element under this comparator, so the task whose priority compares
	 * lowest runs first. Tasks with equal priority come out in no guaranteed order. The initial
	 * capacity of 10 grows as needed.
	 */
	private final PriorityBlockingQueue<Task> taskQueue = new PriorityBlockingQueue<Task>(10, new Comparator<Task>() {
		@Override
		public int compare(Task o1, Task o2) {
			int compareTo = o1.getPriority().compareTo(o2.getPriority());
			return compareTo;
		}
	});
	
	/**
	 * Latest filter list and selection for one dimension. It starts with an empty list and no
	 * selection, so the wrappers can read it before any notification arrives.
	 */
	private class MetaDataFilterTracker {

		private List<MetaDataFilter> filters = Collections.emptyList();

		private MetaDataFilter selected = null;

		public MetaDataFilter getCurrentlySelected() {
			return this.selected;
		}

		/**
		 * Treats a selected filter with no comparands the same as no selection, so
		 * limitValueRemoved has nothing to remove in that case.
		 */
		public MetaDataFilter getCurrentlySelectedMetaDataFilter() {
			MetaDataFilter currentlySelected = this.getCurrentlySelected();
			if (currentlySelected == null) {
				return null;
			}
			return currentlySelected.getMetaDataComparands().isEmpty() ? null : currentlySelected;
		}

		/**
		 * The fields are stored before the scan because the scan reads them back through the
		 * wrappers.
		 */
		public void notifyMetaDataFiltersChanged(List<MetaDataFilter> filters, MetaDataFilter selected) {
			this.filters = filters;
			this.selected = selected;
			DefaultMarkerFileMediator.this.scanForFiltersChanged();
		}

		/**
		 * Only the selection changes here, so listeners are told about it without any tasks being
		 * rescanned or queued.
		 */
		public void notifySelectedMetaDataFilterChanged(MetaDataFilter selected) {
			this.selected = selected;
			DefaultMarkerFileMediator.this.notifySelectedFiltersChanged();
		}

	}
	
	/**
	 * One tracker per dimension; marker and sample filter state never mix.
	 */
	private final MarkerSample<MetaDataFilterTracker> metaDataFilterTracker = new MarkerSample<>(new MetaDataFilterTracker(), new MetaDataFilterTracker());
	
	/**
	 * No work happens on this thread. On its next tick the poller sees the flag, clears the queue
	 * and rescans both dimensions against the new file.
	 */
	@Override
	public void setMarkerFile(MarkerFile markerFile) {
		this.markerFile = markerFile;
		this.markerFileChanged = true;
	}
	
	/**
	 * Dual listeners hear first, with both selections together. Then each dimension's filter
	 * listeners hear, marker before sample. No tasks are queued. The wrappers read only the
	 * trackers here, so a null marker file is not touched.
	 */
	public void notifySelectedFiltersChanged() {
		
		MarkerDimensionWrapper markerDimensionWrapper = new MarkerDimensionWrapper(this.markerFile);
		SampleDimensionWrapper sampleDimensionWrapper = new SampleDimensionWrapper(this.markerFile);
		
		for (DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleFiltersChangedListener : this.dualMarkerAndSampleFilterChangedListeners) {
			dualMarkerAndSampleFiltersChangedListener.notifySelectedMetaDataFilterChanged(
					markerDimensionWrapper.getSelectedFilter(), sampleDimensionWrapper.getSelectedFilter());
		}
		
		this.scanForSelectedFiltersChangedOnDimension(markerDimensionWrapper);
		this.scanForSelectedFiltersChangedOnDimension(sampleDimensionWrapper);
	}

	/**
	 * Delegates straight to the marker file, so a marker file must be set first.
	 */
	@Override
	public boolean setSamplePrimary(MetaDataName metaDataName) {
		return this.markerFile.setSamplePrimary(metaDataName);
	}

	@Override
	public void addMarkerMapChangeRegister(MarkerMapChangeListener markerFileChangeListener) {
		this.markerFileChangeListeners.add(markerFileChangeListener);
	}

	@Override
	public void addMarkerMetaDataChangeListener(MetaDataChangeListener metaDataChangeListener) {
		this.markerMetaDataChangeListeners.add(metaDataChangeListener);
	}

	@Override
	public void addSampleMetaDataChangeListener(MetaDataChangeListener metaDataChangeListener) {
		this.sampleMetaDataChangeListeners.add(metaDataChangeListener);
	}

	/**
	 * The command runs again 10 ms after each run finishes, not at a fixed rate. A long task
	 * therefore delays the next poll, and at most one queued task runs per tick.
	 */
	@Override
	public void run() {
		final ScheduledExecutorService timer = new ScheduledThreadPoolExecutor(1);
		// Polls every 10 ms: rescans after a marker file change, then runs the highest priority queued task
		Runnable command = new Runnable() {
			@Override
			public void run() {
				// Thread.interrupted also clears the flag. After shutdown no further runs are
				// scheduled.
				if (Thread.interrupted()) {
					timer.shutdown();
				} else {
					try {
						if (DefaultMarkerFileMediator.this.markerFileChanged
								&& DefaultMarkerFileMediator.this.markerFile != null) {
							// Cleared before the rescan, so a change flagged while the rescan is
							// running triggers another rescan on a later tick.
							DefaultMarkerFileMediator.this.markerFileChanged = false;
							// Queued tasks hold wrappers bound to the previous marker file, so
							// they are dropped before the scans requeue work against the current
							// one.
							DefaultMarkerFileMediator.this.taskQueue.clear();
							Consumer<DimensionWrapper> consumer = (dimensionWrapper) -> {
								DefaultMarkerFileMediator.scanForMetaDataChanged(dimensionWrapper);
							};
							consumer.accept(new MarkerDimensionWrapper(DefaultMarkerFileMediator.this.markerFile));
							consumer.accept(new SampleDimensionWrapper(DefaultMarkerFileMediator.this.markerFile));
							DefaultMarkerFileMediator.this.scanForFiltersChanged();
						}
						if (DefaultMarkerFileMediator.this.markerFile != null) {
							// poll() does not block; it returns null when the queue is empty, and
							// the tick then does nothing more.
							Task poll = DefaultMarkerFileMediator.this.taskQueue.poll();
							if (poll != null) {
								poll.run();
							}
						}
					} catch (RuntimeException e) {
						// The exception goes to the thread's handler rather than escaping, because
						// a command that throws from scheduleWithFixedDelay has all its later runs
						// suppressed, which would stop the poller.
						Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
				}
			}
		};
		// The initial delay is zero, so the first check happens as soon as the scheduler thread
		// starts.
		timer.scheduleWithFixedDelay(command, 0, 10, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Clears the queue, then asks each dual listener for work. The first map of each returned pair
	 * feeds the marker side and the second feeds the sample side. A null pair is skipped, and
	 * PriorityMap.add ignores a null half. Each dimension then adds its own filter listeners' maps
	 * and queues the merged tasks.
	 */
	private void scanForFiltersChanged() {
		this.taskQueue.clear();
		MarkerDimensionWrapper markerDimensionWrapper = new MarkerDimensionWrapper(this.markerFile);
		SampleDimensionWrapper sampleDimensionWrapper = new SampleDimensionWrapper(this.markerFile);
		PriorityMap markerPriorityMap = new PriorityMap();
		PriorityMap samplePriorityMap = new PriorityMap();
		for (DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleFiltersChangedListener : this.dualMarkerAndSampleFilterChangedListeners) {
			Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>> notifyFiltersChanged = dualMarkerAndSampleFiltersChangedListener.notifyFiltersChanged(
					markerDimensionWrapper.getMetaDataFilters(), markerDimensionWrapper.getSelectedFilter(), 
					sampleDimensionWrapper.getMetaDataFilters(), sampleDimensionWrapper.getSelectedFilter());
			if (notifyFiltersChanged != null) {
				markerPriorityMap.add(notifyFiltersChanged.getFirst());
				samplePriorityMap.add(notifyFiltersChanged.getSecond());
			}
		}
		scanForFiltersChangedOnDimension(markerDimensionWrapper, markerPriorityMap);
		scanForFiltersChangedOnDimension(sampleDimensionWrapper, samplePriorityMap);
	}
	
	/**
	 * Static, so it reaches the mediator only through the wrapper. Each change listener is given
	 * the current numeric and categorical names and may return the names that need work. The
	 * merged requests then go through addTask, which merges them again with any tasks already
	 * queued.
	 */
	private static void scanForMetaDataChanged(DimensionWrapper dimensionWrapper) {
		Collection<MetaDataChangeListener> metaDataChangeListeners = dimensionWrapper.getMetaDataChangeListeners();
		final PriorityMap priorityMap = new PriorityMap();
		Set<MetaDataName> numericMetaDataNames = dimensionWrapper.getNumericMetaDataNames();
		Set<MetaDataName> categoricalMetaDataNames = dimensionWrapper.getCategoricalMetaDataNames();
		metaDataChangeListeners.forEach(listener -> {
			priorityMap.add(listener.notifyMetaDataNamesChanged(numericMetaDataNames, categoricalMetaDataNames));
		});
		priorityMap.entrySet().forEach(e -> {
			TaskMeta taskMeta = e.getValue();
			// The sort order collection is turned into an array to fit the varargs parameter of
			// addTask.
			dimensionWrapper.addTask(e.getKey(), taskMeta.getPriorities(), taskMeta.isCalcUnfilteredMetaData(), taskMeta.isCalcFilteredMetaData(), taskMeta.getSortOrders().stream().toArray(SortOrder[]::new));
		});
	}
	
	/**
	 * The selection is read once, so every listener of the dimension receives the same filter.
	 */
	private void scanForSelectedFiltersChangedOnDimension(DimensionWrapper dimensionWrapper) {
		MetaDataFilter selectedFilter = dimensionWrapper.getSelectedFilter();
		dimensionWrapper.applyMetaDataFilters(listener -> {
			listener.notifySelectedMetaDataFilterChanged(selectedFilter);
		});
	}
	
	/**
	 * The given map may already hold requests from the dual listeners; the filter listeners'
	 * requests are merged into it before anything is queued. Filter stats then go to this
	 * dimension's change listeners, and they are skipped when there is no marker file.
	 */
	private static void scanForFiltersChangedOnDimension(DimensionWrapper dimensionWrapper, PriorityMap priorityMap) {
		List<MetaDataFilter> metaDataFilters = dimensionWrapper.getMetaDataFilters();
		MetaDataFilter selectedMetaDataFilter = dimensionWrapper.getSelectedMetaDataFilter();
		dimensionWrapper.applyMetaDataFilters(listener -> {
			priorityMap.add(listener.notifyMetaDataFiltersChanged(metaDataFilters, selectedMetaDataFilter));
		});
		priorityMap.entrySet().forEach(e -> {
			TaskMeta taskMeta = e.getValue();
			dimensionWrapper.addTask(e.getKey(), taskMeta.getPriorities(), taskMeta.isCalcUnfilteredMetaData(), taskMeta.isCalcFilteredMetaData(), taskMeta.getSortOrders().stream().toArray(SortOrder[]::new));
		});
		FilterStats filterStats = dimensionWrapper.getFilterStats();
		if (filterStats != null) {
			dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.basicFilterStatsUpdated(filterStats));
		}
	}
	
	/**
	 * The task uses the wrapper it was created with for all reads and callbacks. Each kind of
	 * result is computed in its own try block, so a failure is reported through the matching
	 * failed callback and the remaining steps still run.
	 */
	private static MetaDataNameTask createTask(DimensionWrapper dimensionWrapper, MetaDataName metaDataName, boolean isMarker, List<Supplier<MetaDataPriority>> priorities, SortOrder... sortOrders) {
		
		return new MetaDataNameTask(metaDataName, isMarker, priorities, sortOrders) {
			
			@Override
			public void run() {
				Set<SortOrder> sortOrders = this.getSortOrders();
				MetaDataName metaDataName = this.getMetaDataName();
				if (this.isCalcUnfilteredMetaData()) {
					try {
						// False applies only this dimension's filters.
						MetaData unfilteredMetaData = dimensionWrapper.getFilteredMetaData(metaDataName, false);
						dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.unfilteredMetaDataUpdated(unfilteredMetaData));
					} catch (Exception e) {
						dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.unfilteredMetaDataUpdateFailed(metaDataName, e));
					}
				}
				if (this.isCalcFilteredMetaData()) {
					try {
						// True applies both dimensions' filters.
						MetaData unfilteredMetaData = dimensionWrapper.getFilteredMetaData(metaDataName, true);
						dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.filteredMetaDataUpdated(unfilteredMetaData));
					} catch (Exception e) {
						dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.filteredMetaDataFailed(metaDataName, e));
					}
				}
				// For each sort order, two graphs are built: one with this dimension's filters
				// only, and one with both dimensions' filters. If sort order A throws and B does
				// not, listeners get one graphDataUpdateFailed for A and one graphDataUpdated for
				// B.
				for (SortOrder sortOrder : sortOrders) {
					try {
						GraphData graphData = dimensionWrapper.getFilteredGraphData(metaDataName, sortOrder, false);
						GraphData secondaryGraphData = dimensionWrapper.getFilteredGraphData(metaDataName, sortOrder, true);
						dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.graphDataUpdated(graphData, secondaryGraphData, sortOrder, dimensionWrapper.getSelectedFilter()));
					} catch (Exception e) {
						dimensionWrapper.getMetaDataChangeListeners().forEach(mdcl -> mdcl.graphDataUpdateFailed(metaDataName, e));
					}
				}
			}
		};
		
	}
	
	/**
	 * Every insertion into the queue happens here, so at most one task per name and dimension is
	 * ever queued. A matching task is taken out, merged, and re-added, so the queue orders it
	 * again by its merged priority; changing a queued element in place would not reorder it. The
	 * flags can only be switched on: a queued task with unfiltered true that receives a request
	 * for filtered true ends up with both flags set and the union of their sort orders.
	 */
	private void requestMetaData(MetaDataName metaDataName, List<Supplier<MetaDataPriority>> priorities,
			boolean isMarker, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		Predicate<? super Task> predicate = e -> {
			return e instanceof MetaDataNameTask && ((MetaDataNameTask)e).getMetaDataName().equals(metaDataName) && e.isMarker() == isMarker;
		};
		Optional<Task> findFirst = this.taskQueue.stream().filter(predicate).findFirst();
		Task task;
		if (findFirst.isPresent()) {
			this.taskQueue.removeIf(predicate);
			task = findFirst.get();
			task.addSortOrders(sortOrders);
			task.addPriorities(priorities);
		} else {
			// A new task is bound to a wrapper for the marker file that is current at request
			// time.
			task = createTask(isMarker ? new MarkerDimensionWrapper(this.markerFile) : new SampleDimensionWrapper(this.markerFile), metaDataName, isMarker, priorities, sortOrders);
		}
		if (calcUnfilteredMetaData) {
			task.setCalcUnfilteredMetaData(true);
		}
		if (calcFilteredMetaData) {
			task.setCalcFilteredMetaData(true);
		}
		this.taskQueue.add(task);
	}

	@Override
	public void requestMarkerMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData,
			SortOrder... sortOrders) {
		// A single priority is wrapped as a one-element list so that it takes the shared merge
		// path.
		this.requestMarkerMetaData(metaDataName, Arrays.asList(priority), calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
	}
	
	public void requestMarkerMetaData(MetaDataName metaDataName, List<Supplier<MetaDataPriority>> priorities,
			boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		this.requestMetaData(metaDataName, priorities, true, calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
	}

	@Override
	public void requestSampleMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority, boolean calcUnfilteredMetaData,
			boolean calcFilteredMetaData, SortOrder... sortOrders) {
		this.requestSampleMetaData(metaDataName, Arrays.asList(priority), calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
	}
	
	public void requestSampleMetaData(MetaDataName metaDataName, List<Supplier<MetaDataPriority>> priorities, boolean calcUnfilteredMetaData,
			boolean calcFilteredMetaData, SortOrder... sortOrders) {
		this.requestMetaData(metaDataName, priorities, false, calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
	}

	/**
	 * Acts only when the given tracker's selected filter has comparands. It removes the comparison
	 * for the name from that filter in place, reruns the full filter scan, and returns true.
	 * Otherwise it returns false and changes nothing.
	 */
	protected boolean limitValueRemoved(MetaDataName metaDataName, MetaDataFilterTracker metaDataFilterTracker) {
		MetaDataFilter current = metaDataFilterTracker.getCurrentlySelectedMetaDataFilter();
		if (current != null) {
			current.removeComparisonFor(metaDataName);
			this.scanForFiltersChanged();
			return true;
		}
		return false;
	}

	/**
	 * Adapter that narrows the marker request path to a single sort order. Requests made through
	 * it are merged with queued tasks in the same way as direct requests.
	 */
	public MetaDataCourier createMarkerMetaDataCourier() {
		return new MetaDataCourier() {
			@Override
			public void requestMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority, boolean calcUnfilteredMetaData,
					boolean calcFilteredMetaData, SortOrder sortOrder) {
				DefaultMarkerFileMediator.this.requestMarkerMetaData(metaDataName, priority, calcUnfilteredMetaData,
						calcFilteredMetaData, sortOrder);
			}
		};
	}

	public MetaDataCourier createSampleMetaDataCourier() {
		return new MetaDataCourier() {
			@Override
			public void requestMetaData(MetaDataName metaDataName, Supplier<MetaDataPriority> priority,
					boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder sortOrder) {
				DefaultMarkerFileMediator.this.requestSampleMetaData(metaDataName, priority, calcUnfilteredMetaData,
						calcFilteredMetaData, sortOrder);
			}
		};
	}

	/**
	 * Splits one dual listener into two per-dimension adapters, one in each change-listener list.
	 * Every callback is forwarded to the matching marker or sample method, except
	 * basicFilterStatsUpdated, which is left empty in both adapters.
	 */
	public void addMetaDataChangedListener(DualMarkerAndSampleMetaDataChangeListener listener) {
		this.markerMetaDataChangeListeners.add(new MetaDataChangeListener() {
			@Override
			public void graphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder,
					MetaDataFilter selectedFilter) {
				listener.markerGraphDataUpdated(graphData, secondaryGraphData, sortOrder, selectedFilter);
			}

			@Override
			public Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames,
					Set<MetaDataName> categoricalMetaDataNames) {
				return listener.notifyMarkerMetaDataNamesChanged(numericMetaDataNames, categoricalMetaDataNames);
			}

			@Override
			public void unfilteredMetaDataUpdated(MetaData metaData) {
				listener.unfilteredMarkerMetaDataUpdated(metaData);
			}

			@Override
			public void filteredMetaDataUpdated(MetaData metaData) {
				listener.filteredMarkerMetaDataUpdated(metaData);
			}

			@Override
			public void unfilteredMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
				listener.unfilteredMarkerMetaDataUpdateFailed(metaDataName, e);
			}

			@Override
			public void filteredMetaDataFailed(MetaDataName metaDataName, Exception e) {
				listener.filteredMarkerMetaDataUpdateFailed(metaDataName, e);
			}

			@Override
			public void graphDataUpdateFailed(MetaDataName metaDataName, Exception e) {
				listener.markerGraphDataUpdateFailed(metaDataName, e);
			}

			@Override
			public void basicFilterStatsUpdated(FilterStats filterStats) {
			}
		});
		this.sampleMetaDataChangeListeners.add(new MetaDataChangeListener() {
			@Override
			public void graphDataUpdated(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder,
					MetaDataFilter selectedFilter) {
				listener.sampleGraphDataUpdated(graphData, secondaryGraphData, sortOrder, selectedFilter);
			}

			@Override
			public Map<MetaDataName, TaskMeta> notifyMetaDataNamesChanged(Set<MetaDataName> numericMetaDataNames,
					Set<MetaDataName> categoricalMetaDataNames) {
				return listener.notifySampleMetaDataNamesChanged(numericMetaDataNames, categoricalMetaDataNames);
			}

			@Override
			public void unfilteredMetaDataUpdated(MetaData metaData) {
				listener.unfilteredSampleMetaDataUpdated(metaData);
			}

			@Override
			public void filteredMetaDataUpdated(MetaData metaData) {
				listener.filteredSampleMetaDataUpdated(metaData);
			}

			@Override
			public void unfilteredMetaDataUpdateFailed(MetaDataName metaDataName, Exception e) {
				listener.unfilteredSampleMetaDataUpdateFailed(metaDataName, e);
			}

			@Override
			public void filteredMetaDataFailed(MetaDataName metaDataName, Exception e) {
				listener.filteredSampleMetaDataUpdateFailed(metaDataName, e);
			}

			@Override
			public void graphDataUpdateFailed(MetaDataName metaDataName, Exception e) {
				listener.sampleGraphDataUpdateFailed(metaDataName, e);
			}

			@Override
			public void basicFilterStatsUpdated(FilterStats filterStats) {
			}
		});
	}
	
	/**
	 * Reads the marker file directly, so a marker file must be set first.
	 */
	public MetaDataName getAppropriateMarkerMetaDataName(String displayedName) {
		return getAppropriateMetaDataName(displayedName, this.markerFile.getMarkerMetaDataNames(), MarkerFile.CALCULATED_MARKER_METADATA_NAME_PROVIDER);
	}
	
	/**
	 * Matches the displayed name without regard to case, taking the first hit in the set's
	 * iteration order; for example "depth" matches a name displayed as "Depth". When nothing
	 * matches, the supplier creates a dummy name for the string instead of returning null.
	 */
	private static MetaDataName getAppropriateMetaDataName(String displayedName, Set<MetaDataName> metaDataNames, MetaDataNameSupplier metaDataNameSupplier) {
		Optional<MetaDataName> findFirst = metaDataNames.stream().filter(e -> e.getDisplayedName().equalsIgnoreCase(displayedName)).findFirst();
		if (findFirst.isPresent()) {
			return findFirst.get();
		} else {
			return metaDataNameSupplier.createDummy(displayedName);
		}
	}
	
	public MetaDataName getAppropriateSampleMetaDataName(String displayedName) {
		return getAppropriateMetaDataName(displayedName, this.markerFile.getSampleMetaDataNames(), MarkerFile.CALCULATED_SAMPLE_METADATA_NAME_PROVIDER);
	}
	
	@Override
	public void addMarkerMetaDataFilterChangedListener(MetaDataFiltersChangedListener metaDataFiltersChanged) {
		this.metaDataFiltersChangedListeners.addMarker(metaDataFiltersChanged);
	}
	
	@Override
	public void addSampleMetaDataFilterChangedListener(MetaDataFiltersChangedListener metaDataFiltersChanged) {
		this.metaDataFiltersChangedListeners.addSample(metaDataFiltersChanged);
	}
	
	/**
	 * The tracker is updated and the full filter scan runs at once on the calling thread. That
	 * scan clears the queue, including tasks that are still pending.
	 */
	@Override
	public void notifyMarkerMetaDataFiltersChanged(List<MetaDataFilter> allMetaDataFilters,
			MetaDataFilter selected) {
		this.metaDataFilterTracker.getMarker().notifyMetaDataFiltersChanged(allMetaDataFilters, selected);
	}
	
	@Override
	public void notifySampleMetaDataFiltersChanged(List<MetaDataFilter> allMetaDataFilters, MetaDataFilter selected) {
		this.metaDataFilterTracker.getSample().notifyMetaDataFiltersChanged(allMetaDataFilters, selected);
	}
	
	@Override
	public void addDualMarkerAndSampleFiltersChangedListener(
			DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleFiltersChangedListener) {
		this.dualMarkerAndSampleFilterChangedListeners.add(dualMarkerAndSampleFiltersChangedListener);
	}
	
	@Override
	public void notifySelectedMarkerMetaDataFilterChanged(MetaDataFilter selected) {
		this.metaDataFilterTracker.getMarker().notifySelectedMetaDataFilterChanged(selected);
	}
	
	@Override
	public void notifySampleSelectedMetaDataFilterChanged(MetaDataFilter selected) {
		this.metaDataFilterTracker.getSample().notifySelectedMetaDataFilterChanged(selected);
	}
	
	/**
	 * Sets the same flag as setMarkerFile, so the next tick rescans both dimensions without
	 * changing the file.
	 */
	public void notifyMetaDataChanged() {
		this.markerFileChanged = true;
	}
	
	interface GraphDataCalculator {
		GraphData apply(MetaData metaData, List<Pair<MetaData, SortOrder>> metaDataSortOrderPairs);
	}
	
	interface RecalculatedGraphDataCalculator {
		GraphData apply(MetaDataName metaDataName, SortOrder sortOrder);
	}
	
	/**
	 * Common view of one dimension, so the scan and task code runs unchanged for marker and
	 * sample. The filterOnOtherDimension flag decides whether the opposite dimension's filters
	 * also apply.
	 */
	private interface DimensionWrapper {
		
		Collection<MetaDataChangeListener> getMetaDataChangeListeners();
		
		GraphData getFilteredGraphData(MetaDataName metaDataName, SortOrder sortOrder, boolean filterOnOtherDimension);
		
		boolean isMarker();
		
		void addTask(MetaDataName metaDataName, List<Supplier<MetaDataPriority>> priorities, boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders);
		
		MetaDataFilter getSelectedFilter();
		
		Set<MetaDataName> getNumericMetaDataNames();
		
		Set<MetaDataName> getCategoricalMetaDataNames();
		
		MetaData getFilteredMetaData(MetaDataName metaDataName, boolean filterOnOtherDimension);
	
		void applyMetaDataFilters(Consumer<? super MetaDataFiltersChangedListener> consumer);
		
		List<MetaDataFilter> getMetaDataFilters();
		
		MetaDataFilter getSelectedMetaDataFilter();
		
		FilterStats getFilterStats();
		
	}
	
}
