/*
 * Adapter that takes the filter events of the sample metadata view and forwards each one to the
 * MarkerFileMediator under its sample-specific method name. It keeps no state of its own beyond
 * the mediator it was given.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MarkerFileMediator;
import com.evlarix.kdxplore.dartviewer.metadatamanager.MetaDataFilterMediator;

import java.util.List;

/**
 * The sample side of MarkerMetaDataFilterMediator: passes sample filter changes on to a
 * MarkerFileMediator.
 */
public class SampleMetaDataFilterMediator implements MetaDataFilterMediator {

    private final MarkerFileMediator markerFileMediator;

    public SampleMetaDataFilterMediator(MarkerFileMediator markerFileMediator) {
        this.markerFileMediator = markerFileMediator;
    }

    @Override
    public void notifyMetaDataFiltersChanged(List<MetaDataFilter> allMetaDataFilters, MetaDataFilter selected) {
        // Both the full filter list and the currently selected filter go through unchanged.
        markerFileMediator.notifySampleMetaDataFiltersChanged(allMetaDataFilters, selected);
    }

    @Override
    public void notifySelectedMetaDataFiltersChanged(MetaDataFilter selected) {
        // A change of selection alone goes to the sample selected-filter method.
        markerFileMediator.notifySampleSelectedMetaDataFilterChanged(selected);
    }
}
