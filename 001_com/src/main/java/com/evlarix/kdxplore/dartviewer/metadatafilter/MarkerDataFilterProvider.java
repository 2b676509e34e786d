/*
 * Supplies marker-dimension data from one marker file to the metadata filtering views. Counts and
 * marker type fall back to 0 or null when no file is held. Graph building, numeric metadata names,
 * original metadata and the post comparand lists read the file directly and need it present. Graph
 * data flows from markerFile.getIncluded with both filter lists, through
 * createOrderedMarkerAndSample with the sort order, into createMarkerGraphData.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.GraphData;
import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.comparands.ExcludeMonomorphsComparand;
import com.evlarix.kdxplore.dartviewer.comparands.PostComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.windowmanager.MarkerAndSampleWindowsManager;
import com.evlarix.util.Pair;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MarkerDataFilterProvider extends MarkerFileMetaDataFilterProvider{

    /**
     * Primary and secondary marker colours from the window manager, returned as the fill for every
     * scatter plot.
     */
    public static final Pair<Color,Color> SCATTER_FILL = Pair.of(MarkerAndSampleWindowsManager.MARKER_COLOR, MarkerAndSampleWindowsManager.SECONDARY_MARKER_COLOR);

    public MarkerDataFilterProvider(MarkerData<?, ?> markerFile) {
        super(markerFile);
    }

    @Override
    public int getDataCount() {
        return markerFile != null ? markerFile.getMarkerCount() : 0;
    }


    @Override
    public int getMetaDataCount() {
        return markerFile != null ? markerFile.getMarkerMetaDataCount() : 0;
    }

    /**
     * The empty list and the null third argument to getIncluded are passed as they stand, and
     * markerFile must be non-null here.
     */
    @Override
    public GraphData createGraphData(MetaData metaData, List<Pair<MetaData, SortOrder>> metaDataSortOrder,
                                     List<MetaDataFilter> useFilters, List<MetaDataFilter> otherDimensionUseFilters) {
        return markerFile.createMarkerGraphData(metaData, markerFile.createOrderedMarkerAndSample(
                markerFile.getIncluded(useFilters, otherDimensionUseFilters, null), metaDataSortOrder, Collections.emptyList()));
    }

    @Override
    public MarkerType getMarkerType() {
        return markerFile != null ? markerFile.getMarkerType() : null;
    }

    @Override
    public String getName() {
        return "Marker";
    }

    /**
     * Convenience overload that passes an empty sort order.
     */
    @Override
    public GraphData createGraphData(MetaData metaData, List<MetaDataFilter> useFilters, List<MetaDataFilter> otherDimensionUseFilters) {
        return createGraphData(metaData, Collections.emptyList(), useFilters, otherDimensionUseFilters);
    }

    @Override
    public Pair<Color, Color> getScatterFill() {
        return SCATTER_FILL;
    }

    @Override
    public Collection<MetaDataName> getNumericalMetaDataNames() {
        return markerFile.getNumericMarkerMetaDataNames();
    }

    @Override
    public MetaData getOrigionalMetaData(MetaDataName metaDataName) {
        return markerFile.getOrigionalMarkerMetaData(metaDataName);
    }

    /**
     * Exactly one ExcludeMonomorphsComparand appears across the enabled and disabled lists. It
     * goes in the enabled list when the file enables it by default and in the disabled list
     * otherwise, and each call builds a fresh instance.
     */
    @Override
    public List<PostComparand> getEnabledPostComparands() {
        if (markerFile.isMonomorphEnabledByDefault()) {
            return Arrays.asList(new ExcludeMonomorphsComparand());
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<PostComparand> getDisabledPostComparands() {
        if (!markerFile.isMonomorphEnabledByDefault()) {
            return Arrays.asList(new ExcludeMonomorphsComparand());
        } else {
            return Collections.emptyList();
        }
    }


}
