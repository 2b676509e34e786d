/*
 * Carries a list of genotypes through Swing drag and drop under two flavors, one based on the
 * class and one a JVM-local object reference. Both flavors return the same list object that was
 * given to the constructor. isDataFlavorSupported and getTransferData both check membership in
 * FLAVOR_LIST, and any other flavor causes UnsupportedFlavorException.
 */
package com.evlarix.kdxplore.gtools.dnd;

import com.evlarix.daldb.core.Genotype;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenotypeTransferable implements Transferable {

    public static DataFlavor GENOTYPE_FLAVOR =
              new DataFlavor(Genotype.class, "Genotype");

    /**
     * Local object-reference MIME type, so a receiver in the same JVM gets the list itself rather
     * than a serialized copy.
     */
    public static DataFlavor LOCAL_GENOTYPE_FLAVOR = new DataFlavor(
            "application/x-java-jvm-local-objectref; class=" + Genotype.class.getName(),
            "Local Genotype");

    private static final DataFlavor[] FLAVORS = {
        GENOTYPE_FLAVOR,
        LOCAL_GENOTYPE_FLAVOR
    };
    
    public static final List<DataFlavor> FLAVOR_LIST = Arrays.asList(FLAVORS);

    private List<Genotype> genotypes = new ArrayList<>();

    public GenotypeTransferable(List<Genotype> genotypes) {
        this.genotypes = genotypes;
    }

    public String toString() {
        return "GenotypeTransferable";
    }

    public List<Genotype> getData() {
        return genotypes;
    }

    /**
     * Returns the static array itself, so a change to it would affect every instance.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    /**
     * Matches by DataFlavor.equals over FLAVOR_LIST, so an equal flavor built elsewhere is also
     * accepted.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR_LIST.contains(flavor);
    }

    public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            return genotypes;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
