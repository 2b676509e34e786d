package com.evlarix.kdxplore.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Keeps which bundles are expanded when a tree table gets a new model.
 */
public class KDXploreTreeTableUtil {

	/**
	 * @return for each bundle of model (by name), whether it is expanded in table
	 */
	public static Map<String,Boolean> getTreeExpansionState(EntityTreeTableModel<?,?> model, JXTreeTable table) {
		Map<String,Boolean> result = new HashMap<>();
		for (BundleTreeTableNode bundleNode : model.getBundleNodes()) {
			// Keyed by name, not by node, because a new model has new node objects. Two bundles
			// with the same name share one entry, and the later one wins.
			result.put(bundleNode.getBundleName(), table.isExpanded(new TreePath(model.getPathToRoot(bundleNode))));
		}
		return result;
	}

	/**
	 * Expands the bundles of model (shown in table) that were expanded under the same name.
	 */
	public static void restoreTreeExpansionState(Map<String,Boolean> state, EntityTreeTableModel<?,?> model, JXTreeTable table) {
		for (BundleTreeTableNode bundleNode : model.getBundleNodes()) {
			// A missing name or false both leave the bundle collapsed.
			if (Boolean.TRUE.equals(state.get(bundleNode.getBundleName()))) {
				table.expandPath(new TreePath(model.getPathToRoot(bundleNode)));
			}
		}
	}
}
