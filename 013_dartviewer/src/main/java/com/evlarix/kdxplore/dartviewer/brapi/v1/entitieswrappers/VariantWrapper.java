/*
 * Concrete Gson target that fixes the Variant element type for paged variant list responses.
 */
package com.evlarix.kdxplore.dartviewer.brapi.v1.entitieswrappers;

import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.DataQueryList;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.Variant;

public class VariantWrapper extends DataQueryList<Variant> {}
