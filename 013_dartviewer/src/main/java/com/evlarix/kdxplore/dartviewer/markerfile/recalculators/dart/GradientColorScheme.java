/*
 * Builds a three-point colour gradient for numeric call values and uses it to paint genotype
 * cells. The constructor loads the named colours (Minimum, Average, Maximum, Text and, when any
 * call value is not all digits, Unknown) from the viewer properties, falling back to built-in
 * defaults. buildMapping then turns the call-value counts into one colour per call value. The
 * colour table edits the named colours, and saveColoringScheme stores them and rebuilds the
 * mapping. color splits each call value into two parts through the supplied function and paints a
 * cell as one block or as two halves.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.dart;

import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.coloring.CallValueColorTableModel;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.NucleotideArrayDataCache;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.sample.ColorEditor;
import com.evlarix.kdxplore.util.Coloring;
import com.evlarix.util.Check;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.privozo.ui.renderer.ColorCellRenderer;

/**
 * 
 * @param <MarkerNAD> MarkerNucleotideArrayData
 * @param <SampleNAD> SampleNucleotideArrayData
 */
public class GradientColorScheme<MarkerNAD extends NucleotideArrayData<String>,SampleNAD extends NucleotideArrayData<String>> extends ColoringScheme<MarkerNAD,SampleNAD> {
	private static final String TEXT_COLOR = "Text";

	private static final String UNKNOWN= "Unknown";
	
	private static final String MAXIMUM = "Maximum";
	private static final String AVERAGE = "Average";
	private static final String MINIMUM = "Minimum";


	
	private static final long serialVersionUID = 1L;

	/**
	 * Matches only strings made entirely of digits, so a value such as "-1" or "1.5" is treated as
	 * non-numeric and gets the Unknown colour.
	 */
	private static final Predicate<? super String> LONG_PREDICATE = e->Pattern.matches("^\\d+$",e);

	/**
	 * The named colours keyed by the constants above; it feeds the table, the icon and the
	 * gradient endpoints.
	 */
	protected Map<String,Color> valueMapping;

	protected final CallValueColorTableModel callValueColorTableModel;
	protected final JTable callValueColorTable;
	
	private final String tabName = "Gradient";

	/**
	 * Colour for each call value string, derived from valueMapping by buildMapping; color reads
	 * only this map.
	 */
	private Map<String, Color> mapping;
	
	/**
	 * Keys are call value strings and values are their counts; they weight the average and decide
	 * whether Unknown exists.
	 */
	private final Map<String,Long> callValueCounts;
	
	//Used to avoid garbage collection
	private final int[] compArray = new int[3];
	
	private final Function<String, Pair<String, String>> lowerAndUpperFunction;

	private Color textColor;

	public GradientColorScheme(final MarkerData<MarkerNAD,SampleNAD> markerData,Function<String,Pair<String,String>> lowerAndUpperFunction) {

		this.callValueCounts = markerData.getCallValueCounts();
		this.lowerAndUpperFunction = lowerAndUpperFunction;
		
		Properties properties = SnpViewerProperties.getInstance().getProperties();
				
		valueMapping = new HashMap<>();
		
		List<String> keys = new ArrayList<>(Arrays.asList(
				MINIMUM,
				AVERAGE,
				MAXIMUM,
				TEXT_COLOR));
		Map<String,Color> defaultCallValueMap = new HashMap<>();
		defaultCallValueMap.put(MINIMUM,new Color(0x63BE7B));
		defaultCallValueMap.put(AVERAGE,new Color(0xFFEB84));
		defaultCallValueMap.put(MAXIMUM,new Color(0xF8696B));
		defaultCallValueMap.put(TEXT_COLOR,new Color(0xFFFFFF));
		
		// Unknown is offered only when at least one call value fails the digit test, so
		// numeric-only data gets four named colours.
		if(!callValueCounts.keySet().stream().allMatch(LONG_PREDICATE)) {
			keys.add(UNKNOWN);
			defaultCallValueMap.put(UNKNOWN,Color.GRAY);
		}
		
		String keyPrefix = "GRADIENT_COLOR_";
		
		for(String name:keys) {
			String key = keyPrefix+name.toString();
			String hex = properties.getProperty(key);
			// A stored colour replaces the default. If the text cannot be parsed as hex, the catch
			// falls through to the generated colour below rather than to the default.
			if(!Check.isEmpty(hex)) {
				try {
					int argb	=	(int)Long.parseLong(hex, 16);
					// Any bits above the low 24 mean an alpha byte was given. For example,
					// "80FF0000" gives a half-transparent red, while "FF0000" leaves the top byte
					// zero and stays opaque.
					boolean hasAlpha = 0!=(~0xffffff&argb);
					final Color c = new Color(argb,hasAlpha);
					valueMapping.put(name, c);
					continue;
				}catch(NumberFormatException e) {}
			}else {
				Color color = defaultCallValueMap.get(name);
				if(color!=null) {
					valueMapping.put(name, color);
					continue;
				}
			}
			// Reached only for an unparsable stored value, or for a name with no default; the
			// colour is picked from the colours already assigned.
			valueMapping.put(name, Coloring.getNextColor(valueMapping.values()));
		}
		
		// This must run before the table is built, so that mapping and textColor exist before any
		// painting.
		buildMapping();
	
		callValueColorTableModel = new CallValueColorTableModel(true,valueMapping);
		callValueColorTable = new JTable(callValueColorTableModel);
		
		DefaultTableCellRenderer dtcr= new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		callValueColorTable.setDefaultRenderer(String.class, dtcr);
		callValueColorTable.setDefaultRenderer(Color.class, new ColorCellRenderer());
		callValueColorTable.getColumnModel().getColumn(1).setCellEditor(new ColorEditor());
		callValueColorTable.setPreferredScrollableViewportSize(callValueColorTable.getPreferredSize());
		
		add(callValueColorTable);
	}
	
	private void buildMapping() {
		mapping = new HashMap<>();
		Map<Long,Long> longValues = callValueCounts.entrySet().stream().filter(e->LONG_PREDICATE.test(e.getKey())).collect(Collectors.toMap(e->Long.parseLong(e.getKey()), e->e.getValue()));
		Map<String, Long> otherValues = callValueCounts.entrySet().stream().filter(e->!LONG_PREDICATE.test(e.getKey())).collect(Collectors.toMap(e->e.getKey(), e->e.getValue()));
		
		long totalDataPoints = longValues.values().stream().mapToLong(i->i).sum();
		
		// This is the count-weighted mean of the numeric call values. For example, value 0 seen 10
		// times, 1 seen 20 times and 2 seen 10 times give 0 + 0.5 + 0.5 = 1.0.
		double average = longValues.entrySet().stream().mapToDouble(e->(double)e.getKey()*(double)e.getValue()/(double)totalDataPoints).sum();
		
		// With no numeric call values these are unused placeholders, as the loop below does not run.
		long minimum = longValues.keySet().stream().mapToLong(e->e).min().orElse(0);
		long maximum = longValues.keySet().stream().mapToLong(e->e).max().orElse(0);

		Color minColor = valueMapping.get(MINIMUM);
		Color maxColor = valueMapping.get(MAXIMUM);
		Color avgColor = valueMapping.get(AVERAGE);
		
		for(Map.Entry<Long,Long> e:longValues.entrySet()) {
			Long key = e.getKey();
			double r,g,b;
			
			// At or below the mean the colour blends from Minimum to Average, and above it from
			// Average to Maximum. With the example min 0, mean 1, max 2: value 0 gets Minimum, 1
			// gets Average and 2 gets Maximum. A value halfway blends each channel equally; with
			// the defaults, red is (255+99)/2 = 177.
			if(key<=average) {
				double shift = average>minimum ? (key-minimum)/(average-minimum) : 0;
				double neg1MinusShift = 1-shift;
				r=(avgColor.getRed())*shift + (minColor.getRed())*neg1MinusShift;
				g=(avgColor.getGreen())*shift + (minColor.getGreen())*neg1MinusShift;
				b=(avgColor.getBlue())*shift + (minColor.getBlue())*neg1MinusShift;
			}else {
				// This branch runs only when key is above the mean, so maximum is also above the
				// mean and the divisor is positive.
				double shift = (key-average)/(maximum-average);
				double neg1MinusShift = 1-shift;
				r=(maxColor.getRed())*shift + (avgColor.getRed())*neg1MinusShift;
				g=(maxColor.getGreen())*shift + (avgColor.getGreen())*neg1MinusShift;
				b=(maxColor.getBlue())*shift + (avgColor.getBlue())*neg1MinusShift;
			}
			Color color = new Color((int)r,(int)g,(int)b);
			mapping.put(key.toString(), color);
		}

		// Every non-numeric call value shares the single Unknown colour.
		for(Map.Entry<String,Long> e:otherValues.entrySet()) {
			mapping.put(e.getKey(), valueMapping.get(UNKNOWN));
		}
		
		//Text Color
		textColor = valueMapping.get(TEXT_COLOR);
	}
	
	public BufferedImage createIcon(int width,int height) {
		BufferedImage img=new BufferedImage(width,height,BufferedImage.TYPE_4BYTE_ABGR);
	
		Graphics g = img.getGraphics();
		
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, width-1, height-1);
		
		int x=0,y=0;
		int cellWidth = width / 2;
		// Lays the named colours out in two columns with ceil(n/2) rows. Four colours give two
		// rows of height/2; five give three rows. The cell order follows the HashMap iteration
		// order.
		int cellHeight = height / Math.max(1, (valueMapping.size() + 1) / 2);
		for( String  cv: valueMapping.keySet()) {
			Color c=valueMapping.get(cv);
			g.setColor(c);
			g.fillRect(x*cellWidth+1, y*cellHeight+1, cellWidth-2, cellHeight-2);
			if(++x>1) {
				x=0;
				y++;
			}
		}
		g.dispose();
		
		return img;
	}
	
	public void saveColoringScheme(Properties properties) {
		// Takes the colours as edited in the table. They are written back under the same
		// GRADIENT_COLOR_ keys the constructor reads, as hex ARGB, and then buildMapping runs
		// again so later painting uses them.
		valueMapping = new HashMap<>(callValueColorTableModel.getColourMap());
		
		valueMapping.entrySet().forEach(e->{
			String key = "GRADIENT_COLOR_"+e.getKey();
			Color c = e.getValue();
			if(c!=null) {
				properties.setProperty(key,Integer.toHexString(c.getRGB()));
			}
		});
		buildMapping();
	}
	
	public String getTitle() {
		return tabName;
	}

	public void update(NucleotideArrayDataCache<MarkerNAD> markerNucleotideArrayDataCache,NucleotideArrayDataCache<SampleNAD> sampleNucleotideArrayDataCache) {	
		
	}

	/**
	 * Equality compares only the title, which is the fixed "Gradient" for every instance, so any
	 * two instances of this class compare equal.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof GradientColorScheme<?, ?>) {
			return ((GradientColorScheme<?,?>) obj).getTitle().equals(getTitle());
		}else
			return false;
	}

	//Reduce garbage Collection
	//intentionally override parent
	public void color( WritableRaster raster,
			int wL,int hL, 
			int w, int h, 
			int markerIdx, int sampleIdx, String callValue) {
		// The function splits the call value into a lower and an upper part. Each part is looked
		// up separately, and a part with no colour is painted white.
		Pair<String, String> lowerAndUpper = lowerAndUpperFunction.apply(callValue);
		String ref = lowerAndUpper.getFirst();
		Color refColor = mapping.get(ref);
		String snp = lowerAndUpper.getSecond();
		Color snpColor = mapping.get(snp);
		
		//set white or ref color
		if(refColor != null) {
			compArray[0]=refColor.getRed();
			compArray[1]=refColor.getGreen();
			compArray[2]=refColor.getBlue();
		}else {
			for( int k = 0 ; k < compArray.length; k++) {
				compArray[k]=255;
			}
		}
		
		// Cells taller than 10 pixels give up their first row to an outline line, drawn at the end
		// with getOutLine.
		int padding = h>10?1:0;
		
		// When both parts are the same coloured value the whole cell takes one colour. Otherwise
		// the top half takes the first part and the bottom half the second.
		if(refColor!=null && ref.equals(snp)) { //set one color for ref and snp
			compArray[0]=refColor.getRed();
			compArray[1]=refColor.getGreen();
			compArray[2]=refColor.getBlue();
			for( int i = wL;i<wL+w;i++) {
				for( int j = hL;j<hL+h;j++) {
					raster.setPixels(i, j, 1, 1, compArray);
				}
			}
		}else { //set two colors for snp or non-snp (use space)
			// For example, with h = 11 and padding 1, hHalf is 6: rows hL+1 to hL+5 get the first
			// colour, rows hL+6 to hL+10 get the second, and row hL gets the outline.
			int hHalf = (int)Math.ceil(h/2.0);
			for( int i = wL;i<wL+w;i++) {
				for( int j = hL+padding;j<hL+hHalf;j++) {
					raster.setPixels(i, j, 1, 1, compArray);
				}
			}

			if(snpColor!=null) {
				compArray[0]=snpColor.getRed();
				compArray[1]=snpColor.getGreen();
				compArray[2]=snpColor.getBlue();
			}else {
				for( int k = 0; k<compArray.length; k++) {
					compArray[k]=255;
				}
			}

			for( int i = wL;i<wL+w;i++) {
				for( int j = hL+hHalf;j<hL+h;j++) {
					raster.setPixels(i, j, 1, 1, compArray);
				}
			}
		}

		if(padding>0) {
			for( int i = wL;i<wL+w;i++) {
				raster.setPixels(i, hL, 1, 1, getOutLine());
			}
		}
	}
	
	protected int[] getOutLine() {
		return new int[] { 0,0,0 };
	}
	
	/**
	 * Cell painting goes through color, so this per-cell lookup returns white whatever the
	 * arguments.
	 */
	public Color getColor(int markerIdx,int sampleIdx,String callValue) {
		return Color.WHITE;
	}

	/**
	 * Returns the Text colour captured by the most recent buildMapping.
	 */
	public Color getTextColor(int markerIdx,Integer sampleIdx,String callValue){
		return textColor;
	}
}
