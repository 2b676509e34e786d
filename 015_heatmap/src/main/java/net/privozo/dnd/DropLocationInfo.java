package net.privozo.dnd;

import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

/**
 * Where a drop happened; only for a TransferSupport that is a drop.
 */
public class DropLocationInfo {

    public final TransferHandler.DropLocation dropLocation;

    public DropLocationInfo(TransferSupport support) {
        // getDropLocation throws IllegalStateException when the support is not a drop.
        this.dropLocation = support.getDropLocation();
    }
}
