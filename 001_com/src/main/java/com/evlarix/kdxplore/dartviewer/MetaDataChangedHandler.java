package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;

import java.util.List;

/**
 * Interface for handling changes in the metadata.
 */
public interface MetaDataChangedHandler {
    
	/**
	 * Handle any changes to the specified metadata.
	 * @param metaDataFilters the updated list of metadata filters
	 */
	public void accept(List<MetaDataFilter> metaDataFilters);

}
