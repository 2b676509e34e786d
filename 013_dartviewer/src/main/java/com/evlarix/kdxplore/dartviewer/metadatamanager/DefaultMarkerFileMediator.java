/*
 * Coordinates background computation of marker and sample metadata, graph data and filter
 * statistics for one loaded MarkerData, and passes the results to registered listeners. Listeners,
 * couriers and the public request methods all produce tasks in a priority queue, and a request for
 * a name already queued on the same dimension is merged into the queued task. Loading a file or
 * replacing a filter list restarts a single worker thread. That worker waits for the previous
 * worker, asks listeners which metadata and filters they need, publishes filter statistics, then
 * runs queued tasks until interrupted. Two dimension wrappers let the same scanning and task code
 * serve markers and samples, each reading its own listener list and filter tracker.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.markerfile.IncludedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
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
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class DefaultMarkerFileMediator implements MarkerFileMediator {
	/**
	 * Collects the TaskMeta that several listeners return for each MetaDataName, so a name asked
	 * for by many listeners becomes one queued task.
	 */
	private static class PriorityMap {
		private final Map<MetaDataName, TaskMeta> map = new HashMap<>();

		/**
		 * A null map is ignored. The first TaskMeta seen for a name is stored as that same object,
		 * and each later one is merged into it, so the first object is changed in place.
		 */
		public void add(Map<MetaDataName, TaskMeta> metaDataTaskMetaMap) {
			if (metaDataTaskMetaMap != null) {
				metaDataTaskMetaMap.entrySet().forEach(e -> {
					final MetaDataName metaDataName = e.getKey();
					TaskMeta currentTaskMeta = map.get(metaDataName);
					final TaskMeta newTaskMeta = e.getValue();
					if (currentTaskMeta == null) {
						currentTaskMeta = newTaskMeta;
					} else {
						currentTaskMeta.merge(newTaskMeta);
					}
					map.put(metaDataName, currentTaskMeta);
				});
			}
		}

		public Set<Entry<MetaDataName, TaskMeta>> entrySet() {
			return map.entrySet();
		}
	}

	private final List<MarkerMapChangeListener> markerFileChangeListeners = new ArrayList<>();
	private final List<MetaDataChangeListener> markerMetaDataChangeListeners = new ArrayList<>();
	private final List<MetaDataChangeListener> sampleMetaDataChangeListeners = new ArrayList<>();
	/**
	 * Filter-list listeners are kept per dimension; the wrappers reach them through forEachMarker
	 * and forEachSample.
	 */
	private final MarkerSampleTList<MetaDataFiltersChangedListener> metaDataFiltersChangedListeners = new MarkerSampleTList<>();
	/**
	 * Listeners that see both dimensions' filters at once; during a rescan they are asked before
	 * the per-dimension filter listeners.
	 */
	private final List<DualMarkerAndSampleFiltersChangedListener> dualMarkerAndSampleFilterChangedListeners = new ArrayList<>();

	/**
	 * The current file, read by the worker thread, by the stash and by the name lookups. If it is
	 * null when a restarted worker starts, that worker does no work.
	 */
	private MarkerData markerData;
	private boolean metaDataChanged = false;
	/**
	 * Cache of computed metadata and graph data; the overrides supply it with the current file and
	 * both dimensions' filter lists whenever it asks.
	 */
	private MediatorStash stash = new MediatorStash() {
		@Override
		protected MarkerData getMarkerData() {
			return markerData;
		}

		@Override
		protected MarkerSample<List<MetaDataFilter>> getFilters() {
			final List<MetaDataFilter> marker = metaDataFilterTracker.marker.filters;
			final List<MetaDataFilter> sample = metaDataFilterTracker.sample.filters;
			return new MarkerSample<>(marker, sample);
		}
	};
	/**
	 * Tasks run in ascending order of getPriority, because poll returns the task whose priority
	 * compares least. The capacity of 10 only sizes the first backing array; the queue grows as
	 * needed.
	 */
	private final PriorityBlockingQueue<Task> taskQueue = new PriorityBlockingQueue<>(10, new Comparator<Task>() {
		@Override
		public int compare(Task o1, Task o2) {
			final int compareTo = o1.getPriority().compareTo(o2.getPriority());
			return compareTo;
		}
	});

	/**
	 * Holds one dimension's filter list and selected filter. Replacing the list restarts the
	 * worker through notifyMetaDataChanged; changing only the selection notifies listeners on the
	 * calling thread, with no restart.
	 */
	private class MetaDataFilterTracker {
		private List<MetaDataFilter> filters = Collections.emptyList();
		private MetaDataFilter selected = null;

		public MetaDataFilter getCurrentlySelected() {
			return selected;
		}

		/**
		 * Treats a selected filter with no comparands as no selection, returning null in both
		 * cases.
		 */
		public MetaDataFilter getCurrentlySelectedMetaDataFilter() {
			final MetaDataFilter currentlySelected = getCurrentlySelected();
			if (currentlySelected == null) {
				return null;
			}
			return currentlySelected.getMetaDataComparands().isEmpty() ? null : currentlySelected;
		}

		public void notifyMetaDataFiltersChanged(List<MetaDataFilter> filters, MetaDataFilter selected) {
			this.filters = filters;
			this.selected = selected;
			notifyMetaDataChanged();
		}

		public void notifySelectedMetaDataFilterChanged(MetaDataFilter selected) {
			this.selected = selected;
			notifySelectedFiltersChanged();
		}

	}

	/**
	 * The marker tracker comes first and the sample tracker second; both start with an empty list
	 * and no selection.
	 */
	private final MarkerSample<MetaDataFilterTracker> metaDataFilterTracker = new MarkerSample<>(
			new MetaDataFilterTracker(), new MetaDataFilterTracker());

	/**
	 * Set to the wall-clock time each time a worker is started.
	 */
	protected long change = 0;

	/**
	 * Replaced on every restart; set to null before the old worker is interrupted.
	 */
	private Thread thread;

	/**
	 * Marker view over shared state: the marker listener list, the marker filter tracker, the
	 * marker metadata names and the stash's marker lookups. Name sets come from the file passed
	 * in, while stash lookups use the mediator's current file.
	 */
	private final class MarkerDimensionWrapper implements DimensionWrapper {
		private final MarkerData markerData;

		MarkerDimensionWrapper(MarkerData markerFile) {
			this.markerData = markerFile;
		}

		@Override
		public Collection<MetaDataChangeListener> getMetaDataChangeListeners() {
			return markerMetaDataChangeListeners;
		}

		@Override
		public GraphData getFilteredGraphData(MetaDataName metaDataName, SortOrder sortOrder,
				boolean filterOnOtherDimension) {
			return stash.getMarkerGraphData(metaDataName, sortOrder, filterOnOtherDimension);
		}

		@Override
		public boolean isMarker() {
			return true;
		}

		@Override
		public void addTask(MetaDataName metaDataName, List<MetaDataPriority> priorities, boolean calcUnfilteredMetaData,
				boolean calcFilteredMetaData, SortOrder... sortOrders) {
			// Goes through requestMetaData, so the request merges with any queued task for the
			// same marker name.
			requestMarkerMetaData(metaDataName, priorities, calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
		}

		@Override
		public MetaDataFilter getSelectedFilter() {
			return metaDataFilterTracker.marker.getCurrentlySelected();
		}

		@Override
		public Set<MetaDataName> getNumericMetaDataNames() {
			return markerData.getNumericMarkerMetaDataNames();
		}

		@Override
		public Set<MetaDataName> getCategoricalMetaDataNames() {
			return markerData.getCategoricalMarkerMetaDataNames();
		}

		@Override
		public MetaData getFilteredMetaData(MetaDataName metaDataName, boolean filterOnOtherDimension) {
			return stash.getMarkerMetaData(metaDataName, filterOnOtherDimension);
		}

		@Override
		public void applyMetaDataFilters(Consumer<? super MetaDataFiltersChangedListener> consumer) {
			metaDataFiltersChangedListeners.forEachMarker(consumer);
		}

		@Override
		public List<MetaDataFilter> getMetaDataFilters() {
			return metaDataFilterTracker.marker.filters;
		}

		@Override
		public MetaDataFilter getSelectedMetaDataFilter() {
			return metaDataFilterTracker.marker.getCurrentlySelected();
		}

	}

	/**
	 * Sample counterpart of MarkerDimensionWrapper; the same calls read the sample listener list,
	 * the sample tracker and the sample names.
	 */
	private class SampleDimensionWrapper implements DimensionWrapper {
		private final MarkerData markerData;

		SampleDimensionWrapper(MarkerData markerFile) {
			this.markerData = markerFile;
		}

		@Override
		public Collection<MetaDataChangeListener> getMetaDataChangeListeners() {
			return sampleMetaDataChangeListeners;
		}

		@Override
		public boolean isMarker() {
			return false;
		}

		@Override
		public void addTask(MetaDataName metaDataName, List<MetaDataPriority> priorities, boolean calcUnfilteredMetaData,
				boolean calcFilteredMetaData, SortOrder... sortOrders) {
			requestSampleMetaData(metaDataName, priorities, calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
		}

		@Override
		public MetaDataFilter getSelectedFilter() {
			return metaDataFilterTracker.getSample().getCurrentlySelected();
		}

		@Override
		public GraphData getFilteredGraphData(MetaDataName metaDataName, SortOrder sortOrder,
				boolean filterOnOtherDimension) {
			return stash.getSampleGraphData(metaDataName, sortOrder, filterOnOtherDimension);
		}

		@Override
		public Set<MetaDataName> getNumericMetaDataNames() {
			return markerData.getNumericSampleMetaDataNames();
		}

		@Override
		public Set<MetaDataName> getCategoricalMetaDataNames() {
			return markerData.getCategoricalSampleMetaDataNames();
		}

		@Override
		public MetaData getFilteredMetaData(MetaDataName metaDataName, boolean filterOnOtherDimension) {
			return stash.getSampleMetaData(metaDataName, filterOnOtherDimension);
		}

		@Override
		public void applyMetaDataFilters(Consumer<? super MetaDataFiltersChangedListener> consumer) {
			metaDataFiltersChangedListeners.forEachSample(consumer);
		}

		@Override
		public List<MetaDataFilter> getMetaDataFilters() {
			return metaDataFilterTracker.sample.filters;
		}

		@Override
		public MetaDataFilter getSelectedMetaDataFilter() {
			return metaDataFilterTracker.getSample().getCurrentlySelected();
		}
	}

	@Override
	public void setMarkerFile(MarkerData markerFile) {
		this.markerData = markerFile;
		shutdown(markerData != null);
	}

	/**
	 * Runs on the caller's thread and queues no tasks. Dual listeners receive both selections
	 * first, then each dimension's filter listeners receive that dimension's selection.
	 */
	public void notifySelectedFiltersChanged() {
		final MarkerDimensionWrapper markerDimensionWrapper = new MarkerDimensionWrapper(markerData);
		final SampleDimensionWrapper sampleDimensionWrapper = new SampleDimensionWrapper(markerData);
		for (DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleFiltersChangedListener : dualMarkerAndSampleFilterChangedListeners) {
			dualMarkerAndSampleFiltersChangedListener.notifySelectedMetaDataFilterChanged(
					markerDimensionWrapper.getSelectedFilter(), sampleDimensionWrapper.getSelectedFilter());
		}
		scanForSelectedFiltersChangedOnDimension(markerDimensionWrapper);
		scanForSelectedFiltersChangedOnDimension(sampleDimensionWrapper);
	}

	@Override
	public boolean setSamplePrimary(MetaDataName metaDataName) {
		return markerData.setSampleMetaDataNameIdentifier(metaDataName);
	}

	@Override
	public void addMarkerMapChangeRegister(MarkerMapChangeListener markerFileChangeListener) {
		markerFileChangeListeners.add(markerFileChangeListener);
	}

	@Override
	public void addMarkerMetaDataChangeListener(MetaDataChangeListener metaDataChangeListener) {
		markerMetaDataChangeListeners.add(metaDataChangeListener);
	}

	@Override
	public void addSampleMetaDataChangeListener(MetaDataChangeListener metaDataChangeListener) {
		sampleMetaDataChangeListeners.add(metaDataChangeListener);
	}

	/**
	 * Interrupting the old worker and clearing the queue happen at once on the caller's thread. A
	 * new worker joins the old one before it scans, so it neither scans nor runs tasks until the
	 * old worker has ended. Without restart, the caller itself blocks until the old worker ends.
	 */
	private void shutdown(boolean restart) {
		final Thread oldThread = thread;
		thread = null;
		if (oldThread != null) {
			oldThread.interrupt();
		}
		metaDataChanged = true;
		// Pending tasks from the old run are dropped here so they are not carried into the new
		// run.
		taskQueue.clear();
		if (restart) {
			final Runnable command = new Runnable() {
				@Override
				public void run() {
					try {
						// The field is read when the worker starts, so a file set to null before
						// then ends this worker without joining the old one.
						if (markerData == null) {
							return;
						}
						final MarkerDimensionWrapper markerDimensionWrapper = new MarkerDimensionWrapper(markerData);
						final SampleDimensionWrapper sampleDimensionWrapper = new SampleDimensionWrapper(markerData);
						if (oldThread != null) {
							oldThread.join();
						}
						// Requests queued while the old worker ran are dropped before the scans
						// below queue what the listeners ask for now.
						taskQueue.clear();
						if (markerData != null) {
							scanForMetaDataChanged(markerDimensionWrapper);
							scanForMetaDataChanged(sampleDimensionWrapper);
							scanForFiltersChanged();
						}
						// Filter statistics are published before any queued task runs.
						calculatedIncludedMarkerAndSamples(markerDimensionWrapper, sampleDimensionWrapper);
						// Thread.interrupted clears the flag as it checks it, so the loop ends at
						// the first check after an interrupt. An interrupt during the sleep leaves
						// through the catch below instead.
						while (!Thread.interrupted()) {
							final Task poll = taskQueue.poll();
							// If the file has become null, a polled task is discarded rather than
							// run, and the loop goes on sleeping.
							if (markerData != null && poll != null) {
								poll.run();
								System.gc();
							} else {
								Thread.sleep(10);
							}
						}
					} catch (InterruptedException e) {
						// An interrupt during the join must not end this worker before the old
						// one: the next worker joins only this one, and would otherwise run, and
						// report stale filter stats, beside the old worker.
						while (oldThread != null && oldThread.isAlive()) {
							try {
								oldThread.join();
							} catch (InterruptedException ignored) {
								// keep waiting
							}
						}
					}
				}
			};
			change = System.currentTimeMillis();
			thread = new Thread(command);
			thread.start();
		} else {
			// An interrupt during this join ends the wait early, so the old worker may still be
			// running when this method returns.
			if (oldThread != null) {
				try {
					oldThread.join();
				} catch (InterruptedException e) {
					// Do Nothing
				}
			}
		}
	}

	/**
	 * Called only from the worker after a restart, once the metadata scans have queued their
	 * tasks. The stash is cleared so no result computed under the previous filters is served again.
	 */
	private void scanForFiltersChanged() {
		stash.clear();
		final MarkerDimensionWrapper markerDimensionWrapper = new MarkerDimensionWrapper(markerData);
		final SampleDimensionWrapper sampleDimensionWrapper = new SampleDimensionWrapper(markerData);
		// Each dimension gets one map. The dual listeners fill it first, then that dimension's
		// filter listeners add to it, so all requests for a name merge into one task.
		final PriorityMap markerPriorityMap = new PriorityMap();
		final PriorityMap samplePriorityMap = new PriorityMap();
		for (DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleFiltersChangedListener : dualMarkerAndSampleFilterChangedListeners) {
			final Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>> notifyFiltersChanged = dualMarkerAndSampleFiltersChangedListener
					.notifyFiltersChanged(markerDimensionWrapper.getMetaDataFilters(),
							markerDimensionWrapper.getSelectedFilter(), sampleDimensionWrapper.getMetaDataFilters(),
							sampleDimensionWrapper.getSelectedFilter());
			// A dual listener may return null to ask for nothing; getFirst holds the marker
			// requests and getSecond the sample requests.
			if (notifyFiltersChanged != null) {
				markerPriorityMap.add(notifyFiltersChanged.getFirst());
				samplePriorityMap.add(notifyFiltersChanged.getSecond());
			}
		}
		scanForFiltersChangedOnDimension(markerDimensionWrapper, markerPriorityMap);
		scanForFiltersChangedOnDimension(sampleDimensionWrapper, samplePriorityMap);
	}

	/**
	 * Uses the stash's included markers and samples to get filter statistics from the file. Marker
	 * stats go only to marker listeners and sample stats only to sample listeners; the adapters
	 * made by addMetaDataChangedListener ignore both.
	 */
	private void calculatedIncludedMarkerAndSamples(final MarkerDimensionWrapper markerDimensionWrapper,
			final SampleDimensionWrapper sampleDimensionWrapper) {
		final IncludedMarkersAndSamples includedMarkersAndSamples = stash.getIncludedMarkersAndSamples();
		final MarkerSample<FilterStats> filterStats = markerData.getFilterStats(includedMarkersAndSamples);
		markerDimensionWrapper.getMetaDataChangeListeners()
				.forEach(mdcl -> mdcl.basicFilterStatsUpdated(filterStats.getMarker()));
		sampleDimensionWrapper.getMetaDataChangeListeners()
				.forEach(mdcl -> mdcl.basicFilterStatsUpdated(filterStats.getSample()));
		System.gc();
	}

	/**
	 * Gives each listener of the dimension its numeric and categorical name sets, merges the
	 * TaskMeta maps they return, and queues one task per name through addTask, where it merges
	 * with any task already waiting for that name.
	 */
	private static void scanForMetaDataChanged(DimensionWrapper dimensionWrapper) {
		final Collection<MetaDataChangeListener> metaDataChangeListeners = dimensionWrapper.getMetaDataChangeListeners();
		final PriorityMap priorityMap = new PriorityMap();
		final Set<MetaDataName> numericMetaDataNames = dimensionWrapper.getNumericMetaDataNames();
		final Set<MetaDataName> categoricalMetaDataNames = dimensionWrapper.getCategoricalMetaDataNames();
		for (MetaDataChangeListener listener : metaDataChangeListeners) {
			priorityMap.add(listener.notifyMetaDataNamesChanged(numericMetaDataNames, categoricalMetaDataNames));
		}
		for (Entry<MetaDataName, TaskMeta> e : priorityMap.entrySet()) {
			final TaskMeta taskMeta = e.getValue();
			// The TaskMeta's sort-order set is copied into an array for the varargs call; an empty
			// set adds no graph work.
			dimensionWrapper.addTask(e.getKey(), taskMeta.getPriorities(), taskMeta.isCalcUnfilteredMetaData(),
					taskMeta.isCalcFilteredMetaData(),
					taskMeta.getSortOrders().stream().toArray(SortOrder[]::new));
		}
	}

	/**
	 * Passes the dimension's selected filter, which may be null, to each of that dimension's
	 * filter listeners.
	 */
	private void scanForSelectedFiltersChangedOnDimension(DimensionWrapper dimensionWrapper) {
		final MetaDataFilter selectedFilter = dimensionWrapper.getSelectedFilter();
		dimensionWrapper.applyMetaDataFilters(listener -> listener.notifySelectedMetaDataFilterChanged(selectedFilter));
	}

	/**
	 * Adds each filter listener's reply, given the dimension's filter list and its selected
	 * filter, to the map the dual listeners already filled, then queues one task per collected
	 * name.
	 */
	private static void scanForFiltersChangedOnDimension(DimensionWrapper dimensionWrapper, PriorityMap priorityMap) {
		final List<MetaDataFilter> metaDataFilters = dimensionWrapper.getMetaDataFilters();
		final MetaDataFilter selectedMetaDataFilter = dimensionWrapper.getSelectedMetaDataFilter();
		dimensionWrapper.applyMetaDataFilters(
				listener -> priorityMap.add(listener.notifyMetaDataFiltersChanged(metaDataFilters, selectedMetaDataFilter)));
		for (Entry<MetaDataName, TaskMeta> e : priorityMap.entrySet()) {
			final TaskMeta taskMeta = e.getValue();
			dimensionWrapper.addTask(e.getKey(), taskMeta.getPriorities(), taskMeta.isCalcUnfilteredMetaData(),
					taskMeta.isCalcFilteredMetaData(),
					taskMeta.getSortOrders().stream().toArray(SortOrder[]::new));
		}
	}

	/**
	 * Builds a task bound to one dimension wrapper. Each run does up to three kinds of work in
	 * order: unfiltered metadata, filtered metadata, then two graphs for each sort order. A
	 * failure in one step is reported to the listeners, and the later steps still run.
	 */
	private static MetaDataNameTask createTask(DimensionWrapper dimensionWrapper, MetaDataName metaDataName,
			boolean isMarker, List<MetaDataPriority> priorities, SortOrder... sortOrders) {
		return new MetaDataNameTask(metaDataName, isMarker, priorities, sortOrders) {
			@Override
			public String toString() {
				return metaDataName.toString() + ", isMarker=" + isMarker() + "sortOrder(s)=" + getSortOrders()
						+ ", priority=" + getPriority();
			}

			@Override
			public void run() {
				final Set<SortOrder> sortOrders = getSortOrders();
				final MetaDataName metaDataName = getMetaDataName();
				// The flags may have been switched on by later requests merged into this task,
				// because requestMetaData can only turn them on.
				if (isCalcUnfilteredMetaData()) {
					try {
						final MetaData unfilteredMetaData = dimensionWrapper.getFilteredMetaData(metaDataName, false);
						dimensionWrapper.getMetaDataChangeListeners()
								.forEach(mdcl -> mdcl.unfilteredMetaDataUpdated(unfilteredMetaData));
					} catch (Exception e1) {
						dimensionWrapper.getMetaDataChangeListeners()
								.forEach(mdcl -> mdcl.unfilteredMetaDataUpdateFailed(metaDataName, e1));
					}
				}
				if (isCalcFilteredMetaData()) {
					try {
						final MetaData unfilteredMetaData = dimensionWrapper.getFilteredMetaData(metaDataName, true);
						dimensionWrapper.getMetaDataChangeListeners()
								.forEach(mdcl -> mdcl.filteredMetaDataUpdated(unfilteredMetaData));
					} catch (Exception e1) {
						dimensionWrapper.getMetaDataChangeListeners()
								.forEach(mdcl -> mdcl.filteredMetaDataFailed(metaDataName, e1));
					}
				}
				// Both graphs are computed before any listener is called, so a failure in either
				// sends graphDataUpdateFailed and neither graph. The next sort order is still
				// tried.
				for (SortOrder sortOrder : sortOrders) {
					try {
						final GraphData graphData = dimensionWrapper.getFilteredGraphData(metaDataName, sortOrder,
								false);
						final GraphData secondaryGraphData = dimensionWrapper.getFilteredGraphData(metaDataName,
								sortOrder, true);
						dimensionWrapper.getMetaDataChangeListeners()
								.forEach(mdcl -> mdcl.graphDataUpdated(graphData, secondaryGraphData, sortOrder,
										dimensionWrapper.getSelectedFilter()));
					} catch (Exception e1) {
						dimensionWrapper.getMetaDataChangeListeners()
								.forEach(mdcl -> mdcl.graphDataUpdateFailed(metaDataName, e1));
					}
				}
			}
		};
	}

	/**
	 * A queued task with the same name and dimension is taken out, given the new sort orders and
	 * priorities, and put back, because the queue orders an element only when it is inserted and a
	 * changed priority would not otherwise move it. For example, a queued marker task with sort
	 * order A plus a new request with sort order B leaves one task carrying A and B. The calc
	 * flags can only be turned on here.
	 */
	private void requestMetaData(MetaDataName metaDataName, List<MetaDataPriority> priorities, boolean isMarker,
			boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		final Predicate<? super Task> predicate = e -> e instanceof MetaDataNameTask
				&& ((MetaDataNameTask) e).getMetaDataName().equals(metaDataName) && e.isMarker() == isMarker;
		final Optional<Task> findFirst = taskQueue.stream().filter(predicate).findFirst();
		final Task task;
		if (findFirst.isPresent()) {
			taskQueue.removeIf(predicate);
			task = findFirst.get();
			task.addSortOrders(sortOrders);
			task.addPriorities(priorities);

		} else {
			// A new task is bound to a wrapper of the current file for its dimension.
			task = createTask(isMarker ? new MarkerDimensionWrapper(markerData) : new SampleDimensionWrapper(markerData),
					metaDataName, isMarker, priorities, sortOrders);
		}
		if (calcUnfilteredMetaData) {
			task.setCalcUnfilteredMetaData(true);
		}
		if (calcFilteredMetaData) {
			task.setCalcFilteredMetaData(true);
		}
		taskQueue.add(task);
	}

	@Override
	public void requestMarkerMetaData(MetaDataName metaDataName, MetaDataPriority priority,
			boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		// Wraps the single priority in a fixed-size list and delegates to the list form.
		requestMarkerMetaData(metaDataName, Arrays.asList(priority), calcUnfilteredMetaData, calcFilteredMetaData,
				sortOrders);
	}

	public void requestMarkerMetaData(MetaDataName metaDataName, List<MetaDataPriority> priorities,
			boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		requestMetaData(metaDataName, priorities, true, calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
	}

	@Override
	public void requestSampleMetaData(MetaDataName metaDataName, MetaDataPriority priority,
			boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		requestSampleMetaData(metaDataName, Arrays.asList(priority), calcUnfilteredMetaData, calcFilteredMetaData,
				sortOrders);
	}

	public void requestSampleMetaData(MetaDataName metaDataName, List<MetaDataPriority> priorities,
			boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder... sortOrders) {
		requestMetaData(metaDataName, priorities, false, calcUnfilteredMetaData, calcFilteredMetaData, sortOrders);
	}

	/**
	 * Removes the comparison for the name from the tracker's selected filter only when that filter
	 * has at least one comparand. Returns false when nothing is selected or the selection has no
	 * comparands. No listener is notified and the worker is not restarted.
	 */
	protected boolean limitValueRemoved(MetaDataName metaDataName, MetaDataFilterTracker metaDataFilterTracker) {
		final MetaDataFilter current = metaDataFilterTracker.getCurrentlySelectedMetaDataFilter();
		if (current != null) {
			current.removeComparisonFor(metaDataName);
			return true;
		}
		return false;
	}

	/**
	 * Gives a caller a request channel fixed to the marker dimension, with one priority and one
	 * sort order per call.
	 */
	public MetaDataCourier createMarkerMetaDataCourier() {
		return new MetaDataCourier() {
			@Override
			public void requestMetaData(MetaDataName metaDataName, MetaDataPriority priority,
					boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder sortOrder) {
				requestMarkerMetaData(metaDataName, priority, calcUnfilteredMetaData, calcFilteredMetaData, sortOrder);
			}
		};
	}

	/**
	 * Sample counterpart of the marker courier.
	 */
	public MetaDataCourier createSampleMetaDataCourier() {
		return new MetaDataCourier() {
			@Override
			public void requestMetaData(MetaDataName metaDataName, MetaDataPriority priority,
					boolean calcUnfilteredMetaData, boolean calcFilteredMetaData, SortOrder sortOrder) {
				requestSampleMetaData(metaDataName, priority, calcUnfilteredMetaData, calcFilteredMetaData, sortOrder);

			}
		};
	}

	/**
	 * Adapts one listener that handles both dimensions into two per-dimension listeners, appended
	 * to the marker and sample lists, so each callback reaches the matching marker or sample
	 * method. Its replies to notifyMetaDataNamesChanged feed the task scans like any other
	 * listener's.
	 */
	public void addMetaDataChangedListener(DualMarkerAndSampleMetaDataChangeListener listener) {
		markerMetaDataChangeListeners.add(new MetaDataChangeListener() {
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
				// DO NOTHING
			}

		});

		sampleMetaDataChangeListeners.add(new MetaDataChangeListener() {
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
				// DO NOTHING
			}
		});
	}

	/**
	 * Resolves a text name against the marker metadata names, falling back to the marker name
	 * provider.
	 */
	public MetaDataName getAppropriateMarkerMetaDataName(String name) {
		return getAppropriateMetaDataName(name, markerData.getMarkerMetaDataNames(),
				markerData.getCalculatedMarkerMetadataNameProvider());
	}

	/**
	 * Returns the first name, in the collection's iteration order, whose displayed name equals the
	 * text when case is ignored. For example, "Chrom" matches a displayed "CHROM". Without a
	 * match, the supplier's dummy for that text is returned.
	 */
	private static MetaDataName getAppropriateMetaDataName(String name,
			final Collection<MetaDataName> metaDataNames, MetaDataNameSupplier metaDataNameSupplier) {
		final Optional<MetaDataName> findFirst = metaDataNames.stream()
				.filter(e -> e.getDisplayedName().equalsIgnoreCase(name)).findFirst();
		if (findFirst.isPresent()) {
			return findFirst.get();
		}
		return metaDataNameSupplier.createDummy(name);
	}

	public MetaDataName getAppropriateSampleMetaDataName(String name) {
		return getAppropriateMetaDataName(name, markerData.getSampleMetaDataNames(),
				markerData.getCalculatedSampleMetadataNameProvider());
	}

	@Override
	public void addMarkerMetaDataFilterChangedListener(MetaDataFiltersChangedListener metaDataFiltersChanged) {
		metaDataFiltersChangedListeners.addMarker(metaDataFiltersChanged);
	}

	@Override
	public void addSampleMetaDataFilterChangedListener(MetaDataFiltersChangedListener metaDataFiltersChanged) {
		metaDataFiltersChangedListeners.addSample(metaDataFiltersChanged);
	}

	@Override
	public void notifyMarkerMetaDataFiltersChanged(List<MetaDataFilter> allMetaDataFilters, MetaDataFilter selected) {
		metaDataFilterTracker.getMarker().notifyMetaDataFiltersChanged(allMetaDataFilters, selected);
	}

	@Override
	public void notifySampleMetaDataFiltersChanged(List<MetaDataFilter> allMetaDataFilters, MetaDataFilter selected) {
		metaDataFilterTracker.getSample().notifyMetaDataFiltersChanged(allMetaDataFilters, selected);
	}

	@Override
	public void addDualMarkerAndSampleFiltersChangedListener(
			DualMarkerAndSampleFiltersChangedListener dualMarkerAndSampleFiltersChangedListener) {
		dualMarkerAndSampleFilterChangedListeners.add(dualMarkerAndSampleFiltersChangedListener);
	}

	@Override
	public void notifySelectedMarkerMetaDataFilterChanged(MetaDataFilter selected) {
		metaDataFilterTracker.getMarker().notifySelectedMetaDataFilterChanged(selected);
	}

	@Override
	public void notifySampleSelectedMetaDataFilterChanged(MetaDataFilter selected) {
		metaDataFilterTracker.getSample().notifySelectedMetaDataFilterChanged(selected);
	}

	@Override
	public void notifyMetaDataChanged() {
		shutdown(true);
	}

	@Override
	public void shutdown() {
		shutdown(false);
	}

	/**
	 * Lets the scanning and task code treat the marker and sample dimensions alike. In the tasks,
	 * filterOnOtherDimension false feeds the unfiltered callbacks and true feeds the filtered
	 * ones.
	 */
	private interface DimensionWrapper {
		Collection<MetaDataChangeListener> getMetaDataChangeListeners();

		GraphData getFilteredGraphData(MetaDataName metaDataName, SortOrder sortOrder, boolean filterOnOtherDimension);

		boolean isMarker();

		void addTask(MetaDataName metaDataName, List<MetaDataPriority> priorities, boolean calcUnfilteredMetaData,
				boolean calcFilteredMetaData, SortOrder... sortOrders);

		MetaDataFilter getSelectedFilter();

		Set<MetaDataName> getNumericMetaDataNames();

		Set<MetaDataName> getCategoricalMetaDataNames();

		MetaData getFilteredMetaData(MetaDataName metaDataName, boolean filterOnOtherDimension);

		void applyMetaDataFilters(Consumer<? super MetaDataFiltersChangedListener> consumer);

		List<MetaDataFilter> getMetaDataFilters();

		MetaDataFilter getSelectedMetaDataFilter();
	}

	/**
	 * Function shape that builds graph data from metadata paired with a list of metadata and
	 * sort-order pairs.
	 */
	interface GraphDataCalculator {
		public GraphData apply(MetaData metaData, List<Pair<MetaData, SortOrder>> metaDataAndSortOrders);
	}

	/**
	 * Function shape that builds graph data from a name and one sort order.
	 */
	interface RecalculatedGraphDataCalculator {
		public GraphData apply(MetaDataName metaDataName, SortOrder sortOrder);
	}

}
