package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

/**
 * Metadata that cannot be recalculated.
 */
public interface NotRecalculatable<GENOTYPE, T> {

}
