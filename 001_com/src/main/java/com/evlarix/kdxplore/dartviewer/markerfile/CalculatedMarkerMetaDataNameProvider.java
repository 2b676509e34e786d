/*
 * Supplies the marker-dimension version of each object the MetaDataNameSupplier interface asks
 * for: an unmapped marker name for a dummy id, a calculated marker name tied to its calculator, an
 * imported marker name, and no-data-points marker metadata for a calculated column. The sample
 * supplier answers the same calls with sample types, so the supplier a caller is given fixes the
 * dimension of every name it creates.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.ImportedMarkerMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.ImportedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.NoDataPointsMarkerMetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.UnmappedMarkerMetaDataName;

public class CalculatedMarkerMetaDataNameProvider implements MetaDataNameSupplier {

    @Override
    public MetaDataName createDummy(String id) {
        return new UnmappedMarkerMetaDataName(id);
    }

    @Override
    public CalculatedMetaDataName createCalculatedMetaDataName(String id, CalculatorName calc) {
        return new CalculatedMarkerMetaDataName(id, calc);
    }

    @Override
    public MetaData createNoDataPointMetaData(CalculatedMetaDataName columnName) {
        // Built with the fixed index -1, whichever column is passed in.
        return new NoDataPointsMarkerMetaData(-1,columnName);
    }

    @Override
    public ImportedMetaDataName createImportMetaDataName(String id) {
        return new ImportedMarkerMetaDataName(id);
    }
}
