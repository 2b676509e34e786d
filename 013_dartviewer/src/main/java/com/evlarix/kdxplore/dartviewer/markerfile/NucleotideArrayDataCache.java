/*
 * Supplies cached NAD values by index, plus the other dimension's inclusion.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.sample.Included;

public interface NucleotideArrayDataCache<NAD> {
    NAD get(int newDimIdx);
    
    Included getOtherDimIncluded(); 
}
