/*
 * Concrete Gson target that fixes the VariantSet element type for paged variant set responses.
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1.entitieswrappers;

import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.DataQueryList;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;

public class VariantSetWrapper extends DataQueryList<VariantSet> {}
