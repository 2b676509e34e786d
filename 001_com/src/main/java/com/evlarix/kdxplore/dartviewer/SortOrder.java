/*
 * Defines the three sort states of a column and the click cycle their tooltips describe: unsorted,
 * then ascending, then descending, then back to unsorted. Each state carries a display label, a
 * FilterType, an image ID, an icon scaled to the scroll bar width and a tooltip.
 */
package com.evlarix.kdxplore.dartviewer;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Enumeration of the available sort orders.
 */
public enum SortOrder  {
  
	UNSORTED  ("Unsorted", FilterType.LT, DartViewImageID.SORT_UNSORTED,   "Unsorted. Click to sort as ascending"),
	ASC       ("Ascending", FilterType.GT, DartViewImageID.SORT_ASCENDING, "Sorted as ascending. Click to sort as decending "),
	DESC      ("Descending", FilterType.LT, DartViewImageID.SORT_DESCENDING, "Sorted as descending. Click to change to unsorted");

	
  private final String displayValue;
  public final FilterType filterType;
  public final DartViewImageID imageId;
  public final ImageIcon imageIcon;
  public final String tooltip;
  
  SortOrder(String displayValue, FilterType filterType, DartViewImageID imageId, String tooltip) {
	this.displayValue = displayValue;
	this.filterType = filterType;
	this.imageId = imageId;
	// The icon is built once per constant when the enum is first loaded.
	this.imageIcon = new ImageIcon(getScaledScrollbarWidth(DartViewImageID.getImage(imageId)));
	this.tooltip = tooltip;
  }
  
  /**
   * Scales the image to the look-and-feel's ScrollBar.width value, so sort icons match the scroll
   * bar thickness. If that key is unset, the image is returned unchanged.
   */
  public static Image getScaledScrollbarWidth(Image image) {
	  Object object = UIManager.get("ScrollBar.width");
	  if (object != null) {
		  int thinkness = (Integer) object;
		  return DartViewImageID.getScaledImage(image, thinkness);
	  }
	  return image;
  }
  
  @Override
  public String toString() {
    // Returns the constant name rather than the display label, so the text can be passed back to
    // valueOf.
    return name();
  }

  public boolean isUnsorted() { return this.equals(UNSORTED); }
  
  // ASC then DESC to toggle
  static public final SortOrder[] ASC_DESC = { ASC, DESC};
}
