package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.MetaDataDisplayData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;

import javax.swing.JComponent;
import javax.swing.Scrollable;

/**
 * A strip beside the genotypic map with one cell per row the map shows (markers down the side,
 * or samples along the top when horizontal), in the map's order and at its scale. Numeric values
 * are drawn as bars, the recalculated value in the primary colour over the value for all the
 * data in the secondary colour; other values as a colour per value. Dragging over the strip
 * reports the range to the map; a click scrolls the map to that place.
 */
public class MetaDataGraphLabel extends JComponent implements Scrollable {

	private static final long serialVersionUID = 1L;

	/**
	 * Size across the strip in pixels. Also used for images taken before the strip has been laid
	 * out.
	 */
	private static final int THICKNESS = 60;

	private final MetaData origionalMetaData;
	private final MouseRange onMouseReleased;
	private final boolean horizontal;
	private final DoubleConsumer scrollToProportion;
	private final Color primaryColor;
	private final Color secondaryColor;
	private final Runnable repaintMap;

	private double scaleFactor;
	/** The values of the shown rows, in the map's order. */
	private List<MetaDataDisplayData> shown = new ArrayList<>();
	private boolean numeric;
	/** The bounds the bars are drawn between: all the shown values, or the visible ones. */
	private float lower, upper;

	private Point dragStart;
	/**
	 * Stays null until the mouse moves, so a plain click draws no rectangle.
	 */
	private Point dragEnd;

	public MetaDataGraphLabel(GraphData graphData, MetaData origionalMetaData, MouseRange onMouseReleased,
			double scaleFactor, boolean horizontal, DoubleConsumer scrollToProportion,
			Color primaryColor, Color secondaryColor, Runnable repaintMap)
	{
		this.origionalMetaData = origionalMetaData;
		this.onMouseReleased = onMouseReleased;
		this.scaleFactor = scaleFactor;
		this.horizontal = horizontal;
		this.scrollToProportion = scrollToProportion;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.repaintMap = repaintMap;

		setToolTipText(origionalMetaData.getMetaDataName().getDisplayedName());
		setData(graphData);

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragStart = e.getPoint();
				dragEnd = null;
			}
			@Override
			public void mouseDragged(MouseEvent e) {
				dragEnd = e.getPoint();
				repaint();
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				// A release with no press on this strip is ignored.
				if (dragStart == null) {
					return;
				}
				Point start = dragStart;
				Point end = e.getPoint();
				dragStart = dragEnd = null;
				repaint();
				// A click that does not move scrolls. A click at y = 300 on a strip 1200 long
				// scrolls to 0.25.
				if (start.equals(end)) {
					int length = getLength();
					if (length > 0) {
						scrollToProportion.accept((horizontal ? end.x : end.y) / (double) length);
					}
				}
				else {
					// Passes the y range, then the x range, each lower first.
					onMouseReleased.accept(Math.min(start.y, end.y), Math.max(start.y, end.y),
							Math.min(start.x, end.x), Math.max(start.x, end.x));
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * The data must be in the order of graphOrder, the order the map shows.
	 */
	public void setGraphData(GraphData graphData, GraphOrder graphOrder) {
		// Puts graphData in the map's order before its rows are read.
		graphData.copyGraphOrder(graphOrder);
		setData(graphData);
		repaintMap.run();
	}

	private void setData(GraphData graphData) {
		List<MetaDataDisplayData> list = new ArrayList<>();
		// Only included rows get a cell.
		for (Pair<Integer, MetaDataDisplayData> pair : graphData.getIncludedData()) {
			list.add(pair.getSecond());
		}
		shown = list;
		numeric = graphData.getMetaData().isNumeric();
		// The bounds cover every shown value until showMarkerDataBounds narrows them.
		setBounds(0, shown.size());
		updateSize();
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
		updateSize();
	}

	/**
	 * Draws the bars between the least and greatest of the values now in view, so the rows in
	 * view can be told apart.
	 */
	public void showMarkerDataBounds() {
		Rectangle visible = getVisibleRect();
		// Floor and ceil keep partly visible rows. At scale 4, pixels 10 to 30 give rows 2 to 8.
		int from = (int) Math.floor((horizontal ? visible.x : visible.y) / scaleFactor);
		int to = (int) Math.ceil((horizontal ? visible.x + visible.width : visible.y + visible.height) / scaleFactor);
		setBounds(Math.max(0, from), Math.min(shown.size(), to));
		repaint();
	}

	private void setBounds(int from, int to) {
		float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;
		if (numeric) {
			for (int i = from; i < to; ++i) {
				MetaDataDisplayData d = shown.get(i);
				// Both the recalculated value and the value for all the data count, so both bars
				// fit.
				for (float v : new float[] { d.floatValue, getOrigionalValue(d) }) {
					if (! Float.isNaN(v)) {
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
				}
			}
		}
		// With no numeric value in the range, min is still above max, and both bounds become 0.
		lower = min > max ? 0 : min;
		upper = min > max ? 0 : max;
	}

	private float getOrigionalValue(MetaDataDisplayData d) {
		// NaN when that column is not numeric or the row lies past its values, so no secondary bar
		// is drawn.
		return origionalMetaData.isNumeric() && d.rowIndex < origionalMetaData.getValueCount()
				? origionalMetaData.getFloatValue(d.rowIndex)
				: Float.NaN;
	}

	private int getLength() {
		// 250 rows at scale 2.5 give 625 pixels.
		return (int) Math.floor(shown.size() * scaleFactor);
	}

	private void updateSize() {
		setPreferredSize(horizontal
				? new Dimension(getLength(), THICKNESS)
				: new Dimension(THICKNESS, getLength()));
		revalidate();
		repaint();
	}

	/**
	 * @return the part of the strip in view, at the current scale and thickness: it scrolls with
	 *         the map, so it lines up with the map's image of its view
	 */
	public BufferedImage getImage() {
		Rectangle visible = getVisibleRect();
		int from = horizontal ? visible.x : visible.y;
		// At least 1, as BufferedImage rejects a zero size.
		int length = Math.max(1, horizontal ? visible.width : visible.height);
		int thickness = horizontal ? getHeight() : getWidth();
		// A strip that has not been laid out has no size, so THICKNESS is used.
		if (thickness <= 0) {
			thickness = THICKNESS;
		}
		int w = horizontal ? length : thickness;
		int h = horizontal ? thickness : length;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		// Moves the visible part to the image's origin, so paintStrip works in strip coordinates.
		g.translate(horizontal ? -from : 0, horizontal ? 0 : -from);
		// The width and height are in strip coordinates, so after the shift the white fill still
		// covers the whole image.
		paintStrip(g, from, from + length, horizontal ? from + length : w, horizontal ? h : from + length);
		g.dispose();
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		// Without a clip, the whole component is painted.
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		paintStrip(g, horizontal ? clip.x : clip.y,
				horizontal ? clip.x + clip.width : clip.y + clip.height,
				getWidth(), getHeight());

		if (dragStart != null && dragEnd != null) {
			g.setColor(Color.BLACK);
			g.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y),
					Math.abs(dragStart.x - dragEnd.x), Math.abs(dragStart.y - dragEnd.y));
		}
	}

	/**
	 * Paints the cells between pixel positions from and to along the strip.
	 */
	private void paintStrip(Graphics g, int from, int to, int width, int height) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		int thickness = horizontal ? height : width;
		// Every cell touching the pixel range, with one extra cell for a partly covered end. At
		// scale 2.5, pixels 0 to 10 give cells 0 to 4.
		int first = Math.max(0, (int) Math.floor(from / scaleFactor));
		int last = Math.min(shown.size(), (int) Math.ceil(to / scaleFactor) + 1);
		double range = upper > lower ? upper - lower : 1;
		for (int i = first; i < last; ++i) {
			MetaDataDisplayData d = shown.get(i);
			// Cell edges are floor(i * scale), so cells tile without gaps. At scale 2.5, cell 1
			// starts at 2 and is 3 wide. Below scale 1, each cell is still 1 pixel, so cells
			// overlap.
			int start = (int) Math.floor(i * scaleFactor);
			int size = Math.max(1, (int) Math.floor((i + 1) * scaleFactor) - start);
			if (numeric) {
				// The secondary bar is drawn first, so the primary bar lies over it.
				paintBar(g, start, size, barLength(getOrigionalValue(d), range, thickness), thickness, secondaryColor);
				paintBar(g, start, size, barLength(d.floatValue, range, thickness), thickness, primaryColor);
			}
			else {
				// The hue comes from the low 8 bits of the hash. Equal values always share a
				// colour, but different values can too.
				g.setColor(Color.getHSBColor((d.stringValue.hashCode() & 0xff) / 255f, 0.5f, 0.95f));
				if (horizontal) {
					g.fillRect(start, 0, size, thickness);
				}
				else {
					g.fillRect(0, start, thickness, size);
				}
			}
		}
	}

	private int barLength(float value, double range, int thickness) {
		if (Float.isNaN(value)) {
			return 0;
		}
		// Clamped, because bounds narrowed to the visible rows can leave other values outside
		// them.
		double fraction = Math.min(1, Math.max(0, (value - lower) / range));
		// The least value still gets a sliver, so it is not taken for a missing one.
		return Math.max(1, (int) Math.round(fraction * thickness));
	}

	/**
	 * Samples' bars rise from the bottom; markers' grow to the right.
	 */
	private void paintBar(Graphics g, int start, int size, int length, int thickness, Color color) {
		if (length <= 0) {
			return;
		}
		g.setColor(color);
		if (horizontal) {
			g.fillRect(start, thickness - length, size, length);
		}
		else {
			g.fillRect(0, start, length, size);
		}
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One unit scrolls about one row, never less than 1 pixel.
		return Math.max(1, (int) scaleFactor);
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return horizontal ? visibleRect.width : visibleRect.height;
	}

	/**
	 * Across the strip it fills its viewport.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return ! horizontal;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return horizontal;
	}
}
