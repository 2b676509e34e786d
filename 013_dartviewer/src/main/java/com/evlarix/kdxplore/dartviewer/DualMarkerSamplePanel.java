/*
 * Shows one marker file's metadata in two tabs: a marker viewer at index 0 and a sample viewer at
 * index 1, each bordered in its own color and registered with the MarkerFileMediator for metadata
 * and filter changes. The table renderers and callbacks handed to each viewer read the markerFile
 * field when they run, so they always act on whichever file setMarkerFile last installed.
 * setMarkerFile swaps the data in a fixed order: shut the mediator down, dispose any open view
 * window, refresh the info label, give both viewers new filter providers, then hand the file to
 * the mediator. The toolbar button opens at most one MarkerAndMetaDataView window at a time, and
 * filter events from the mediator reach that window only while it is open.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.markerfile.IncludedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.NumericDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MarkerDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatafilter.SampleDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatamanager.DualMarkerAndSampleFiltersChangedListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MarkerFileMediator;
import com.evlarix.kdxplore.dartviewer.metadatamanager.TaskMeta;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.MarkerAndMetaDataView;
import com.evlarix.kdxplore.dartviewer.viewer.ViewerPanel;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartMarkerAndSampleWindowsManager;
import com.evlarix.kdxplore.dartviewer.windowmanager.MarkerAndSampleWindowsManager;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.privozo.ui.GuiUtil;

/**
 * Tabbed panel holding a marker metadata viewer and a sample metadata viewer
 * for the same marker file.
 */
public class DualMarkerSamplePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to tab-change listeners: MARKERS means tab index 0 is selected and SAMPLES means
	 * index 1.
	 */
	public static enum View {
		MARKERS,
		SAMPLES,
	}
	
	
	/**
	 * Pixel width of the colored LineBorder around each viewer; the border takes the place of a
	 * tab icon in marking which viewer is which.
	 */
	private static final int BORDER_THICKNESS = 3;
		
	/**
	 * Backs the toolbar button; it opens the combined view, or raises the one already open.
	 */
	private final Action showSamplesAction = new AbstractAction("Marker and Metadata View") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			doShowMarkerAndMetaDataView();
		}
	};

	private final ViewerPanel markerViewerPanel;
	private final ViewerPanel sampleViewerPanel;
	/**
	 * Null until setMarkerFile is called; the renderers and lambdas given to both viewers read
	 * this field each time they run, not when they are built.
	 */
	private MarkerData markerFile;
	private final DataChartMarkerAndSampleWindowsManager windowsManager;
	private final JLabel info = new JLabel();
	/**
	 * Null while no view window is open; set in doShowMarkerAndMetaDataView and cleared by that
	 * window's windowClosed listener.
	 */
	private MarkerAndMetaDataView markerAndMetaDataView;
	/**
	 * Called each time a view window is created, to seed it with the current marker and sample
	 * filters.
	 */
	private final Supplier<IncludedMarkersAndSamples> chosenIncludedMarkersAndSamples;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private MarkerFileMediator markerFileMediator;

	public DualMarkerSamplePanel(
			DataChartMarkerAndSampleWindowsManager windowsManager,
			MarkerFileMediator markerFileMediator,
			Function<MetaDataName, Float> markerMetaDataNameValueProvider,
			Function<MetaDataName, Float> sampleMetaDataNameValueProvider,
			Supplier<NumericDataChartPanel.Interaction> markerMetaDataChartInteractionSupplier,
			Supplier<CategoricalDataChartPanel.Interaction> markerMetaDataListInteractionSupplier,
			Supplier<NumericDataChartPanel.Interaction> sampleMetaDataChartInteractionSupplier,
			Supplier<CategoricalDataChartPanel.Interaction> sampleMetaDataListInteractionSupplier,
			Supplier<IncludedMarkersAndSamples> chosenIncludedMarkersAndSamples,
			Supplier<MetaDataFilter> currentlySelectedMarkerFilterSupplier,
			Supplier<MetaDataFilter> currentlySelectedSampleFilterSupplier
			
	) {
		
		super(new BorderLayout());
		this.windowsManager = windowsManager;
		this.chosenIncludedMarkersAndSamples = chosenIncludedMarkersAndSamples;
		this.markerFileMediator = markerFileMediator;

		// We don't really use an icon, we have a border instead...
		Icon icon = new ImageIcon();

		// Chart show and hide requests from this viewer go to the windows manager, and choosing a
		// new primary key writes it into the current markerFile.
		markerViewerPanel = new ViewerPanel(
				"Marker",
				(metaDataName,isShow) -> windowsManager.showMarkerDataChart((MetaDataName)metaDataName, isShow),
				markerMetaDataNameValueProvider,
				markerMetaDataChartInteractionSupplier,
				markerMetaDataListInteractionSupplier,
				new TableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int col) {
						// A fresh default renderer is built for each cell. Only the primary-key
						// row is rendered a second time, with the display name plus a suffix, so a
						// key named "Chrom" shows as "Chrom (Primary Key)"; other rows show the
						// value's toString, because s is only used for the key row.
						DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
						Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
						if (value != null) {
							String s =((MetaDataName) value).getDisplayedName();
							if (value.equals(markerFile.getMarkerMetaDataNameIdentifier())) {
								s += " (Primary Key)";
								c = renderer.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, col);
							}
						}
						return c;
					}
				},
				currentlySelectedMarkerFilterSupplier,
				new ParsedMetaDataNameProperties(ViewerPanelTab.MARKERS.label, 
						str -> markerFile.getMarkerMetaDataName(str)),
				MarkerDataFilterProvider.SCATTER_FILL,
				windowsManager.createMarkerWindowsManager(),
				metaDataName -> markerFile.setMarkerMetaDataNameIdentifier(metaDataName)
				) {
		
			// True only while tab 0 is selected, which relies on the marker tab being added first
			// below.
			@Override
			protected boolean isFocused() {
				return tabbedPane.getSelectedIndex()==0;
			}

			// Filter stats updates are ignored for this viewer.
			@Override
			public void basicFilterStatsUpdated(FilterStats filterStats) {
			}
		};
		// From here on the mediator pushes marker metadata and filter changes straight into this
		// viewer.
		this.markerFileMediator.addMarkerMetaDataChangeListener(markerViewerPanel);
		this.markerFileMediator.addMarkerMetaDataFilterChangedListener(markerViewerPanel);
		
		markerViewerPanel.setOpaque(true);
		markerViewerPanel.setBorder(new LineBorder(MarkerAndSampleWindowsManager.MARKER_COLOR, BORDER_THICKNESS));
		this.tabbedPane.addTab(ViewerPanelTab.MARKERS.label, icon, markerViewerPanel, "Marker Filtering");
		// Digit 1 becomes the keyboard mnemonic for the marker tab, and digit 2 is given to the
		// sample tab below.
		this.tabbedPane.setMnemonicAt(/*tabNum=*/0, KeyEvent.VK_1);
		this.tabbedPane.setBackgroundAt(0, MarkerAndSampleWindowsManager.MARKER_COLOR);


		sampleViewerPanel = new ViewerPanel(
				"Sample",
				(metaDataName,isShow) -> windowsManager.showSampleDataChart((MetaDataName)metaDataName, isShow),
				sampleMetaDataNameValueProvider,
				sampleMetaDataChartInteractionSupplier,
				sampleMetaDataListInteractionSupplier,
				new TableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int col) {
						// Same as the marker renderer, but the key row is also drawn in bold.
						DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
						Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
						if (value!=null) {
							String s =((MetaDataName)value).getDisplayedName(); 
							if (value.equals(markerFile.getSampleMetaDataNameIdentifier())) {
								s += " (Primary Key)";
								c = renderer.getTableCellRendererComponent(table,s,isSelected,hasFocus,row,col);
								c.setFont(c.getFont().deriveFont(Font.BOLD));
							}
						}
						return c;
					}
				},
				currentlySelectedSampleFilterSupplier,
				new ParsedMetaDataNameProperties(ViewerPanelTab.SAMPLES.label,str -> markerFile.getSampleMetaDataName(str)),
				SampleDataFilterProvider.SCATTER_FILL,
				windowsManager.createSampleWindowsManager(),
				metaDataName -> markerFile.setSampleMetaDataNameIdentifier(metaDataName)
				) {

			
			@Override
			protected boolean isFocused() {
				// True only while tab 1, the sample tab, is selected.
				return tabbedPane.getSelectedIndex()==1;
			}

			@Override
			public void basicFilterStatsUpdated(FilterStats filterStats) {
			}
		};
		this.markerFileMediator.addSampleMetaDataChangeListener(sampleViewerPanel);
		this.markerFileMediator.addSampleMetaDataFilterChangedListener(sampleViewerPanel);
		
		sampleViewerPanel.setOpaque(true);
		sampleViewerPanel.setBorder(new LineBorder(MarkerAndSampleWindowsManager.SAMPLE_COLOR, BORDER_THICKNESS));
		this.tabbedPane.addTab(ViewerPanelTab.SAMPLES.label, icon, sampleViewerPanel, "Sample Filtering");
		this.tabbedPane.setMnemonicAt(/*tabNum=*/1, KeyEvent.VK_2);
		this.tabbedPane.setBackgroundAt(1, MarkerAndSampleWindowsManager.SAMPLE_COLOR);
		
		// The info label carries the SNP image; setMarkerFile later puts the marker and sample
		// counts beside it.
		info.setIcon(new ImageIcon(SnpImages.getImage(SnpImages.Id.SNP_48)));
		showSamplesAction.putValue(Action.SMALL_ICON, new ImageIcon(SnpImages.getImage(SnpImages.Id.SAMPLE_VIEW_24)));

		Box top = Box.createHorizontalBox();
		top.add(info);
		top.add(Box.createHorizontalGlue());
		top.add(new JButton(showSamplesAction));

		add(top, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		
		// Relays the mediator's combined filter events to the view window. With no window open,
		// notifyFiltersChanged returns null instead of a pair of maps.
		this.markerFileMediator.addDualMarkerAndSampleFiltersChangedListener(new DualMarkerAndSampleFiltersChangedListener() {

			@Override
			public Pair<Map<MetaDataName, TaskMeta>,Map<MetaDataName, TaskMeta>> notifyFiltersChanged(List<MetaDataFilter> markerMetaDataFilters, MetaDataFilter markerSelectedFilter,
					List<MetaDataFilter> sampleMetaDataFilters, MetaDataFilter sampleSelectedFilter) {
				Pair<Map<MetaDataName, TaskMeta>,Map<MetaDataName, TaskMeta>> result = null;
				if (markerAndMetaDataView!=null) {
					result = markerAndMetaDataView.notifyFiltersChanged(markerMetaDataFilters, markerSelectedFilter, sampleMetaDataFilters, sampleSelectedFilter);
				}
				return result;
			}

			@Override
			public void notifySelectedMetaDataFilterChanged(MetaDataFilter markerSelectedFilter, MetaDataFilter sampleSelectedFilter) {
				if (markerAndMetaDataView!=null) {
					markerAndMetaDataView.notifySelectedMetaDataFilterChanged(markerSelectedFilter,sampleSelectedFilter);
				}
			}
		});
	}

    public void setMarkerFile(MarkerData mf) {
    	
    	// The mediator is shut down before any state changes and is only given the new file at the
    	// end, after both viewers hold providers for it.
    	markerFileMediator.shutdown();
    	
    	markerFile = mf;

        if(markerAndMetaDataView != null) {
        	// Disposing the window fires the windowClosed listener added in
        	// doShowMarkerAndMetaDataView, and that listener resets the field to null.
        	markerAndMetaDataView.dispose();
        }
        
        // A null file is accepted: the label reads "No Data", and filter providers are still built
        // from the null file.
        if(mf == null) {
            info.setText("No Data");
        }
        else {
        	// Two-line HTML label, for example "Markers: 1200" above "Samples: 96".
        	StringBuilder sb = new StringBuilder("<HTML>");
            sb.append("<b>Markers:</b> ").append(mf.getMarkerCount());
            sb.append("<br><b>Samples:</b> ").append(mf.getSampleCount());
            info.setText(sb.toString());
        }
        
        markerViewerPanel.setMetaDataFilterProvider(new MarkerDataFilterProvider(mf));
        sampleViewerPanel.setMetaDataFilterProvider(new SampleDataFilterProvider(mf));
        
        markerFileMediator.setMarkerFile(mf);
    }
    
    /**
     * The predicate is passed through to the marker viewer, which builds the per-name limits;
     * getSampleLimitsByName below does the same for samples.
     */
    public Map<MetaDataName,Float[]> getMarkerLimitsByName(BiPredicate<Float, Float> filter) {
    	return markerViewerPanel.getLimitsByName(filter);
    }
    
    public Map<MetaDataName,Float[]> getSampleLimitsByName(BiPredicate<Float, Float> filter) {
    	return sampleViewerPanel.getLimitsByName(filter);
    }

    
    
    /**
     * Does nothing; handleSampleFilterSelectionChanged below is empty as well.
     */
    public void handleMarkerFilterSelectionChanged(MetaDataFilter mf) {
    	
    }

    public void handleSampleFilterSelectionChanged(MetaDataFilter mf) {
    	
    }

    
    /**
     * The main frame is stored only on the marker viewer, and getMainFrame reads it back from the
     * same viewer.
     */
    public void setMainFrame(JFrame f) {
	markerViewerPanel.setMainFrame(f);
    }
    
    public JFrame getMainFrame() {
	return markerViewerPanel.getMainFrame();
    }
    
	/**
	 * Does nothing until a marker file is loaded; if a view window is already open it is only
	 * brought to the front.
	 */
	private void doShowMarkerAndMetaDataView() {
		if (markerFile!=null) {
			if (markerAndMetaDataView!=null) {
				markerAndMetaDataView.toFront();
			}
			else {
				// Create a new MetaDataView
				markerAndMetaDataView = new MarkerAndMetaDataView<>(markerFile);
				
				markerAndMetaDataView.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						markerAndMetaDataView = null;
					}
					
				});
				
                // Important to do this before getGraphicsConfiguration() next...
			    GuiUtil.showOnSameScreenAs(markerAndMetaDataView,this);
				
				// Uses the screen this panel is on, after the window has been moved to that
				// screen. The window goes 20 pixels right and 50 down from that screen's top-left
				// corner, so a screen whose origin is (1920,0) gives (1940,50).
				GraphicsConfiguration gc = getGraphicsConfiguration();
				Point xyOrigin = gc.getBounds().getLocation();

				Point location = new Point(xyOrigin);
				location.translate(20, 50);
				
				markerAndMetaDataView.setLocation(location);
								
				// The new window is given the current filters before it is made visible.
				IncludedMarkersAndSamples includedMarkersAndSamples = chosenIncludedMarkersAndSamples.get();

				markerAndMetaDataView.handleFiltersChanged(
						includedMarkersAndSamples.getMarkerFilters(),
						includedMarkersAndSamples.getSampleFilters());
				
				markerAndMetaDataView.setVisible(true);
								
				// The window is registered with the windows manager under its own title.
				windowsManager.addWindow(markerAndMetaDataView, markerAndMetaDataView.getTitle());								
				this.revalidate();
			}
		}
	}

	/**
	 * Ignored while no view window is open; a window opened later gets its filters from
	 * chosenIncludedMarkersAndSamples instead.
	 */
	public void handleMarkerFiltersChanged(IncludedMarkersAndSamples includedMarkersAndSamples) {
		if (markerAndMetaDataView!=null) {
			markerAndMetaDataView.handleFiltersChanged(
					includedMarkersAndSamples.getMarkerFilters(),
					includedMarkersAndSamples.getSampleFilters());
		}
	}
	
	/**
	 * These list overloads only print their own name to standard error.
	 */
	public void handleMarkerFiltersChanged(List<MetaDataFilter> metaDataFilters) {
		System.err.println("handleMarkerFiltersChanged");
	}

	public void handleSampleFiltersChanged(List<MetaDataFilter> metaDataFilters) {
		System.err.println("handleSampleFiltersChanged");
	}


	/**
	 * Returns null, not an empty list, when no view window is open; getSelectedSampleFilters
	 * behaves the same way.
	 */
	public List<MetaDataFilter> getSelectedMarkerFilters() {
		return markerAndMetaDataView==null ? null : markerAndMetaDataView.getAppliedMarkerFilters();
	}

	public List<MetaDataFilter> getSelectedSampleFilters() {
		return markerAndMetaDataView==null ? null : markerAndMetaDataView.getAppliedSampleFilters();
	}

	/**
	 * Each call adds one more listener. A selected index of 0 or 1 is mapped to a View, and any
	 * other index, such as -1 when no tab is selected, throws from inside the change event.
	 */
	public void addSampleMarkerTabChangeListener(Consumer<View> changeListener) {
		this.tabbedPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				Object source = e.getSource();
				JTabbedPane tabbedPane = (JTabbedPane) source;
				switch (tabbedPane.getSelectedIndex()) {
					case 0:
						changeListener.accept(View.MARKERS);
						break;
					case 1:
						changeListener.accept(View.SAMPLES);
						break;
					default:
						throw new RuntimeException("Failed to idently Samples or Markers view");
				}
			}
		});
	}
	
	/**
	 * Clears the checked metadata in both viewers.
	 */
	public void uncheckAllMetaData() {
		markerViewerPanel.uncheckAllMetaData();
		sampleViewerPanel.uncheckAllMetaData();
	}
	
	/**
	 * Null when no view window is open.
	 */
	public MarkerAndMetaDataView getMarkerAndMetaDataView() {
		return markerAndMetaDataView;
	}

}
