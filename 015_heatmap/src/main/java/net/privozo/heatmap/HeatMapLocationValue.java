package net.privozo.heatmap;

/**
 * Container class for information about a position and it's place on the heat map gradient.
 */
public class HeatMapLocationValue {
	/**
	 * a pre-built value indicating that the cursor does not point at any valid location
	 */
	public final static HeatMapLocationValue NOWHERE = new HeatMapLocationValue(HeatMapCursorLocation.NEITHER, null, null, null);
	
	//===== INSTANCE FIELDS =====

	/** The location of the cursor */
	public final HeatMapCursorLocation location;
	/** The hovered column or {@code null} */
	public final Integer column;
	/** The hovered row or {@code null} */
	public final Integer row;
	/** The hovered scale value or {@code null} */
	public final Number scaleValue;
	
	//===== CONSTRUCTOR =====

	/**
	 * Constructor using preallocated values
	 */
	public HeatMapLocationValue(HeatMapCursorLocation location, Integer row, Integer column, Number scaleValue) {
		// The parameters are given as row then column, but the fields and toString list the column
		// first.
		this.location = location;
		this.column = column;
		this.row = row;
		this.scaleValue = scaleValue;
	}
	
	//===== INSTANCE METHODS =====
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the column before the row, for example "HEATMAP:3,7 = 0.5" for column 3 and row
		// 7.
		return this.location + ":" + this.column + "," + this.row + " = " + this.scaleValue;
	}
}
