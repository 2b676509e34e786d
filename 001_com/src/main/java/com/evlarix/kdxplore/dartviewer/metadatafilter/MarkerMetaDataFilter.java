/*
 * MetaDataFilter subtype that starts from one metadata comparand; its constructor is
 * package-private, so only code in this package creates one.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;

public class MarkerMetaDataFilter extends MetaDataFilter {
    MarkerMetaDataFilter(MarkerType mftype, MetaDataComparand c) {
        super(mftype, c);
    }
}
