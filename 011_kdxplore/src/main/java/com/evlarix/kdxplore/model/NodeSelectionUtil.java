package com.evlarix.kdxplore.model;

import java.util.Set;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Entities from a tree-table selection.
 */
public class NodeSelectionUtil {

	/**
	 * Adds to result the entity of each selected node whose entity is an entityClass; a selected
	 * bundle adds nothing. paths may be null (nothing selected).
	 */
	public static <T> void getListOfEntities(TreePath[] paths, Class<T> entityClass, Set<T> result) {
		if (paths != null) {
			for (TreePath path : paths) {
				Object node = path.getLastPathComponent();
				// Only entity nodes count, so a selected bundle is skipped even when its user
				// object is an entityClass.
				if (node instanceof EntityTreeTableNode) {
					Object entity = ((TreeTableNode) node).getUserObject();
					if (entityClass.isInstance(entity)) {
						// Because result is a Set, an entity already in it is not added twice.
						result.add(entityClass.cast(entity));
					}
				}
			}
		}
	}
}
