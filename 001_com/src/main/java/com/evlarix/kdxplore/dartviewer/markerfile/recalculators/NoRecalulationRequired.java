package com.evlarix.kdxplore.dartviewer.markerfile.recalculators;

/**
 * Metadata is already calculated but does not need to be modified by excluding markers/samples.
 */
public interface NoRecalulationRequired<GENOTYPE, T> {

}
