/*
 * Supplies DartSchema with this schema's entity classes through getImplementationClasses. The list
 * is built once when the class loads, in the order written, and wrapped as unmodifiable. As a
 * result every caller gets the same fixed list, and an attempt to change it throws
 * UnsupportedOperationException.
 */
package com.evlarix.daldb.analysis;

import com.evlarix.db.DartEntity;
import com.evlarix.db.DartSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Schema extends DartSchema {
	public static final List<Class<? extends DartEntity>> IMPL_CLASSES; 
	static {
		List<Class<? extends DartEntity>> tmp = new ArrayList<Class<? extends DartEntity>>();
		Collections.addAll(tmp, 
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
				);
		IMPL_CLASSES = Collections.unmodifiableList(tmp);
	}

	@Override
	public List<Class<? extends DartEntity>> getImplementationClasses() {
		return IMPL_CLASSES;
	}

}
