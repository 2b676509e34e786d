/*
 * Base Swing panel that stacks status cards in a CardLayout and switches between them by name,
 * starting on the loading card. Subclasses supply the metadata and filter listener callbacks and
 * fill chartPanel.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataChangeListener;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataFiltersChangedListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class DataChartPanel extends JPanel implements MetaDataChangeListener, MetaDataFiltersChangedListener {

	private final static String APPLYING_NEW_FILTERS = "applyingNewFilters";
	private final static String CALCULATION_ERROR = "calculationError";
	protected static final String CHART = "Chart";
	protected static final long serialVersionUID = 1L;
	protected final static String LOADING_PLACEHOLDER_COMPONENT = "Loading_placeholder";

	/**
	 * Content for the CHART card; this class has no setter that shows that card.
	 */
	protected final JPanel chartPanel = new JPanel(new BorderLayout());

	protected DataChartPanel() {
		super(new CardLayout());

		add(LOADING_PLACEHOLDER_COMPONENT, new JLabel("Calculating...", JLabel.CENTER));
		add(CALCULATION_ERROR, new JLabel("Calculation Error", JLabel.CENTER));
		add(APPLYING_NEW_FILTERS, new JLabel("Applying filters...", JLabel.CENTER));
		add(CHART, chartPanel);

		setLoading();
	}

	/**
	 * Each setter shows its card by the name it was added under in the constructor, so names and
	 * add calls must stay in step; CardLayout ignores an unknown name.
	 */
	public void setLoading() {
		((CardLayout) getLayout()).show(this, LOADING_PLACEHOLDER_COMPONENT);
		this.repaint();
	}

	public void setCalculationError() {
		((CardLayout) getLayout()).show(this, CALCULATION_ERROR);
		this.repaint();
	}

	public void setApplyingNewFilters() {
		((CardLayout) getLayout()).show(this, APPLYING_NEW_FILTERS);
		this.repaint();
	}

}
