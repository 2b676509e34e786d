package net.privozo.dnd;

import java.awt.Component;
import java.io.File;
import java.util.List;

/**
 * Receives the files dropped onto a component through a FileListTransferHandler.
 */
public interface FileDrop {

    /**
     * files is never empty and dli is never null when FileListTransferHandler calls this.
     */
    void dropFiles(Component target, List<File> files, DropLocationInfo dli);
}
