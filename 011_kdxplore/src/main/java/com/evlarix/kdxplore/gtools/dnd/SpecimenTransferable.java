/*
 * Carries a list of specimens through Swing drag and drop in the same way GenotypeTransferable
 * carries genotypes, offering a flavor based on the class and a JVM-local object reference flavor.
 * getTransferData returns the constructor's list unchanged for either flavor and throws
 * UnsupportedFlavorException for any other.
 */
package com.evlarix.kdxplore.gtools.dnd;

import com.evlarix.daldb.core.Specimen;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpecimenTransferable implements Transferable {

    public static DataFlavor SPECIMEN_FLAVOR =
              new DataFlavor(Specimen.class, "Genotype");

    /**
     * Within one JVM this flavor passes the list by reference, with no serialization.
     */
    public static DataFlavor SPECIMEN_LOCAL_FLAVOR = new DataFlavor(
            "application/x-java-jvm-local-objectref; class=" + Specimen.class.getName(),
            "Local Specimen");

    private static final DataFlavor[] FLAVORS = {
    	SPECIMEN_FLAVOR,
    	SPECIMEN_LOCAL_FLAVOR
    };
    
    public static final List<DataFlavor> FLAVOR_LIST = Arrays.asList(FLAVORS);

    private List<Specimen> specimens = new ArrayList<>();

    public SpecimenTransferable(List<Specimen> specimens) {
        this.specimens = specimens;
    }

    public String toString() {
        return "GenotypeTransferable";
    }

    public List<Specimen> getData() {
        return specimens;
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
            return specimens;
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
