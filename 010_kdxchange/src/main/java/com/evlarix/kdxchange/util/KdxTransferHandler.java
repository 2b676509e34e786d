package com.evlarix.kdxchange.util;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag and drop of KdxTransferables: a drag takes its data from the KdxDragSource (none when it
 * is null), a drop or paste hands the data to the KdxDropTarget. Only copying is offered.
 */
public class KdxTransferHandler extends TransferHandler {

	public interface KdxDropTarget {
		/**
		 * Returns false when the data is not of a kind that this target takes.
		 */
		boolean handleDrop(Component dropComponent, Transferable transferable);
	}

	public interface KdxDragSource {
		/**
		 * Returning null means nothing is dragged.
		 */
		Transferable createTransferable(JComponent dataSource);
	}

	private final String name;
	private final KdxDragSource dragSource;
	private final KdxDropTarget dropTarget;

	public KdxTransferHandler(String name, KdxDragSource dragSource, KdxDropTarget dropTarget) {
		this.name = name;
		this.dragSource = dragSource;
		this.dropTarget = dropTarget;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// With no drag source, nothing can be dragged from the component; it can still take drops.
		return dragSource == null ? NONE : COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return dragSource == null ? null : dragSource.createTransferable(c);
	}

	/**
	 * KDX data is taken when it is pasted, or dropped by a drag that allows copying.
	 */
	@Override
	public boolean canImport(TransferSupport support) {
		// Only KDX data is taken, and only when there is a target to hand it to.
		if (dropTarget == null || ! support.isDataFlavorSupported(KdxTransferable.KDX_FLAVOR)) {
			return false;
		}
		if (support.isDrop()) {
			// A drag that offers only move or link is refused. setDropAction must be given one of
			// the source's actions, so this check has to come first.
			if ((COPY & support.getSourceDropActions()) == 0) {
				return false;
			}
			// Forces a copy even when the user's gesture asked for a move, so the source keeps its
			// data.
			support.setDropAction(COPY);
		}
		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		// importData can be called for a paste without canImport having run first, so the checks
		// are repeated here.
		if (! canImport(support)) {
			return false;
		}
		try {
			// KdxTransferable hands itself back for KDX_FLAVOR, so the cast gives the dragged
			// object.
			Transferable t = (Transferable) support.getTransferable().getTransferData(KdxTransferable.KDX_FLAVOR);
			return dropTarget.handleDrop(support.getComponent(), t);
		}
		catch (UnsupportedFlavorException | IOException e) {
			// A failure to get the data reports the import as refused rather than letting the
			// exception propagate.
			return false;
		}
	}

	@Override
	public String toString() {
		return "KdxTransferHandler[" + name + "]";
	}
}
