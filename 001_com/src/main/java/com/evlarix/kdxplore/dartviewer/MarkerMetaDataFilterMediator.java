package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MarkerFileMediator;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataFilterMediator;

import java.util.List;

/**
 * Implementation for interfacing between a metadata filter
 * and a MarkerFileMediator.  Used for interfacing between
 * the filter and where the underlying data needs to be
 * filtered.
 */
public class MarkerMetaDataFilterMediator implements MetaDataFilterMediator {
    
    private final MarkerFileMediator markerFileMediator;
    
    public MarkerMetaDataFilterMediator(MarkerFileMediator markerFileMediator) {
        // Every notification from the filter side is forwarded to this one marker file mediator.
        this.markerFileMediator = markerFileMediator;
    }

    @Override
    public void notifyMetaDataFiltersChanged(List<MetaDataFilter> allMetaDataFilters, MetaDataFilter selected) {
        // Passes on the full filter list and the selected filter unchanged, so the mediator can
        // rebuild from all filters.
        markerFileMediator.notifyMarkerMetaDataFiltersChanged(allMetaDataFilters, selected);
    }

    @Override
    public void notifySelectedMetaDataFiltersChanged(MetaDataFilter selected) {
        // Only the selected filter is passed on here; the filter list is not re-sent.
        markerFileMediator.notifySelectedMarkerMetaDataFilterChanged(selected);
    }

}
