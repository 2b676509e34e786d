/*
 * Names the viewer's two tabs, markers and samples, each with its label.
 */
package com.evlarix.kdxplore.dartviewer;

public enum ViewerPanelTab {
    MARKERS("Markers"), 
    SAMPLES("Samples");
    public final String label;
    ViewerPanelTab(String label) {
        this.label = label;
    }
  }
