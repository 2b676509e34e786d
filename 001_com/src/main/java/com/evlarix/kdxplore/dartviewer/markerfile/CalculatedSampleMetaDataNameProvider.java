/*
 * Supplies the sample-dimension version of each object the MetaDataNameSupplier interface asks
 * for: an unmapped sample name for a dummy id, a calculated sample name tied to its calculator, an
 * imported sample name, and no-data-points sample metadata for a calculated column. It matches the
 * marker supplier call for call except for these types, so swapping one supplier for the other
 * switches the dimension of every created name.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.ImportedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.ImportedSampleMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.NoDataPointsSampleMetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.UnmappedSampleMetaDataName;

public class CalculatedSampleMetaDataNameProvider implements MetaDataNameSupplier {

    @Override
    public MetaDataName createDummy(String id) {
        return new UnmappedSampleMetaDataName(id);
    }

    @Override
    public CalculatedMetaDataName createCalculatedMetaDataName(String id, CalculatorName calc) {
        return new CalculatedSampleMetaDataName(id, calc);
    }

    @Override
    public MetaData createNoDataPointMetaData(CalculatedMetaDataName columnName) {
        // Built with the fixed index -1, whichever column is passed in.
        return new NoDataPointsSampleMetaData(-1,columnName);
    }

    @Override
    public ImportedMetaDataName createImportMetaDataName(String id) {
        return new ImportedSampleMetaDataName(id);
    }
}
