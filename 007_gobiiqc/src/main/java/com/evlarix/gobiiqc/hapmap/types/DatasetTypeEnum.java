package com.evlarix.gobiiqc.hapmap.types;

/** Marker interface for the value types of the dataset types */
public interface DatasetTypeEnum {
	
}
