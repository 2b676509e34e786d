/*
 * Abstract Swing panel for one metadata chart: it reacts to a newly selected metadata filter and
 * exposes a tab index that can be read and restored.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class DataChart extends JPanel {

	public DataChart(BorderLayout borderLayout) {
		super(borderLayout);
	}

	public abstract void notifySelectedMetaDataFilterChanged(MetaDataFilter selectedFilter);

	public abstract int getTabIndex();

	public abstract void setTabIndex(int tabIndex);

}
