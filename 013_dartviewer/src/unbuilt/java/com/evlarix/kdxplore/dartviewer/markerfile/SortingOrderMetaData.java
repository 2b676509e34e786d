/*
 * Pairs a MetaData with a sorting order from OrderTabbedPane; both are final references set once
 * by the constructor.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.util.OrderTabbedPane;

public class SortingOrderMetaData {
	public final MetaData metaData;
	public final OrderTabbedPane.SortingOrder order;
	
	public SortingOrderMetaData(MetaData metaData, OrderTabbedPane.SortingOrder order)
	{
		this.metaData = metaData;
		this.order = order;
	}
}
