/*
 * Lets a component accept dropped files. canImport admits only true drops that offer the file-list
 * flavor and prefers a copy action. importData checks that again, copies the list, and passes it
 * with the component and drop location to the FileDrop given at construction.
 */
package net.privozo.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts drops of files (the platform file list) and hands them to a FileDrop.
 */
@SuppressWarnings("serial")
public class FileListTransferHandler extends TransferHandler {

    private final FileDrop fileDrop;

    public FileListTransferHandler(FileDrop fileDrop) {
        this.fileDrop = fileDrop;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (! support.isDrop() || ! support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return false;
        }
        // Switches to COPY only when the source allows it; otherwise the action the user chose is
        // left as it is.
        if ((COPY & support.getSourceDropActions()) != 0) {
            support.setDropAction(COPY);
        }
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (! canImport(support)) {
            return false;
        }
        List<File> files = new ArrayList<>();
        try {
            // Any flavor or I/O failure while reading the list rejects the whole drop.
            for (Object o : (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
                files.add((File) o);
            }
        }
        catch (UnsupportedFlavorException | IOException e) {
            return false;
        }
        // An empty list is refused, so the FileDrop is never called with zero files.
        if (files.isEmpty()) {
            return false;
        }
        fileDrop.dropFiles(support.getComponent(), files, new DropLocationInfo(support));
        return true;
    }
}
