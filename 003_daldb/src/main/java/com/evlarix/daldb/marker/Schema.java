/*
 * Lists the marker entity classes that make up this schema and hands them out through
 * getImplementationClasses.
 */
package com.evlarix.daldb.marker;

import com.evlarix.db.DartEntity;
import com.evlarix.db.DartSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Marker schema for DAL server.
 *
 */
public class Schema extends DartSchema {
	
	public static final List<Class<? extends DartEntity>> IMPL_CLASSES;
	static {
		List<Class<? extends DartEntity>> cl = new ArrayList<Class<? extends DartEntity>>();
		// The raw cast lets a raw Class array be added; the list keeps the order written here,
		// sixteen classes in all.
		Collections.addAll((List) cl, new Class[] {
				AnalGroupExtract.class,
				AnalysisGroup.class,
				AnalysisGroupFactor.class,
				AnalysisGroupMarker.class,
				Dataset.class,
				DatasetExtract.class,
				DatasetMarkerMeta.class,
				Extract.class,
				ExtractFactor.class,
				FieldComment.class,
				MarkerAlias.class,
				MarkerMap.class,
				MarkerMapGroup.class,
				MarkerMapPosition.class,
				Plate.class,
				PlateFactor.class
		});
		// Wrapped read-only because this one static list is shared by every Schema instance and
		// every caller.
		IMPL_CLASSES = Collections.unmodifiableList(cl);
	}
	public Schema() {
	}
	public List<Class<? extends DartEntity>> getImplementationClasses() {
		return IMPL_CLASSES;
	}
}
