package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.GraphOrder;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds the widgets and metadata for one graphed metadata column, together with its current sort
 * order.
 */
public class MetaDataGraphLabelItem {
	
	/**
	 * Held on to so we can reset if necessary
	 */
	public MetaData origionalMetaData;
	/**
	 * set after the graph axis have been set, and then reset when they change
	 */
	MetaData calculatedMetaData;
	public SortOrder sortOrder;
	public final JPanel panel;
	public final MetaDataGraphLabel metaDataGraphLabel;
	public final JScrollPane jScrollPane;
	public final JButton sortBtn;
	public final JButton decrease;
	public final JButton increase;
	
	/**
	 * calculatedMetaData may be passed as null until the graph axes are set.
	 */
	MetaDataGraphLabelItem(MetaData origionalMetaData, MetaData calculatedMetaData, SortOrder sortOrder,
			JPanel panel, MetaDataGraphLabel metaDataGraphLabel, JScrollPane jScrollPane,
			JButton sortBtn, JButton decrease, JButton increase) {
		super();
		this.origionalMetaData = origionalMetaData;
		this.sortOrder = sortOrder;
		this.panel = panel;
		this.metaDataGraphLabel = metaDataGraphLabel;
		this.jScrollPane = jScrollPane;
		this.sortBtn = sortBtn;
		this.decrease = decrease;
		this.increase = increase;
		this.calculatedMetaData = calculatedMetaData;
	}
	
	/**
	 * Equality depends only on origionalMetaData, so two items for the same column compare equal
	 * whatever their widgets or sort order.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof MetaDataGraphLabelItem) {
			return ((MetaDataGraphLabelItem)obj).origionalMetaData.equals(origionalMetaData);
		}
		return false;
	}
	
	/**
	 * Changing the order also refreshes the sort button's icon and tooltip so the button always
	 * shows the current order.
	 */
	public void setSortOrder( SortOrder sortOrder) {
		this.sortOrder = sortOrder;
		sortBtn.setIcon(sortOrder.imageIcon);
		sortBtn.setToolTipText(sortOrder.tooltip);
	}
	
	@Override
	public String toString() {
		return origionalMetaData.toString();
	}
	
	/**
	 * This is used for graphed columns when the data has changed, so it's possible that the metadata values
	 * set into the MetaDataGraphLabel are no longer accurate, as they have been filtered.
	 * So here we set the value.
	 * 
	 * !IMPORTANT!
	 * 
	 * The values set to the graph data should be in the order they were created
	 */
	public void setGraphData(GraphData graphData, GraphOrder graphOrder){
		
		// Stored before the label is updated, so calculatedMetaData already matches the data the
		// label is given.
		calculatedMetaData = graphData.getMetaData();
		
		metaDataGraphLabel.setGraphData(graphData, graphOrder);
	} 

	
}
