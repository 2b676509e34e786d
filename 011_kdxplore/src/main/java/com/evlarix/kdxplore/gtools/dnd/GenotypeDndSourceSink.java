/*
 * Implemented by a component so that GenotypeTransferHandler can drag genotypes or specimens out
 * of it and deliver dropped ones back to it.
 */
package com.evlarix.kdxplore.gtools.dnd;

import com.evlarix.daldb.core.Genotype;
import com.evlarix.daldb.core.Specimen;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

import net.privozo.dnd.DropLocationInfo;

public interface GenotypeDndSourceSink {
    
    List<Genotype> getGenotypes(JComponent tableOrRes);
    	
    List<Specimen> getSpecimens(JComponent tableOrRes);

    void handleGenotypeDrop(Component source, List<Genotype> droppedGenotypes, DropLocationInfo dli);
    
    void handleSpecimenDrop(Component source, List<Specimen> droppedSpecimens, DropLocationInfo dli);

    /**
     * Chooses which of the two lists a drag exports: true means getGenotypes, false means
     * getSpecimens.
     */
    boolean isGenotypeOutput();
}
