package com.evlarix.kdxplore.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.tree.TreePath;

/**
 * Bundles from a tree-table selection.
 */
public class NodeUtil {

	/**
	 * @return each selected bundle that is a bundleClass, with its selected entity nodes (of
	 * nodeClass) mapped by fromNode; empty when none of its entities is selected. Entities whose
	 * bundle is not selected are left out. paths may be null (nothing selected).
	 */
	public static <TB,TTN,T> Map<TB,List<T>> getSelectedMap(
			TreePath[] paths,
			Class<TB> bundleClass,
			Class<TTN> nodeClass,
			Function<TTN,T> fromNode)
	{
		Map<TB,List<T>> result = new LinkedHashMap<>();
		if (paths != null) {
			// The first pass registers the selected bundles, so the second pass can attach
			// entities whatever the order of paths.
			for (TreePath path : paths) {
				Object node = path.getLastPathComponent();
				if (node instanceof BundleTreeTableNode) {
					Object bundle = ((BundleTreeTableNode) node).getUserObject();
					if (bundleClass.isInstance(bundle)) {
						result.put(bundleClass.cast(bundle), new ArrayList<>());
					}
				}
			}
			for (TreePath path : paths) {
				Object node = path.getLastPathComponent();
				// nodeClass narrows the match to one node type. The EntityTreeTableNode check
				// means the parent is a bundle node.
				if (nodeClass.isInstance(node) && node instanceof EntityTreeTableNode) {
					// The lookup uses the parent bundle, so an entity whose bundle is not selected
					// finds no list and is dropped.
					List<T> list = result.get(((EntityTreeTableNode<?>) node).getParent().getUserObject());
					if (list != null) {
						list.add(fromNode.apply(nodeClass.cast(node)));
					}
				}
			}
		}
		return result;
	}
}
