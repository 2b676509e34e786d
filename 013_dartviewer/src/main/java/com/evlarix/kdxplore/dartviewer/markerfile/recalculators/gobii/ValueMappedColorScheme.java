/*
 * Gives each call value a colour and keeps those colours in the viewer's properties. Colours come
 * from a stored key under the subclass's prefix, else the supplied defaults, else a generated
 * colour. They are shown in an editable JTable whose model holds the working copy.
 * saveColoringScheme copies the model's edits back into the mapping and writes them out as hex
 * ARGB. It also refreshes the text colour, which every cell uses.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.recalculators.gobii;

import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.coloring.CallValueColorTableModel;
import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;
import com.evlarix.kdxplore.dartviewer.sample.ColorEditor;
import com.evlarix.kdxplore.util.Coloring;
import com.evlarix.util.Check;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.privozo.ui.renderer.ColorCellRenderer;

/*
 * Provides the means to colour the 2D (Marker x Sample) table based on
 * a map of nucleotide values to Color values.
 * 
 * Uses the KDX preferences in order to remember the colour
 * for each nucleotide value.
 */
public abstract class ValueMappedColorScheme<MarkerNAD extends NucleotideArrayData<String>, 
                                               SampleNAD extends NucleotideArrayData<String>> 
                       extends ColoringScheme<MarkerNAD, SampleNAD> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps call value to colour and always holds a "Text" entry. It is replaced by a fresh copy on
	 * every save.
	 */
	protected Map<String,Color> mapping;
	protected final CallValueColorTableModel callValueColorTableModel;
	protected final JTable callValueColorTable;
	private final String tabName;
	private final String keyPrefix;
	/**
	 * Cached from the "Text" entry so getTextColor needs no map lookup.
	 */
	private Color textColor;
	
	private static final String TEXT_COLOR = "Text";

	@SuppressWarnings("rawtypes")
	public ValueMappedColorScheme(String tabName,
	                              Collection<String>keys,
	                              String keyPrefix,
	                              Map<String,Color> defaultCallValueMap) 
	{
		this.tabName = tabName;
		this.keyPrefix = keyPrefix;
		
		Properties properties = SnpViewerProperties.getInstance().getProperties();

		this.mapping = new HashMap<>();

		// Copied before "Text" is added, so the caller's collection is never changed.
		keys = new ArrayList<String>(keys);
		if (!keys.contains(TEXT_COLOR)) {
			keys.add(TEXT_COLOR);
		}
		
		for(String p : keys) {
			String key = keyPrefix+p.toString();
			String hex = properties.getProperty(key);
			// A stored value that fails to parse skips the default map, because that lookup sits
			// in the else branch, and so gets a generated colour.
			if( !Check.isEmpty(hex)) {
				try {
					// Parsed as a long and then cast, because saved values such as "ffff0000" are
					// above Integer.MAX_VALUE. The cast keeps the low 32 bits.
					final int a_rgb = (int)Long.parseLong(hex, 16);
					// A zero alpha byte, as in "336699", is read as an opaque colour and not as a
					// fully transparent one.
					final boolean hasAlpha = 0 != (0xff000000 & a_rgb);
					Color c = new Color(a_rgb, hasAlpha);
					mapping.put(p, c);
					continue;
				} 
				catch (NumberFormatException e) {
				}
			}
			else {
				Color color = defaultCallValueMap.get(p);
				if (null != color) {
					mapping.put(p, color);
					continue;
				}
			}

			if (TEXT_COLOR.equals(p)) {
				mapping.put(p, Color.WHITE);
			}
			else {
				// The colours already assigned are passed in, so the choice can depend on what is
				// taken.
				mapping.put(p, Coloring.getNextColor(mapping.values()));
			}
		}
		
		textColor = mapping.get(TEXT_COLOR);
		
		callValueColorTableModel = new CallValueColorTableModel(true, mapping);
		callValueColorTable = new JTable(callValueColorTableModel);
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		callValueColorTable.setDefaultRenderer(String.class, dtcr);
		callValueColorTable.setDefaultRenderer(Color.class, new ColorCellRenderer());

		//make column two of the JTable a color chooser editor
        TableColumn col = callValueColorTable.getColumnModel().getColumn(1);
        col.setCellEditor(new ColorEditor());
        
        // Sizes the viewport to the whole table so that all rows are visible.
        callValueColorTable.setPreferredScrollableViewportSize(callValueColorTable.getPreferredSize());
        add(callValueColorTable);
	}
	
	@Override
	public BufferedImage createIcon(int width,int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g = img.getGraphics();
		g.setColor(Color.GRAY);
		g.drawRect(0,0,width-1,height-1);
		int x = 0;
		int y = 0;
		int cellWidth = width / 2;
		// Swatches fill two columns over ceil(n/2) rows. For example, 5 entries and a height of 30
		// give 3 rows of 10 pixels. Math.max avoids division by zero on an empty map. Swatch order
		// follows HashMap iteration, so it is not fixed.
		int cellHeight = height / Math.max(1, (mapping.size() + 1) / 2);
		for (String cv : mapping.keySet()) {
		    Color c = mapping.get(cv);
			g.setColor(c);
			g.fillRect(x*cellWidth+1,y*cellHeight+1,cellWidth-2,cellHeight-2);
			// Moves to the next row after every second swatch.
			if (++x > 1) {
				x = 0;
				y++;
			}
		}

		g.dispose();
		return img;
		
	}

	@Override
	public void saveColoringScheme(Properties properties) {
		// Edits in the table become the live mapping only here, not while the user is editing.
		mapping = new HashMap<>(callValueColorTableModel.getColourMap());
		mapping.entrySet().forEach((e)->{
			String key = keyPrefix+e.getKey();
			Color c = e.getValue();
			if(c!=null) {
				// Color.RED is written as "ffff0000", which the constructor reads back through
				// Long.parseLong. Null colours are not written, so their stored value stays as it
				// was.
				properties.setProperty(key,Integer.toHexString(c.getRGB()));
			}
		});
		textColor = mapping.get(TEXT_COLOR);
	}

	@Override
	public String getTitle() {
		return tabName;
	}

	@Override
	public boolean equals(Object obj) {
		// Two schemes are equal when their titles match, whatever their colours.
		if(obj instanceof ValueMappedColorScheme) {
			return ((ValueMappedColorScheme)obj).getTitle().equals(getTitle());
		}
		return false;
	}

	@Override
	public Color getTextColor(int markerIdx, Integer sampleIdx, String callValue) {
		return textColor;
	}
}
