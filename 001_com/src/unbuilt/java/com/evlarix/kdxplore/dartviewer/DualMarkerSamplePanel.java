/*
 * A Swing panel that shows marker and sample metadata in two tabs, each a ViewerPanel with its own
 * border colour, mnemonic and name renderer that marks the primary key. Above the tabs, a header
 * shows the marker and sample counts and a button that opens a separate marker-and-metadata
 * window. setMarkerFile supplies the data: the renderers, the sample-key popup and the name
 * lookups all read the markerFile field, so they expect it to be set before they run. The same
 * call rebuilds both tabs' filter providers and passes the file to the mediator. Filter changes
 * from the mediator reach the open sample window through a listener registered in the constructor.
 * Tab index 0 always means markers and 1 means samples.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.coloring.CallValueColourMap;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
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
import com.evlarix.kdxplore.dartviewer.viewer.SeconaryGraphDataFunction;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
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
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.privozo.ui.GuiUtil;

@SuppressWarnings("serial")
public class DualMarkerSamplePanel extends JPanel {
	
	/**
	 * Width in pixels of the coloured LineBorder drawn around each viewer panel.
	 */
	private static final int BORDER_THICKNESS = 3;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values passed to tab-change listeners: MARKERS for tab 0, SAMPLES for tab 1.
	 */
	public enum View { MARKERS, SAMPLES }
	
    
    /**
     * Action behind the header button; it opens the sample window, or raises the one already open,
     * through doShowSamples.
     */
    private final Action showSamplesAction = new AbstractAction(
			"Marker and Metadata View") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
	    	doShowSamples();
		}
    	
    };
    
	private final ViewerPanel markerViewerPanel;
	private final ViewerPanel sampleViewerPanel;
	/**
	 * Null until setMarkerFile is called; the renderers and lookup lambdas read this field on each
	 * use, so they always see the current file.
	 */
	private MarkerFile markerFile;
	private final DataChartMarkerAndSampleWindowsManager windowsManager;

	private final JLabel info = new JLabel();

	/**
	 * The single open sample window, or null; doShowSamples sets it and the close listener clears
	 * it, so at most one exists at a time.
	 */
	private MarkerAndMetaDataView sampleDataView;
	/**
	 * Handed to each new sample window; setMarkerFile replaces it, but a window that is already
	 * open keeps the map it was built with.
	 */
	private CallValueColourMap callValueColourMap;
	/**
	 * Both suppliers are read only when a sample window is opened, to seed its initial filters.
	 */
	private final Supplier<List<MetaDataFilter>> chosenMarkerFilterSupplier;
	private final Supplier<List<MetaDataFilter>> chosenSampleFilterSupplier;
	
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private MarkerFileMediator markerFileMediator;
	
	/**
	 * Builds both viewer panels, registers each with the mediator, lays out the header and tabs,
	 * and hooks the sample window into filter notifications; markerFile is still null when this
	 * returns.
	 */
	public DualMarkerSamplePanel(
		DataChartMarkerAndSampleWindowsManager windowsManager, 
		MarkerFileMediator markerFileMediator,
		Function<MetaDataName,Float> markerMetaDataNameValueProvider,
		Function<MetaDataName,Float> sampleMetaDataNameValueProvider,
		Supplier<NumericDataChartPanel.Interaction> markerMetaDataChartInteractionSupplier,
		Supplier<CategoricalDataChartPanel.Interaction> markerMetaDataListInteractionSupplier,
		Supplier<NumericDataChartPanel.Interaction> sampleMetaDataChartInteractionSupplier,
		Supplier<CategoricalDataChartPanel.Interaction> sampleMetaDataListInteractionSupplier,
		Supplier<List<MetaDataFilter>> chosenMarkerFilterSupplier, 
		Supplier<List<MetaDataFilter>> chosenSampleFilterSupplier,
		Supplier<MetaDataFilter> currentlySelectedMarkerFilterSupplier, 
		Supplier<MetaDataFilter> currentlySelectedSampleFilterSupplier, 
		CallValueColourMap cvcm, SeconaryGraphDataFunction markerMetaDataFilterFunction,
		SeconaryGraphDataFunction sampleMetaDataFilterFunction) {
        super(new BorderLayout());
        
        this.windowsManager = windowsManager;
        
        this.callValueColourMap = cvcm;
        
        this.chosenMarkerFilterSupplier = chosenMarkerFilterSupplier;
        this.chosenSampleFilterSupplier= chosenSampleFilterSupplier;
        
        this.markerFileMediator = markerFileMediator;
        
        // One empty icon shared by both tabs.
        Icon icon = new ImageIcon();    
        
        // Marker viewer: chart show/hide requests go to the windows manager, and it gets no mouse
        // listener (null), so the marker table has no popup menu.
        markerViewerPanel = new ViewerPanel(
        		"Marker", 
        		(metaDataName, isShow) -> windowsManager.showMarkerDataChart(metaDataName, isShow), 
        		markerMetaDataNameValueProvider,
        		markerMetaDataChartInteractionSupplier,
        		markerMetaDataListInteractionSupplier,
        		null, 
        		new TableCellRenderer() {

    				@Override
    				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
    						boolean hasFocus, int row, int col) {
    					DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    				    Component c = renderer.getTableCellRendererComponent(
    				        table, value, isSelected, hasFocus, row, col);        
    				    if (value != null) {
    				    	String s = ((MetaDataName) value).getDisplayedName();
    				        // Only the name equal to the marker ID metadata gets the " (Primary
    				        // Key)" suffix and is rendered again with that text; any other name
    				        // keeps the first rendering, which uses the value itself rather than
    				        // getDisplayedName.
    				        if (value.equals(markerFile.getIdMarkerMetaData().getMetaDataName())) {
    				    	s += " (Primary Key)";
    				    	c = renderer.getTableCellRendererComponent(
    		    					table, s, isSelected, hasFocus, row, col);
    				        } 
    				    }
    				    return c;
    				}
    	        },
				currentlySelectedMarkerFilterSupplier, 
				markerMetaDataFilterFunction,
				new ParsedMetaDataNameProperties(ViewerPanelTab.MARKERS.label, name -> { return markerFile.getMarkerMetaDataName(name);}
	    		),
				MarkerDataFilterProvider.SCATTER_FILL,
				windowsManager.createMarkerWindowsManager()
        		) {
        	
        	// Reports focus only while the marker tab (index 0) is selected.
        	@Override
        	protected boolean isFocused() {
        		return tabbedPane.getSelectedIndex() == 0;
        	}
        	
        	// Left empty, so filter statistics are ignored for this panel.
        	@Override
        	public void basicFilterStatsUpdated(FilterStats filterStats) {
        		
        	}
        	
        };
        
        // The viewer listens for both metadata changes and filter changes on marker data.
        markerFileMediator.addMarkerMetaDataChangeListener(markerViewerPanel);
    	markerFileMediator.addMarkerMetaDataFilterChangedListener(markerViewerPanel);
        
        markerViewerPanel.setOpaque(true);
        markerViewerPanel.setBorder(new LineBorder(MarkerAndSampleWindowsManager.MARKER_COLOR, BORDER_THICKNESS));
        tabbedPane.addTab(ViewerPanelTab.MARKERS.label, icon, markerViewerPanel, "Marker Filtering");
        // Mnemonic key 1 selects the marker tab; the sample tab uses 2.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
		tabbedPane.setBackgroundAt(0, MarkerAndSampleWindowsManager.MARKER_COLOR);
        
        // Attached only to the sample viewer; it lets the user choose which sample metadata column
        // is the sample key.
        MouseListener mouseListener = new MouseAdapter() {
        	
        	/**
        	 * Displays context menu to enable sample primary key to be set
        	 */
			@Override
			public void mouseClicked(MouseEvent e) {
				
				// Only a BUTTON3 click opens the menu; other buttons are ignored.
				if (e.getButton() == MouseEvent.BUTTON3) {
					JTable source = (JTable)e.getSource();
			        // The row is captured at click time and read later, when the menu item is
			        // chosen.
			        int row = source.rowAtPoint(e.getPoint());
					JPopupMenu popupMenu = new JPopupMenu();
					popupMenu.add(new JMenuItem(new AbstractAction(
							"Set as sample key") {

						private static final long serialVersionUID = 1L;

						@Override
						public void actionPerformed(ActionEvent e) {
				            // Column 0 of the sample table is taken to hold the MetaDataName.
				            MetaDataName metaDataName = (MetaDataName)source.getValueAt(row, 0);
				            // setSamplePrimary reports success; on success the menu is hidden and
				            // the sample viewer repainted so its renderer bolds the new key,
				            // otherwise a message dialog is shown.
				            if (markerFile.setSamplePrimary(metaDataName)) {
				            	popupMenu.setVisible(false);
				            	sampleViewerPanel.repaint();
				            } else {
				            	JOptionPane.showMessageDialog(DualMarkerSamplePanel.this, "Failed to set primary key");
				            }
						}
			        }));
					// The menu is placed at the click's screen coordinates before it is made
					// visible.
					popupMenu.setLocation(e.getLocationOnScreen());
			        popupMenu.setVisible(true);
				}
			}
		};
        
        sampleViewerPanel = new ViewerPanel(
        		"Sample", 
        		(metaDataName, isShow) -> windowsManager.showSampleDataChart(metaDataName, isShow), 
        		sampleMetaDataNameValueProvider,
        		sampleMetaDataChartInteractionSupplier,
        		sampleMetaDataListInteractionSupplier,
        		mouseListener,
        		new TableCellRenderer() {

    				@Override
    				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
    						boolean hasFocus, int row, int col) {
    					DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    				    Component c = renderer.getTableCellRendererComponent(
    				        table, value, isSelected, hasFocus, row, col);        
    				    if (value != null) {
    				    	String s = ((MetaDataName) value).getDisplayedName();
    				        // Unlike the marker renderer, this compares against the sample ID and
    				        // also shows the matching name in bold.
    				        if (value.equals(markerFile.getSampleID())) {
    				        	s += " (Primary Key)";
    				        	c = renderer.getTableCellRendererComponent(
    				        			table, s, isSelected, hasFocus, row, col);
    				        	c.setFont(c.getFont().deriveFont(Font.BOLD));
    				        } 
    				    }
    				    return c;
    				}
    	        },
        		currentlySelectedSampleFilterSupplier, 
        		sampleMetaDataFilterFunction,
        		new ParsedMetaDataNameProperties(ViewerPanelTab.SAMPLES.label, name -> { return markerFile.getSampleMetaDataName(name);}),
				SampleDataFilterProvider.SCATTER_FILL,
        		windowsManager.createSampleWindowsManager()
        		) {
        	
        	@Override
        	protected boolean isFocused() {
        		// Reports focus only while the sample tab (index 1) is selected.
        		return tabbedPane.getSelectedIndex()==1;
        	}
        	
        	@Override
        	public void basicFilterStatsUpdated(FilterStats filterStats) {
        		
        	}
        	
        };
        
        // Same registrations as the marker viewer, but for sample metadata and filters.
        markerFileMediator.addSampleMetaDataChangeListener(sampleViewerPanel);
        markerFileMediator.addSampleMetaDataFilterChangedListener(sampleViewerPanel);
        
        sampleViewerPanel.setOpaque(true);
        sampleViewerPanel.setBorder(new LineBorder(MarkerAndSampleWindowsManager.SAMPLE_COLOR, BORDER_THICKNESS));
        tabbedPane.addTab(ViewerPanelTab.SAMPLES.label, icon, sampleViewerPanel, "Sample Filtering");
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
		tabbedPane.setBackgroundAt(1, MarkerAndSampleWindowsManager.SAMPLE_COLOR);
        
        // The label's text is filled in later by setMarkerFile.
        info.setIcon(new ImageIcon(SnpImages.getImage(SnpImages.Id.SNP_48)));

		showSamplesAction.putValue(Action.SMALL_ICON, new ImageIcon(SnpImages.getImage(SnpImages.Id.SAMPLE_VIEW_24)));


		// Header row: the info label on the left, with glue pushing the button to the right edge.
		Box top = Box.createHorizontalBox();
		top.add(info);
		top.add(Box.createHorizontalGlue());
		top.add(new JButton(showSamplesAction));
        add(top, BorderLayout.NORTH);
        
        add(tabbedPane, BorderLayout.CENTER);
        
        // Forwards filter notifications to the open sample window; with no window open it returns
        // null, so the mediator gets no pair of task maps.
        this.markerFileMediator.addDualMarkerAndSampleFiltersChangedListener(new DualMarkerAndSampleFiltersChangedListener() {
			
			@Override
			public Pair<Map<MetaDataName, TaskMeta>, Map<MetaDataName, TaskMeta>> notifyFiltersChanged(
					List<MetaDataFilter> markerMetaDataFilters, MetaDataFilter markerSelectedFilter,
					List<MetaDataFilter> sampleMetaDataFilters, MetaDataFilter sampleSelectedFilter) {
				if (sampleDataView != null) return sampleDataView.notifyFiltersChanged(markerMetaDataFilters, markerSelectedFilter, sampleMetaDataFilters, sampleSelectedFilter);
				return null;
			}
			
			@Override
			public void notifySelectedMetaDataFilterChanged(MetaDataFilter markerSelectedFilter,
					MetaDataFilter sampleSelectedFilter) {
				// Selection changes are dropped while no sample window is open.
				if (sampleDataView != null) sampleDataView.notifySelectedMetaDataFilterChanged(markerSelectedFilter, sampleSelectedFilter);
			}
		});
	}
	
	public MarkerFile getMarkerFile() {
		return markerFile;
	}
	
	/**
	 * With a null file the label reads "No Data" and the colour map is built from an empty map.
	 * Otherwise the label shows two HTML lines; for example, 1200 markers and 96 samples give
	 * "Markers: 1200" over "Samples: 96".
	 */
	public void setMarkerFile(MarkerFile mf) {
		this.markerFile = mf;
		
		if (mf == null) {
			info.setText("No Data");
			callValueColourMap = SnpViewerProperties.getInstance().getCallValueColourMap(Collections.emptyMap());
		}
		else {
			StringBuilder sb = new StringBuilder("<HTML>");
			sb.append("<b>Markers:</b> ").append(mf.getMarkerCount());
			sb.append("<br><b>Samples:</b> ").append(mf.getSampleCount());
			info.setText(sb.toString());
			callValueColourMap = SnpViewerProperties.getInstance().getCallValueColourMap(mf.getDefaultCallValueMapWithStringKey());
		}
		
		// New providers are built from mf even when it is null, replacing those of the previous
		// file.
		markerViewerPanel.setMetaDataFilterProvider(new MarkerDataFilterProvider(mf));
		sampleViewerPanel.setMetaDataFilterProvider(new SampleDataFilterProvider(mf));
		
		// The mediator is told last, after both viewers have their new providers.
		this.markerFileMediator.setMarkerFile(mf);
	}
	
	/**
	 * Delegates to the marker viewer, passing the predicate through unchanged.
	 */
	public Map<MetaDataName,Float[]>getMarkerLimitsByName(BiPredicate<Float,Float> filter) {
		return markerViewerPanel.getLimitsByName(filter);
	}
	
	public Map<MetaDataName,Float[]>getSampleLimitsByName(BiPredicate<Float,Float> filter) {
		return sampleViewerPanel.getLimitsByName(filter);
	}

	/**
	 * Both selection handlers have empty bodies; selection changes reach the sample window through
	 * the mediator listener instead.
	 */
	public void handleMarkerFilterSelectionChanged(MetaDataFilter mf) {
	}

	public void handleSampleFilterSelectionChanged(MetaDataFilter mf) {
	}

	/**
	 * The frame is stored only on the marker viewer, and getMainFrame reads it back from there.
	 */
	public void setMainFrame(JFrame f) {
		markerViewerPanel.setMainFrame(f);
	}
	public JFrame getMainFrame() {
		return markerViewerPanel.getMainFrame();
	}
	
	/**
	 * Does nothing without a file; raises an open window rather than creating a second one.
	 * Otherwise it builds the window, registers its close listener, positions it, seeds its
	 * filters, shows it and registers it with the windows manager under its title.
	 */
	private void doShowSamples() {
		if (markerFile != null) {
			if (sampleDataView != null) {
				sampleDataView.toFront();
				return;
			}
			sampleDataView = new MarkerAndMetaDataView(markerFile, callValueColourMap);
			sampleDataView.addWindowListener(new WindowAdapter(){
	
				@Override
				public void windowClosed(WindowEvent e) {
					// windowClosed fires once the window is disposed, which frees this slot so the
					// next button press builds a new window.
					sampleDataView = null;
				}
				
			});
			GuiUtil.showOnSameScreenAs(sampleDataView, this);

			// The final location is 20 pixels right and 50 down from the origin of this panel's
			// screen; for a screen whose bounds start at (1920, 0), that is (1940, 50).
			GraphicsConfiguration gc = getGraphicsConfiguration();
			Point xyOrigin = gc.getBounds().getLocation();
			Point location = new Point(xyOrigin);		
			location.translate(20, 50);		
			sampleDataView.setLocation(location);
			
			// Filters are applied before the window becomes visible, so it opens already filtered.
			sampleDataView.handleFiltersChanged(chosenMarkerFilterSupplier.get(), chosenSampleFilterSupplier.get());
			sampleDataView.setVisible(true);
			windowsManager.addWindow(sampleDataView, sampleDataView.getTitle());
			revalidate();
		}
	}

	/**
	 * Only this two-list overload reaches the sample window; the single-list overloads below just
	 * print their name to standard error.
	 */
	public void handleMarkerFiltersChanged(List<MetaDataFilter> markerMetaDataFilters,
			List<MetaDataFilter> sampleMetaDataFilters) {
		if (sampleDataView != null) sampleDataView.handleFiltersChanged(markerMetaDataFilters, sampleMetaDataFilters);
	}

	public void handleMarkerFiltersChanged(List<MetaDataFilter> metaDataFilters) {
		System.err.println("handleMarkerFiltersChanged");
	}

	public void handleSampleFiltersChanged(List<MetaDataFilter> metaDataFilters) {
		System.err.println("handleSampleFiltersChanged");
	}

	/**
	 * Returns null, not an empty list, while no sample window is open; the same holds for
	 * getSelectedSampleFilters.
	 */
	public List<MetaDataFilter> getSelectedMarkerFilters() {
		return sampleDataView == null ? null : sampleDataView.getAppliedMarkerFilters();
	}

	public List<MetaDataFilter> getSelectedSampleFilters() {
		return sampleDataView == null ? null : sampleDataView.getAppliedSampleFilters();
	}

	/**
	 * Each call adds another listener to the tabbed pane; none is ever removed.
	 */
	public void addSampleMarkerTabChangeListener(Consumer<View> changeListener) {
		tabbedPane.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Object source = e.getSource();
				JTabbedPane tabbedPane = (JTabbedPane) source;
				switch(tabbedPane.getSelectedIndex()) {
				case 0:
					changeListener.accept(View.MARKERS);
					break;
				case 1:
					changeListener.accept(View.SAMPLES);
					break;
				default:
					// Any index other than 0 or 1, including -1 when no tab is selected, ends in
					// this exception.
					throw new RuntimeException("Failed to idently Samples or Markers view");
				}
				
			}
		});
	}

	/**
	 * Clears the metadata check marks on both tabs.
	 */
	public void uncheckAllMetaData() {
		markerViewerPanel.uncheckAllMetaData();
		sampleViewerPanel.uncheckAllMetaData();
	}
}
