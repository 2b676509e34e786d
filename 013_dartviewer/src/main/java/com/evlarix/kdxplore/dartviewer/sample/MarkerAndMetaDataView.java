/*
 * Shows a genotypic map of call values in a scroll pane. Marker statistics graphs sit in a column
 * to its left and sample statistics graphs in a row above it, all sharing one zoom factor and
 * following the map's scroll position. Filter lists arrive through notifyFiltersChanged and are
 * only stored until Apply is pressed. Apply, Clear, graph changes and window opening each run an
 * ApplySortTask, which picks the included markers and samples, rebuilds the two nucleotide caches
 * and recalculates every graph's metadata. It then orders rows and columns by the graphs' sort
 * orders in list order and gives the resulting SortData to the map component. doGraphAction adds a
 * graph by computing its original and filtered metadata in a BackgroundTask and wrapping it in a
 * panel with priority, sort and delete buttons.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.DartViewImageID;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SnpImages;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.coloring.CallValueColoursDialog;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.BasicProgressTracker;
import com.evlarix.kdxplore.dartviewer.markerfile.DefaultMetaDataProgressTracker;
import com.evlarix.kdxplore.dartviewer.markerfile.IncludedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.MetaDataProgressTracker;
import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.markerfile.OrderedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MarkerDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatafilter.SampleDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatamanager.DualMarkerAndSampleFiltersChangedListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.util.SplitPaneSynchronizer;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.kdxplore.ui.Toast;
import com.evlarix.kdxplore.util.FilledJButton;
import com.evlarix.kdxplore.util.JOptionPaneColored;
import com.evlarix.util.Check;
import com.evlarix.util.ImageId;
import com.evlarix.util.KDClientUtils;
import com.evlarix.util.MsgBox;
import com.evlarix.util.Pair;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.privozo.ui.DefaultBackgroundRunner;
import net.privozo.util.BackgroundTask;
import net.privozo.util.GBH;

/**
 * A frame generic over the marker-side and sample-side nucleotide array data. As a
 * DualMarkerAndSampleFiltersChangedListener it only records incoming filter lists and enables
 * Apply; the filtering itself happens when the user applies them.
 */
@SuppressWarnings("serial")
public class MarkerAndMetaDataView<MarkerNAD extends NucleotideArrayData<String>, SampleNAD extends NucleotideArrayData<String>>
		extends JFrame implements DualMarkerAndSampleFiltersChangedListener {

	/**
	 * Factor used by the popup "Zoom in" and "Zoom out" items. A scale of 4 becomes 8 or 2, and
	 * setScaleFactor then clamps the result.
	 */
	private static final double RIGHT_CLICK_ZOOM_DELTA = 2.0d;

	/**
	 * Upper bound that setScaleFactor clamps every requested scale to; the popup "Zoom max" item
	 * passes the same value as a literal.
	 */
	static final double MAX_ZOOM = 50.0d;

	private static final long serialVersionUID = 1L;

	/**
	 * Tooltip of the button that moves a graph one place later in its list, which is also later in
	 * the list of sort pairs passed to createOrderedMarkerAndSample.
	 */
	private static final String DECREASE_SORT_ORDER_PRIORITY = "Decrease sort order priority";

	/**
	 * Tooltip of the button that moves a graph one place earlier in its list and so earlier among
	 * the sort pairs.
	 */
	private static final String INCREASE_SORT_ORDER_PRIORITY = "Increase sort order priority";

	private static final String REMOVE_STATISTICS_GRAPH = "Remove statistics graph";

	/**
	 * Unit increment in pixels for both map scroll bars, also used for forwarded wheel scrolls
	 * without Alt.
	 */
	private static final int SCROLL_INCREMENT = 100;

	/**
	 * Smaller unit increment used for forwarded wheel scrolls while Alt is held.
	 */
	private static final int SCROLL_INCREMENT_MINI = 5;

	/**
	 * Preferred size of the map scroll pane; with pack it also sets the size from which
	 * getDefaultScale first computes the fit-to-window scale.
	 */
	private final static Dimension SAMPLE_CALLS_SCROLL_PANE = new Dimension(600, 480);

	private static final String ADD_STATS_GRAPH_ACCROSS_SAMPLES = "Add a graph of a samples statistics field";

	private static final String ADD_STATS_GRAPH_ACCROSS_MARKERS = "Add a graph of a markers statistics field";

	public static final String MARKER_AND_METADATA_VIEW = "Marker and Metadata View";

	private static final String CHANGE_COLORS_OF_GENOTYPIC_MAP = "Change colors of " + MARKER_AND_METADATA_VIEW;

	private static final ImageIcon ADD_STATS_ICON = new ImageIcon(DartViewImageID.getImage(DartViewImageID.ADD_STATS));

	private static final ImageIcon CHANGE_COLORS_ICON = new ImageIcon(
			DartViewImageID.getImage(DartViewImageID.COLOR_WHEEL));

	/**
	 * Drag handler for the vertical marker graphs. Only the y range is used, so the extract view
	 * covers the dragged rows and passes null for both column bounds. A release with ymin equal to
	 * ymax is a plain click and opens nothing.
	 */
	private final MouseRange onMouseReleasedMarkerPanel = new MouseRange() {

		@Override
		public void accept(int ymin, int ymax, int xmin, int xmax) {
			if (ymin != ymax) {
				genotypesCallValuesComponent.openSampleExtractViewOnSwingThread(ymin, ymax, null, null);
			}
			repaint();
		}
	};

	/**
	 * Drag handler for the horizontal sample graphs, mirroring the marker one: only the x range
	 * matters, and the row bounds are passed as null.
	 */
	private final MouseRange onMouseReleasedSamplePanel = new MouseRange() {

		@Override
		public void accept(int ymin, int ymax, int xmin, int xmax) {
			if (xmin != xmax) {
				genotypesCallValuesComponent.openSampleExtractViewOnSwingThread(null, null, xmin, xmax);
			}
			repaint();
		}
	};

	/**
	 * Opens the colour dialog with the current scheme preselected by its index in coloringSchemes,
	 * which is -1 if it is not in the list. The selection is read right after setVisible returns,
	 * given to the map, and the caches are pushed again through updateColors.
	 */
	private final Action changeColoursAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			ColoringScheme coloringScheme = genotypesCallValuesComponent.getColoringScheme();
			int indexOf = coloringSchemes.indexOf(coloringScheme);
			CallValueColoursDialog<?, ?> dlg = new CallValueColoursDialog<>(MarkerAndMetaDataView.this,
					coloringSchemes, indexOf);
			dlg.setLocation(changeColoursButton.getLocationOnScreen());
			dlg.setVisible(true);
			ColoringScheme<?, ?> selectedColorScheme = dlg.getSelectedColorScheme();
			genotypesCallValuesComponent.setColoringScheme(selectedColorScheme);
			updateColors();

		}

	};

	/**
	 * Returns to the fit-to-window scale anchored at the origin. The explicit view reset is needed
	 * because setScaleFactor returns early when the scale is already the default, and the view
	 * could still be scrolled.
	 */
	private final Action resetZoomAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			setScaleFactor(getDefaultScale(), new Point(0, 0));
			genotypesCallValuesScrollPane.getViewport().setViewPosition(new Point(0, 0));
		}

	};

	/**
	 * Starts a sort with the pending filter lists. doApplyFilters always returns true, so Apply is
	 * disabled at once. Clear is enabled from isApplied, which reflects sort data that already
	 * existed at click time, not the result of the task just started.
	 */
	private final Action applyFiltersAction = new AbstractAction("Apply") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			if (doApplyFilters(applyFiltersButton, markerFilters, sampleFilters)) {
				applyFiltersAction.setEnabled(false);
			}
			clearFiltersAction.setEnabled(isApplied());
		}

	};

	/**
	 * Sorts with empty filter lists. The pending markerFilters and sampleFilters fields are kept,
	 * so Apply is re-enabled whenever either is non-empty, letting the same filters be applied
	 * again.
	 */
	private final Action clearFiltersAction = new AbstractAction("Clear") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			doApplyFilters(clearFiltersButton, Collections.<MetaDataFilter> emptyList(),
					Collections.<MetaDataFilter> emptyList());
			clearFiltersAction.setEnabled(false);
			applyFiltersAction.setEnabled(!markerFilters.isEmpty() || !sampleFilters.isEmpty());

		}
	};

	/**
	 * Progress tracker that forwards range, value and label to the shared background runner. It
	 * keeps its own counter, reset by initialise.
	 */
	private class IProgressTracker implements BasicProgressTracker {

		int current;

		@Override
		public void initialise(int total) {
			backgroundRunner.setProgressRange(0, total);
			current = 0;
		}

		/**
		 * Advances progress by one step; returning false once cancel has been requested tells the
		 * caller to stop.
		 */
		@Override
		public boolean accumulate() {
			current++;
			backgroundRunner.setProgressValue(current);
			return !backgroundRunner.isCancelRequested();
		}

		@Override
		public void setLabel(String label) {
			backgroundRunner.setProgressString(label);
		}
	}

	/**
	 * Background task that refilters, recalculates every graph, re-sorts and hands the new
	 * SortData to the map. Each applySort call builds a new instance.
	 */
	class ApplySortTask extends BackgroundTask<SortData, Void> {

		private final List<MetaDataFilter> markerFilters;

		private final List<MetaDataFilter> sampleFilters;

		public ApplySortTask(String hdg, List<MetaDataFilter> markerFilters, List<MetaDataFilter> sampleFilters) {
			super(hdg, false);
			this.markerFilters = markerFilters;
			this.sampleFilters = sampleFilters;

			// Clear cache
			markerNucleotideArrayDataCache = null;
			// Both caches are dropped as soon as the task is built. Until generateResult creates
			// new ones, the lazy getters would rebuild them from the previous sort data.
			sampleNucleotideArrayDataCache = null;
		}

		@Override
		public SortData generateResult(Consumer<Void> consumer) throws Exception {

			// The filtering step gets its own tracker with a range of one, separate from the
			// larger range set up below.
			BasicProgressTracker filteringTracker = new IProgressTracker();
			filteringTracker.initialise(1);
			filteringTracker.setLabel("Filtering...");
			IncludedMarkersAndSamples includedMarkersAndSamples = markerData.getIncluded(markerFilters, sampleFilters,
					filteringTracker);
			Included markerIncluded = includedMarkersAndSamples.getMarker();
			Included sampleIncluded = includedMarkersAndSamples.getSample();
			// Held in a one-element array so the anonymous tracker's setLabel sees the switch from
			// "Calculating" to "Sorting" after the sort step.
			String[] labelPrefix = { "Calculating" };
			int includedMarkerCount = markerIncluded.getIncludedValueCount();
			int includedSampleCount = sampleIncluded.getIncludedValueCount();
			// Progress credited in one lump once the sort is done. For 100 included markers and 20
			// samples this is 120.
			int sortValue = includedMarkerCount + includedSampleCount;
			// Total progress is twice each side's graph count times its included count, plus one.
			// For 3 marker graphs over 100 markers and 1 sample graph over 20 samples this is 600
			// + 40 + 1 = 641.
			DefaultMetaDataProgressTracker tracker = new DefaultMetaDataProgressTracker(backgroundRunner,
					2 * markerMetaDataGraphLabels.size() * includedMarkerCount
							+ 2 * sampleMetaDataGraphLabels.size() * includedSampleCount + 1) {

				// Left empty so any initialise call made through this tracker cannot replace the
				// total given to the constructor.
				@Override
				public void initialise(int total) {

				}

				@Override
				public void setLabel(MetaDataName metaDataName) {
					super.setLabel(labelPrefix[0] + " "
							+ (metaDataName instanceof MarkerMetaDataName ? "marker" : "sample") + " "
							+ metaDataName.getDisplayedName() + "...");
				}
			};

			tracker.setLabel("Sorting marker data...");

			// Set up the nucleotide cache for calculating metadata
			markerNucleotideArrayDataCache = markerData.createMarkerNucleotideArrayDataCache(includedMarkersAndSamples);
			// The new caches are built from the freshly included markers and samples before any
			// metadata is recalculated. Because they are non-null, the getters used in the
			// recalculation below return them unchanged.
			sampleNucleotideArrayDataCache = markerData.createSampleNucleotideArrayDataCache(includedMarkersAndSamples);

			// Recalc meta data
			markerMetaDataGraphLabels.forEach(mdg -> mdg.calculatedMetaData = markerData.getMarkerMetaData(
					mdg.calculatedMetaData.getMetaDataName(), getMarkerNucleotideArrayDataCache(), tracker));
			// Each graph keeps its metadata name, but its calculatedMetaData is replaced by values
			// computed over the new caches. origionalMetaData is not touched here, so delete and
			// duplicate checks still match by it.
			sampleMetaDataGraphLabels.forEach(mdg -> mdg.calculatedMetaData = markerData.getSampleMetaData(
					mdg.calculatedMetaData.getMetaDataName(), getSampleNucleotideArrayDataCache(), tracker));

			// Pairs each graph's recalculated metadata with its sort order, in list order, so a
			// graph's position in its list decides its place among the sort keys.
			List<Pair<MetaData, SortOrder>> markersMetaSortOrder = asMetaDataSortOrderList(markerMetaDataGraphLabels);
			List<Pair<MetaData, SortOrder>> samplesMetaSortOrder = asMetaDataSortOrderList(sampleMetaDataGraphLabels);

			// Sort Markers and samples
			OrderedMarkersAndSamples orderedMarkersAndSamples = markerData.createOrderedMarkerAndSample(
					includedMarkersAndSamples, markersMetaSortOrder, samplesMetaSortOrder);
			// appliedSortData is set inside generateResult, so the label and graph steps below,
			// and the cache getters, already read the new order. onTaskComplete stores the same
			// object again.
			appliedSortData = new SortData(orderedMarkersAndSamples, markerData);
			tracker.accumulate(sortValue);
			// From here on, graph labels read "Sorting ..." while each graph is rebuilt against
			// the new order.
			labelPrefix[0] = "Sorting";

			// Every marker graph gets GraphData for the new order, and each one credits one
			// included marker count of progress.
			GraphOrder markerGraphOrder = appliedSortData.getMarkerGraphOrder();
			markerMetaDataGraphLabels.forEach(mdg -> {
				tracker.setLabel(mdg.calculatedMetaData.getMetaDataName());
				GraphData graphData = markerData.createMarkerGraphData(mdg.calculatedMetaData,
						orderedMarkersAndSamples);
				mdg.setGraphData(graphData, markerGraphOrder);
				tracker.accumulate(includedMarkerCount);
			});
			GraphOrder sampleGraphOrder = appliedSortData.getSampleGraphOrder();
			sampleMetaDataGraphLabels.forEach(mdg -> {
				tracker.setLabel(mdg.calculatedMetaData.getMetaDataName());

				GraphData graphData = markerData.createSampleGraphData(mdg.calculatedMetaData, orderedMarkersAndSamples);
				mdg.setGraphData(graphData, sampleGraphOrder);
				tracker.accumulate(includedSampleCount);
			});

			// Pushes the new caches to the map component so its colouring matches the new filtered
			// data.
			tracker.setLabel("Updating coloring...");
			updateColors();
			return appliedSortData;
		}

		/**
		 * Cancellation goes through the same error message box as any other failure.
		 */
		public void onCancel(CancellationException ce) {
			onException(ce);
		}

		public void onException(Throwable t) {
			MsgBox.error(MarkerAndMetaDataView.this, t, MarkerAndMetaDataView.this.getTitle() + " - Error");
		}

		@Override
		public void onTaskComplete(SortData sortData) {

			// When the filters exclude rows, the label shows the included counts, such as "Showing
			// 80 markers, 15 samples", and a two-second toast points to it. Otherwise it is
			// cleared and hidden.
			if (sortData.hasAnyExcludedRows()) {
				includedRowCountLabel.setText("Showing "
						+ sortData.getMarkerGraphOrder().getIncludedRows().getIncludedValueCount() + " markers, "
						+ sortData.getSampleGraphOrder().getIncludedRows().getIncludedValueCount() + " samples");
				includedRowCountLabel.setVisible(true);
				new Toast(includedRowCountLabel, "Click count to view filters", 2000L).show();
			} else {
				includedRowCountLabel.setText("");
				includedRowCountLabel.setVisible(false);
			}

			// The map receives the new order before updateSize, so any size it derives comes from
			// the new included counts.
			genotypesCallValuesComponent.setSortData(sortData);
			genotypesCallValuesComponent.updateSize();
			appliedSortData = sortData;

		}

	}

	private final JButton applyFiltersButton = new JButton(applyFiltersAction);

	/**
	 * Source of all marker and sample data, metadata, caches, graph data and colouring schemes
	 * used by this frame.
	 */
	private final MarkerData<MarkerNAD, SampleNAD> markerData;

	/**
	 * Map component created in createGenotypicMapPanel; most actions and the zoom code depend on
	 * it existing, so it must be built during construction.
	 */
	private SampleCallValuesComponent genotypesCallValuesComponent;

	private JScrollPane genotypesCallValuesScrollPane;

	private final JButton changeColoursButton = new JButton(changeColoursAction);

	private final JButton zoomButton = new JButton(resetZoomAction);

	private final JLabel includedRowCountLabel = new JLabel();

	private final JButton clearFiltersButton = new JButton(clearFiltersAction);

	/**
	 * Pending marker filters from the last notification; they may differ from the applied ones
	 * kept in appliedSortData. The field is replaced, never mutated, and is never null.
	 */
	private List<MetaDataFilter> markerFilters = Collections.emptyList();

	/**
	 * Pending sample filters, handled the same way as markerFilters.
	 */
	private List<MetaDataFilter> sampleFilters = Collections.emptyList();

	/**
	 * Result of the last sort; null until the first sort finishes. isApplied, the cache getters
	 * and applySort(String) all branch on it.
	 */
	private SortData appliedSortData;

	private DefaultBackgroundRunner backgroundRunner = new DefaultBackgroundRunner();

	/**
	 * Starts at the data's recommended value, but resetZoomAction in the constructor replaces it
	 * with the fit-to-window scale.
	 */
	private double scaleFactor;

	private GridBagConstraints deadspaceGBC = new GridBagConstraints();

	private GridBagConstraints samplesGBC = new GridBagConstraints();

	private GridBagConstraints markersGBC = new GridBagConstraints();

	private GridBagConstraints mapGBC = new GridBagConstraints();

	private final Box topBanner;

	private final JPanel markerMetaDataGraphPanel;

	private final JPanel sampleMetaDataGraphPanel;

	/**
	 * Marker graphs in priority order. Buttons reorder the list, and ApplySortTask replaces each
	 * item's calculatedMetaData.
	 */
	private List<MetaDataGraphLabelItem> markerMetaDataGraphLabels = new ArrayList<>();

	/**
	 * Sample graphs in priority order, handled like the marker list.
	 */
	private List<MetaDataGraphLabelItem> sampleMetaDataGraphLabels = new ArrayList<>();

	private JButton addMarkerGraphButton;

	private JButton addSampleGraphButton;

	private final JSplitPane mainSplitPanel;

	private final JSplitPane sampleMDGLAndGM;

	private final JSplitPane buttonsAndMarkerMDGL;

	/**
	 * Marker cache over the current included data. null means not built yet, and
	 * getMarkerNucleotideArrayDataCache rebuilds it on demand.
	 */
	private NucleotideArrayDataCache<MarkerNAD> markerNucleotideArrayDataCache;

	/**
	 * Sample cache, with the same lazy rebuild rule through getSampleNucleotideArrayDataCache.
	 */
	private NucleotideArrayDataCache<SampleNAD> sampleNucleotideArrayDataCache;

	/**
	 * Never empty once constructed; the first scheme is the map's initial colouring.
	 */
	private final List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes;

	public MarkerAndMetaDataView(MarkerData<MarkerNAD, SampleNAD> markerFile) {
		super(MARKER_AND_METADATA_VIEW + " [" + markerFile.getBasename() + "]");
		// Gives scaleFactor an initial value before any component exists; it is replaced once the
		// frame is packed.
		this.scaleFactor = markerFile.getRecommendedScaleFactor();

		markerMetaDataGraphPanel = new JPanel(new GridLayout(1, 1));
		sampleMetaDataGraphPanel = new JPanel(new GridLayout(1, 1));

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		markerData = markerFile;

		coloringSchemes = markerData.getColoringSchemes();

		// The map is created with coloringSchemes.get(0), so an empty list is rejected here rather
		// than failing there.
		if (coloringSchemes.isEmpty()) {
			throw new RuntimeException("No coloring schemes available for this dataset");
		}

		changeColoursAction.putValue(Action.SMALL_ICON, getChangeColorsIcon());

		applyFiltersAction.setEnabled(false);
		clearFiltersAction.setEnabled(false);
		includedRowCountLabel
				.setBorder(new CompoundBorder(new EmptyBorder(2, 4, 4, 4), new LineBorder(Color.DARK_GRAY)));

		// Clicking the count lists the filters active on the map, with each filter's CSV form
		// joined by "\n OR ". Two marker filters A and B give "Excluding data where:\n    A\n OR
		// B". An empty side shows only the prefix.
		includedRowCountLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				List<MetaDataFilter> markerFilters = genotypesCallValuesComponent.getActiveMarkerFilters();
				List<MetaDataFilter> sampleFilters = genotypesCallValuesComponent.getActiveSampleFilters();
				if (Check.isEmpty(markerFilters) && Check.isEmpty(sampleFilters)) {
					MsgBox.info(includedRowCountLabel, "No Filters", "Sample Data");
				} else {

					String msg = "Markers:\n" + markerFilters.stream().map(f -> {
						return f.toExportCsvString(" ");
					}).collect(Collectors.joining("\n OR ", "Excluding data where:\n    ", ""))
							+ "\nSamples:\n"
							+ sampleFilters.stream().map(f -> {
								return f.toExportCsvString(" ");
							}).collect(Collectors.joining("\n OR ", "Excluding data where:\n    ", ""));
					MsgBox.info(includedRowCountLabel, msg, "Sample Data");
				}

			}
		});
		includedRowCountLabel.setToolTipText("Click to view applied exclusion filters");

		final Container contentPane = getContentPane();

		topBanner = getTopBanner();
		contentPane.add(topBanner, BorderLayout.NORTH);
		buttonsAndMarkerMDGL = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Divider moves trigger a layout refresh; updateFrame does nothing while the frame is not
		// visible.
		buttonsAndMarkerMDGL.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateFrame(false);
			}
		});
		buttonsAndMarkerMDGL.setTopComponent(createTopLeft());
		buttonsAndMarkerMDGL.setBottomComponent(createMarkerFiltersPanel());

		sampleMDGLAndGM = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		sampleMDGLAndGM.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateFrame(false);
			}
		});
		sampleMDGLAndGM.setTopComponent(createSampleFiltersPanel(sampleMetaDataGraphPanel));

		// Must run before the scroll-bar listeners at the end of the constructor, since it creates
		// genotypesCallValuesScrollPane.
		sampleMDGLAndGM.setBottomComponent(createGenotypicMapPanel(markerFile, coloringSchemes.get(0)));

		sampleMDGLAndGM.setDividerLocation(100);

		mainSplitPanel = new JSplitPane();
		mainSplitPanel.setLeftComponent(buttonsAndMarkerMDGL);
		mainSplitPanel.setRightComponent(sampleMDGLAndGM);
		// The anonymous subclass adds a layout refresh after the base handling of each property
		// change between the two vertical split panes.
		new SplitPaneSynchronizer(buttonsAndMarkerMDGL, sampleMDGLAndGM) {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				super.propertyChange(e);
				updateFrame(false);
			}
		};
		contentPane.add(mainSplitPanel, BorderLayout.CENTER);

		// The runner's blocking pane covers the frame as its glass pane.
		setGlassPane(backgroundRunner.getBlockingPane());

		revalidate();
		// Packing gives the scroll pane a real size. The zoom reset below needs that size, since
		// getDefaultScale divides the pane's width and height, which are 0 before layout.
		pack();

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The first sort runs when the window opens; with no sort data yet it uses empty
				// filter lists.
				applySort("Loading...");

			}

			@Override
			public void windowClosed(WindowEvent e) {
			}
		});

		resetZoomAction.actionPerformed(null);
		zoomButton.setIcon(new ImageIcon(DartViewImageID.getImage(DartViewImageID.ZOOM_TIMES_1)));

		// Copies the map's vertical scroll value to every marker graph's scroll pane so each graph
		// stays level with the map rows. Those panes hide their bars but their models still
		// follow.
		genotypesCallValuesScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = e.getValue();
				markerMetaDataGraphLabels.forEach(item -> item.jScrollPane.getVerticalScrollBar().setValue(value));
			}
		});
		
		// Copies the horizontal scroll value to every sample graph so each graph stays aligned
		// with the map columns.
		genotypesCallValuesScrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = e.getValue();
				sampleMetaDataGraphLabels.forEach(item -> item.jScrollPane.getHorizontalScrollBar().setValue(value));
			}
		});
	}

	/**
	 * Overridable hook for the icon on the colour-change button.
	 */
	protected ImageIcon getChangeColorsIcon() {
		return CHANGE_COLORS_ICON;
	}

	/**
	 * null lists become empty lists. Apply is re-evaluated only when a list actually differs, and
	 * is enabled if either pending list is non-empty; nothing is filtered until Apply runs.
	 */
	public void handleFiltersChanged(List<MetaDataFilter> newMarkerFilters, List<MetaDataFilter> newSampleFilters) {

		boolean markerFiltersChanged = Util.isListsDifferences(markerFilters, newMarkerFilters);
		boolean sampleFiltersChanged = Util.isListsDifferences(sampleFilters, newSampleFilters);

		if (markerFiltersChanged) {
			markerFilters = newMarkerFilters != null ? newMarkerFilters : Collections.<MetaDataFilter> emptyList();
		}
		if (sampleFiltersChanged) {
			sampleFilters = newSampleFilters != null ? newSampleFilters : Collections.<MetaDataFilter> emptyList();
		}

		if (markerFiltersChanged || sampleFiltersChanged) {
			applyFiltersAction.setEnabled(!sampleFilters.isEmpty() || !markerFilters.isEmpty());
		}
	}

	/**
	 * Banner holding the view icon on the left and, pushed right by glue, the filter row of Apply,
	 * Clear and the included-count label.
	 */
	private Box getTopBanner() {
		Box filterRow = Box.createHorizontalBox();
		filterRow.add(new JLabel("Metadata Filters: "));
		filterRow.add(applyFiltersButton);
		applyFiltersButton.setToolTipText("Apply all active marker and sample filters on the genotypic map");
		filterRow.add(clearFiltersButton);
		clearFiltersButton.setToolTipText("Clear all active marker and sample filters on the genotypic map");
		filterRow.add(includedRowCountLabel);

		filterRow.add(Box.createHorizontalGlue());

		Box top = Box.createHorizontalBox();
		top.add(new JLabel(new ImageIcon(SnpImages.getImage(SnpImages.Id.SAMPLE_VIEW_24))));
		top.add(Box.createHorizontalGlue());
		top.add(filterRow);

		return top;
	}

	/**
	 * Places the colour button at cell (0,0) and the zoom reset at (2,1), diagonally apart inside
	 * a wrapper panel.
	 */
	private JPanel createTopLeft() {
		JPanel southWestPanel = new JPanel();
		GBH gbh = new GBH(southWestPanel);
		changeColoursButton.setToolTipText(CHANGE_COLORS_OF_GENOTYPIC_MAP);
		zoomButton
				.setToolTipText("Reset zoom. Zoom in/out onto your mouse pointer using mouse scroll whilst holding the control key");

		int y = 0;
		gbh.add(0, y, 1, 1, GBH.BOTH, 1.0D, 1.0D, GBH.NW, changeColoursButton);
		y++;
		gbh.add(2, y, 1, 1, GBH.BOTH, 1.0D, 1.0D, GBH.SE, zoomButton);

		JPanel topLeft = new JPanel();
		gbh = new GBH(topLeft);
		gbh.add(0, 0, 1, 1, GBH.BOTH, 1.0D, 1.0D, GBH.NW, southWestPanel);
		return topLeft;

	}

	/**
	 * Zooms while keeping the content under the given point fixed on screen. The scale is clamped
	 * to the range from the default scale up to MAX_ZOOM; if the default exceeds MAX_ZOOM,
	 * MAX_ZOOM wins.
	 */
	private void setScaleFactor(double newScale, Point point) {
		newScale = Math.min(Math.max(newScale, getDefaultScale()), MAX_ZOOM);

		// A clamped request equal to the current scale changes nothing, so the graphs and view are
		// left alone.
		if (newScale == scaleFactor) {
			return; // Scale unchanged
		}

		boolean zoomOut = scaleFactor > newScale;

		double oldScaleFactor = scaleFactor;

		JViewport viewport = genotypesCallValuesScrollPane.getViewport();

		Rectangle oldViewRect = new Rectangle(viewport.getViewRect());
		// Position of the anchor inside the visible area, in viewport pixels.
		Point mouse = new Point(point.x - oldViewRect.x, point.y - oldViewRect.y);

		// The anchor point is rescaled and the in-view offset subtracted. With old scale 2, new
		// scale 4, point (300,200) and view origin (100,50), the offset is (200,150), and the new
		// origin is (600,400) - (200,150) = (400,250).
		Point topLeftNext = new Point((int) (point.x / oldScaleFactor * newScale - mouse.x),
				(int) (point.y / oldScaleFactor * newScale - mouse.y));

		// Only zooming out can push the computed origin negative, so only then is it clamped to 0.
		if (zoomOut) {
			topLeftNext.x = Math.max(0, topLeftNext.x);
			topLeftNext.y = Math.max(0, topLeftNext.y);
		}

		// The field is set first because the two updates below read it through getScaleFactor. The
		// view is moved last, after the map has its new scale.
		scaleFactor = newScale;

		revalidateMetaDataGraphs(getScaleFactor());
		genotypesCallValuesComponent.setScaleFactor(getScaleFactor());
		genotypesCallValuesScrollPane.getViewport().setViewPosition(topLeftNext);
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Saves the map as a PNG next to the data file, named after its basename. With withStats,
	 * marker graph images form a left column group and sample graph images a top row group, each
	 * followed by a 1 px gap, and the map sits at the bottom right.
	 */
	private void selectFiles(boolean withStats) {
		File parentFile = markerData.getParentFile();
		try {
			MyFileChooser.saveAsPNG(this, new File(parentFile, markerData.getBasename() + "_genotypic_map"),
					new Consumer<File>() {

						@Override
						public void accept(File file) {
							BufferedImage genotypicMap = genotypesCallValuesComponent.getImage();
							BufferedImage outputImage = null;
							if (withStats) {
								List<BufferedImage> markerImages = markerMetaDataGraphLabels.stream()
										.map(markerMetaDataGraphLabel -> {
											return markerMetaDataGraphLabel.metaDataGraphLabel.getImage();
										}).collect(Collectors.toList());
								List<BufferedImage> sampleImages = sampleMetaDataGraphLabels.stream()
										.map(sampleMetaDataGraphLabel -> {
											return sampleMetaDataGraphLabel.metaDataGraphLabel.getImage();
										}).collect(Collectors.toList());

								// Each image counts its width plus the 1 px gap; two 30 px marker
								// graphs give 62, so a 500 px map yields a 562 px wide output.
								int totalMetaDataWidth = markerImages.stream().mapToInt(img -> img.getWidth() + 1)
										.sum();
								int totalMetaDataHeight = sampleImages.stream().mapToInt(img -> img.getHeight() + 1)
										.sum();

								outputImage = new BufferedImage(
										totalMetaDataWidth + genotypicMap.getWidth(), 
										totalMetaDataHeight + genotypicMap.getHeight(),
										BufferedImage.TYPE_3BYTE_BGR);

								Util.fillImage(outputImage, Color.WHITE);
								
								int x = 0;
								// Marker images start at totalMetaDataHeight so their tops line up
								// with the map's top edge.
								for (BufferedImage bufferedImage : markerImages) {
									Util.addImage(bufferedImage, outputImage, 1.0f, x, 
											totalMetaDataHeight);
									x += bufferedImage.getWidth() + 1;
								}
								int y = 0;
								// Sample images start at totalMetaDataWidth so their left edges
								// line up with the map.
								for (BufferedImage bufferedImage : sampleImages) {
									Util.addImage(bufferedImage, outputImage, 1.0f,
											totalMetaDataWidth, y);
									y += bufferedImage.getHeight() + 1;
								}
								Util.addImage(genotypicMap, outputImage, 1.0f,
										totalMetaDataWidth, totalMetaDataHeight);
								
							} else {
								outputImage = genotypicMap;
							}
							// Write failures are rethrown unchecked from inside the callback.
							try {
								ImageIO.write(outputImage, "png", file);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						}

					});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the map component with a popup menu of zoom and save actions, and one mouse adapter
	 * for tooltips, Ctrl-wheel zoom, forwarded scrolling, right-click extracts and drag-to-extract
	 * rubber bands.
	 */
	private Component createGenotypicMapPanel(MarkerData markerFile, ColoringScheme coloringScheme) {

		genotypesCallValuesComponent = new SampleCallValuesComponent(coloringScheme, scale -> getTextVisible(scale)) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void popupMenu(JPopupMenu popupMenu, Point pt) {
				popupMenu.add(new AbstractAction("Zoom in") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						MarkerAndMetaDataView.this.setScaleFactor(
								MarkerAndMetaDataView.this.getScaleFactor() * RIGHT_CLICK_ZOOM_DELTA, pt);
					}
				});
				popupMenu.add(new AbstractAction("Zoom out") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						MarkerAndMetaDataView.this.setScaleFactor(
								MarkerAndMetaDataView.this.getScaleFactor() / RIGHT_CLICK_ZOOM_DELTA, pt);
					}
				});
				popupMenu.add(new AbstractAction("Zoom max") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						// Matches MAX_ZOOM, so it zooms to the largest allowed scale around the
						// clicked point.
						MarkerAndMetaDataView.this.setScaleFactor(50.0d, pt);
					}
				});
				popupMenu.addSeparator();
				popupMenu.add(new AbstractAction("Zoom entire") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						resetZoomAction.actionPerformed(null);
					}
				});
				popupMenu.add(new AbstractAction("Zoom fit width") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						// Anchors the fit-width scale at the point where the menu was opened.
						MarkerAndMetaDataView.this.setScaleFactor(getFitWidthScale(), pt);
					}
				});
				popupMenu.addSeparator();

				popupMenu.add(new AbstractAction("Save as PNG...") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						// The popup save always includes the statistics graphs.
						selectFiles(true);
					}
				});

				popupMenu.addSeparator();

			}
		};
		genotypesCallValuesComponent.setMarkerFile(markerFile);
		genotypesCallValuesScrollPane = new JScrollPane(genotypesCallValuesComponent);

		// One adapter serves motion, wheel and button events, so its drag fields persist from
		// press through drag to release.
		MouseAdapter mouseAdapter = new MouseAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				genotypesCallValuesComponent.updateToolTipText(e.getPoint());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				repaint();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {

				if (e.isControlDown()) {

					// Each wheel notch scales by 1.2, and a negative rotation zooms in: one notch
					// toward the user from scale 2 gives 2 / 1.2 ≈ 1.67.
					int i = e.getWheelRotation();
					double f = getScaleFactor() * Math.pow(1.2, -i);

					Point point = e.getPoint();

					setScaleFactor(f, point);

				} else if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					// Plain unit scrolls on the component are resent to the scroll pane. The
					// Alt-dependent increment is set on both bars first so the forwarded event
					// scrolls 5 or 100 pixels per unit.
					if (e.getSource() != genotypesCallValuesScrollPane) {
						// forward event to the scrollPane
						e.setSource(genotypesCallValuesScrollPane);
						int adj = e.isAltDown() ? SCROLL_INCREMENT_MINI : SCROLL_INCREMENT;
						genotypesCallValuesScrollPane.getVerticalScrollBar().setUnitIncrement(adj);
						genotypesCallValuesScrollPane.getHorizontalScrollBar().setUnitIncrement(adj);
						genotypesCallValuesScrollPane.dispatchEvent(e);
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A single right click opens the extract popup at the click point.
				if (SwingUtilities.isRightMouseButton(e)) {
					if (1 == e.getClickCount()) {
						Point point = e.getPoint();
						genotypesCallValuesComponent.popupExtractView(e.getComponent(), point);
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Records the drag start and takes a graphics context on the map for XOR drawing
				// of the selection box.
				mouseDownPoint = e.getPoint();
				prevMovePoint = null;
				mouseg = (Graphics2D) genotypesCallValuesComponent.getGraphics();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// In XOR mode, drawing the same rectangle twice restores the pixels, so the
				// previous box is erased by redrawing it before the new one is drawn.
				mouseg.setXORMode(xorColor);
				if (prevMovePoint != null) {
					drawBox();
				}
				prevMovePoint = e.getPoint();
				drawBox();
			}

			@Override
			public void mouseReleased(MouseEvent e) {

				// Don't allow right click drags
				if (e.getClickCount() > 0) {
					if (e.getButton() != MouseEvent.BUTTON1) {
						return;
					}
				}

				// Redrawing the last box in XOR mode erases it before the release is handled.
				if (prevMovePoint != null) {
					drawBox();
				}
				Point mouseUpPoint = e.getPoint();

				if (mouseUpPoint != null && mouseDownPoint != null) {

					// Corners are normalised so dragging in any direction yields min-to-max
					// ranges.
					int ymin = Math.min(mouseDownPoint.y, mouseUpPoint.y);
					int ymax = Math.max(mouseDownPoint.y, mouseUpPoint.y);
					int xmin = Math.min(mouseDownPoint.x, mouseUpPoint.x);
					int xmax = Math.max(mouseDownPoint.x, mouseUpPoint.x);

					mouseDownPoint = null;
					prevMovePoint = null;
					mouseg.dispose();
					mouseg = null;

					// A release with zero width or zero height selects no area and opens no
					// extract view.
					if (ymin != ymax && xmin != xmax) {
						genotypesCallValuesComponent.openSampleExtractViewOnSwingThread(ymin, ymax, xmin, xmax);
					}
					repaint();
				}
			}

			private Color xorColor = Color.CYAN;

			private Stroke stroke = new BasicStroke(1.5f);

			private Graphics2D mouseg;

			private Point prevMovePoint;

			private Point mouseDownPoint;

			// Draws the box spanned by the drag start and the last drag point; a zero-size box is
			// not drawn.
			private void drawBox() {

				if (prevMovePoint == null) {
					return;
				}

				int x = Math.min(mouseDownPoint.x, prevMovePoint.x);
				int y = Math.min(mouseDownPoint.y, prevMovePoint.y);
				int width = Math.abs(mouseDownPoint.x - prevMovePoint.x);
				int height = Math.abs(mouseDownPoint.y - prevMovePoint.y);

				if (width > 0 || height > 0) {
					mouseg.setStroke(stroke);
					mouseg.drawRect(x, y, width, height);
				}
			}

		};

		genotypesCallValuesComponent.addMouseMotionListener(mouseAdapter);
		genotypesCallValuesComponent.addMouseWheelListener(mouseAdapter);
		genotypesCallValuesComponent.addMouseListener(mouseAdapter);

		genotypesCallValuesScrollPane.setPreferredSize(SAMPLE_CALLS_SCROLL_PANE);
		
		// Keep the statistics graphs in step with the map scrolling
		genotypesCallValuesScrollPane.getVerticalScrollBar().addAdjustmentListener(markerAdjustmentListener);
		genotypesCallValuesScrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
		genotypesCallValuesScrollPane.getHorizontalScrollBar().addAdjustmentListener(sampleAdjustmentListener);
		genotypesCallValuesScrollPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
		genotypesCallValuesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		genotypesCallValuesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		return genotypesCallValuesScrollPane;
	}

	/**
	 * Once vertical scrolling settles, each marker graph refreshes its shown data bounds; events
	 * mid-drag are skipped.
	 */
	private AdjustmentListener markerAdjustmentListener = new AdjustmentListener() {
	
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (!e.getValueIsAdjusting()) {
				markerMetaDataGraphLabels.forEach(item -> item.metaDataGraphLabel.showMarkerDataBounds());
			}
		}
	};

	/**
	 * The horizontal counterpart for sample graphs, also skipping events that are still adjusting.
	 */
	private AdjustmentListener sampleAdjustmentListener = new AdjustmentListener() {
		
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if (!e.getValueIsAdjusting()) {
					sampleMetaDataGraphLabels.forEach(item -> item.metaDataGraphLabel.showMarkerDataBounds());
				}
			}
		};
		
	/**
	 * Cell text is shown only above scale 20: at 25 it appears, at exactly 20 it does not.
	 */
	private boolean getTextVisible(Double scale) {
		return scale > 20.0d;
	}

	/**
	 * Panel with the add-marker-graph button beside the marker graph column. The button offers
	 * marker metadata names and builds vertical graphs, which align with the map's vertical
	 * scroll.
	 */
	private JPanel createMarkerFiltersPanel() {
		JPanel graphPanel = new JPanel();
		GBH gbh = new GBH(graphPanel);

		addMarkerGraphButton = new JButton(new AbstractAction("", ADD_STATS_ICON) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {

				List<MetaDataName> metaDataNames = markerData.getMarkerMetaDataNames();
				String name = "Marker";
				MetaDataGraphLabelFunctions createGraphData = new MetaDataGraphLabelFunctions() {

					@Override
					public GraphData createGraphData(MetaData metaData,
							OrderedMarkersAndSamples orderedMarkersAndSamples) {
						return markerData.createMarkerGraphData(metaData, orderedMarkersAndSamples);
					}

					@Override
					public void updateMetaDataGraphLabels() {
						applySort();
					}
				};

				MouseRange onMouseReleasedPanel = onMouseReleasedMarkerPanel;
				boolean horizontal = false;

				// Returns the pair (original, filtered). The first call passes no cache; the
				// second uses the current marker cache. When no sort data exists yet, the original
				// also stands as the filtered value.
				BiFunction<MetaDataName, MetaDataProgressTracker, Pair<MetaData, MetaData>> appliedMetaDataProvider = (
						metaDataName, tracker) -> {

					MetaData origionalMetaData = markerData.getMarkerMetaData(metaDataName, null, tracker);
					NucleotideArrayDataCache<MarkerNAD> markerNucleotideArrayDataCache = getMarkerNucleotideArrayDataCache();
					if (markerNucleotideArrayDataCache != null) {
						MetaData filteredMetaData = markerData.getMarkerMetaData(metaDataName,
								markerNucleotideArrayDataCache != null ? markerNucleotideArrayDataCache : null,
								tracker);
						return Pair.of(origionalMetaData, filteredMetaData);
					} else {
						return Pair.of(origionalMetaData, origionalMetaData);
					}
				};

				// The current vertical scroll value is read when the button is pressed, so the new
				// graph opens level with the map rows visible then.
				doGraphAction(metaDataNames, appliedMetaDataProvider, markerMetaDataGraphLabels, name, createGraphData,
						onMouseReleasedPanel, horizontal, markerMetaDataGraphPanel,
						genotypesCallValuesScrollPane.getVerticalScrollBar().getValue(), MarkerDataFilterProvider.SCATTER_FILL.getFirst(), MarkerDataFilterProvider.SCATTER_FILL.getSecond());
			}
		});
		addMarkerGraphButton.setToolTipText(ADD_STATS_GRAPH_ACCROSS_MARKERS);
		gbh.add(0, 0, 1, 1, GBH.VERT, 0.2D, 1.0D, GBH.WEST, addMarkerGraphButton);

		gbh.add(1, 0, 1, 1, GBH.BOTH, 1.0D, 1.0D, GBH.EAST, markerMetaDataGraphPanel);

		return graphPanel;
	}

	/**
	 * Builds the marker cache lazily from the current included sets. It stays null while there is
	 * no sort data.
	 */
	private NucleotideArrayDataCache<MarkerNAD> getMarkerNucleotideArrayDataCache() {
		IncludedMarkersAndSamples includedMarkersAndSamples = getIncludedMarkersAndSamples();
		if (markerNucleotideArrayDataCache == null && includedMarkersAndSamples != null) {
			markerNucleotideArrayDataCache = markerData.createMarkerNucleotideArrayDataCache(includedMarkersAndSamples);
		}
		return markerNucleotideArrayDataCache;
	}

	/**
	 * Sample counterpart of the lazy marker cache getter.
	 */
	private NucleotideArrayDataCache<SampleNAD> getSampleNucleotideArrayDataCache() {
		IncludedMarkersAndSamples includedMarkersAndSamples = getIncludedMarkersAndSamples();
		if (sampleNucleotideArrayDataCache == null && includedMarkersAndSamples != null) {
			sampleNucleotideArrayDataCache = markerData
					.createSampleNucleotideArrayDataCache(includedMarkersAndSamples);
		}
		return sampleNucleotideArrayDataCache;
	}

	/**
	 * null until sort data exists; otherwise the included sets of the applied order.
	 */
	protected IncludedMarkersAndSamples getIncludedMarkersAndSamples() {
		OrderedMarkersAndSamples orderedMarkersAndSamples = getOrderedMarkersAndSamples();
		return orderedMarkersAndSamples != null ? orderedMarkersAndSamples.getIncludedMarkersAndSamples() : null;
	}

	private OrderedMarkersAndSamples getOrderedMarkersAndSamples() {
		return appliedSortData != null ? appliedSortData.getOrderedMarkersAndSamples() : null;
	}

	/**
	 * Panel with the add-sample-graph button above the sample graph row. New graphs are horizontal
	 * and align with the map's horizontal scroll.
	 */
	private Component createSampleFiltersPanel(JPanel sampleInfoPanel) {
		JPanel graphPanel = new JPanel();
		GBH gbh = new GBH(graphPanel);
		addSampleGraphButton = new JButton(new AbstractAction("", ADD_STATS_ICON) {

			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			@Override
			public void actionPerformed(ActionEvent e) {

				List<MetaDataName> metaDataNames = markerData.getSampleMetaDataNames();
				String name = "Sample";
				MetaDataGraphLabelFunctions createGraphData = new MetaDataGraphLabelFunctions() {

					@Override
					public GraphData createGraphData(MetaData metaData,
							OrderedMarkersAndSamples orderedMarkersAndSamples) {
						return markerData.createSampleGraphData(metaData, orderedMarkersAndSamples);
					}

					@Override
					public void updateMetaDataGraphLabels() {
						applySort();
					}
				};

				MouseRange onMouseReleasedPanel = onMouseReleasedSamplePanel;
				boolean horizontal = true;
				JPanel infoPanel = sampleInfoPanel;

				// Same original-and-recalculated pair as on the marker side, using the sample
				// cache.
				BiFunction<MetaDataName, MetaDataProgressTracker, Pair<MetaData, MetaData>> appliedMetaDataProvider = (
						metaDataName, tracker) -> {

					MetaData origionalMetaData = markerData.getSampleMetaData(metaDataName, null, tracker);

					NucleotideArrayDataCache<SampleNAD> sampleNucleotideArrayDataCache = getSampleNucleotideArrayDataCache();
					if (sampleNucleotideArrayDataCache != null) {
						MetaData recalcMetaData = markerData.getSampleMetaData(metaDataName,
								sampleNucleotideArrayDataCache != null ? sampleNucleotideArrayDataCache : null,
								tracker);
						return Pair.of(origionalMetaData, recalcMetaData);
					} else {
						return Pair.of(origionalMetaData, origionalMetaData);
					}
				};

				doGraphAction(metaDataNames, appliedMetaDataProvider, sampleMetaDataGraphLabels, name, createGraphData,
						onMouseReleasedPanel, horizontal, infoPanel,
						genotypesCallValuesScrollPane.getHorizontalScrollBar().getValue(), SampleDataFilterProvider.SCATTER_FILL.getFirst(), SampleDataFilterProvider.SCATTER_FILL.getSecond());

			}
		});
		addSampleGraphButton.setToolTipText(ADD_STATS_GRAPH_ACCROSS_SAMPLES);
		gbh.add(0, 0, 1, 1, GBH.HORZ, 1.0D, 0.2D, GBH.NORTH, addSampleGraphButton);

		gbh.add(0, 1, 1, 1, GBH.BOTH, 1.0D, 1.0D, GBH.SOUTH, sampleInfoPanel);

		return graphPanel;
	}

	/**
	 * Each call builds a new ApplySortTask, which drops both caches, and hands it to the shared
	 * runner.
	 */
	private void applySort(String taskText, List<MetaDataFilter> markerFilters, List<MetaDataFilter> sampleFilters) {
		ApplySortTask task = new ApplySortTask(taskText, markerFilters, sampleFilters);
		backgroundRunner.runBackgroundTask(task);
	}

	/**
	 * Keeps every graph at the map's zoom so their pixel positions match the map's rows and
	 * columns.
	 */
	private void revalidateMetaDataGraphs(double scaleFactor2) {
		for (MetaDataGraphLabelItem item : markerMetaDataGraphLabels) {
			item.metaDataGraphLabel.setScaleFactor(scaleFactor2);
		}
		for (MetaDataGraphLabelItem item : sampleMetaDataGraphLabels) {
			item.metaDataGraphLabel.setScaleFactor(scaleFactor2);
		}
	}

	/**
	 * Converts graph items to (calculated metadata, sort order) pairs, keeping list order.
	 */
	private static List<Pair<MetaData, SortOrder>> asMetaDataSortOrderList(
			List<MetaDataGraphLabelItem> metaDataGraphLabels) {
		return metaDataGraphLabels.stream().map(item -> {
			return new Pair<>(item.calculatedMetaData, item.sortOrder);
		}).collect(Collectors.toList());
	}

	/**
	 * Picks the progress label only from whether the marker list is empty, then starts the sort;
	 * it always returns true.
	 */
	private boolean doApplyFilters(@SuppressWarnings("unused") Component c, List<MetaDataFilter> markerFilters,
			List<MetaDataFilter> sampleFilters) {
		String taskText = Check.isEmpty(markerFilters) ? "Clearing filters..." : "Applying filters...";
		applySort(taskText, markerFilters, sampleFilters);

		return true;
	}

	/**
	 * Filters of the applied order, or null before the first sort finishes.
	 */
	public List<MetaDataFilter> getAppliedMarkerFilters() {
		OrderedMarkersAndSamples orderedMarkersAndSamples = getOrderedMarkersAndSamples();
		return orderedMarkersAndSamples != null ? orderedMarkersAndSamples.getMarkerFilters() : null;
	}

	public List<MetaDataFilter> getAppliedSampleFilters() {
		OrderedMarkersAndSamples orderedMarkersAndSamples = getOrderedMarkersAndSamples();
		return orderedMarkersAndSamples != null ? orderedMarkersAndSamples.getSampleFilters() : null;
	}

	/**
	 * Recomputes layout weights from the graph counts: weightx is the larger of 0.2 per marker
	 * graph and 0.7. With 2 graphs it is 0.7, leaving 0.3 for the map; with 5 it is 1.0, leaving
	 * 0.
	 */
	private void updateFrame(boolean mdgChanged) {
		if (!isVisible()) {
			return;
		}

		int nMarkerGraphs = markerMetaDataGraphPanel.getComponentCount();
		int nSampleGraphs = sampleMetaDataGraphPanel.getComponentCount();

		GridBagConstraints samplesGBC = this.samplesGBC;
		GridBagConstraints deadspaceGBC = this.deadspaceGBC;
		GridBagConstraints markersGBC = this.markersGBC;
		markersGBC.weightx = Math.max(0.2 * nMarkerGraphs, 0.7);
		deadspaceGBC.weightx = markersGBC.weightx;
		samplesGBC.weightx = markersGBC.weightx;
		this.mapGBC.weightx = 1 - this.deadspaceGBC.weightx;
		this.markersGBC.weighty = samplesGBC.weighty = deadspaceGBC.weighty = Math.max(0.2 * nSampleGraphs, 0.7);
		this.mapGBC.weighty = 1 - this.deadspaceGBC.weighty;

		// After a graph is added, both dividers move to four scroll-bar thicknesses per graph plus
		// the add button's size, but never below 100. With 3 graphs, thickness 15 and a 40 px
		// button, this gives 220.
		if (mdgChanged) {
			int locationVertical = nMarkerGraphs * 4 * DartViewImageID.getScrollBarThickness()
					+ addMarkerGraphButton.getWidth();
			int locationHorizontal = nSampleGraphs * 4 * DartViewImageID.getScrollBarThickness()
					+ addSampleGraphButton.getHeight();
			mainSplitPanel.setDividerLocation(Math.max(locationVertical, 100));
			sampleMDGLAndGM.setDividerLocation(Math.max(locationHorizontal, 100));
		}
		revalidate();
		repaint();

	}

	private void applySort() {
		applySort("Sorting...");
	}

	/**
	 * Re-sorting reuses the filters of the applied sort data, so a graph change keeps the current
	 * filtering; before the first sort it uses empty lists.
	 */
	private void applySort(String msg) {
		if (appliedSortData == null) {
			applySort(msg, Collections.<MetaDataFilter> emptyList(), Collections.<MetaDataFilter> emptyList());
		} else {
			applySort(msg, appliedSortData.getMarkerFilters(), appliedSortData.getSampleFilters());
		}
	}

	/**
	 * Lets the user pick a metadata name not yet graphed, computes its metadata in a background
	 * task, and on completion builds the graph panel and its buttons. The new item is appended to
	 * the given list, so it becomes the lowest-priority sort key.
	 */
	@SuppressWarnings("unchecked")
	private void doGraphAction(Collection<MetaDataName> availableMetaDataNames,
			BiFunction<MetaDataName, MetaDataProgressTracker, Pair<MetaData, MetaData>> appliedMetaDataProvider,
			List<MetaDataGraphLabelItem> metaDataGraphLabelItems, String name,
			MetaDataGraphLabelFunctions metaDataGraphLabelFunctions, MouseRange onMouseReleasedPanel,
			boolean horizontal, JPanel infoPanel, int currentScrollValue, Color primaryColor, Color secondaryColor) {
		List<MetaDataName> metaDataNames = new ArrayList<>(availableMetaDataNames);
		// Names already graphed are removed by their original metadata, so each name can be
		// graphed at most once per side.
		metaDataNames.removeAll(metaDataGraphLabelItems.stream().map(e -> e.origionalMetaData.getMetaDataName())
				.collect(Collectors.toList()));

		metaDataNames.sort(new Comparator<MetaDataName>() {

			@Override
			public int compare(MetaDataName o1, MetaDataName o2) {
				return o1.compareTo(o2);
			}
		});

		MetaDataName[] selectionValues = metaDataNames.toArray(new MetaDataName[metaDataNames.size()]);
		// Choices are shown with the colour of each name's source. A cancelled dialog returns a
		// non-MetaDataName, which ends the action.
		Object choice = JOptionPaneColored.showInputDialog(this, "Select " + name, "Choose " + name + " to Graph",
				JOptionPane.QUESTION_MESSAGE, null, selectionValues,
				Arrays.asList(selectionValues).stream().map(e -> e.getSource().getColor()).toArray(Color[]::new), null);

		if (choice instanceof MetaDataName) {
			MetaDataName metaDataName = (MetaDataName) choice;

			BackgroundTask<Pair<MetaData, MetaData>, Void> task = 
					new BackgroundTask<Pair<MetaData, MetaData>, Void>("Calculating Metadata", false) {

				@Override
				public Pair<MetaData, MetaData> generateResult(Consumer<Void> consumer) throws Exception {
					Pair<MetaData, MetaData> apply = appliedMetaDataProvider.apply(metaDataName,new DefaultMetaDataProgressTracker(backgroundRunner));
					return apply;
				}

				public void onException(Throwable t) {
				}

				@Override
				public void onTaskComplete(Pair<MetaData, MetaData> origAndRecalc) {

					MetaData orig = origAndRecalc.getFirst();
					MetaData recalc = origAndRecalc.getSecond();
					
					// New graphs start unsorted, so adding one does not re-sort the map.
					SortOrder sortOrder = SortOrder.UNSORTED;
					OrderedMarkersAndSamples orderedMarkersAndSamples = getOrderedMarkersAndSamples();
					GraphData cgd = metaDataGraphLabelFunctions.createGraphData(recalc, 
							orderedMarkersAndSamples);
				
					MetaDataGraphLabel graph = new MetaDataGraphLabel(cgd, orig, onMouseReleasedPanel, 
							scaleFactor, horizontal, 
							proportion -> {
									// Scrolls the map to the clicked proportion of the matching
									// bar's maximum: 0.25 on a maximum of 4000 sets the value to
									// 1000.
									JScrollBar scrollBar = horizontal ? genotypesCallValuesScrollPane.getHorizontalScrollBar() : genotypesCallValuesScrollPane.getVerticalScrollBar();
									int total = scrollBar.getMaximum();
									scrollBar.setValue((int)(proportion * total));
									MarkerAndMetaDataView.this.repaint();
							}, primaryColor, secondaryColor, 
							() -> genotypesCallValuesComponent.repaint());
					
					// Both bars are hidden; the graph's position is driven by the map's scroll
					// listeners.
					JScrollPane scrollPane = new JScrollPane(graph, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

					Function<Image, Image> scaleImg = image -> SortOrder.getScaledScrollbarWidth(image);
					JPanel panel = new JPanel(new BorderLayout());
					JButton decreaseOrderBtn = new FilledJButton(new ImageIcon(scaleImg
							.apply(DartViewImageID.getImage(horizontal ? DartViewImageID.SQUARE_ARROW_UP : DartViewImageID.SQUARE_ARROW_LEFT))));
					JButton increaseOrderBtn = new FilledJButton(
							new ImageIcon(
									scaleImg.apply(
											DartViewImageID.getImage(
													horizontal ? DartViewImageID.SQUARE_ARROW_DOWN : DartViewImageID.SQUARE_ARROW_RIGHT))));

					JButton nextSortBtn = new FilledJButton(new ImageIcon(scaleImg.apply(sortOrder.imageIcon.getImage())));
					nextSortBtn.setToolTipText(sortOrder.tooltip);
					MetaDataGraphLabelItem mDGLI = new MetaDataGraphLabelItem(orig, recalc, sortOrder, panel, graph, scrollPane, nextSortBtn,
							decreaseOrderBtn, increaseOrderBtn);

					ActionListener deleteActionListener = new ActionListener() {

						@Override
						public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
							// The item is found by its original metadata, which ApplySortTask
							// never replaces, unlike calculatedMetaData.
							int indexOf = metaDataGraphLabelItems.stream().map(item -> {
								return item.origionalMetaData; // Use original metadata,
															// not the calculated
															// metadata
							}).collect(Collectors.toList()).indexOf(orig);
							MetaDataGraphLabelItem pair = metaDataGraphLabelItems.remove(indexOf);

							infoPanel.remove(pair.panel);
							// need to adjust the layout to accommodate the loss
							// of an item
							if (!horizontal) {
								// The grid is rebuilt with the remaining count, so the graphs keep
								// sharing the space evenly.
								infoPanel.setLayout(new GridLayout(1, infoPanel.getComponentCount()));
							} else {
								infoPanel.setLayout(new GridLayout(infoPanel.getComponentCount(), 1));
							}
							if (metaDataGraphLabelItems.isEmpty()) {
								getContentPane().remove(infoPanel);
							}

							// Removing an unsorted graph leaves the order unchanged, so only the
							// layout is refreshed instead of running a sort.
							if(!pair.sortOrder.isUnsorted()) {
								metaDataGraphLabelFunctions.updateMetaDataGraphLabels();
							} else {
								updateFrame(false);
							}
							
							updatePriorityButtons(metaDataGraphLabelItems);

						}
					};

					ActionListener sortActionListener = new ActionListener() {
						@Override
						public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
							// Steps to the next SortOrder value, wrapping from the last back to
							// the first, and then re-sorts.
							int index = Arrays.asList(SortOrder.values()).indexOf(mDGLI.sortOrder);
							index++;
							index = index >= SortOrder.values().length ? 0 : index;
							mDGLI.setSortOrder(SortOrder.values()[index]);

							applySort();

						}
					};
					nextSortBtn.addActionListener(sortActionListener);

					ActionListener decreaseActionListener = new ActionListener() {

						@Override
						public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {

							int indexOf = metaDataGraphLabelItems.indexOf(mDGLI);
							// The first item cannot move earlier.
							if (indexOf > 0) {
								MetaDataGraphLabelItem next = metaDataGraphLabelItems.get(indexOf - 1);

								// A swap changes the order only when both items are sorted;
								// swapping with an unsorted item leaves the relative order of sort
								// keys as it was.
								boolean sortOrderChanged = !metaDataGraphLabelItems.get(indexOf).sortOrder.isUnsorted()
										&& !next.sortOrder.isUnsorted();

								// Swap
								metaDataGraphLabelItems.set(indexOf - 1, mDGLI);
								metaDataGraphLabelItems.set(indexOf, next);

								// Swap in the info panel
								Component nextComponent = infoPanel.getComponent(indexOf - 1);
								// Container.add removes a child that is already present before
								// inserting it, so this call alone swaps the two panels; the next
								// add puts the neighbour back at the index it already holds.
								infoPanel.add(infoPanel.getComponent(indexOf), indexOf - 1);
								infoPanel.add(nextComponent, indexOf);

								updatePriorityButtons(metaDataGraphLabelItems);

								if (sortOrderChanged) {
									applySort();
								} else {
									updateFrame(false);
								}
							}
						}
					};

					ActionListener increaseActionListener = new ActionListener() {

						@Override
						public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
							int indexOf = metaDataGraphLabelItems.indexOf(mDGLI);
							// The last item cannot move later.
							if (indexOf < metaDataGraphLabelItems.size() - 1) {
								MetaDataGraphLabelItem next = metaDataGraphLabelItems.get(indexOf + 1);

								boolean sortOrderChanged = !metaDataGraphLabelItems.get(indexOf).sortOrder.isUnsorted()
										&& !next.sortOrder.isUnsorted();

								// Swap
								metaDataGraphLabelItems.set(indexOf + 1, mDGLI);
								metaDataGraphLabelItems.set(indexOf, next);

								// Swap in the info panel
								Component nextComponent = infoPanel.getComponent(indexOf + 1);
								// The same move-by-add swap as above, in the other direction.
								infoPanel.add(infoPanel.getComponent(indexOf), indexOf + 1);
								infoPanel.add(nextComponent, indexOf);

								updatePriorityButtons(metaDataGraphLabelItems);
								if (sortOrderChanged) {
									applySort();
								} else {
									updateFrame(false);
								}
							}
						}
					};

					GBH gbh = new GBH(panel);
					JButton deleteBtn = new FilledJButton(new ImageIcon(scaleImg.apply(KDClientUtils.getImage(ImageId.TRASH_24))));
					deleteBtn.setToolTipText(REMOVE_STATISTICS_GRAPH);
					deleteBtn.addActionListener(deleteActionListener);
	
					decreaseOrderBtn.addActionListener(decreaseActionListener);
					// The earlier-moving button carries the "Increase" tooltip, since it moves the
					// item ahead in the sort pair list.
					decreaseOrderBtn.setToolTipText(INCREASE_SORT_ORDER_PRIORITY);

					increaseOrderBtn.addActionListener(increaseActionListener);
					increaseOrderBtn.setToolTipText(DECREASE_SORT_ORDER_PRIORITY);
					if (horizontal) {
						// Horizontal graphs span four rows with their four buttons stacked in a
						// column to the right.
						gbh.add(0, 0, 1, 4, GBH.BOTH, 1.0D, 1.0d, GBH.WEST, scrollPane); // span from delete
																		// through to
																		// down
						gbh.add(1, 0, 1, 1, GBH.VERT, 0, 1.0d, GBH.EAST, decreaseOrderBtn);
						gbh.add(1, 1, 1, 1, GBH.VERT, 0, 1.0d, GBH.EAST, deleteBtn);
						gbh.add(1, 2, 1, 1, GBH.VERT, 0, 1.0d, GBH.EAST, nextSortBtn);
						gbh.add(1, 3, 1, 1, GBH.VERT, 0, 1.0d, GBH.EAST, increaseOrderBtn);
					} else {
						// Vertical graphs span four columns with their four buttons in a row
						// beneath.
						gbh.add(0, 0, 4, 1, GBH.BOTH, 0, 1.0d, GBH.NORTH, scrollPane); // span from delete
																		// through to
																		// down
						gbh.add(0, 1, 1, 1, GBH.HORZ, 0, 0, GBH.WEST, decreaseOrderBtn);
						gbh.add(1, 1, 1, 1, GBH.HORZ, 0, 0, GBH.WEST, deleteBtn);
						gbh.add(2, 1, 1, 1, GBH.HORZ, 0, 0, GBH.EAST, nextSortBtn);
						gbh.add(3, 1, 1, 1, GBH.HORZ, 0, 0, GBH.EAST, increaseOrderBtn);
					}

					// The item is added to the list before the panel, so list index and panel
					// index stay equal for the swap code.
					metaDataGraphLabelItems.add(mDGLI);

					updatePriorityButtons(metaDataGraphLabelItems);

					infoPanel.add(panel);

					if (horizontal) {
						infoPanel.setLayout(new GridLayout(infoPanel.getComponentCount(), 1));
					} else {
						infoPanel.setLayout(new GridLayout(1, infoPanel.getComponentCount()));
					}

					// Divider positions are recomputed for the new count, and the new graph is
					// then scrolled to the value captured when the add button was pressed.
					updateFrame(true);
					if(horizontal) {
						scrollPane.getHorizontalScrollBar().setValue(currentScrollValue);
					} else {
						scrollPane.getVerticalScrollBar().setValue(currentScrollValue);
					}
				}

			};
			backgroundRunner.runBackgroundTask(task);
		}

	}

	/**
	 * Enables moving only where a neighbour exists. With three items, the first can only move
	 * later and the last only earlier; a single item has both buttons disabled.
	 */
	private static void updatePriorityButtons(List<MetaDataGraphLabelItem> metaDataGraphLabelItems) {
		boolean priorityButtonsEnabled = metaDataGraphLabelItems.size() > 1;
		for (int i = 0; i < metaDataGraphLabelItems.size(); i++) {
			MetaDataGraphLabelItem metaDataGraphLabelItem = metaDataGraphLabelItems.get(i);
			metaDataGraphLabelItem.increase.setEnabled(priorityButtonsEnabled && i < metaDataGraphLabelItems.size() - 1);
			metaDataGraphLabelItem.decrease.setEnabled(priorityButtonsEnabled && i > 0);
		}
	}

	/**
	 * Fits the whole included map at 95%: min(width / sample columns, height / marker rows). A 600
	 * x 480 pane with 300 samples and 1200 markers gives min(2, 0.4) × 0.95 = 0.38.
	 */
	private double getDefaultScale() {
		return 0.95 * Math
				.min((double) genotypesCallValuesScrollPane.getWidth()
						/ (this.isApplied() ? getSortData().getSampleGraphOrder().getIncludedValueCount()
								: markerData.getSampleCount()),
						(double) genotypesCallValuesScrollPane.getHeight() / (this.isApplied()
								? getSortData().getMarkerGraphOrder().getIncludedValueCount() : markerData.getMarkerCount()));
	}

	private boolean isApplied() {
		return appliedSortData != null;
	}

	/**
	 * The total sample count cancels out, leaving 0.97 × width / included samples; 600 px over 200
	 * included samples gives 2.91.
	 */
	private double getFitWidthScale() {
		return 0.97 * markerData.getSampleCount()
				/ appliedSortData.getSampleGraphOrder().getIncludedValueCount()
				* genotypesCallValuesScrollPane.getWidth() / markerData.getSampleCount();
	}

	/**
	 * Only records the lists for a later Apply and returns no task map.
	 */
	@Override
	public Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>> notifyFiltersChanged(
			List<MetaDataFilter> markerMetaDataFilters, MetaDataFilter markerSelectedFilter,
			List<MetaDataFilter> sampleMetaDataFilters, MetaDataFilter sampleSelectedFilter) {
		handleFiltersChanged(markerMetaDataFilters, sampleMetaDataFilters);
		return null;
	}

	@SuppressWarnings("unused")
	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter markerSelectedFilter,
			MetaDataFilter sampleSelectedFilter) {
		// Not relevant
	}

	/**
	 * Reads the order from the map component, which receives it in onTaskComplete.
	 */
	public SortData getSortData() {
		return genotypesCallValuesComponent.getSortData();
	}

	/**
	 * Hands the current caches, possibly null, to the map component.
	 */
	private void updateColors() {
		genotypesCallValuesComponent.update(markerNucleotideArrayDataCache, sampleNucleotideArrayDataCache);
	}

	/**
	 * Function shape that extends an ordering with one more metadata sort key.
	 */
	interface AddMetaDataSortOrder {

		OrderedMarkersAndSamples apply(OrderedMarkersAndSamples orderedMarkersAndSamples, MetaData metaData,
				SortOrder sortOrder);
	}
}
