/*
 * Loads the viewer's icon images once from classpath resources into a map owned by a single
 * instance created when the class initialises, and also draws small icons in code. Each Id pairs a
 * resource with an optional scale factor. The constructor reads every Id, scales those that have a
 * factor, and turns an IOException into a RuntimeException naming the resource. getSortByIcon
 * draws its icon on the first call and reuses it, while buildButtonIcon asks the ColoringScheme
 * for a fresh image on every call.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.coloring.ColoringScheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SnpImages
{
	public enum Id {
		SNP_24("snp-24.png"),
		SNP_48("snp-48.png"),
		SNP_64("snp-64.png"),
		SNP_96("snp-96.png"),
		/**
		 * The 24 variants reuse the 48-pixel resources at half scale.
		 */
		GRAPH_24("snp-graph-48.png", 0.5f),
		GRAPH_48("snp-graph-48.png"),
		SAMPLE_VIEW_24("snp-sampleview-48.png", 0.5f),
		SAMPLE_VIEW_48("snp-sampleview-48.png"),
		SAMPLE_EXTRACT_24("snp-sampleextract-48.png", 0.5f),
		SAMPLE_EXTRACT_48("snp-sampleextract-48.png"),
		;
		
		public final String resourceName;
		private final Float resize;
		Id(String resourceName) {
			this(resourceName, null);
		}
		Id(String resourceName, Float resize) {
			this.resourceName = resourceName;
			this.resize = resize;
		}
	}
	private static SnpImages SINGLETON = new SnpImages();
	/**
	 * Get the BufferedImage from the cache.
	 */
	public static Image getImage(Id id) { return SINGLETON.cache.get(id); }
	
	private static int CELL_WH = 12;
	
	private static Icon SORT_BY_ICON;
	
	public static Icon getSortByIcon() {
		if (SORT_BY_ICON==null) {
			// With CELL_WH 12, this gives wh 24, bardec 4 and barhyt 4. The three bars start at y
			// 2, 10 and 18 and are 19, 15 and 11 pixels wide, each 4 shorter than the one above.
			int wh = CELL_WH + CELL_WH;
			final int bardec = CELL_WH / 3;
			final int barhyt = wh/6;
			
			BufferedImage img = new BufferedImage(wh, wh, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = img.getGraphics();
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, wh-1, wh-1);
			g.setColor(Color.RED);
			for (int bar= 0 ; bar < 3 ; ++bar) {
				int y = bar * 2 * barhyt;
				int wid = wh-(bar+1)*bardec - 1;
				g.fillRect(2, y+2, wid, barhyt);
			}
			g.dispose();
			SORT_BY_ICON = new ImageIcon( img );
		}
		return SORT_BY_ICON;
	}
	
	public static Icon buildButtonIcon(ColoringScheme coloringScheme) {
		int wh = CELL_WH + CELL_WH;
		return new ImageIcon( coloringScheme.createIcon(wh,wh) );
	}
	private final Map<Id, Image> cache = new HashMap<>();
	
	private SnpImages() {
		for (Id id : Id.values()) {
			try {
				BufferedImage img = ImageIO.read(getClass().getResourceAsStream(id.resourceName));
				if (id.resize != null ) {
					// For example, a 48x48 resource at factor 0.5 becomes 24x24.
					int wid = (int)(img.getWidth() * id.resize);
					int hyt = (int)(img.getHeight() * id.resize);
					final BufferedImage tmp = new BufferedImage(wid, hyt, img.getType());
					Graphics g = tmp.getGraphics();
					// Maps the whole source rectangle onto the smaller destination, so the image
					// is scaled rather than cropped.
					g.drawImage(img, 
							0, 0, wid-1, hyt-1,
							0, 0, img.getWidth()-1, img.getHeight()-1,
							null);
					g.dispose();
					
					img = tmp;
				}
				cache.put(id, img);
			} catch (IOException e) {
				throw new RuntimeException("missing resource: "+id.resourceName);
			}
		}
	}

}
