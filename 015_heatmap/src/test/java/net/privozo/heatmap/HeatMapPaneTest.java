/*
 * Checks that a HeatMapPane, built from a 3 by 1 grid and one value per cell content, colours each
 * content along the chosen gradient, both by content and by grid position, and that changing the
 * gradient recolours both.
 */
package net.privozo.heatmap;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HeatMapPaneTest {

	@Test
	public void contentColoursFollowTheGradient() {
		Map<Point, String> cells = new HashMap<>();
		cells.put(new Point(0, 0), "low");
		cells.put(new Point(1, 0), "mid");
		cells.put(new Point(2, 0), "high");
		DefaultHeatMapModel<String> model = new DefaultHeatMapModel<>(new Dimension(3, 1));
		model.setCellContent(cells);

		// The lowest value should take the gradient's first colour and the highest its last.
		Map<String, Double> values = new HashMap<>();
		values.put("low", 1.5);
		values.put("mid", 2.0);
		values.put("high", 9.0);
		DoubleValueModel<String> valueModel = new DoubleValueModel<>(values);

		HeatMapPane<String> pane = new HeatMapPane<>(model, valueModel, false, false, Gradient.BLUE_TO_RED);
		assertEquals(Color.BLUE, pane.getColorForContent("low"));
		assertEquals(Color.RED, pane.getColorForContent("high"));
		// halfway between blue and red
		assertEquals(new Color(127, 0, 127), pane.getColorForContent("mid"));
		// Point (2, 0) holds "high", so its position takes the same colour as that content.
		assertEquals(Color.RED, pane.getColorByPosition().get(new Point(2, 0)));

		// Switching the gradient on the same pane must change both lookups without building a new
		// pane.
		pane.setGradient(Gradient.RED_TO_GREEN);
		assertEquals(Color.RED, pane.getColorForContent("low"));
		assertEquals(Color.GREEN, pane.getColorForContent("high"));
		assertEquals(Color.GREEN, pane.getColorByPosition().get(new Point(2, 0)));
	}
}
