/*
 * Holds the marker and sample orderings that decide which cells of a marker-by-sample genotype
 * grid are shown, and in what order. It also renders that grid and finds what lies under a point.
 * The constructor asks the marker file for both graph orders once, and they stay fixed afterwards.
 * The rendering method maps each image pixel through the scale to a displayed position, then
 * through the graph orders to marker and sample indexes, and colours the pixel with a colorer
 * wrapper. getSampleDataAndRowIndex applies the same pixel-to-index mapping to one point.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.coloring.CallValueColoursDialog;
import com.evlarix.kdxplore.dartviewer.coloring.GenotypicColorer;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.util.Check;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Collections;
import java.util.List;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;

public class SortData
{
	
	private static final int[] ERROR_RGB = CallValueColoursDialog.toRGB(Color.PINK);
	public GraphOrder getMarkerGraphOrder() {
		return markerGraphOrder;
	}
	public GraphOrder getSampleGraphOrder() {
		return sampleGraphOrder;
	}
	/**
	 * Markers are the image rows and samples are the columns, since constructSampleDataImage maps
	 * y through this order and x through sampleGraphOrder.
	 */
	private final GraphOrder markerGraphOrder;
	private final GraphOrder sampleGraphOrder;
	private final List<Pair<MetaData, SortOrder>> markersMetaSortOrder;
	private final List<Pair<MetaData, SortOrder>> samplesMetaSortOrder;
	private final List<MetaDataFilter> markerFilters;
	private final List<MetaDataFilter> sampleFilters;

	public SortData(
			MarkerFile markerFile, 
			List<Pair<MetaData,SortOrder>> markersMetaSortOrder,
			List<Pair<MetaData,SortOrder>> samplesMetaSortOrder,
			List<MetaDataFilter> markerFilters,
			List<MetaDataFilter> sampleFilters) 
		{

		this.markersMetaSortOrder = markersMetaSortOrder;
		this.samplesMetaSortOrder = samplesMetaSortOrder;
		
		// A list that Check.isEmpty reports empty becomes the immutable empty list, and any other
		// is wrapped read-only, so the getter never hands out a modifiable list.
		this.markerFilters = Check.isEmpty(markerFilters)
			? Collections.emptyList() : Collections.unmodifiableList(markerFilters);
		

		
		// Each graph order is given the filters of both axes, taken from the constructor arguments
		// rather than from the normalised fields.
		this.markerGraphOrder = markerFile.createMarkerGraphOrder(markersMetaSortOrder, markerFilters, sampleFilters);
		
		
		
		this.sampleFilters = Check.isEmpty(sampleFilters)
				? Collections.emptyList() : Collections.unmodifiableList(sampleFilters);
		
		this.sampleGraphOrder = markerFile.createSampleGraphOrder(samplesMetaSortOrder, sampleFilters, markerFilters);

		
	}
	
	public List<MetaDataFilter> getMarkerFilters() {
		return markerFilters;
	}

	@Override
	public String toString() {
		// Describes the marker criteria and filters, then the sample ones, in the same layout. A
		// criterion with a sort order gets "(by name)" after it, and filters are joined one per
		// indented line.
		StringBuilder sb = new StringBuilder("SortData: sortOrder=");
		for (Pair<MetaData,SortOrder> p : markersMetaSortOrder) {
			sb.append(p.getFirst());
			if (p.getSecond() != null) {
				sb.append("(by ").append(p.getFirst().getMetaDataName()).append(")");
			}
		}
		if (markerFilters.isEmpty()) {
			sb.append("\nUNFILTERED");
		}
		else {
			String s = 
			markerFilters.stream()
				.map(mdf -> mdf.toExportCsvString(" "))
				.collect(Collectors.joining("  \n   ", "\n Filters:\n   ", ""));
			sb.append(s);
			sb.append("\n includedValueCount=").append(markerGraphOrder.getIncludedValueCount());
		}
		
		sb.append("\n smmdl=");
		sb.append(markerGraphOrder);
				
		for (Pair<MetaData,SortOrder> p : samplesMetaSortOrder) {
			sb.append(p.getFirst());
			if (p.getSecond() != null) {
				sb.append("(by ").append(p.getFirst().getMetaDataName()).append(")");
			}
		}
		if (sampleFilters.isEmpty()) {
			sb.append("\nUNFILTERED");
		}
		else {
			String s = 
			sampleFilters.stream()
				.map(mdf -> mdf.toExportCsvString(" "))
				.collect(Collectors.joining("  \n   ", "\n Filters:\n   ", ""));
			sb.append(s);
			sb.append("\n includedValueCount=").append(sampleGraphOrder.getIncludedValueCount());
		}
		
		sb.append("\n smmdl=");
		sb.append(sampleGraphOrder);

		return sb.toString();
	}
	
	/**
	 * Only the marker order is consulted, so samples being excluded on their own gives false.
	 */
	public boolean hasAnyExcludedRows() {
		return !markerGraphOrder.containsAllRows();
	}

	/**
	 * Returns the metadata's display string for a displayed row, paired with the underlying row
	 * index it maps to. When the order yields no string, the value becomes "out of range: row" and
	 * the index stays null.
	 */
	public Pair<String,Integer> getDataString(MetaData mmd, Integer row) 
	{
		Integer indexOut = null;
		String value = "*missing*";
		if (markerGraphOrder != null) {
			String mdd = markerGraphOrder.getIncludedStringValue(mmd, row);
			if (mdd != null) {
				value = mdd;
				indexOut=markerGraphOrder.getIncludedIndex(row);
			}else {
				value = "out of range: " + row;
			}
		}
		else {
			if (markerGraphOrder.containsAllRows()) {
				value = mmd.getStringValue(row);
				indexOut = row;
			}
			else {
				indexOut = markerGraphOrder.getIncludedIndex(row);
				if (indexOut != null) {
					value = mmd.getStringValue(indexOut);
				}
				else {
					value = "out of range: " + row;
				}
			}
		}
		return new Pair<String, Integer>(value, indexOut);
	}
	
	/**
	 * Builds an image the size of the clip, covering the clip's region of the scaled grid. The
	 * clip's x and y are offsets in scaled pixels from the grid's top-left corner.
	 */
	public BufferedImage getSampleDataImageImage(
			double scaleFactor,
			Rectangle clip,
			GenotypicColorer genotypicMapColorer,
			MarkerFile markerFile
			) {
		
		int x = (int)clip.getX();
		int y = (int)clip.getY();
		int width = (int)clip.getWidth();
		int height = (int)clip.getHeight();
		
		BufferedImage newImage = constructSampleDataImage(	
				genotypicMapColorer,
				markerFile,
				markersMetaSortOrder, 
				samplesMetaSortOrder,
				markerGraphOrder,  // markerIncludedList
				sampleGraphOrder,  // sampleIncludedList
				x,
				y,
				width,
				height,
				scaleFactor
				);
		
		Graphics gg = newImage.getGraphics();
		gg.drawImage(newImage, 0, 0, width, height, null);
		gg.dispose();
		
		return newImage;
	}

	
	/**
	 * The image is first filled white, so pixels beyond the grid or outside the included ranges
	 * stay white.
	 */
	private static BufferedImage constructSampleDataImage(
			GenotypicColorer genotypicMapColorer,
			MarkerFile markerFile,
			List<Pair<MetaData,SortOrder>> markersMetaSortOrder,
			List<Pair<MetaData,SortOrder>> samplesMetaSortOrder,
			GraphOrder markerGraphOrder,
			GraphOrder sampleGraphOrder,
			int xLow,
			int yLow,
			int width,
			int height,
			double scale
	) {
		
		BufferedImage result = new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster raster = result.getRaster();
	
		Util.fillImage(result, Color.WHITE);
		
		// Grid size in image pixels; for example, 100 samples at scale 2.5 give a map width of
		// 250.
		int mapWidth = (int) Math.floor(markerFile.getSampleCount() * scale);
		int mapHeight = (int) Math.floor(markerFile.getMarkerCount() * scale);
	
		int widthRestricted = width;
		// Stops painting at the grid edge: with mapWidth 250, xLow 240 and width 50, only 10
		// columns are painted.
		if (xLow+width > mapWidth) {
			widthRestricted = mapWidth - xLow;
		}
		
		int heightRestricted = height;
		if (yLow+height > mapHeight) {
			heightRestricted = mapHeight - yLow;
		}
	
		// Converts an image column to a displayed sample position: with xLow 10 and scale 2.5, x =
		// 3 gives floor(13 / 2.5) = 5. heightMapper does the same for rows and markers.
		IntUnaryOperator widthMapper = new IntUnaryOperator() {
			@Override
			public int applyAsInt(int x) {
				return (int) Math.floor((xLow + x)/scale);
			}
		};
		
		IntUnaryOperator heightMapper = new IntUnaryOperator() {
			@Override
			public int applyAsInt(int y) {
				int floor = (int) Math.floor((yLow + y)/scale);
				return floor;
			}
		};
		
		
		GenotypicColorerWrapper colorMapWrapper = 
				new GenotypicColorerWrapper(genotypicMapColorer,markerFile);
		
		SampleData<String>[] sampleData = markerFile.getSampleData();
		
		for (int x=0; x<widthRestricted; ++x) {
			
			int i = widthMapper.applyAsInt(x);
			// Positions at or beyond the included count are skipped, so getIncludedIndex here only
			// receives positions in range.
			if (i < 0 || i >= sampleGraphOrder.getIncludedValueCount()) {
				continue;
			}
						
			// The sample index is resolved once per column and reused for every row in that
			// column.
			int sampleIdx = sampleGraphOrder.getIncludedIndex(i);
			
			for (int y=0; y < heightRestricted; ++y) {
				
				int j = heightMapper.applyAsInt(y);
				
				if (j < 0 || j >= markerGraphOrder.getIncludedValueCount()) {
					continue;
				}
				
				
				int markerIdx = markerGraphOrder.getIncludedIndex(j);

				int[] rgb = colorMapWrapper.getRgb(markerIdx,sampleIdx);
				
				raster.setPixel(x, y, rgb);
			}
			
		} // for each image pixel
	
		
		if (scale == 20d) {
			// At this zoom level each cell is large enough to show its call value as text
			Graphics2D g2d = result.createGraphics();
	
	
			
			// Unlike the colour pass, this pass does not check the included count; a null result
			// from getIncludedIndex is what skips a cell.
			for (int i=0; i<widthRestricted; ++i) {	
				
				int ii = widthMapper.applyAsInt(i);
	
				Integer sampleIdx = sampleGraphOrder.getIncludedIndex(ii);
				if (sampleIdx != null) {
					SampleData<?> sd = sampleData[sampleIdx];		
	
					for (int j=0; j < heightRestricted; ++j) {
						
						int jj = heightMapper.applyAsInt(j);
						
						Integer markerIdx = markerGraphOrder.getIncludedIndex(jj);
						if (markerIdx != null) {
							
							String callValue = sd.getCallValueOrBlank(markerIdx);
							// The font size shrinks with the call's length so the text fits the
							// cell: at scale 20, a two-character call gets a size of 10.
							g2d.setFont(new Font("Courier New",Font.BOLD,(int) (scale/callValue.length())));
							
							
							FontMetrics fm = g2d.getFontMetrics();
								
							
							
							int stringWidth = fm.stringWidth(callValue);
							// Centres the text in its cell: the left edge is scale * ii minus the
							// clip offset, plus half the spare width. For example, ii 3, xLow 40
							// and string width 12 give 60 - 40 + 4 = 24. The y line centres
							// vertically the same way and adds the ascent, because drawString
							// takes the baseline.
							int x = (int) Math.floor((scale * ii) - xLow + (scale -stringWidth)/2d);
							int y = (int) Math.floor(scale * jj - yLow + (scale -fm.getHeight())/2d + fm.getAscent());
														
							int[] rgb = colorMapWrapper.getRgb(markerIdx,sampleIdx);
							// Each channel above half becomes 0 and the others 255, so the text
							// contrasts with the cell: a cell of (200, 50, 50) gets text of (0,
							// 255, 255).
							g2d.setPaint(new Color(
									(1d*rgb[0]/256d) > 0.5 ? 0 : 255,
									(rgb[1]/256d) > 0.5 ? 0 : 255,
									(rgb[2]/256d) > 0.5 ? 0 : 255));

							g2d.drawString(callValue, x, y);
						}	
					}
				}
			}
			
			g2d.dispose();
			
		}

		return result;
	}
	
	/**
	 * Maps a point in scaled pixels to the sample shown there and a marker index, dividing each
	 * coordinate by the scale; with scale 20, x = 45 gives displayed column 2. Only x is
	 * range-checked: both results stay null when x is outside the displayed samples. The row index
	 * is whatever the marker order's getIncludedIndex returns for y.
	 */
	public static Pair<SampleData<?>, Integer> getSampleDataAndRowIndex(
			SortData sortData,
			MarkerFile markerFile,
			int x,
			int y,
			double scaleFactor) {
		SampleData<?> sampleData = null;
		Integer sampleValuesRowIndex = null;
		
		x = (int) Math.floor(x/scaleFactor);
		y = (int) Math.floor(y/scaleFactor);
	
		SampleData<?>[] sampleDataArray = markerFile.getSampleData();
		
		if (x >= 0 && x < sortData.getSampleGraphOrder().getIncludedValueCount()) {
			Integer includedColIndex = sortData.getSampleGraphOrder().getIncludedIndex(x);
			sampleData = sampleDataArray[includedColIndex];
			sampleValuesRowIndex = sortData.getMarkerGraphOrder().getIncludedIndex(y);
		}
		return new Pair<SampleData<?>, Integer>(sampleData,sampleValuesRowIndex);
	}

	

	public List<MetaDataFilter> getSampleFilters() {
		return sampleFilters;
	}

}
