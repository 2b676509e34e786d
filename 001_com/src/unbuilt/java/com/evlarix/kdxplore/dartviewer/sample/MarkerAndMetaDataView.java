/*
 * Shows a marker file's genotypic map in a zoomable scroll pane, with metadata graphs that the
 * user adds beside it: marker graphs run vertically to its left and sample graphs run horizontally
 * above it. Filter lists arrive through the listener callbacks and are held as pending lists. The
 * Apply and Clear actions copy them into the applied lists and queue an ApplySortTask on the
 * background runner. That task builds SortData, recomputes every graph under the filters, sorts a
 * second time on the recalculated metadata, and hands the final order to the map component. The
 * map's scroll bars drive the graphs' scroll bars, and every zoom change goes through
 * setScaleFactor so that the map and all graphs share one scale. Each graph list is kept in
 * sort-priority order, and its order matches the order of the children in its graph panel.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.DartViewImageID;
import com.evlarix.kdxplore.dartviewer.DebugDataViewFrame;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SnpImages;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.coloring.CallValueColourMap;
import com.evlarix.kdxplore.dartviewer.markerfile.DefaultMetaDataProgressTracker;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.markerfile.MetaDataProgressTracker;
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
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.FilledJButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPaneColored;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.privozo.ui.DefaultBackgroundRunner;
import net.privozo.util.BackgroundTask;
import net.privozo.util.GBH;

public class MarkerAndMetaDataView extends JFrame implements DualMarkerAndSampleFiltersChangedListener  {
	
	private static final double RIGHT_CLICK_ZOOM_DELTA = 2;
	/**
	 * Upper bound that setScaleFactor clamps every zoom to; the "Zoom max" popup item also jumps
	 * straight to it.
	 */
	static final double MAX_ZOOM = 50d;
	public static final double TEXT_ZOOM = 30d;
	private static final long serialVersionUID = 1L;
	
	
	
	/**
	 * Tooltip texts for the two buttons that move a graph one place within its list of graphs,
	 * which is the list that sets sort priority.
	 */
	private static final String DECREASE_SORT_ORDER_PRIORITY = "Decrease sort order priority";
	private static final String INCREASE_SORT_ORDER_PRIORITY = "Increase sort order priority";
	
	
	/**
	 * Tooltip of the button that removes a statistics graph.
	 */
	private static final String REMOVE_STATISTICS_GRAPH = "Remove statistics graph";
	
	/**
	 * The unit increment of the scroll bars of the {@link #genotypesCallValuesScrollPane}.
	 */
	private static final int SCROLL_INCREMENT = 100;
	/**
	 * Preferred size of the map's scroll pane. Through pack() it fixes the initial viewport size,
	 * and getDefaultScale divides that size by the row and column counts.
	 */
	private static final Dimension SAMPLE_CALLS_SCROLL_PANE = new Dimension(600, 480);
	/**
	 * Tooltip texts for the add-graph buttons of the sample axis and the marker axis.
	 */
	private static final String ADD_STATS_GRAPH_ACCROSS_SAMPLES =
			"Add a graph of a samples statistics field";
	private static final String ADD_STATS_GRAPH_ACCROSS_MARKERS =
			"Add a graph of a markers statistics field";
	/**
	 * Prefix of the frame title; the marker file's name is appended in brackets, and the debug
	 * data frame is also given this text.
	 */
	public static final String MARKER_AND_METADATA_VIEW = "Marker and Metadata View";
	private static final String CHANGE_COLORS_OF_GENOTYPIC_MAP = "Change colors of Marker and Metadata View";
	
	
	
	/**
	 * Icons are loaded once, when the class is loaded, and every frame shares them.
	 */
	private static final ImageIcon ADD_STATS_ICON = new ImageIcon(DartViewImageID.getImage(DartViewImageID.ADD_STATS));
	private static final ImageIcon CHANGE_COLORS_ICON = new ImageIcon(DartViewImageID.getImage(DartViewImageID.COLOR_WHEEL));
	
	/**
	 * Sends progress to the background runner: initialise sets the progress range, and each
	 * accumulate call advances the bar by one. accumulate returns false once a cancel has been
	 * requested, so a caller that loops over rows can stop early.
	 */
	private class IProgressTracker implements MarkerFile.IntegerProgressTracker {
		int current;
		@Override
		public void initialise(int total) {
			backgroundRunner.setProgressRange(0, total);
			current = 0;
		}
		
		@Override
		public boolean accumulate() {
			current++;
			backgroundRunner.setProgressValue(current);
			// A false result tells the calling loop that the user cancelled.
			return !backgroundRunner.isCancelRequested();
		}
		
		@Override
		public void setLabel(String label) {
			backgroundRunner.setProgressString(label);
		}
	}
	
	/**
	 * A tracker whose range is set only when it is built or when reset is called. initialise is
	 * overridden to do nothing, so a caller that calls initialise in the middle of a task cannot
	 * shrink or restart the bar.
	 */
	private class MAMDVProgressTracker extends IProgressTracker {
		MAMDVProgressTracker(int total) {
			super.initialise(total);
		}
		
		public void reset(int total) {
			super.initialise(total);
		}
		
		@Override
		public void initialise(int total) {
			// Only the constructor and reset() initialise the progress range
		}
	}
	
	/**
	 * Passed to every marker graph as its release handler. A drag over a marker graph gives a row
	 * span, so an extract view opens for those rows only, and the sample range is left null. A
	 * click gives y_min equal to y_max and opens nothing. The repaint always runs so that any
	 * drawn selection is cleared.
	 */
	private final MouseRange onMouseReleasedMarkerPanel = new MouseRange() {
		
		@Override
		public void accept(int y_min, int y_max, int x_min, int x_max) {
			
			if (y_min != y_max) {
				genotypesCallValuesComponent.openSampleExtractViewOnSwingThread(
					y_min,
					y_max,
					null, null);
			}
			MarkerAndMetaDataView.this.repaint();
		}
	};
	/**
	 * Passed to every sample graph as its release handler; it works like the marker version but on
	 * the x span, with the row range left null.
	 */
	private final MouseRange onMouseReleasedSamplePanel = new MouseRange() {
		
		@Override
		public void accept(int y_min, int y_max, int x_min, int x_max) {
			if (x_min != x_max) {
				genotypesCallValuesComponent.openSampleExtractViewOnSwingThread(
					null,
					null,
					x_min, x_max);
			}
			MarkerAndMetaDataView.this.repaint();
		}
	};

	
	/**
	 * Opens the colour dialog next to the button. getLocationOnScreen needs the button to be on
	 * screen, which holds whenever the user can click it.
	 */
	private final Action changeColoursAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			callValueColourMap.showChangeColoursDialog(
				MarkerAndMetaDataView.this,
				changeColoursButton.getLocationOnScreen(),
				markerFile,
				markerFile.getMarkerMetaDataNames());
		}
	};


	/**
	 * Zooms to the scale that fits the whole map and scrolls to the top-left corner. The anchor
	 * (0,0) makes the zoom keep the origin fixed. The constructor runs this after pack(), so the
	 * viewport already has a real size.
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
	 * Applies the pending marker and sample filters. doApplyFilters always returns true, so Apply
	 * stays disabled until a handler receives changed pending filters. isApplied reads the applied
	 * lists, which doApplyFilters has just replaced, so Clear becomes enabled whenever any filter
	 * is now applied.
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
	 * Applies two empty lists, which empties the applied lists, so the first setEnabled call turns
	 * Clear off. Apply is enabled again if pending filters remain, so the user can apply them
	 * again.
	 */
	private final Action clearFiltersAction = new AbstractAction("Clear") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			doApplyFilters(clearFiltersButton, Collections.emptyList(), Collections.emptyList());
			clearFiltersAction.setEnabled(!appliedMarkerFilters.isEmpty() || !appliedSampleFilters.isEmpty());
			applyFiltersAction.setEnabled(!markerFilters.isEmpty() || !sampleFilters.isEmpty());
		}
	};
	
	/**
	 * Buttons built from actions follow their action's enabled state, so enabling an action is
	 * enough to update its button.
	 */
	private final JButton applyFiltersButton = new JButton(applyFiltersAction);
	private final MarkerFile markerFile;
	
	private final CallValueColourMap callValueColourMap;

	/**
	 * Set by createGenotypicMapPanel while the frame is being built. The listeners, the zoom code
	 * and the sort code all read it, so it must exist before any of them runs.
	 */
	private SampleCallValuesComponent genotypesCallValuesComponent;
	/**
	 * Holds the map. Its viewport gives the sizes used for zooming, and its scroll bars are
	 * mirrored into the graphs.
	 */
	private JScrollPane genotypesCallValuesScrollPane;
	private final JButton changeColoursButton = new JButton(changeColoursAction);
	private final JButton zoomButton = new JButton(resetZoomAction);
	private final JLabel includedRowCountLabel = new JLabel();
	
	private final JButton clearFiltersButton = new JButton(clearFiltersAction); 

    /**
     * Pending filters are replaced only by the handle*Changed methods. Applied filters are
     * replaced only by doApplyFilters, each time by an unmodifiable view. None of the four lists
     * is ever null, because each starts empty and the handlers put an empty list in place of null.
     */
    private List<MetaDataFilter> markerFilters = Collections.emptyList();
    private List<MetaDataFilter> appliedMarkerFilters = Collections.emptyList();
    private List<MetaDataFilter> sampleFilters = Collections.emptyList();
    private List<MetaDataFilter> appliedSampleFilters = Collections.emptyList();
    
	/**
	 * Runs every long task: sorting, filtering and calculating metadata. Its blocking pane is
	 * installed as the glass pane, and the progress trackers report to it.
	 */
	private DefaultBackgroundRunner backgroundRunner = new DefaultBackgroundRunner();
	
	/**
	 * Current zoom. It starts at the marker file's recommended value, and after that it changes
	 * only through setScaleFactor, which clamps it to the range from getDefaultScale() up to
	 * MAX_ZOOM.
	 */
	private double scaleFactor;
	/**
	 * updateFrame recomputes the weights of these constraints from the number of graphs each time
	 * it runs.
	 */
	private GridBagConstraints deadspaceGBC = new GridBagConstraints();
	private GridBagConstraints samplesGBC = new GridBagConstraints();
	private GridBagConstraints markersGBC = new GridBagConstraints();
	private GridBagConstraints mapGBC = new GridBagConstraints();

	/**
	 * Contains the view icon and the filter buttons
	 */
	private final Box topBanner;
	/**
	 * Contains the graphs for samples
	 * 
	 * <p>Displayed above the genotypic map in {@link #sampleMDGLAndGM}
	 */
	private final JPanel sampleMetaDataGraphPanel;
	
	/**
	 * The marker graphs and their related data, in order of sort priority
	 */
	private List<MetaDataGraphLabelItem> markerMetaDataGraphLabels = new ArrayList<>();
	/**
	 * The sample graphs and their related data, in order of sort priority
	 */
	private List<MetaDataGraphLabelItem> sampleMetaDataGraphLabels = new ArrayList<>();
    /**
     * Kept as fields because updateFrame reads the width of the marker button and the height of
     * the sample button when it places the split dividers.
     */
    private JButton addMarkerGraphButton;
    private JButton addSampleGraphButton;
	
    /**
     * Holds one panel per marker graph, side by side. Its GridLayout is rebuilt as 1 row by n
     * columns whenever a graph is added or removed.
     */
    private final JPanel markerMetaDataGraphPanel;
	private final JSplitPane mainSplitPanel;
	private final JSplitPane sampleMDGLAndGM;
	private final JSplitPane buttonsAndMarkerMDGL;

    /**
     * Bundles everything about one displayed graph: the original metadata, the metadata
     * recalculated under the applied filters, its sort order, and its Swing parts. equals compares
     * only the original metadata, so indexOf on a graph list finds an item by the field it shows.
     */
    private class MetaDataGraphLabelItem {
        public MetaData origionalMetaData;
        /**
         * Replaced by setGraphData after each sort. asMetaDataSortOrderList reads this value, not
         * the original, so sorting works on the filtered values.
         */
        private MetaData calculatedMetaData;
        public SortOrder sortOrder;
        public final JPanel panel;
        public final MetaDataGraphLabel metaDataGraphLabel;
        public final JScrollPane jScrollPane;
        public final JButton sortBtn;
        public final JButton decrease, increase;
        
        MetaDataGraphLabelItem(MetaData origionalMetaData, MetaData calculatedMetaData, SortOrder sortOrder, JPanel panel, MetaDataGraphLabel metaDataGraphLabel, JScrollPane jScrollPane, JButton sortBtn, JButton decrease, JButton increase) {
            this.origionalMetaData = origionalMetaData;
            this.sortOrder = sortOrder;
            this.panel = panel;
            this.metaDataGraphLabel = metaDataGraphLabel;
            this.jScrollPane = jScrollPane;
            this.sortBtn = sortBtn;
            this.decrease = decrease;
            this.increase = increase;
            this.calculatedMetaData = calculatedMetaData;
        }
        
        @Override
        public boolean equals(Object obj) {
        	if (obj instanceof MetaDataGraphLabelItem) {
        		return ((MetaDataGraphLabelItem) obj).origionalMetaData.equals(origionalMetaData);
        	}
        	return false;
        }
        
        /**
         * Sets the sort order and updates the sort button's icon and tooltip to match it;
         * assigning the field directly would leave the button showing the old order.
         */
        public void setSortOrder(SortOrder sortOrder) {
        	this.sortOrder = sortOrder;
    		sortBtn.setIcon(sortOrder.imageIcon);
    		sortBtn.setToolTipText(sortOrder.tooltip);
        }
        
        @Override
        public String toString() {
            return origionalMetaData.toString();
        }
        
        /**
         * Keeps the calculated metadata and the graph label in step; ApplySortTask calls it once
         * per graph for each of its two sort passes.
         */
        public void setGraphData(GraphData graphData, GraphOrder graphOrder) {
        	calculatedMetaData = graphData.getMetaData();
        	metaDataGraphLabel.setGraphData(graphData, graphOrder);
            
        }
        
    }

	/**
	 * The order of construction matters. The graph panels are created before the filter panels
	 * that embed them. createGenotypicMapPanel sets the map component and scroll pane, which
	 * resetZoomAction and the scroll listeners further down need. pack() runs before the zoom
	 * reset, so the default scale is computed from real sizes.
	 */
	public MarkerAndMetaDataView(MarkerFile mf, CallValueColourMap cvcm) {
		super(MARKER_AND_METADATA_VIEW + " [" + mf.getFile().getName() + "]");
		// The scale starts at the file's recommended value. resetZoomAction then replaces it with
		// the default scale, unless the two values are equal.
		this.scaleFactor = mf.getRecommendedScaleFactor();
		this.markerMetaDataGraphPanel = new JPanel(new GridLayout(1, 1));

		this.sampleMetaDataGraphPanel = new JPanel(new GridLayout(1, 1));
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		
		this.callValueColourMap = cvcm;
		this.markerFile = mf;
		
		changeColoursAction.putValue(Action.SMALL_ICON, getChangeColorsIcon());
		// Both actions start disabled: no filters are pending yet and none are applied.
		applyFiltersAction.setEnabled(false);
		clearFiltersAction.setEnabled(false);

		includedRowCountLabel.setBorder(
			new CompoundBorder(
					new EmptyBorder(2, 4, 4, 4), 
					new LineBorder(Color.DARK_GRAY)));
		
		// A click shows the filters that the map component reports as active, not this frame's
		// lists. Each list is joined under its own header, so two marker filters f1 and f2 produce
		// "Markers:\nExcluding data where:\n    f1\n OR f2". If one list is empty but the other is
		// not, the empty list still prints its header with nothing after it.
		includedRowCountLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				List<MetaDataFilter> markerFilters = genotypesCallValuesComponent.getActiveMarkerFilters();
				List<MetaDataFilter> sampleFilters = genotypesCallValuesComponent.getActiveSampleFilters();

				if(Check.isEmpty(markerFilters) && Check.isEmpty(sampleFilters)) {
					MsgBox.info(includedRowCountLabel, "No Filters", "Sample Data");
				}
				else {
					String msg = "Markers:\n" + markerFilters.stream()
							.map((f) -> f.toExportCsvString(" "))
							.collect(Collectors.joining("\n OR ", 
									"Excluding data where:\n    ", ""))
							+ "\nSamples:\n" + sampleFilters.stream()
									.map((f) -> f.toExportCsvString(" "))
									.collect(Collectors.joining("\n OR ", 
											"Excluding data where:\n    ", ""));
					MsgBox.info(includedRowCountLabel, msg, "Sample Data");
				}
				
			}
		});
		
		includedRowCountLabel.setToolTipText("Click to view applied exclusion filters");
		
		Container cp = getContentPane();
		this.topBanner = getTopBanner();
		cp.add(this.topBanner, BorderLayout.NORTH);
		this.buttonsAndMarkerMDGL = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Any property change of this split pane, including divider moves, re-lays-out the frame.
		// updateFrame returns at once while the frame is not yet visible.
		buttonsAndMarkerMDGL.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateFrame(false);
			}
		});
		buttonsAndMarkerMDGL.setTopComponent(createTopLeft());
		buttonsAndMarkerMDGL.setBottomComponent(createMarkerFiltersPanel());
		
		this.sampleMDGLAndGM = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		sampleMDGLAndGM.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateFrame(false);
			}
		});
		// The sample graphs sit above the map, so each sample graph's horizontal axis lines up
		// with the map's columns.
		sampleMDGLAndGM.setTopComponent(createSampleFiltersPanel(sampleMetaDataGraphPanel));
		sampleMDGLAndGM.setBottomComponent(createGenotypicMapPanel(mf));
		// The initial divider leaves 100 pixels for the sample graph area.
		sampleMDGLAndGM.setDividerLocation(100);
		
		// Align left and right splitpanes
		this.mainSplitPanel = new JSplitPane();
		mainSplitPanel.setLeftComponent(buttonsAndMarkerMDGL);
		mainSplitPanel.setRightComponent(sampleMDGLAndGM);
		// Links the left and right vertical split panes. After the base class has handled each
		// property change, the frame is re-laid-out so the graph weights and dividers stay
		// consistent.
		new SplitPaneSynchronizer(buttonsAndMarkerMDGL, sampleMDGLAndGM) {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				super.propertyChange(e);
				updateFrame(false);
			}
		};
		
		
		cp.add(mainSplitPanel, BorderLayout.CENTER);
		
		// While a background task runs, the runner's blocking pane covers the frame and stops user
		// input.
		setGlassPane(backgroundRunner.getBlockingPane());
		
		revalidate();
		// pack() gives the scroll pane a real width and height. getDefaultScale divides those
		// sizes by the row and column counts, so the zoom reset below depends on this call.
		pack();

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The first sort runs once the window is shown, with the applied filters, which
				// are still empty. This gives the map component its first SortData.
				applySort("Loading...");
			}
			
			@Override
			public void windowClosed(WindowEvent e) {
			}
		});
		
		resetZoomAction.actionPerformed(null);
		zoomButton.setIcon(new ImageIcon(DartViewImageID.getImage(DartViewImageID.ZOOM_TIMES_1)));
		
		// Scrolling the map vertically moves every marker graph to the same scroll value, and the
		// listener below does the same for horizontal scrolling and the sample graphs. The graphs'
		// own scroll bars are hidden, but setting their values still moves their views.
		genotypesCallValuesScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = e.getValue();
				markerMetaDataGraphLabels.forEach((item) -> {
				    item.jScrollPane.getVerticalScrollBar().setValue(value);
				});
			}
		});
		genotypesCallValuesScrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int value = e.getValue();
				sampleMetaDataGraphLabels.forEach((item) -> {
				    item.jScrollPane.getHorizontalScrollBar().setValue(value);
				});
			}
		});
	}
	
	protected ImageIcon getChangeColorsIcon() {
		return CHANGE_COLORS_ICON;
	}

	/**
	 * A null first list counts as changed only when the second list is non-empty. Otherwise
	 * List.equals decides: null versus [] is unchanged, [] versus null is changed, and [a] versus
	 * [a] is unchanged.
	 */
	static <T> boolean listChanged(List<T> list1, List<T> list2) {
		if(list1 == null) {
			return list2 != null && !list2.isEmpty();
		}
		return !(list1.equals(list2));
	}
	
	/**
	 * Stores the new pending lists, putting an empty list in place of null. Apply is enabled when
	 * any pending filter exists. The applied lists are left alone and no sort is started; that
	 * happens only when Apply is pressed.
	 */
	public void handleFiltersChanged(
            List<MetaDataFilter> mFilters,
            List<MetaDataFilter> sFilters) {
		boolean markerFiltersChanged = listChanged(markerFilters, mFilters);
		boolean sampleFiltersChanged = listChanged(sampleFilters, sFilters);
        if (markerFiltersChanged) {
    	    markerFilters = mFilters != null ? mFilters : Collections.emptyList();
        }
        if (sampleFiltersChanged) {
    	    sampleFilters = sFilters != null ? sFilters : Collections.emptyList();
        }
        if (markerFiltersChanged || sampleFiltersChanged) {
    	    applyFiltersAction.setEnabled(!sampleFilters.isEmpty() || !markerFilters.isEmpty());
        }
    }
	/**
	 * Same as handleFiltersChanged but for the marker side only; the enabled state still looks at
	 * both pending lists.
	 */
	public void handleMarkerFiltersChanged(List<MetaDataFilter> metaDataFilters) {
		boolean markerFiltersChanged = listChanged(markerFilters, metaDataFilters);
		if (markerFiltersChanged) {
		    markerFilters = metaDataFilters != null ? metaDataFilters : Collections.emptyList();
		    applyFiltersAction.setEnabled(!sampleFilters.isEmpty() || !markerFilters.isEmpty());
		}
    }
    /**
     * Same as handleFiltersChanged but for the sample side only; the enabled state still looks at
     * both pending lists.
     */
    public void handleSampleFiltersChanged(List<MetaDataFilter> metaDataFilters) {
    	boolean sampleFiltersChanged = listChanged(sampleFilters, metaDataFilters);

    	if (sampleFiltersChanged) {
		    sampleFilters = metaDataFilters != null ? metaDataFilters : Collections.emptyList();
		    applyFiltersAction.setEnabled(!sampleFilters.isEmpty() || !markerFilters.isEmpty());
		}
    }
    /**
     * Builds the top row: the view icon on the left, and the filter controls and row-count label
     * pushed to the right by glue. The debug button is added only when the system property
     * "<DebugDataViewFrame simple name>.DEBUG" is set to "true", as Boolean.getBoolean reads it.
     */
    private Box getTopBanner() {
        Box filterBox = Box.createHorizontalBox();
        filterBox.add(new JLabel("Metadata Filters: "));
        filterBox.add(applyFiltersButton);
        applyFiltersButton.setToolTipText("Apply all active marker and sample filters on the genotypic map");
        filterBox.add(clearFiltersButton);
        clearFiltersButton.setToolTipText("Clear all active marker and sample filters on the genotypic map");
        filterBox.add(includedRowCountLabel);
        
        filterBox.add(Box.createHorizontalGlue());
        if (Boolean.getBoolean(DebugDataViewFrame.class.getSimpleName() + ".DEBUG")) {
            // One-element array so that the action, which is created first, can refer to the
            // button built from it afterwards; the debug frame is anchored at that button.
            final JButton[] btn = new JButton[1];
            Action dbgAction = new AbstractAction("DBG: Show") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Takes the map's current SortData, and the debug frame shows one row per
                    // included marker.
                    SortData sortData = genotypesCallValuesComponent.getSortData();
                    int maxRows = sortData.getMarkerGraphOrder().getIncludedValueCount();
                    
                    DebugDataViewFrame.DataProvider dataProvider = new DebugDataViewFrame.DataProvider() {
                        
                        @Override
                        public String getDescription() {
                            return sortData.toString();
                        }
                        
                        @Override
                        public com.evlarix.util.Pair<String, Integer> 
                                                   getDataForRow(MetaData mmd, int row) {
                            return sortData.getDataString(mmd, row);
                        }
                    };
                    
                    
                    DebugDataViewFrame.showData(
                            btn[0],
                            MARKER_AND_METADATA_VIEW,
                            markerFile,
                            maxRows,
                            dataProvider);
                    
                }
            };
            btn[0] = new JButton(dbgAction);
            
            filterBox.add(btn[0]);
            filterBox.add(Box.createHorizontalStrut(10));
        }
       
        Box top = Box.createHorizontalBox();
        top.add(new JLabel(new ImageIcon(SnpImages.getImage(SnpImages.Id.SAMPLE_VIEW_24))));
        top.add(Box.createHorizontalGlue());
        top.add(filterBox);
        return top;
	}
	/**
	 * Places the colour button at grid cell (0,0) and the zoom button at (2,1), in opposite
	 * corners, then wraps that panel in an outer panel that fills the top-left area of the left
	 * split pane.
	 */
	private JPanel createTopLeft() {
		JPanel southWestPanel = new JPanel();
		GBH gbh = new GBH(southWestPanel);
		
		changeColoursButton.setToolTipText("Change colors of Marker and Metadata View");
		zoomButton.setToolTipText("Reset zoom. Zoom in/out onto your mouse pointer using mouse scroll whilst holding the control key");
		int y = 0;
		gbh.add(0, y, 1, 1, GBH.BOTH, 1.0, 1.0, GBH.NW, 
				changeColoursButton
				);
		++y;
		gbh.add(2, y, 1, 1, GBH.BOTH, 1.0, 1.0, GBH.SE, 
				zoomButton
				);
		JPanel topLeft = new JPanel();
		gbh = new GBH(topLeft);
		gbh.add(0, 0, 1, 1, GBH.BOTH, 1.0, 1.0, GBH.NW, 
				southWestPanel
				);
		return topLeft;
	}
	
	/**
	 * Clamps the scale, returns at once if nothing changes, then picks a view position that keeps
	 * the content point p under the same place in the viewport. Example: old scale 2, new scale 4,
	 * p=(100,60), view at (40,20). Then mouse=(60,40) and the new top-left is (100/2*4-60,
	 * 60/2*4-40) = (140,80), so content x 100 becomes 200 and still appears at 200-140=60. When
	 * zooming in, p.x*scale/old is at least p.x, which is at least mouse.x, so the result cannot
	 * be negative.
	 */
	private void setScaleFactor(double scale, Point p) {
		scale = Math.min(Math.max(scale, getDefaultScale()), MAX_ZOOM);
		if (scale == this.scaleFactor) {
			return;
		}
		boolean zoomOut = this.scaleFactor > scale;
		double oldScaleFactor = this.scaleFactor;
		
		// Obtain the current location of the mouse and viewrect
		JViewport viewport = genotypesCallValuesScrollPane.getViewport();
		Rectangle oldViewRect = new Rectangle(viewport.getViewRect());
		Point mouse = new Point(p.x - oldViewRect.x, p.y - oldViewRect.y);
		
		// Zoom about mouse: keep the point under the mouse at the same place in the viewport
		Point topLeftNext = new Point(
				(int) (p.x / oldScaleFactor * scale - mouse.x),
				(int) (p.y / oldScaleFactor * scale - mouse.y));
		
		// When zooming out the formula can give a negative position, so each coordinate is clamped
		// to 0.
		if (zoomOut) {
			topLeftNext.x = Math.max(0, topLeftNext.x);
			topLeftNext.y = Math.max(0, topLeftNext.y);
		}
		
		this.scaleFactor = scale;

		// The graphs and the map get the new scale before the view position is set, so the
		// position applies to the resized view.
		revalidateMetaDataGraphs(getScaleFactor());
		genotypesCallValuesComponent.setScaleFactor(getScaleFactor());
		genotypesCallValuesScrollPane.getViewport().setViewPosition(topLeftNext);
	}
	
	public double getScaleFactor() {
		return scaleFactor;
	}
	
	/**
	 * Saves the map as a PNG; the suggested name is the file's base name plus "_genotypic_map", in
	 * the marker file's folder. With statistics, the marker graphs are laid left to right below
	 * the sample graphs' total height, the sample graphs are stacked top to bottom right of the
	 * marker graphs' total width, and each graph is followed by a 1-pixel white gap. Example:
	 * marker widths 30 and 40 give 72, one sample graph of height 20 gives 21, so the map is drawn
	 * at (72,21) and the image measures 72+W by 21+H. Write errors are rethrown as
	 * RuntimeException.
	 */
	private void selectFiles(boolean withStats) {
		File parentFile = this.markerFile.getFile().getParentFile();
		try {
			MyFileChooser.saveAsPNG(this, new File(parentFile, this.markerFile.getBasename() + "_genotypic_map"), new Consumer<File>() {

				@Override
				public void accept(File file) {
					BufferedImage genotypicMap = genotypesCallValuesComponent.getImage();
					
					BufferedImage outputImage;
					if (withStats) {
						List<BufferedImage> markerImages = markerMetaDataGraphLabels
								.stream()
								.map((markerMetaDataGraphLabel) -> markerMetaDataGraphLabel.metaDataGraphLabel.getImage())
								.collect(Collectors.toList());
						List<BufferedImage> sampleImages = sampleMetaDataGraphLabels
								.stream()
								.map((sampleMetaDataGraphLabel) -> sampleMetaDataGraphLabel.metaDataGraphLabel.getImage())
								.collect(Collectors.toList());
						int totalMetaDataWidth = markerImages.stream().mapToInt((img) -> img.getWidth() + 1).sum();
						int totalMetaDataHeight = sampleImages.stream().mapToInt((img) -> img.getHeight() + 1).sum();
						outputImage = new BufferedImage(totalMetaDataWidth + genotypicMap.getWidth(), totalMetaDataHeight + genotypicMap.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
						Util.fillImage(outputImage, Color.WHITE);
						int x = 0;
						for (BufferedImage bufferedImage : markerImages) {
							Util.addImage(bufferedImage, outputImage, 1.0f, x, totalMetaDataHeight);
							x += bufferedImage.getWidth() + 1;
						}
						int y = 0;
						for (BufferedImage bufferedImage : sampleImages) {
							Util.addImage(bufferedImage, outputImage, 1.0f, totalMetaDataWidth, y);
							y += bufferedImage.getHeight() + 1;
						}
						Util.addImage(genotypicMap, outputImage, 1.0f, totalMetaDataWidth, totalMetaDataHeight);
					}
					else {
						outputImage = genotypicMap;
					}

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

	private Component createGenotypicMapPanel(MarkerFile mf) {
		// The anonymous subclass adds zoom and save items to the map's popup. Each zoom item uses
		// the clicked point as its anchor, and "Zoom in" and "Zoom out" double or halve the scale
		// before setScaleFactor clamps it.
		genotypesCallValuesComponent = new SampleCallValuesComponent(callValueColourMap) {
			@Override
			protected void popupMenu(JPopupMenu popupMenu, Point pt) {
				popupMenu.add(new AbstractAction("Zoom in") {
					@Override
					public void actionPerformed(ActionEvent e) {
						MarkerAndMetaDataView.this.setScaleFactor(MarkerAndMetaDataView.this.getScaleFactor() * 2, pt);
					}
				});
				popupMenu.add(new AbstractAction("Zoom out") {
					@Override
					public void actionPerformed(ActionEvent e) {
						MarkerAndMetaDataView.this.setScaleFactor(MarkerAndMetaDataView.this.getScaleFactor() / 2, pt);
					}
				});
				popupMenu.add(new AbstractAction("Zoom max") {
					@Override
					public void actionPerformed(ActionEvent e) {
						MarkerAndMetaDataView.this.setScaleFactor(MAX_ZOOM, pt);
					}
				});
				popupMenu.addSeparator();
				popupMenu.add(new AbstractAction("Zoom entire") {
					@Override
					public void actionPerformed(ActionEvent e) {
						resetZoomAction.actionPerformed(null);
					}
				});
				popupMenu.add(new AbstractAction("Zoom fit width") {
					@Override
					public void actionPerformed(ActionEvent e) {
						MarkerAndMetaDataView.this.setScaleFactor(getFitWidthScale(), pt);
					}
				});
				popupMenu.addSeparator();
				popupMenu.add(new AbstractAction("Save as PNG...") {
					@Override
					public void actionPerformed(ActionEvent e) {
						selectFiles(true);
					}
				});
				popupMenu.addSeparator();
			}
		};
		genotypesCallValuesComponent.setMarkerFile(mf);
		genotypesCallValuesScrollPane = new JScrollPane(genotypesCallValuesComponent);
		// One adapter serves the wheel, motion and button events. The fields at its end hold the
		// state of a rubber-band drag, from mousePressed to mouseReleased.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				genotypesCallValuesComponent.updateToolTipText(e.getPoint());
			}
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Control plus the wheel zooms by 1.2 per notch: a rotation of -1 multiplies the
				// scale by 1.2, and +1 divides it by 1.2.
				if (e.isControlDown()) {
					int wheelRotation = e.getWheelRotation();
					
					double newScaleFactor = scaleFactor * Math.pow(1.2, -wheelRotation);
					Point point = e.getPoint();
					
					setScaleFactor(newScaleFactor, point);
				}
				else if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					// A component with its own wheel listener keeps wheel events from reaching the
					// enclosing scroll pane, so plain unit scrolls are sent back to the scroll
					// pane by hand. Block scrolls are not forwarded.
					if (e.getSource() != genotypesCallValuesScrollPane) {
						e.setSource(genotypesCallValuesScrollPane);
						genotypesCallValuesScrollPane.dispatchEvent(e);
					}
					
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A single right click opens the extract popup at that point.
				if (SwingUtilities.isRightMouseButton(e) && 1 == e.getClickCount()) {
					Point point = e.getPoint();
					
					genotypesCallValuesComponent.popupExtractView(e.getComponent(), point);
				}
					
			}
			

			
            @Override
            public void mousePressed(MouseEvent e) {
                // Stores the drag anchor and takes a Graphics on the map, so the selection box can
                // be drawn without a repaint; this Graphics is disposed on release.
                mouseDownPoint = e.getPoint();
                prevMovePoint = null;
                mouseg = (Graphics2D) genotypesCallValuesComponent.getGraphics();
            }
            
            @Override
            public void mouseDragged(MouseEvent e) {
                // In XOR mode, drawing the same rectangle twice restores the pixels beneath it, so
                // the previous box is erased by drawing it again before the new box is drawn.
                mouseg.setXORMode(xorColor);
                
                if (prevMovePoint != null) {
                    drawBox();
                }

                prevMovePoint = e.getPoint();
                
                drawBox();
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                // Only the left button ends a selection.
                if (e.getClickCount() > 0 && e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                
                // Erases the last box that was drawn.
                if (prevMovePoint != null) {
                    drawBox();
                }
                
                Point mouseUpPoint = e.getPoint();
                if (mouseUpPoint == null || mouseDownPoint == null) 
                    return;

                // Puts the corners in order, so a drag in any direction gives min ≤ max on both
                // axes.
                int ymin = Math.min(mouseDownPoint.y, mouseUpPoint.y);
                int ymax = Math.max(mouseDownPoint.y, mouseUpPoint.y);
                int xmin = Math.min(mouseDownPoint.x, mouseUpPoint.x);
                int xmax = Math.max(mouseDownPoint.x, mouseUpPoint.x);

                mouseDownPoint = null;
                prevMovePoint = null;
                mouseg.dispose();
                mouseg = null;
                
                // An extract opens only when the selection has width and height; a click, or a
                // drag along one axis only, opens nothing.
                if (ymin != ymax && xmin != xmax) {
                    genotypesCallValuesComponent.openSampleExtractViewOnSwingThread(
                            ymin,
                            ymax, 
                            xmin, xmax);
                }
                
                MarkerAndMetaDataView.this.repaint();
            }

            private Color xorColor = Color.CYAN;
            private Stroke stroke = new BasicStroke(1.5f);
            
            private Graphics2D mouseg;
            private Point prevMovePoint;
            private Point mouseDownPoint;
            
            // Draws the rectangle between the anchor and the last drag point; it does nothing
            // before the first drag event or when both extents are zero.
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

		// When a scroll settles, every graph on that axis updates the bounds it shows; the
		// mirroring listeners added in the constructor keep the scroll positions in step.
		genotypesCallValuesScrollPane.getVerticalScrollBar().addAdjustmentListener(markerAdjustmentListener);
		genotypesCallValuesScrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
		genotypesCallValuesScrollPane.getHorizontalScrollBar().addAdjustmentListener(sampleAdjustmentListener);
		genotypesCallValuesScrollPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
		// Both bars are always shown, so the viewport's size does not change as zooming makes them
		// needed or not.
		genotypesCallValuesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		genotypesCallValuesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		return genotypesCallValuesScrollPane;
	}

	/**
	 * Ignores events while the user is still dragging the thumb, so the graphs update their bounds
	 * once, when the scroll ends.
	 */
	private AdjustmentListener markerAdjustmentListener = new AdjustmentListener() {
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (!e.getValueIsAdjusting()) {
				markerMetaDataGraphLabels.forEach((item) -> {
					item.metaDataGraphLabel.showMarkerDataBounds();
				});
			}
		}
	};
	private AdjustmentListener sampleAdjustmentListener = new AdjustmentListener() {
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (!e.getValueIsAdjusting()) {
				sampleMetaDataGraphLabels.forEach((item) -> {
					item.metaDataGraphLabel.showMarkerDataBounds();
				});
			}
		}
	};
	/**
	 * Builds the marker-graph area: the add button on the left and the panel of marker graphs on
	 * the right. The button's action offers the marker metadata fields that are not yet graphed.
	 */
	private JPanel createMarkerFiltersPanel() {
        JPanel graphPanel = new JPanel();
        GBH gbh = new GBH(graphPanel);
        
        addMarkerGraphButton = new JButton(new AbstractAction("", ADD_STATS_ICON) {
        	private static final long serialVersionUID = 1L;

        	@Override
        	public void actionPerformed(ActionEvent e) {
        		Set<MetaDataName> metaDataNames = markerFile.getMarkerMetaDataNames();
        		String name = "Marker";
        		// appliedFilters captures the applied marker list at the moment of the click,
        		// while the sample list is read from the field each time createGraphData runs.
        		List<MetaDataFilter> appliedFilters = appliedMarkerFilters;
        		MetaDataGraphLabelFunctions createGraphData = new MetaDataGraphLabelFunctions() {
        		    @Override
                    public GraphData createGraphData(
                                        MetaData metaData, 
                                        List<Pair<MetaData, SortOrder>> metaSortOrder,
                                        List<MetaDataFilter> useFilters) {
        		        return markerFile.createMarkerGraphData(
	        		        metaData, 
	                        metaSortOrder,
	                        appliedFilters,
	                        appliedSampleFilters);
                    }

                    @Override
                    public void updateMetaDataGraphLabels() {
                        applySort();
                    }
        		};
                // Marker graphs run vertically and mirror the map's vertical scroll bar; the new
                // graph starts at the map's current vertical scroll value.
                MouseRange onMouseReleasedPanel = onMouseReleasedMarkerPanel;
                boolean horizontal = false;
        		// Returns the original metadata together with the metadata filtered by the applied
        		// lists, which are read when the background task runs rather than at the click.
        		BiFunction<MetaDataName, MetaDataProgressTracker, Pair<MetaData, MetaData>> appliedMetaDataProvider =
        			(MetaDataName metaDataName,
        					MetaDataProgressTracker tracker) ->
    				com.evlarix.util.Pair.of(
						markerFile.getOrigionalMarkerMetaData(metaDataName),
    					markerFile.getFilteredMarkerMetaData(
							metaDataName,
							appliedMarkerFilters,
							appliedSampleFilters,
							tracker));
        		doGraphAction(
        			metaDataNames, 
    				appliedMetaDataProvider, 
    				markerMetaDataGraphLabels, 
    				name, 
    				appliedFilters, 
    				createGraphData, 
    				onMouseReleasedPanel, 
    				horizontal, 
    				markerMetaDataGraphPanel, 
    				genotypesCallValuesScrollPane.getVerticalScrollBar().getValue(),
                    MarkerDataFilterProvider.SCATTER_FILL.getFirst(),
                    MarkerDataFilterProvider.SCATTER_FILL.getSecond());
        	}
        });
        addMarkerGraphButton.setToolTipText(ADD_STATS_GRAPH_ACCROSS_MARKERS);
        
		gbh.add(0, 0, 1, 1, GBH.BOTH, 0.2, 1.0, GBH.WEST, 
				addMarkerGraphButton
				);
		
		gbh.add(1, 0, 1, 1, GBH.BOTH, 1.0, 1.0, GBH.EAST, 
				markerMetaDataGraphPanel
				);
		return graphPanel;
	}
	/**
	 * Builds the sample-graph area: the add button on top and the passed-in panel of sample graphs
	 * below. Sample graphs run horizontally and follow the map's horizontal scroll bar.
	 */
	private Component createSampleFiltersPanel(JPanel sampleInfoPanel) {
        JPanel graphPanel = new JPanel();
        GBH gbh = new GBH(graphPanel);
        
        addSampleGraphButton = new JButton(new AbstractAction("", ADD_STATS_ICON) {
        	private static final long serialVersionUID = 1L;

        	@Override
        	public void actionPerformed(ActionEvent e) {
        		Set<MetaDataName> metaDataNames = markerFile.getSampleMetaDataNames();
        		String name = "Sample";
        		List<MetaDataFilter> appliedFilters = appliedSampleFilters;
        		MetaDataGraphLabelFunctions createGraphData = new MetaDataGraphLabelFunctions() {
                    @Override
                    public GraphData createGraphData(
                                        MetaData metaData, 
                                        List<Pair<MetaData, SortOrder>> metaSortOrder,
                                        List<MetaDataFilter> useFilters) {
                        // Unlike the marker version, this passes the useFilters argument, which is
                        // the applied sample list captured at the click, together with the current
                        // applied marker list.
                        return markerFile.createSampleGraphData(
                            metaData, 
                            metaSortOrder,
                            useFilters,
                            appliedMarkerFilters);
                    }

                    @Override
                    public void updateMetaDataGraphLabels() {
                        applySort();
                    }
                };
                MouseRange onMouseReleasedPanel = onMouseReleasedSamplePanel;
                boolean horizontal = true;
        		JPanel infoPanel = sampleInfoPanel;
        		BiFunction<MetaDataName, MetaDataProgressTracker, Pair<MetaData, MetaData>> appliedMetaDataProvider =
    				(MetaDataName metaDataName, 
    						MetaDataProgressTracker tracker) ->
					com.evlarix.util.Pair.of(
						markerFile.getOrigionalSampleMetaData(metaDataName),
						markerFile.getFilteredSampleMetaData(
								metaDataName,
								appliedSampleFilters,
								appliedMarkerFilters,
								tracker));
        		doGraphAction(
    				metaDataNames, 
    				appliedMetaDataProvider, 
    				sampleMetaDataGraphLabels, 
    				name, 
    				appliedFilters, 
    				createGraphData, 
    				onMouseReleasedPanel, 
    				horizontal, 
    				infoPanel, 
    				genotypesCallValuesScrollPane.getHorizontalScrollBar().getValue(),
                    SampleDataFilterProvider.SCATTER_FILL.getFirst(),
                    SampleDataFilterProvider.SCATTER_FILL.getSecond());
        	}
        });
        addSampleGraphButton.setToolTipText(ADD_STATS_GRAPH_ACCROSS_SAMPLES);
        
		gbh.add(0, 0, 1, 1, GBH.BOTH, 1.0, 0.2, GBH.NORTH, 
				addSampleGraphButton
				);
		
		gbh.add(0, 1, 1, 1, GBH.BOTH, 1.0, 1.0, GBH.SOUTH, 
				sampleInfoPanel
				);
		
		return graphPanel;
	}
	
	/**
	 * Queues a sort with the given filters. The lists are passed in explicitly so that Apply and
	 * Clear can sort with the new filters before the applied fields are updated.
	 */
	private void applySort(String taskText, List<MetaDataFilter> markerFilters, List<MetaDataFilter> sampleFilters) {
	    ApplySortTask task  = new ApplySortTask(taskText, markerFilters, sampleFilters);
        backgroundRunner.runBackgroundTask(task);
	}
	
	/**
	 * Pushes one scale to every marker and sample graph so that they stay aligned with the map.
	 */
	private void revalidateMetaDataGraphs(double scaleFactor) {
		for (MetaDataGraphLabelItem e : markerMetaDataGraphLabels) {
			e.metaDataGraphLabel.setScaleFactor(scaleFactor);
		}
		for (MetaDataGraphLabelItem e : sampleMetaDataGraphLabels) {
			e.metaDataGraphLabel.setScaleFactor(scaleFactor);
		}
	}
	
	/**
	 * Builds the sort input from the graphs in priority order, using each graph's calculated
	 * metadata, so each sort works on filtered values.
	 */
	private static List<Pair<MetaData, SortOrder>> asMetaDataSortOrderList(List<MetaDataGraphLabelItem> metaDataGraphLabels) {
	    return metaDataGraphLabels.stream()
		    .map((item) -> new Pair<>(item.calculatedMetaData, item.sortOrder))
		    .collect(Collectors.toList());
	}

    /**
     * Queues the sort first, then records the lists as the applied filters. The sort already holds
     * the lists it was given, so the order of these steps does not change what it filters by. The
     * progress text depends only on whether the marker list is empty.
     */
    private boolean doApplyFilters(Component c, 
                                List<MetaDataFilter> markerFilters, 
                                List<MetaDataFilter> sampleFilters) {
        String taskText = Check.isEmpty(markerFilters) ? "Clearing filters..." : "Applying filters...";
        applySort(taskText, markerFilters, sampleFilters);
        
	    appliedMarkerFilters = Collections.unmodifiableList(markerFilters);
	    appliedSampleFilters = Collections.unmodifiableList(sampleFilters);
	    return true;
	}
	
    public List<MetaDataFilter> getAppliedMarkerFilters() {
        return appliedMarkerFilters;
    }
    public List<MetaDataFilter> getAppliedSampleFilters() {
        return appliedSampleFilters;
    }
	
	/**
	 * Recomputes the layout weights from the number of graphs. Each axis gives its graph area
	 * max(0.2·n, 0.7) and the map the rest: 2 graphs give 0.7 and 0.3, 5 graphs give 1.0 and 0.
	 * When the set of graphs has changed, the dividers also move.
	 */
	private void updateFrame(boolean mdgChanged) {
		if (!isVisible()) {
			return;
		}
		
		final int nMarkerGraphs = markerMetaDataGraphPanel.getComponentCount();
		final int nSampleGraphs = sampleMetaDataGraphPanel.getComponentCount();

		GridBagConstraints samplesGBC = this.samplesGBC;
		GridBagConstraints deadspaceGBC = this.deadspaceGBC;
		GridBagConstraints markersGBC = this.markersGBC;
		
		samplesGBC.weightx = deadspaceGBC.weightx = markersGBC.weightx =
				Math.max(0.2d * nMarkerGraphs, 0.7d);
		mapGBC.weightx = 1 - deadspaceGBC.weightx;
		
		samplesGBC.weighty = 
				deadspaceGBC.weighty = 
				markersGBC.weighty =Math.max(0.2d * nSampleGraphs, 0.7d);
		mapGBC.weighty = 1 - deadspaceGBC.weighty;
		
		
		if (mdgChanged) {
			// A divider position is n graphs × 4 × scroll bar thickness plus the add button's
			// size, and never less than 100. Example: thickness 15, 3 graphs and a 40-pixel button
			// give 3·4·15+40 = 220.
			int locationVertical = (nMarkerGraphs * 4 * DartViewImageID.getScrollBarThickness()) + (addMarkerGraphButton.getWidth());
			int locationHorizontal = (nSampleGraphs * 4 * DartViewImageID.getScrollBarThickness()) + (addSampleGraphButton.getHeight());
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
	 * Sorts again with the filters that are already applied, which is what is needed after a graph
	 * or sort-order change.
	 */
	private void applySort(String msg) {
	    applySort(msg, appliedMarkerFilters, appliedSampleFilters);
	}
	
	/**
	 * Asks the user for a metadata field and adds a graph of it.
	 * 
	 * @param availableMetaDataNames the available names
	 * @param appliedMetaDataProvider applied and unapplied meta data
	 * @param metaDataGraphLabelItems the items to add the displayed graph to
	 * @param name the name of the axis
	 * @param onMouseReleasedPanel called when a range is selected on the graph
	 * @param horizontal whether the graph runs along the samples
	 * @param infoPanel the panel that holds the graphs
	 * @param currentScrollValue current scroll value
	 */
	private void doGraphAction(
			Collection<MetaDataName> availableMetaDataNames, 
			BiFunction<MetaDataName, MetaDataProgressTracker, Pair<MetaData, MetaData>> appliedMetaDataProvider, 
			final List<MetaDataGraphLabelItem> metaDataGraphLabelItems,
			String name, 
			List<MetaDataFilter> appliedFilters, 
			MetaDataGraphLabelFunctions metaDataGraphLabelFunctions, 
			MouseRange onMouseReleasedPanel, 
			boolean horizontal, 
			JPanel infoPanel, 
			int currentScrollValue,
            Color primaryColor,
            Color secondaryColor) {
		// Copies the names so that removing the ones already graphed leaves the caller's set
		// unchanged; the remaining names are sorted by their natural order.
		List<MetaDataName> metaDataNames = new ArrayList<>(availableMetaDataNames);
		
		metaDataNames
			.removeAll(metaDataGraphLabelItems.stream()
				.map((item) -> item.origionalMetaData.getMetaDataName())
				.collect(Collectors.toList()));
		metaDataNames.sort(new Comparator<MetaDataName>() {
			@Override
			public int compare(MetaDataName o1, MetaDataName o2) {
				return o1.compareTo(o2);
			}
		});
		// The dialog colours each choice by its source's colour; the colour array runs in the same
		// order as the choice array.
		MetaDataName[] selectionValues = metaDataNames.toArray(new MetaDataName[metaDataNames.size()]);
		Object choice = JOptionPaneColored.showInputDialog(
		        this, 
		        "Select "+name,
		        "Choose " + name + " to Graph", 
		        JOptionPaneColored.QUESTION_MESSAGE, 
		        null,
		        selectionValues,
		        Arrays.asList(selectionValues)
		        	.stream()
		        	.map((e) -> e.getSource().getColor())
		        	.toArray(Color[]::new),
		        null);
		// A cancelled dialog returns null, which fails this test, so nothing is added.
		if (choice instanceof MetaDataName) {
			MetaDataName metaDataName = (MetaDataName) choice;
			// Calculates the original and the filtered metadata in the background. When it
			// completes, the graph is built, appended at the lowest sort priority and left
			// unsorted, and the frame is re-laid-out.
			BackgroundTask<Pair<MetaData, MetaData>, Void> task = new BackgroundTask<Pair<MetaData, MetaData>, Void>("Calculating Metadata", false) {

			    @Override
			    public Pair<MetaData, MetaData> generateResult(Consumer<Void> arg0) throws Exception {
	                return appliedMetaDataProvider.apply(
	                    metaDataName, 
	                    new DefaultMetaDataProgressTracker(backgroundRunner));
                }

                public void onException(Throwable arg0) {
                }
                
                
                @Override
                public void onTaskComplete(Pair<MetaData, MetaData> origAndRecalc) {
                    MetaData orig = origAndRecalc.getFirst();
                    MetaData recalc = origAndRecalc.getSecond();
                    List<Pair<MetaData, SortOrder>> asMetaDataSortOrderList = 
                        asMetaDataSortOrderList(metaDataGraphLabelItems);
                    SortOrder sortOrder = SortOrder.UNSORTED;
                    // The new graph is added to a temporary copy of the sort list with UNSORTED,
                    // so createGraphData sees every graph, including this one, in priority order.
                    asMetaDataSortOrderList.add(new Pair<>(orig, sortOrder));
                    GraphData cgd = metaDataGraphLabelFunctions
                            .createGraphData(
                                recalc, 
                                asMetaDataSortOrderList,
                                appliedFilters);
                    MetaDataGraphLabel graph = new MetaDataGraphLabel(
                        cgd, 
                        orig,
                        onMouseReleasedPanel, 
                        scaleFactor,
                        horizontal,
                        (proportion) -> {
                            JScrollBar scrollBar = horizontal ? 
                                genotypesCallValuesScrollPane.getHorizontalScrollBar() : 
                                genotypesCallValuesScrollPane.getVerticalScrollBar();
                            int total = scrollBar.getMaximum();
                            scrollBar.setValue((int) (proportion * total));
                            MarkerAndMetaDataView.this.repaint();
                        },
                        primaryColor,
                        secondaryColor);
                    
                    JScrollPane scrollPane = new JScrollPane(
                            graph, 
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, 
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                    Function<Image, Image> scaleImg = (image) -> SortOrder.getScaledScrollbarWidth(image);
                    JPanel panel = new JPanel(new BorderLayout());
                    
                    JButton decreaseOrderBtn = new FilledJButton(new ImageIcon(scaleImg.apply(DartViewImageID.getImage(horizontal ? DartViewImageID.SQUARE_ARROW_UP : DartViewImageID.SQUARE_ARROW_LEFT))));
                    JButton increaseOrderBtn = new FilledJButton(new ImageIcon(scaleImg.apply(DartViewImageID.getImage(horizontal ? DartViewImageID.SQUARE_ARROW_DOWN : DartViewImageID.SQUARE_ARROW_RIGHT))));
                    JButton nextSortBtn = new FilledJButton(new ImageIcon(scaleImg.apply(sortOrder.imageIcon.getImage())));
                    nextSortBtn.setToolTipText(sortOrder.tooltip);

                    MetaDataGraphLabelItem mDGLI = new MetaDataGraphLabelItem(orig, recalc, sortOrder, panel, graph, scrollPane, nextSortBtn, decreaseOrderBtn, increaseOrderBtn);
                    
                    
                    // Finds the item by its original metadata, then removes it from the list and
                    // from the panel and rebuilds the grid for the new count. Only a graph that
                    // took part in the sort makes a new sort necessary; removing an unsorted graph
                    // just re-lays-out the frame.
                    ActionListener deleteActionListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            int indexOf = metaDataGraphLabelItems
                                .stream()
                                .map((item) -> item.origionalMetaData)
                                .collect(Collectors.toList())
                                .indexOf(orig);
                            MetaDataGraphLabelItem pair = metaDataGraphLabelItems.remove(indexOf);
                            infoPanel.remove(pair.panel);
                            if (!horizontal) {
                                infoPanel.setLayout(new GridLayout(1, infoPanel.getComponentCount()));
                            }
                            else {
                                infoPanel.setLayout(new GridLayout(infoPanel.getComponentCount(), 1));
                            }
                            if (metaDataGraphLabelItems.isEmpty()) {
                                MarkerAndMetaDataView.this.getContentPane().remove(infoPanel);
                            }
                            if (!pair.sortOrder.isUnsorted()) {
                                metaDataGraphLabelFunctions.updateMetaDataGraphLabels();
                            }
                            else {
                                updateFrame(false);
                            }
                            updatePriorityButtons(metaDataGraphLabelItems);
                        }
                    };
                    
                    // Moves to the next SortOrder in declaration order and wraps after the last:
                    // with three values, index 2 becomes 3, which wraps to 0. A new sort always
                    // follows.
                    ActionListener sortActionListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            int index = Arrays.asList(SortOrder.values()).indexOf(mDGLI.sortOrder);
                            ++index;
                            index = index >= SortOrder.values().length ? 0 : index;
                            mDGLI.setSortOrder(SortOrder.values()[index]);

                            applySort();
                             
                        }
                    };
                    nextSortBtn.addActionListener(sortActionListener);

                    // Moves this graph one place earlier, which raises its priority, in both the
                    // list and the panel. Container.add removes an existing child before inserting
                    // it, so with [A,B] and B selected, adding B at 0 gives [B,A] and then
                    // re-adding A at 1 keeps [B,A]. A new sort runs only when both swapped graphs
                    // are sorted, because moving an unsorted graph does not change the order among
                    // the sorted ones.
                    ActionListener decreaseActionListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            int indexOf = metaDataGraphLabelItems.indexOf(mDGLI);
                            if (indexOf > 0) {
                                MetaDataGraphLabelItem next = metaDataGraphLabelItems.get(indexOf - 1);
                                boolean sortOrderChanged;
                                if (!metaDataGraphLabelItems.get(indexOf).sortOrder.isUnsorted() && 
                                    !next.sortOrder.isUnsorted()) {
                                    sortOrderChanged = true;
                                }
                                else {
                                    sortOrderChanged = false;
                                }
                                metaDataGraphLabelItems.set(indexOf - 1, mDGLI);
                                metaDataGraphLabelItems.set(indexOf, next);
                                Component nextComponent = infoPanel.getComponent(indexOf - 1);
                                infoPanel.add(infoPanel.getComponent(indexOf), indexOf - 1);
                                infoPanel.add(nextComponent, indexOf);
                                
                                updatePriorityButtons(metaDataGraphLabelItems);
                                if (sortOrderChanged) {
                                    applySort();
                                }
                                else {
                                    updateFrame(false);
                                }
                            }
                        }
                    };

                    // Moves this graph one place later, which lowers its priority, by the same
                    // swap. With [A,B] and A selected, adding A at 1 gives [B,A] and re-adding B
                    // at 0 keeps [B,A]. A new sort runs only when both graphs are sorted.
                    ActionListener increaseActionListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            int indexOf = metaDataGraphLabelItems.indexOf(mDGLI);
                            if (indexOf < metaDataGraphLabelItems.size() - 1) {
                                MetaDataGraphLabelItem next = metaDataGraphLabelItems.get(indexOf + 1);
                                boolean sortOrderChanged;
                                if (!metaDataGraphLabelItems.get(indexOf).sortOrder.isUnsorted() && 
                                    !next.sortOrder.isUnsorted()) {
                                    sortOrderChanged = true;
                                }
                                else {
                                    sortOrderChanged = false;
                                }
                                metaDataGraphLabelItems.set(indexOf + 1, mDGLI);
                                metaDataGraphLabelItems.set(indexOf, next);
                                Component nextComponent = infoPanel.getComponent(indexOf + 1);
                                infoPanel.add(infoPanel.getComponent(indexOf), indexOf + 1);
                                infoPanel.add(nextComponent, indexOf);
                                
                                updatePriorityButtons(metaDataGraphLabelItems);
                                if (sortOrderChanged) {
                                    applySort();
                                }
                                else {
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
                    decreaseOrderBtn.setToolTipText(INCREASE_SORT_ORDER_PRIORITY);
                    increaseOrderBtn.addActionListener(increaseActionListener);
                    increaseOrderBtn.setToolTipText(DECREASE_SORT_ORDER_PRIORITY);
                    
                    
                    // A horizontal graph's scroll pane spans four rows, with its buttons stacked
                    // in a column on the right; a vertical graph's scroll pane spans four columns,
                    // with its buttons in a row below.
                    if (horizontal) {
                        gbh.add(0, 0, 1, 4, GBH.BOTH, 1, 1d, GBH.WEST,
                            scrollPane);
                        gbh.add(1, 0, 1, 1, GBH.VERT, 0d, 1d, GBH.EAST,
                            decreaseOrderBtn);
                        gbh.add(1, 1, 1, 1, GBH.VERT, 0d, 1d, GBH.EAST,
                            deleteBtn);
                        gbh.add(1, 2, 1, 1, GBH.VERT, 0d, 1d, GBH.EAST,
                            nextSortBtn);
                        gbh.add(1, 3, 1, 1, GBH.VERT, 0d, 1d, GBH.EAST,
                            increaseOrderBtn);
                    }
                    else {
                        gbh.add(0, 0, 4, 1, GBH.BOTH, 0d, 1, GBH.NORTH,
                            scrollPane);
                        gbh.add(0, 1, 1, 1, GBH.HORZ, 0d, 0, GBH.WEST,
                            decreaseOrderBtn);
                        gbh.add(1, 1, 1, 1, GBH.HORZ, 0d, 0, GBH.WEST,
                            deleteBtn);
                        gbh.add(2, 1, 1, 1, GBH.HORZ, 0d, 0, GBH.EAST,
                            nextSortBtn);
                        gbh.add(3, 1, 1, 1, GBH.HORZ, 0d, 0, GBH.EAST,
                            increaseOrderBtn);
                    }
                    
                    // The item is appended to the list and its panel to the container, so list
                    // index and panel index stay equal, which the swap listeners depend on.
                    metaDataGraphLabelItems.add(mDGLI);
                    updatePriorityButtons(metaDataGraphLabelItems);

                    infoPanel.add(panel);
                    if (horizontal) {
                        infoPanel.setLayout(new GridLayout(infoPanel.getComponentCount(), 1));
                    }
                    else {
                        infoPanel.setLayout(new GridLayout(1, infoPanel.getComponentCount()));
                    }

                    // updateFrame(true) moves the dividers to fit the new graph; then the graph is
                    // scrolled to the map position that was captured when the add button was
                    // clicked.
                    updateFrame(true);
                    if (horizontal) {
                        scrollPane.getHorizontalScrollBar().setValue(currentScrollValue);
                    }
                    else {
                        scrollPane.getVerticalScrollBar().setValue(currentScrollValue);
                    }
                }
			};
			
            backgroundRunner.runBackgroundTask(task);
		}
	}
	

    /**
     * Move buttons are enabled only when there are at least two graphs: the first graph cannot
     * move earlier and the last cannot move later.
     */
    private static void updatePriorityButtons(List<MetaDataGraphLabelItem> metaDataGraphLabelItems) {
        boolean priorityButtonsEnabled = metaDataGraphLabelItems.size() > 1;
        for (int i = 0; i < metaDataGraphLabelItems.size(); ++i) {
            MetaDataGraphLabelItem metaDataGraphLabelItem = metaDataGraphLabelItems.get(i);
            metaDataGraphLabelItem.increase.setEnabled(priorityButtonsEnabled && i < metaDataGraphLabelItems.size() - 1);
            metaDataGraphLabelItem.decrease.setEnabled(priorityButtonsEnabled && i > 0);
        }
    }
    
    
	/**
	 * Scale at which the whole map fits the viewport with a 5% margin: 0.95 × the smaller of width
	 * per sample and height per marker. When filters are applied, the included counts are used.
	 * Example: 600/300 = 2 and 480/1000 = 0.48 give 0.456.
	 */
	private double getDefaultScale() {
		return 0.95d * Math.min(
				((double) genotypesCallValuesScrollPane.getWidth()) /
				(isApplied() ? getSortData().getSampleGraphOrder().getIncludedValueCount() : markerFile.getSampleCount()), 
				((double) genotypesCallValuesScrollPane.getHeight()) /
				(isApplied() ? getSortData().getMarkerGraphOrder().getIncludedValueCount() : markerFile.getMarkerCount()));
	}
	
	private boolean isApplied() {
		return !appliedMarkerFilters.isEmpty() || !appliedSampleFilters.isEmpty();
	}

	/**
	 * Scales the map so that every sample, filtered or not, fits the viewport width with a 3%
	 * margin.
	 */
	private double getFitWidthScale() {
		return 0.97d * ((double) genotypesCallValuesScrollPane.getWidth()) / markerFile.getSampleCount();
	}
	
    /**
     * Sorts in two passes. The first SortData uses the current calculated metadata, and each
     * graph's data is recomputed under the filters with its own sort order. SortData is then
     * rebuilt from the new calculated metadata and re-attached, so the graphs and the map end up
     * sharing the final order.
     */
    class ApplySortTask extends BackgroundTask<SortData, Void> {
        private final List<MetaDataFilter> markerFilters;
        private final List<MetaDataFilter> sampleFilters;
        
        public ApplySortTask(String hdg, List<MetaDataFilter> markerFilters, List<MetaDataFilter> sampleFilters) {
            super(hdg, false);
            this.markerFilters = markerFilters;
            this.sampleFilters = sampleFilters;
        }

        @Override
        public SortData generateResult(Consumer<Void> progressConsumer) throws Exception {
            // Shows a single-step "Filtering..." bar while the first SortData is built.
            final IProgressTracker filteringTracker = new IProgressTracker();
            filteringTracker.initialise(1);
            filteringTracker.setLabel("Filtering...");
            
            
            SortData sortData = new SortData(
                    markerFile, 
                    asMetaDataSortOrderList(markerMetaDataGraphLabels),
                    asMetaDataSortOrderList(sampleMetaDataGraphLabels),
                    markerFilters,
                    sampleFilters);
            
            // Total steps = marker graphs × included markers + sample graphs × included samples;
            // for example 2×500 + 1×100 = 1100.
            MetaDataProgressTracker tracker = new
                    DefaultMetaDataProgressTracker(backgroundRunner, 
                            markerMetaDataGraphLabels.size() * sortData.getMarkerGraphOrder().getIncludedRows().getIncludedValueCount()
                            + sampleMetaDataGraphLabels.size() * sortData.getSampleGraphOrder().getIncludedRows().getIncludedValueCount()) {
                // Does nothing, so the total given to the constructor is not reset while the
                // graphs are being recomputed.
                @Override
                public void initialise(int total) {
                }
                @Override
                public void setLabel(MetaDataName metaDataName) {
                    super.setLabel("Sorting " + (metaDataName instanceof MarkerMetaDataName ? "marker" : "sample") 
                            + " "+metaDataName.getDisplayedName()+"...");
                }
            };
            
            GraphOrder markerGraphOrder = sortData.getMarkerGraphOrder();
            markerMetaDataGraphLabels.forEach((mdg) -> {
                MetaData orig = mdg.origionalMetaData;
                MetaDataName metaDataName = orig.getMetaDataName();
                SortOrder sortOrder = mdg.sortOrder;
                GraphData filteredMarkerGraphData = markerFile.getFilteredMarkerGraphData(
                    metaDataName,
                    markerFilters,
                    sampleFilters,
                    sortOrder,
                    tracker);
                mdg.setGraphData(filteredMarkerGraphData, markerGraphOrder);
            });
            

            GraphOrder sampleGraphOrder = sortData.getSampleGraphOrder();
            sampleMetaDataGraphLabels.forEach((mdg) -> {
                MetaData orig = mdg.origionalMetaData;
                MetaDataName metaDataName = orig.getMetaDataName();
                SortOrder sortOrder = mdg.sortOrder;
                GraphData filteredSampleGraphData = markerFile.getFilteredSampleGraphData(
                    metaDataName,
                    sampleFilters,
                    markerFilters,
                    sortOrder,
                    tracker);
                mdg.setGraphData(filteredSampleGraphData, sampleGraphOrder);
            });
            
            // Sort again using the recalculated metadata
            sortData = new SortData(
                markerFile, 
                asMetaDataSortOrderList(markerMetaDataGraphLabels),
                asMetaDataSortOrderList(sampleMetaDataGraphLabels),
                markerFilters,
                sampleFilters);
            
            
            GraphOrder markerGraphOrderResorted = sortData.getMarkerGraphOrder();

            markerMetaDataGraphLabels.forEach((mdg) -> {
                GraphData filteredMarkerGraphData = mdg.metaDataGraphLabel.getGraphData();
                mdg.setGraphData(filteredMarkerGraphData, markerGraphOrderResorted);
            });
            
            GraphOrder sampleGraphOrderResorted = sortData.getSampleGraphOrder();
            sampleMetaDataGraphLabels.forEach((mdg) -> {
                GraphData filteredSampleGraphData = mdg.metaDataGraphLabel.getGraphData();
                mdg.setGraphData(filteredSampleGraphData, sampleGraphOrderResorted);
            });
            
            return sortData;
        }
        /**
         * A cancelled sort is reported through the same error dialog as a failure.
         */
        public void onCancel(CancellationException ce) {
            onException(ce);
        }
        public void onException(Throwable t) {
            MsgBox.error(MarkerAndMetaDataView.this, t, MarkerAndMetaDataView.this.getTitle() + " - Error");
        }
        
        @Override
        public void onTaskComplete(SortData sortData) {
            // When rows are excluded, the label shows the included counts and a toast points to it
            // for 2000 ms; otherwise the label is hidden. The new SortData always goes to the map,
            // which then resizes to it.
            if (sortData.hasAnyExcludedRows()) {
                includedRowCountLabel.setText("Showing "
                        + sortData.getMarkerGraphOrder().getIncludedRows().getIncludedValueCount()
                        + " markers, "
                        + sortData.getSampleGraphOrder().getIncludedRows().getIncludedValueCount()
                        + " samples");
                includedRowCountLabel.setVisible(true);
                new Toast(includedRowCountLabel, "Click count to view filters", 2000L).show();
            }
            else {
                includedRowCountLabel.setText("");
                includedRowCountLabel.setVisible(false);
            }      
            genotypesCallValuesComponent.setSortData(sortData);
            genotypesCallValuesComponent.updateSize();
        }
    }

    /**
     * Stores the new filter lists as pending through handleFiltersChanged, ignores the selected
     * filters, and returns null.
     */
    @Override
    public
    Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>>
    notifyFiltersChanged(
            List<MetaDataFilter> markerMetaDataFilters,
            MetaDataFilter markerSelectedFilter,
            List<MetaDataFilter> sampleMetaDataFilters,
            MetaDataFilter sampleSelectedFilter) {
        
        handleFiltersChanged(markerMetaDataFilters, sampleMetaDataFilters);
        
        return null;
    }

    @Override
    public void notifySelectedMetaDataFilterChanged(MetaDataFilter markerSelectedFilter,
            MetaDataFilter sampleSelectedFilter) {
        // Selected filter changes are not used by this view
    }
    public SortData getSortData() {
        return genotypesCallValuesComponent.getSortData();
    }
    
    /**
     * Lets doGraphAction work for either axis: createGraphData computes a graph for the given
     * metadata and sort list under the axis' filters, and updateMetaDataGraphLabels re-sorts after
     * a sorted graph is removed.
     */
    interface MetaDataGraphLabelFunctions {
        GraphData createGraphData(
            MetaData metaData, 
            List<Pair<MetaData, SortOrder>> metaSortOrder,
            List<MetaDataFilter> useFilters);
        void updateMetaDataGraphLabels();
    }
}
