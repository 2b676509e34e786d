package net.privozo.heatmap;

/**
 * Enum for classifying cursor position.
 */
public enum HeatMapCursorLocation {
	/** The cursor is within the bounds of the Legend. */
	LEGEND,
	/** The cursor is within the bounds of the HeatMap. */
	HEATMAP,
	/** The cursor is neither within the Legend nor the HeatMap. */
	NEITHER
}
