/*
 * Builds a Swing panel for one numeric column from a sorted GraphData and an optional second one.
 * The constructor copies both value lists and finds one minimum and maximum, which the two Chart
 * tabs and the mouse mapping share. It then syncs with the selected filter. Every limit change
 * goes through setLimit or the remove button, and it sticks only when the Interaction returns
 * true. updateLimit then refreshes the label, the button and the drawing. A mouse drag only
 * previews a limit in dragValue until the button is released.
 */
package com.evlarix.kdxplore.dartviewer.metadata;

import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.MetaDataDisplayData;
import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChart;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.DoubleUnaryOperator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Chart of one numeric metadata column: a plot of the values in sort order and a histogram. The
 * values of the rows the filters keep are drawn in the dimension's colour, the others grey, and
 * the values recalculated over the other dimension's kept rows in its second colour. A click or
 * drag on either chart sets the limit ("exclude if value &lt; limit", or the test chosen); the
 * change counts only if the Interaction accepts it.
 */
public class NumericDataChartPanel extends DataChart {

	private static final long serialVersionUID = 1L;

	/**
	 * Each method returns whether the change is accepted, and the panel changes its own limit and
	 * test only when it gets true.
	 */
	public interface Interaction {
		boolean limitValueRemoved(MetaDataName metaDataName);
		boolean limitValueChanged(MetaDataName metaDataName, float limitValue, FilterType filterType);
	}

	/**
	 * Pixel margins around the chart frame, shared by the painting and toValue so that a mouse
	 * position maps to the value drawn there.
	 */
	private static final int LEFT = 60, RIGHT = 10, TOP = 10, BOTTOM = 20;
	private static final Color LIMIT_COLOR = Color.RED;
	private static final int DEFAULT_HISTOGRAM_BINS = 20;

	private final MetaDataName metaDataName;
	private final Interaction interaction;
	private final Pair<Color, Color> scatterFill;
	private final List<MetaDataDisplayData> primary;
	private final List<MetaDataDisplayData> secondary;
	/**
	 * Span of the non-NaN values of both lists, or 0 and 0 when there are none.
	 */
	private final float minimum, maximum;
	private final int histogramBins;

	private FilterType filterType;
	/**
	 * Null means no limit is set.
	 */
	private Float limitValue;
	/** The limit being dragged, shown until the mouse is released. */
	private Float dragValue;

	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final JComboBox<FilterType> filterTypeComboBox = new JComboBox<>(FilterType.values());
	private final JButton removeLimitButton = new JButton("Remove Limit");
	private final JLabel limitLabel = new JLabel();

	/**
	 * The sort order is the order graphData is in; the marker data is not needed to draw.
	 */
	public NumericDataChartPanel(GraphData graphData, GraphData secondaryGraphData, SortOrder sortOrder,
			FilterType filterType, Float limitValue, Interaction interaction,
			Pair<Color, Color> scatterFill, MetaDataFilter selectedFilter, MarkerData<?, ?> markerData)
	{
		super(new BorderLayout());
		this.metaDataName = graphData.getMetaDataName();
		this.interaction = interaction;
		this.scatterFill = scatterFill;
		this.filterType = filterType;
		this.limitValue = limitValue;

		this.primary = sortedValues(graphData);
		// With no second GraphData the list is empty, so nothing is drawn in the second colour and
		// only primary values set the span.
		this.secondary = secondaryGraphData == null ? new ArrayList<>() : sortedValues(secondaryGraphData);

		// Example: primary 2, NaN, 5 and secondary 7 give minimum 2 and maximum 7. With no non-NaN
		// values min stays +infinity above max -infinity, so both become 0 below.
		float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY;
		for (List<MetaDataDisplayData> list : List.of(primary, secondary)) {
			for (MetaDataDisplayData d : list) {
				if (! Float.isNaN(d.floatValue)) {
					min = Math.min(min, d.floatValue);
					max = Math.max(max, d.floatValue);
				}
			}
		}
		if (min > max) {
			min = max = 0;
		}
		this.minimum = min;
		this.maximum = max;

		SnpViewerProperties properties = SnpViewerProperties.getInstance();
		int bins = properties == null
				? DEFAULT_HISTOGRAM_BINS
				: properties.getHistBins(metaDataName.getDisplayedNameAsProperty(), null);
		// A bin count of zero or less becomes 1, so paintHistogram always has at least one bin to
		// fill.
		this.histogramBins = Math.max(1, bins);

		tabbedPane.addTab("Plot", new Chart(false));
		tabbedPane.addTab("Histogram", new Chart(true));

		filterTypeComboBox.setSelectedItem(filterType);
		filterTypeComboBox.setToolTipText("Exclude if the value is ... the limit");
		// With no limit, a new test is only recorded. With a limit, the new test must be accepted
		// through setLimit, or the combo goes back to the old test. That reset fires this listener
		// again with an unchanged test, so it does nothing.
		filterTypeComboBox.addActionListener(e -> {
			FilterType ft = (FilterType) filterTypeComboBox.getSelectedItem();
			if (this.limitValue == null) {
				this.filterType = ft;
			}
			else if (ft != this.filterType) {
				if (! setLimit(this.limitValue, ft)) {
					filterTypeComboBox.setSelectedItem(this.filterType);
				}
			}
		});
		// The limit is cleared only if the interaction agrees.
		removeLimitButton.addActionListener(e -> {
			if (interaction.limitValueRemoved(metaDataName)) {
				this.limitValue = null;
				updateLimit();
			}
		});

		Box limitBox = Box.createHorizontalBox();
		limitBox.add(new JLabel("Exclude if "));
		limitBox.add(filterTypeComboBox);
		limitBox.add(Box.createHorizontalStrut(4));
		limitBox.add(limitLabel);
		limitBox.add(Box.createHorizontalGlue());
		limitBox.add(removeLimitButton);

		add(tabbedPane, BorderLayout.CENTER);
		add(limitBox, BorderLayout.SOUTH);

		// Also runs updateLimit, so the label and the remove button match the starting limit.
		notifySelectedMetaDataFilterChanged(selectedFilter);
	}

	/**
	 * Keeps only the display data of each pair, in the order getSortedData gives.
	 */
	private static List<MetaDataDisplayData> sortedValues(GraphData graphData) {
		List<MetaDataDisplayData> result = new ArrayList<>();
		for (Pair<Integer, MetaDataDisplayData> pair : graphData.getSortedData()) {
			result.add(pair.getSecond());
		}
		return result;
	}

	public MetaDataName getMetaDataName() {
		return metaDataName;
	}

	public Float getLimitValue() {
		return limitValue;
	}

	/**
	 * @return true if the interaction accepted the limit
	 */
	public boolean setLimit(float value, FilterType ft) {
		// filterType is set before the combo is updated, so the combo listener that this fires
		// sees no change and does not call setLimit again.
		if (interaction.limitValueChanged(metaDataName, value, ft)) {
			limitValue = value;
			filterType = ft;
			filterTypeComboBox.setSelectedItem(ft);
			updateLimit();
			return true;
		}
		return false;
	}

	private void updateLimit() {
		if (limitValue == null) {
			limitLabel.setText("(no limit)");
		}
		else {
			// Counts the primary values this limit and test would exclude, giving for example
			// "0.5: 12 of 200 excluded".
			NumericComparand comparand = new NumericComparand(metaDataName, filterType, Float.toString(limitValue), limitValue);
			long excluded = primary.stream()
					.filter(d -> comparand.excludeThisValue(d.floatValue))
					.count();
			limitLabel.setText(String.format("%s: %d of %d excluded", limitValue, excluded, primary.size()));
		}
		removeLimitButton.setEnabled(limitValue != null);
		repaint();
	}

	@Override
	public void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedFilter) {
		// Takes the first comparand of the selected filter that names this column.
		Optional<MetaDataComparand> comparand = selectedFilter == null
				? Optional.empty()
				: selectedFilter.getMetaDataComparands().stream()
						.filter(c -> c.metaDataName.equals(metaDataName))
						.findFirst();
		// A numeric comparand supplies both the limit and the test. A filter without one clears
		// the limit, while a null filter leaves the current limit as it is.
		if (comparand.isPresent() && comparand.get() instanceof NumericComparand) {
			NumericComparand numericComparand = (NumericComparand) comparand.get();
			limitValue = numericComparand.floatValue;
			filterType = numericComparand.filterType;
			filterTypeComboBox.setSelectedItem(filterType);
		}
		else if (selectedFilter != null) {
			limitValue = null;
		}
		updateLimit();
	}

	@Override
	public int getTabIndex() {
		return tabbedPane.getSelectedIndex();
	}

	@Override
	public void setTabIndex(int tabIndex) {
		// An index outside the tabs is ignored.
		if (tabIndex >= 0 && tabIndex < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(tabIndex);
		}
	}

	/**
	 * The plot (values on the vertical axis) or the histogram (values on the horizontal axis).
	 */
	private class Chart extends JComponent {

		private static final long serialVersionUID = 1L;

		private final boolean histogram;

		Chart(boolean histogram) {
			this.histogram = histogram;
			setPreferredSize(new Dimension(300, 200));
			setToolTipText(metaDataName.getDisplayedName());
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Pressing and dragging only set the preview value; the interaction is asked
					// only on release.
					dragValue = toValue(e);
					repaint();
				}
				@Override
				public void mouseDragged(MouseEvent e) {
					dragValue = toValue(e);
					repaint();
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					Float value = dragValue;
					dragValue = null;
					if (value != null) {
						// The drag is sent with the current test. If it is refused, the stored
						// limit stays and the preview is cleared anyway.
						setLimit(value, filterType);
					}
					repaint();
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private float toValue(MouseEvent e) {
			// Example: height 200 leaves a 170 pixel frame, and y 95 gives (200 - 20 - 95) / 170 =
			// 0.5. With minimum 2 and maximum 7 that maps to 4.5. Math.max(1, ...) prevents
			// division by zero on a tiny component.
			double fraction = histogram
					? (e.getX() - LEFT) / (double) Math.max(1, getWidth() - LEFT - RIGHT)
					: (getHeight() - BOTTOM - e.getY()) / (double) Math.max(1, getHeight() - TOP - BOTTOM);
			// Clamped, so a drag outside the frame gives the minimum or the maximum.
			fraction = Math.min(1, Math.max(0, fraction));
			return (float) (minimum + fraction * (maximum - minimum));
		}

		@Override
		protected void paintComponent(Graphics g) {
			int w = getWidth() - LEFT - RIGHT;
			int h = getHeight() - TOP - BOTTOM;
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			// A component smaller than its margins shows only the white background.
			if (w <= 0 || h <= 0) {
				return;
			}
			// When all values are equal the range is 1, so every value maps to fraction 0 instead
			// of dividing by zero.
			double range = maximum > minimum ? maximum - minimum : 1;
			DoubleUnaryOperator valueToFraction = v -> (v - minimum) / range;

			g.setColor(Color.BLACK);
			g.drawRect(LEFT, TOP, w, h);
			String minText = String.format("%.4g", minimum);
			String maxText = String.format("%.4g", maximum);
			if (histogram) {
				g.drawString(minText, LEFT, TOP + h + 15);
				g.drawString(maxText, LEFT + w - g.getFontMetrics().stringWidth(maxText), TOP + h + 15);
				paintHistogram(g, w, h, valueToFraction);
			}
			else {
				g.drawString(maxText, 2, TOP + 10);
				g.drawString(minText, 2, TOP + h);
				// Second-dimension points are drawn first so the primary points lie on top.
				paintPlot(g, secondary, w, h, valueToFraction, true);
				paintPlot(g, primary, w, h, valueToFraction, false);
			}

			// While dragging, the preview replaces the stored limit.
			Float limit = dragValue != null ? dragValue : limitValue;
			if (limit != null) {
				g.setColor(LIMIT_COLOR);
				int pos = (int) Math.round(valueToFraction.applyAsDouble(limit) * (histogram ? w : h));
				if (histogram) {
					g.drawLine(LEFT + pos, TOP, LEFT + pos, TOP + h);
				}
				else {
					g.drawLine(LEFT, TOP + h - pos, LEFT + w, TOP + h - pos);
				}
				g.drawString(String.valueOf(limit), LEFT + 4, TOP + 12);
			}
		}

		private void paintPlot(Graphics g, List<MetaDataDisplayData> values, int w, int h,
				DoubleUnaryOperator valueToFraction, boolean isSecondary)
		{
			int n = values.size();
			for (int i = 0; i < n; ++i) {
				MetaDataDisplayData d = values.get(i);
				if (Float.isNaN(d.floatValue)) {
					continue;
				}
				if (isSecondary) {
					g.setColor(scatterFill.getSecond());
				}
				else {
					g.setColor(d.included ? scatterFill.getFirst() : Color.LIGHT_GRAY);
				}
				// Kept a few pixels inside the frame, so the first and last points show.
				int x = LEFT + 3 + (n <= 1 ? (w - 6) / 2 : (int) ((long) i * (w - 6) / (n - 1)));
				int y = TOP + h - (int) Math.round(valueToFraction.applyAsDouble(d.floatValue) * h);
				// A 3 by 3 square centred on the point.
				g.fillRect(x - 1, y - 1, 3, 3);
			}
		}

		private void paintHistogram(Graphics g, int w, int h, DoubleUnaryOperator valueToFraction) {
			// Only primary values are binned: all non-NaN values are counted in all, and those
			// with the included flag are also counted in included.
			int[] all = new int[histogramBins];
			int[] included = new int[histogramBins];
			for (MetaDataDisplayData d : primary) {
				if (Float.isNaN(d.floatValue)) {
					continue;
				}
				// Example: with 20 bins a fraction of 0.5 falls in bin 10. The maximum gives 20,
				// which is clamped to the last bin, 19.
				int bin = Math.min(histogramBins - 1, (int) (valueToFraction.applyAsDouble(d.floatValue) * histogramBins));
				++all[bin];
				if (d.included) {
					++included[bin];
				}
			}
			// Starting at 1 avoids division by zero when no values are binned; otherwise the
			// fullest bin fills the height.
			int highest = 1;
			for (int count : all) {
				highest = Math.max(highest, count);
			}
			for (int bin = 0; bin < histogramBins; ++bin) {
				int x0 = LEFT + bin * w / histogramBins;
				int x1 = LEFT + (bin + 1) * w / histogramBins;
				int allHeight = all[bin] * h / highest;
				int includedHeight = included[bin] * h / highest;
				g.setColor(Color.LIGHT_GRAY);
				// The grey total bar is drawn first and the included bar over it from the same
				// baseline. Bars leave a 1 pixel gap but are never less than 1 wide.
				g.fillRect(x0, TOP + h - allHeight, Math.max(1, x1 - x0 - 1), allHeight);
				g.setColor(scatterFill.getFirst());
				g.fillRect(x0, TOP + h - includedHeight, Math.max(1, x1 - x0 - 1), includedHeight);
			}
		}
	}
}
