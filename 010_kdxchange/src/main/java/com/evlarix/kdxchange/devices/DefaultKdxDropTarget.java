/*
 * Routes a drop to one of six DropHandler methods by the transferable's type and reports whether
 * that type was recognised. The handler call is posted with SwingUtilities.invokeLater, so
 * handleDrop returns at once. The handler later gets the component given to the constructor, not
 * dropComponent. name is used only by toString.
 */
package com.evlarix.kdxchange.devices;

import com.evlarix.kdxchange.TrialBundleTransferable;
import com.evlarix.kdxchange.util.KdxTransferHandler;
import com.evlarix.kdxchange.util.TagBundleTransferable;
import com.evlarix.kdxchange.util.TagListTransferable;
import com.evlarix.kdxchange.util.TraitBundleTransferable;
import com.evlarix.kdxchange.util.TraitListTransferable;
import com.evlarix.kdxchange.util.TrialListTransferable;

import java.awt.Component;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

/**
 * Hands each kind of dropped data to its DropHandler method, with the component this target
 * stands for. The handler runs after the drop has finished, on the event thread, so that the
 * dialogs it opens don't hold up the drag.
 */
public class DefaultKdxDropTarget implements KdxTransferHandler.KdxDropTarget {

	public interface DropHandler {

		void handleTrialListTransfer(Component component, TrialListTransferable transferable);

		void handleTraitListTransfer(Component component, TraitListTransferable transferable);

		void handleTagListTransfer(Component component, TagListTransferable transferable);

		void handleTraitBundleTransfer(Component component, TraitBundleTransferable transferable);

		void handleTagBundleTransfer(Component component, TagBundleTransferable transferable);

		void handleTrialBundleTransfer(Component component, TrialBundleTransferable transferable);
	}

	private final String name;
	private final Component component;
	private final DropHandler dropHandler;

	public DefaultKdxDropTarget(String name, Component component, DropHandler dropHandler) {
		this.name = name;
		this.component = component;
		this.dropHandler = dropHandler;
	}

	@Override
	public boolean handleDrop(Component dropComponent, Transferable t) {
		Runnable handle;
		// Checked in this order and the first match wins, so a transferable that is several of
		// these types goes to the earliest branch.
		if (t instanceof TrialListTransferable) {
			handle = () -> dropHandler.handleTrialListTransfer(component, (TrialListTransferable) t);
		}
		else if (t instanceof TraitListTransferable) {
			handle = () -> dropHandler.handleTraitListTransfer(component, (TraitListTransferable) t);
		}
		else if (t instanceof TagListTransferable) {
			handle = () -> dropHandler.handleTagListTransfer(component, (TagListTransferable) t);
		}
		else if (t instanceof TraitBundleTransferable) {
			handle = () -> dropHandler.handleTraitBundleTransfer(component, (TraitBundleTransferable) t);
		}
		else if (t instanceof TagBundleTransferable) {
			handle = () -> dropHandler.handleTagBundleTransfer(component, (TagBundleTransferable) t);
		}
		else if (t instanceof TrialBundleTransferable) {
			handle = () -> dropHandler.handleTrialBundleTransfer(component, (TrialBundleTransferable) t);
		}
		else {
			// An unknown kind is refused and nothing is posted.
			return false;
		}
		// True is returned before the handler has run, so nothing that happens inside the handler
		// can change what the drop reported.
		SwingUtilities.invokeLater(handle);
		return true;
	}

	@Override
	public String toString() {
		return "DefaultKdxDropTarget[" + name + "]";
	}
}
