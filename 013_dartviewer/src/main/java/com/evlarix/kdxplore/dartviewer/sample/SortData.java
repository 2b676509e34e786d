/*
 * Renders and inspects a genotype grid whose columns are samples and whose rows are markers, as
 * ordered and filtered by a wrapped OrderedMarkersAndSamples. Most methods forward that object's
 * graph orders, meta-data sort orders and filters. The drawing path takes a clip rectangle in
 * scaled pixel space and maps each pixel back to an included column or row through the sample and
 * marker GraphOrders. A GenotypicColorer then paints each cell and can draw its call text, and a
 * static lookup runs the same pixel-to-index mapping for a single point.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.coloring.GenotypicColorer;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.OrderedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Set;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SortData {
	
	public OrderedMarkersAndSamples getOrderedMarkersAndSamples() {
		return orderedMarkersAndSamples;
	}

	private final OrderedMarkersAndSamples orderedMarkersAndSamples;

	/**
	 * Set once in the constructor and read only when drawing text, where its length divides the
	 * font size.
	 */
	private final String largestText;
	
	public SortData(
			OrderedMarkersAndSamples omas,
			MarkerData<?,?> markerData) {
		this.orderedMarkersAndSamples = omas;
		// The marker data must report at least one genotype, because with an empty set findFirst
		// yields an empty Optional and get() throws NoSuchElementException. The comparator negates
		// the length comparison so the sort puts the longest first, and ties fall to the set's
		// iteration order.
		Set<String> genotypes = markerData.getGenotypes();
		// longest genotype string, used to size the cell text
		largestText = genotypes.stream().sorted((a1,a2)->-Integer.compare(a1.length(), a2.length())).findFirst().get();
	}
	
	public GraphOrder getMarkerGraphOrder() {
		return orderedMarkersAndSamples.getMarkerGraphOrder();
	}
	
	public GraphOrder getSampleGraphOrder() {
		return orderedMarkersAndSamples.getSampleGraphOrder();
	}
	
	public List<Pair<MetaData,SortOrder>> getMarkersMetaSortOrder()
	{
		return orderedMarkersAndSamples.getMarkerMetaDataSortOrder();
	}

	public List<Pair<MetaData,SortOrder>> getSamplesMetaSortOrder()
	{
		return orderedMarkersAndSamples.getSampleMetaDataSortOrder();
	}
	
	public List<MetaDataFilter> getMarkerFilters() {
		return orderedMarkersAndSamples.getMarkerFilters();
	}
	
	/**
	 * Dumps the marker settings and then the sample settings in the same layout: each sort pair,
	 * tagged with its meta-data name when a sort order is set, then either UNFILTERED or the
	 * filters one per line with the included count, and then the GraphOrder itself.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SortData: sortOrder=");
		List<Pair<MetaData,SortOrder>> markersMetaSortOrder = getMarkersMetaSortOrder();
		List<MetaDataFilter> markerFilters = getMarkerFilters();
		GraphOrder markerGraphOrder = getMarkerGraphOrder();

		List<Pair<MetaData,SortOrder>> samplesMetaSortOrder = getSamplesMetaSortOrder();
		List<MetaDataFilter> sampleFilters = getSampleFilters();
		GraphOrder sampleGraphOrder = getSampleGraphOrder();
		for (Pair<MetaData,SortOrder> p : markersMetaSortOrder) {
			sb.append(p.getFirst());
			if(p.getSecond()!= null)
				sb.append("(by ").append(p.getFirst().getMetaDataName()).append(")");
		}
		
		if (markerFilters.isEmpty()) {
			sb.append("\nUNFILTERED");
		} else {
			String s = markerFilters.stream()
					.map(mdf -> mdf.toExportCsvString(" "))
					.collect(Collectors.joining("  \n   ", "\n Filters:\n   ", ""));
			sb.append(s);
			sb.append("\n includedValueCount=").append(markerGraphOrder.getIncludedValueCount());
		}
		sb.append("\n smmdl=");
		sb.append(markerGraphOrder);

		for (Pair<MetaData,SortOrder> p : samplesMetaSortOrder) {
			sb.append(p.getFirst());
			if(p.getSecond()!= null)
				sb.append("(by ").append(p.getFirst().getMetaDataName()).append(")");
		}
		
		if (sampleFilters.isEmpty()) {
			sb.append("\nUNFILTERED");
		} else {
			String s = sampleFilters.stream()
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
	 * Looks only at the marker order: true when at least one marker row is filtered out, whatever
	 * the sample filters do.
	 */
	public boolean hasAnyExcludedRows() {
		return !getMarkerGraphOrder().containsAllRows();
	}

	/**
	 * Resolves a displayed marker row to its meta-data text and underlying index through the
	 * marker GraphOrder; a row it cannot resolve gives the text "out of range: " plus the row,
	 * with a null index.
	 */
	public Pair<String,Integer> getDataString(MetaData mmd, Integer row) {
		Integer indexOut = null;
		String value = "*missing*";
		
		if (getMarkerGraphOrder() != null) {
			String mdd = getMarkerGraphOrder().getIncludedStringValue(mmd,row);
			if(mdd!=null) {
				value = mdd;
				indexOut =  getMarkerGraphOrder().getIncludedIndex(row);
			} else {
				value = "out of range: " + row;
			}
		}
		else if (getMarkerGraphOrder().containsAllRows()) {
			value = mmd.getStringValue(row) ;
			indexOut = row;
		}
		else {
			indexOut = getMarkerGraphOrder().getIncludedIndex(row);
			if (indexOut != null) {
				value = mmd.getStringValue(indexOut) ;
			} else {
				value = "out of range: " + row;
			}
		}
		return new Pair<>(value, indexOut);
	}
	
	
	/**
	 * The clip is in scaled pixel coordinates of the whole grid, and the returned image is exactly
	 * clip-sized, with pixel (0,0) at the clip's top-left corner.
	 */
	public BufferedImage getSampleDataImageImage( double scaleFactor,  Rectangle clip, GenotypicColorer genotypicMapColorer,
			MarkerData markerFile, boolean showText) {
		
		int x = (int)clip.getX();
		int y = (int)clip.getY();
		int width = (int)clip.getWidth();
		int height = (int) clip.getHeight();
		
		BufferedImage newImage = constructSampleDataImage(genotypicMapColorer, markerFile, getMarkersMetaSortOrder(),
				getSamplesMetaSortOrder(), 
			getMarkerGraphOrder(), getSampleGraphOrder(), x, y, width, height, scaleFactor, showText);

		Graphics gg = newImage.getGraphics();
		gg.drawImage(newImage, 0, 0, width,height , null);	
		gg.dispose();
		return newImage;
	}
		
	
		private BufferedImage constructSampleDataImage(GenotypicColorer genotypicMapColorer, MarkerData markerData, 
				List<Pair<MetaData, SortOrder>> markersMetaSortOrder,
			List<Pair<MetaData, SortOrder>> samplesMetaSortOrder,  
			GraphOrder markerGraphOrder, final GraphOrder sampleGraphOrder,
		int xLow, int yLow, int width, int height, double scale, boolean showText) {

			// Starts all white, so any part of the clip beyond the grid's edge stays blank.
			final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			Util.fillImage(result, Color.WHITE);
			WritableRaster raster = result.getRaster();

			// The grid measures included samples times scale across and included markers times
			// scale down; for example, 50 samples at scale 8 gives a mapWidth of 400.
			final int mapWidth = (int) Math.floor(sampleGraphOrder.getIncludedValueCount() * scale);
			final int includedValueCountSamples = markerGraphOrder.getIncludedValueCount();
			final int mapHeight = (int) Math.floor(includedValueCountSamples * scale);

			// Trims the drawn area where the clip runs past the grid; for example, xLow 380 with
			// width 100 and mapWidth 400 leaves 20 pixel columns to draw. A clip that starts
			// beyond the grid gives a negative count, which makes the index ranges below empty.
			int widthRestricted = width;
			if (xLow + width > mapWidth) {
				widthRestricted = mapWidth - xLow;
			}
			
			int heightRestricted = height;
			if (yLow + height > mapHeight) {
				heightRestricted = mapHeight - yLow;
			}



			// Maps a pixel offset in the clip to a grid column by undoing the scale; with xLow 25
			// and scale 10, offsets 0 to 4 give column 2 and offset 5 gives column 3.
			final IntUnaryOperator widthMapper = new IntUnaryOperator() {
				@Override
				public int applyAsInt(int x) {
					return (int)Math.floor((xLow + x) / scale);
				}
			};

			final IntUnaryOperator heightMapper = new IntUnaryOperator() {
				@Override
				public int applyAsInt(int y) {
					int floor = (int) Math.floor((yLow + y) / scale);
					return floor;
				}
			};

			
			// Pairs each pixel offset with its grid index. The loops below treat each entry's key
			// as the first pixel of a cell and the next entry's key as its end, so each cell is
			// painted as one rectangle.
			List<MappedIdx> iIndicies = 
					IntStream.range(0,widthRestricted).mapToObj(xi->
					new MappedIdx(xi, widthMapper.applyAsInt(xi))
					).distinct().collect(Collectors.toList());
			List<MappedIdx> jIndicies = 
					IntStream.range(0,heightRestricted).mapToObj(yi->
					new MappedIdx(yi, heightMapper.applyAsInt(yi))
					).distinct().collect(Collectors.toList());

		final int includedValueCountMarkers = sampleGraphOrder.getIncludedValueCount();
		// For each column, the pixel span runs from this entry's key to the next entry's key, or
		// to the trimmed width for the last entry; in the example above, column 2 covers pixels 0
		// to 5 and column 3 covers pixels 5 to 15.
		for (int wIdx = 0; wIdx < iIndicies.size() ;  wIdx++) {
			MappedIdx w2i = iIndicies.get(wIdx);
			Integer i = w2i.getValue();
			Integer sampleIdx = sampleGraphOrder.getIncludedIndex(i);

			// Indices outside the included count are skipped, and their pixels stay white.
			if (i < 0 || i >= includedValueCountMarkers) {
				continue;
			}

			int wL = w2i.getKey();
			int wH = (wIdx < iIndicies.size()-1) ? iIndicies.get(wIdx + 1).getKey() : widthRestricted;

			for (int hIdx = 0; hIdx < jIndicies.size(); hIdx++) {
				MappedIdx h2j = jIndicies.get(hIdx);
				
				int j = h2j.getValue();
				Integer markerIdx = markerGraphOrder.getIncludedIndex(j);


				if (j < 0 || j >= includedValueCountSamples) {
					continue;
				}

				int hL = h2j.getKey();
				int hH = (hIdx < jIndicies.size()-1) ? jIndicies.get(hIdx + 1).getKey() : heightRestricted;

				// The call value is looked up by marker index and then sample index, both
				// translated from grid position through the GraphOrders.
				genotypicMapColorer.color(raster, wL, hL, wH - wL, hH - hL, markerIdx, sampleIdx, markerData.getCallValue(markerIdx, sampleIdx));
			}
		}

		// Text reuses the same pixel-to-index mappers but keeps only the distinct indices, giving
		// one label per visible cell.
		if (showText) {
			int[] iiArr;
			int[] jjArr;

			Graphics2D g2d = result.createGraphics();

			iiArr = IntStream.range(0,widthRestricted).map(widthMapper).distinct().toArray();
			jjArr = IntStream.range(0,heightRestricted).map(heightMapper).distinct().toArray();

				List<Integer> sampleIdxs = IntStream.of(iiArr)
						.mapToObj( ii -> sampleGraphOrder.getIncludedIndex(ii))
						.collect(Collectors.toList());
				
				// The font shrinks as the longest genotype grows: scale 30 with a 3-character
				// longest genotype gives 0.7*30/3 = 7 points. The int cast truncates, so small
				// scales can give size 0.
				g2d.setFont( new Font("Monospaced",Font.BOLD, (int)(0.7 * scale / largestText.length())));
				FontMetrics fm = g2d.getFontMetrics();
				// Gives the horizontal centre of each column in clip coordinates; scale 10, xLow
				// 25 and column 3 give 30 - 25 + 5 = 10, and the string is later shifted left by
				// half its width.
				int[] xps = IntStream.of(iiArr)
						.map(ii->  (int)Math.floor(scale * ii - xLow + (scale) / 2.0) ).toArray() ;
				
				// Gives the baseline that centres the font height in the row: the top of the row,
				// plus half the leftover space, plus the ascent.
				int[] yps = IntStream.of(jjArr)
						.map(jj-> (int)Math.floor(scale * jj - yLow + (scale - fm.getHeight()) / 2.0 + fm.getAscent()))
						.toArray();
			
			
			int[] markerIdxs = IntStream.of(jjArr).map( jj -> markerGraphOrder.getIncludedIndex(jj)).toArray();
			
			for(int i = 0;i<iiArr.length;i++)
			{
				Integer sampleIdx = sampleIdxs.get(i);
				// Columns the sample order cannot resolve get no text.
				if (sampleIdx == null) continue;
				
				int x = xps[i];
			
					
					for(int j = 0;j < jjArr.length;j++) {
						int markerIdx = markerIdxs[j];
						
						int y = yps[j];

						String callValue = markerData.getCallValue(markerIdx, sampleIdx);
						
						// The colorer chooses each cell's text colour from the same marker, sample
						// and call that decide its fill.
						Color color = genotypicMapColorer.getTextColor(markerIdx, sampleIdx, callValue);
						g2d.setPaint(color);
						g2d.drawString(callValue, (int) (x - fm.stringWidth(callValue) / 2.0), y);
					}
					
				}
			
			g2d.dispose();
		}

		return result;
	}
	
	
		
	/**
	 * Turns a view pixel into the cell under it by dividing by the scale; for example, x 37 at
	 * scale 10 is column 3. Only x is range-checked here, and the marker row comes from the marker
	 * order and may be null. Unresolved parts come back as null, and the row index is still
	 * returned when only the column fails.
	 */
	public static SampleDataInfo getSampleDataAndRowIndex(SortData sortData, 
			MarkerData markerData, int x, int y, double scaleFactor) {
		Integer sampleValuesRowIndex = null;
		
			x = (int) Math.floor(x / scaleFactor);
			y = (int) Math.floor(y / scaleFactor);
	
		String callValue = null;
		String markerIdentifier = null;
		String sampleIdentifier = null;
		Integer sampleIndex = null;
		
		if(x >= 0 && x < sortData.getSampleGraphOrder().getIncludedValueCount()) {
			
			Integer includedColIndex = sortData.getSampleGraphOrder().getIncludedIndex(x);
			
			sampleValuesRowIndex = sortData.getMarkerGraphOrder().getIncludedIndex(y);
			
			if (includedColIndex != null && sampleValuesRowIndex != null) {
				
				// Uses the same marker-then-sample argument order as the drawing code.
				callValue = markerData.getCallValue(sampleValuesRowIndex, includedColIndex);
				markerIdentifier = markerData.getMarkerId(sampleValuesRowIndex);
				sampleIdentifier = markerData.getSampleId(includedColIndex);
				sampleIndex = includedColIndex;
				
			}
		}
		return new SampleDataInfo(sampleValuesRowIndex, markerIdentifier, callValue, sampleIdentifier, sampleIndex);
	}

	/**
	 * Read by toString to report the sample side alongside the marker filters.
	 */
	public List<MetaDataFilter> getSampleFilters(){
		return orderedMarkersAndSamples.getSampleFilters();
	}
}
