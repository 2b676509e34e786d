/*
 * Registers the gis entity classes with the schema as one fixed list, built once when the class
 * loads.
 */
package com.evlarix.daldb.gis;

import com.evlarix.db.DartEntity;
import com.evlarix.db.DartSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Schema extends DartSchema
{
	public static final List<Class<? extends DartEntity>> IMPL_CLASSES;
	
	static {
		List<Class<? extends DartEntity>> tmp = new ArrayList<Class<? extends DartEntity>>();
		// The raw cast lets a plain Class array go in unchecked, so the compiler does not verify
		// that each entry extends DartEntity.
		Collections.addAll((List) tmp, new Class[] {
			ContactLoc.class,
			DataDevice.class,
			Layer.class,
			Layer2Dn.class,
			LayerAttrib.class,
			LayerImgN.class,
			LayerN.class,
			LayerNAttrib.class,
			SiteLoc.class,
			TrialLoc.class,
			TrialUnitLoc.class,
		});
	
		// Callers get a read-only view, so they cannot add or remove classes.
		IMPL_CLASSES = Collections.unmodifiableList(tmp);
	}

	public List<Class<? extends DartEntity>> getImplementationClasses() {
  	return IMPL_CLASSES;
  }
}
