/*
 * Paints the genotypic call-value grid as a Swing panel sized as included samples by included
 * markers, each times a scale factor; painting, tooltips and extracts all go through the current
 * SortData. setMarkerFile must come before scaling, since scale changes are dropped until marker
 * data exists, and SortData must be set before extracts or image grabs. A right-click stores the
 * hit's SampleDataInfo, which the popup's metadata action later reads to show marker and sample
 * metadata in a dialog. Extract requests turn pixel bounds into data rows and columns and open
 * SampleExtractView with a colorer that maps its cell indices back.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.coloring.GenotypicColorer;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.MarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.dimension.SampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import net.privozo.dnd.TableTransferHandler;
import net.privozo.ui.GuiUtil;
import com.evlarix.util.StringUtil;

public class SampleCallValuesComponent extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private static final String META_DATA_AND_SAMPLE_DATA = "Show metadata for genotypic data point";
	
	/**
	 * Null until setMarkerFile; supplies counts, identifiers and the original metadata lists.
	 */
	private MarkerData markerData;
	private JPopupMenu popupMenu;
	/**
	 * Hit result of the last right-click, kept so the popup action can read it after the menu
	 * closes.
	 */
	private SampleDataInfo rightClickContext;
	/**
	 * Pixels per data cell on each axis: sizes multiply by it and pixel coordinates divide by it.
	 */
	private double scaleFactor;
	
	/**
	 * Reads rightClickContext, so it only runs after popupExtractView has stored a hit; marker
	 * values use the row index, sample values the sample index.
	 */
	private final Action showMarkerAndSampleAction = new AbstractAction(META_DATA_AND_SAMPLE_DATA ) {
		private static final long serialVersionUID = 1L;

		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent e) {
			// Slot 0 holds marker name/value pairs and slot 1 sample pairs; Java forbids generic
			// array creation, hence the raw array and unchecked suppression.
			List<Pair<MetaDataName,String>> data[] = new List[2];
			
			String sampleId = rightClickContext.getSampleIdentifier();
			String markerId = markerData.getMarkerId(rightClickContext.getSampleValueRowIndex());
			
			MetaDataName markerMetaDataNameIdentifier = markerData.getMarkerMetaDataNameIdentifier();
			MetaDataName sampleMetaDataNameIdentifier = markerData.getSampleMetaDataNameIdentifier();
			
			Integer rowIndex = rightClickContext.getSampleValueRowIndex();
			Integer sampleIndex = rightClickContext.getSampleIndex();
			
			/*
			 * NB .original* for both marker AND sample
			 */
			List<MetaData> origionalMarkerMetaData = markerData.getOrigionalMarkerMetaData();
			// One pair per marker metadata entry, in that list's order, each value taken at the
			// clicked row.
			data[0] = origionalMarkerMetaData.stream()
						.map(mD -> Pair.of(mD.getMetaDataName(),mD.getStringValue(rowIndex)))
						.collect(Collectors.toList());
			
			// data[1] stays null when the click carried no sample index.
			if(sampleIndex!=null) {
				List<MetaData> origionalSampleMetaData = markerData.getOrigionalSampleMetaData();
				data[1] = origionalSampleMetaData.stream()
						.map(mD -> Pair.of(mD.getMetaDataName(),mD.getStringValue(sampleIndex)))
						.collect(Collectors.toList());
			}
			
			
			// With displayed names MarkerName and SampleName, marker m1 and sample s7, this gives
			// Metadata for MarkerName m1, SampleName s7.
			String title = String.join("", Arrays.asList( "Metadata for ",
					markerMetaDataNameIdentifier.getDisplayedName(),
					" ", markerId,
					", ", sampleMetaDataNameIdentifier.getDisplayedName(),
					" ", sampleId));
			
			showTableInDialog(title, new InfoTableModel(data));
		}
	};
	
	private ColoringScheme coloringScheme;
	private SortData sortData;
	private final Predicate<Double> showTextForScaleFactor;

	public SampleCallValuesComponent(
			ColoringScheme cvcm,
			Predicate<Double> showTextForScaleFactor) {
		
		this.coloringScheme = cvcm;
		this.showTextForScaleFactor = showTextForScaleFactor;
	}
	
	/**
	 * Builds a name/value table and shows it in a modeless dialog owned by this panel's window.
	 */
	private void showTableInDialog(String title, TableModel tm) {
		
		JTable table = new JTable(tm);
		// Column 0 holds the MetaDataName keys, coloured by whether each is a marker or a sample
		// name, with white text.
		table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				if(value instanceof MarkerMetaDataName) {
					setBackground(MarkerMetaDataName.COLOR);
				} else if(value instanceof SampleMetaDataName) {
					setBackground(SampleMetaDataName.COLOR);
				}
				
				if(column==0) {
					setForeground(Color.white);
				}
				return this;
			}
		});
		
		TableTransferHandler.initialiseForCopySelectAll(table, true);
		
		JDialog dlg = new JDialog(GuiUtil.getOwnerWindow(this),title, Dialog.ModalityType.MODELESS);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setContentPane(new JScrollPane(table));
		dlg.pack();
		dlg.setVisible(true);
		
	}

	public SortData getSortData() {
		return sortData;
	}

	/**
	 * Repaints with the new ordering but keeps the preferred size; updateSize recomputes it from
	 * the new included counts.
	 */
	public void setSortData(SortData sd) {
		
		this.sortData = sd;
		
		revalidate();
		repaint();
	}

	/**
	 * Both filter getters need sortData to be set, otherwise they throw a NullPointerException.
	 */
	public List<MetaDataFilter> getActiveMarkerFilters() {
		return sortData.getMarkerFilters();
	}
	
	public List<MetaDataFilter> getActiveSampleFilters() {
		return sortData.getSampleFilters();
	}
	
	/**
	 * The data is stored before setScaleFactor is called because that method drops any value while
	 * markerData is null; the recommended scale then sizes the panel.
	 */
	public void setMarkerFile(MarkerData markerData) {
		this.markerData = markerData;
		setScaleFactor(markerData.getRecommendedScaleFactor());
	}
	
	public void setScaleFactor(double scaleFactor) {
		if(markerData!=null) {
			this.scaleFactor = scaleFactor;

			updateSize();
		}
	}
	
	/**
	 * Without sortData the full counts are used, with it the included counts; 300 included
	 * samples, 120 included markers and scale 2.5 give 750 by 300 pixels, fractions floored.
	 */
	public void updateSize() {
		
		
		int sampleRange = sortData!=null
				?sortData.getSampleGraphOrder().getIncludedValueCount()
				:markerData.getSampleCount();

		int markerRange = sortData!=null
				?sortData.getMarkerGraphOrder().getIncludedValueCount()
				:markerData.getMarkerCount();
				
		int width = (int) Math.floor(sampleRange * scaleFactor);
		int height = (int) Math.floor(markerRange * scaleFactor);
		Dimension dim = new Dimension(width, height);
		setPreferredSize(dim);
		setSize(dim); 
		
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		return createToolTipText( event.getPoint() );
	}

	/**
	 * creates a tool tip text from a mouse point in the sample component.
	 */
	protected String createToolTipText(Point pt) {
		
		// Before both data objects are set there is nothing to look up, so an empty tooltip is
		// returned.
		if(sortData==null || markerData==null) {
			return "";
		}
		
		// The pixel point and scale are passed to SortData; the fields of the returned info drive
		// each line below.
		SampleDataInfo pair = SortData.getSampleDataAndRowIndex(sortData, markerData,
				pt.x, pt.y, scaleFactor);
		
		// 0 based row index of marker metadata value
		// also used to retrieve sample value.
		Integer sampleValuesRowIndex = pair.getSampleValueRowIndex();
		
		List<String> lines = new ArrayList<>();
		
		
		String marker = pair.getSampleIdentifier();
		if(marker!=null) {
			lines.add("Sample: "+StringUtil.htmlEscape(marker));
		}
		
		lines.add("<HR>");
		
		// A null row index yields the notice instead of the marker and call value lines.
		if(sampleValuesRowIndex==null) {
			lines.add("<B>Not over a Sample</B>");
		}
		else {

			lines.add("Marker: "+markerData.getMarkerId(sampleValuesRowIndex));
			
			lines.add("<HR>");
			
			String callValue = pair.getCallValue();
			if(callValue!=null) {
				lines.add("CallValue="+callValue);
			}
		}
		
		if(lines.isEmpty()) {
			return null;
		}
		// Joined under an HTML prefix so Swing renders it as HTML: Sample: S1, a rule and the
		// notice become <HTML>Sample: S1<BR><HR><BR><B>Not over a Sample</B>.
		return lines.stream()
			.collect(Collectors.joining("<BR>","<HTML>",""));
		
	}
	
	
	/**
	 * Bounds are pixel coordinates in this panel, converted to data positions by
	 * openSampleExtractView.
	 */
	public void openSampleExtractViewOnSwingThread(
			
			// or null for no limit
			Integer ymin_input, 
			
			// or null for no limit 
			Integer ymax_input, 
			
			// or null for no limit
			Integer xmin_input, 
			
			// or null for no limit 
			Integer xmax_input) {
		
		// Off the event dispatch thread the call re-posts itself via invokeLater and returns at
		// once, so the view is always built on that thread.
		if( ! SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> openSampleExtractViewOnSwingThread(ymin_input, ymax_input, xmin_input, xmax_input));
			return;
		}
		
		openSampleExtractView(ymin_input, ymax_input, xmin_input, xmax_input);	
	}
	
	
	private void openSampleExtractView(
			// or null for no limit
			Integer y0, 
			// or null for no limit 
			Integer y1, 
			// or null for no limit
			Integer x0, 
			// or null for no limit 
			Integer x1) {
		
		int nMarkers = markerData.getMarkerCount();
		int nSamples = markerData.getSampleCount();
		
		int ymin = 0;
		int ymax = nMarkers-1; // inclusive
		int xmin = 0;
		int xmax = nSamples-1; // inclusive 
		
		if(y0!=null) {
			// Pixels are divided by the scale, floored and clamped to the grid: y0 47 at scale 4.0
			// gives 11, and y0 -5 gives -2 before clamping lifts it to 0.
			int v = (int) Math.floor(y0.intValue()/scaleFactor);
			ymin = Math.min(Math.max(v,0),nMarkers-1);
		}
		if(y1!=null) {
			int v = (int) Math.floor(y1.intValue()/scaleFactor);
			ymax = Math.min(Math.max(v,0),nMarkers-1);
		}

		if(x0!=null) {
			int v = (int) Math.floor(x0.intValue()/scaleFactor);
			xmin = Math.min(Math.max(v,0),nSamples-1);
		}
		if(x1!=null) {
			int v = (int) Math.floor(x1.intValue()/scaleFactor);
			xmax = Math.min(Math.max(v,0),nSamples-1);
		}

		
		// Positions are capped at the included marker count minus one, since nMarkers also counts
		// filtered-out rows, then mapped through the marker graph order to data rows; with 200 of
		// 500 included, at most 0 to 199 are used.
		List<Integer> rows = 
				IntStream.rangeClosed(ymin, Math.min(ymax,sortData.getMarkerGraphOrder().getIncludedValueCount()-1))
					.mapToObj(x -> sortData.getMarkerGraphOrder().getIncludedIndex(x))  
					.collect(Collectors.toList());
		
		// Columns get the same capping and mapping through the sample graph order.
		List<Integer> cols = 
				IntStream.rangeClosed(xmin, Math.min(xmax,sortData.getSampleGraphOrder().getIncludedValueCount()-1))
					.mapToObj(x -> sortData.getSampleGraphOrder().getIncludedIndex(x)) 
					.collect(Collectors.toList());
		
		doShowSampleExtractView(rows, cols, sortData, coloringScheme);
	}
	
	
	/**
	 * 
	 * @param rows the row indexes of the rows to include ie [ y0 -> y1]
	 * @param cols the column indexes of the columns to include ie [x0 -> x1]
	 */
	private void doShowSampleExtractView(
			
			List<Integer> rows,
			List<Integer> cols,
			SortData sortData,
			GenotypicColorer genotypicColorer) {
		
	// The window ancestor must be a JFrame or the cast throws; the wrapping colorer lets the
	// extract view colour cells with this grid's scheme.
	SampleExtractView.create(
			(JFrame) SwingUtilities.getWindowAncestor(this),
			markerData, rows, cols, sortData,
			
			new GenotypicColorer() {
				
				@Override
				public void color(
					WritableRaster raster, 
					int wL,
					int hL,
					int w,
					int h,
					int markerIdx, 
					int sampleIdx,
					String callValue) {
					
					// The view's indices are offset by the metadata shown before the data: with 3
					// original sample metadata entries, markerIdx 5 maps to rows.get(2), the third
					// extracted row.
					int rowAdjusted = rows.get(markerIdx - markerData.getOrigionalSampleMetaData().size() );
					int columnAdjusted = cols.get(sampleIdx - markerData.getOrigionalMarkerMetaData().size());
					
					genotypicColorer.color(raster, wL, hL, w, h, rowAdjusted, columnAdjusted, callValue);
				}

				@Override
				public Color getColor(int markerIdx, int sampleIdx, String callValue) {
					// The extract view passes its table row and column; they are turned into data
					// indices as in color().
					return genotypicColorer.getColor(rows.get(markerIdx - markerData.getOrigionalSampleMetaData().size()),
							cols.get(sampleIdx - markerData.getOrigionalMarkerMetaData().size()), callValue);
				}

				@Override
				public Color getTextColor( int markerIdx, Integer sampleIdx, String callValue) {
					return genotypicColorer.getTextColor( markerIdx, sampleIdx, callValue);
				}
			}).setVisible(true);
	}

	private List<Pair<MetaDataName,String>> collectMarkerInfoAsPairs(int rowIndex) {
		List<Pair<MetaDataName,String>> result = new ArrayList<>();
		List<MetaData> origionalMarkerMetaData = markerData.getOrigionalMarkerMetaData();
		
		for(MetaData metaData : origionalMarkerMetaData) {
			result.add(new Pair<>(metaData.getMetaDataName() , metaData.getStringValue(rowIndex)));
		}
		
		return result;
	}

	private List<Pair<MetaDataName,String>> collectSampleInfoAsPairs(SampleData<?> sd) {
		List<Pair<MetaDataName,String>> result = new ArrayList<>();
		for(Pair<MetaDataName,Object> smd : sd.getSampleMetaDataValues()) {
			result.add(new Pair<>(smd.first, smd.second.toString()));
		}
		return result;
	}
	

	/**
	 * Only the clip rectangle is rendered, as an image from SortData at the current scale, and
	 * drawn at the clip's origin; without sortData just the background is painted.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
		if(sortData!=null) {
			
			Rectangle clipBounds = g.getClipBounds();
			BufferedImage img = sortData.getSampleDataImageImage(this.scaleFactor, clipBounds,
					coloringScheme, markerData, showTextForScaleFactor.test(scaleFactor) );
	
			Graphics gg = img.getGraphics();
			gg.dispose();
			g.drawImage(img, 
					(int) clipBounds.getX(), (int) clipBounds.getY(),
					(int) clipBounds.getX() + img.getWidth(), (int) clipBounds.getY() + img.getHeight(),
					0,0,img.getWidth(),img.getHeight(),
					null); // null image observer
			
			g.dispose();
		}
		
	}
	
	/**
	 * Setting non-null text registers the panel with Swing's tooltip manager, after which the
	 * getToolTipText override supplies text for each hover position.
	 */
	public void updateToolTipText(Point point) {
		String s = this.createToolTipText(point);
		this.setToolTipText(s);
		repaint();
	}

	/**
	 * The hit is stored before the menu opens because the metadata action reads it when chosen; a
	 * new menu is built on every call.
	 */
	public void popupExtractView(Component component, Point pt) {
		
		this.rightClickContext = SortData.getSampleDataAndRowIndex(sortData, markerData, 
				pt.x, pt.y, scaleFactor);
		
		if(rightClickContext!=null) {
			
			popupMenu = new JPopupMenu();
			// The hook runs first, so subclass items appear above the metadata action.
			popupMenu(popupMenu, pt); // allow subclasses to decorate.

			// A click beside the grid has no data point to show.
			showMarkerAndSampleAction.setEnabled(rightClickContext.getSampleIndex()!=null);
			popupMenu.add(showMarkerAndSampleAction);

			popupMenu.show( component, pt.x, pt.y );
		}
	}

	
	/**
	 * Override in subclasses to put something in the popup menu
	 */
	protected void popupMenu( JPopupMenu popupMenu, Point pt) {
		
	}
	
	/**
	 * Renders the visible region the same way paintComponent does; sortData must already be set.
	 */
	public BufferedImage getImage() {
		Rectangle clipBounds = new Rectangle( this.getVisibleRect());
		BufferedImage img = sortData.getSampleDataImageImage(this.scaleFactor, clipBounds, coloringScheme, markerData,
				showTextForScaleFactor.test(scaleFactor));
		return img;
	}
	
	/**
	 * Takes effect on the next paint; extract views already open keep the scheme they were created
	 * with.
	 */
	public void setColoringScheme(ColoringScheme selectedColorScheme) {
		
		this.coloringScheme = selectedColorScheme;
		repaint();
		
	}

	public void update(
			NucleotideArrayDataCache markerNucleotideArrayDataCache,
			NucleotideArrayDataCache sampleNucleotideArrayDataCache) {
		
		coloringScheme.update(markerNucleotideArrayDataCache, sampleNucleotideArrayDataCache);
		repaint();
	}

	public ColoringScheme getColoringScheme() {
		return coloringScheme;
	}

	
}
