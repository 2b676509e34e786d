/*
 * Factory for the metadata name kinds used when building marker files: dummy names, calculated
 * names tied to a calculator, imported names, and the metadata for a calculated name that has no
 * data points.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.CalculatedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.ImportedMetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;

public interface MetaDataNameSupplier {

	public MetaDataName createDummy(String id);
	
	CalculatedMetaDataName createCalculatedMetaDataName(String id, CalculatorName calculatorName);

	public MetaData createNoDataPointMetaData(CalculatedMetaDataName mdn) ;

	ImportedMetaDataName createImportMetaDataName(String id);
	/**
	 * Converts any name to an imported one using only its id.
	 */
	default ImportedMetaDataName createImportMetaDataName(MetaDataName mdn) {
		return createImportMetaDataName(mdn.getId()) ;
	}

}
