package com.evlarix.kdxplore.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Entities grouped by bundle: under a hidden root one BundleTreeTableNode per bundle, the "all"
 * bundle first and then the others by name, each holding an EntityTreeTableNode per entity.
 */
public abstract class EntityTreeTableModel<T,B> extends DefaultTreeTableModel {

	private B allBundle;

	protected EntityTreeTableModel(String ... columnNames) {
		// Only BundleTreeTableNodes are ever added under this root, which is what lets
		// getBundleNodes cast its children.
		super(new DefaultMutableTreeTableNode(), Arrays.asList(columnNames));
	}

	protected abstract EntityTreeTableNode<T> createNode(T entity);

	/**
	 * @return what tells whether two entities (e.g. from two bundles) are the same one
	 */
	protected abstract Object getEntityId(T entity);

	/**
	 * Builds the tree. The all bundle holds every entity of the bundles once (the first by id);
	 * a null list counts as empty and null entities are left out.
	 * @param order sorts the entities of each bundle and of the all bundle; null keeps them as given
	 */
	protected void setData(Map<B,List<T>> listByBundle, B allBundle, Comparator<? super T> order) {
		this.allBundle = allBundle;
		DefaultMutableTreeTableNode rootNode = (DefaultMutableTreeTableNode) getRoot();

		List<B> bundles = new ArrayList<>(listByBundle.keySet());
		// Sorted by name ignoring case, e.g. "alpha" before "Beta". The all bundle is not a key
		// here; it is added first, separately.
		bundles.sort(Comparator.comparing(b -> BundleTreeTableNode.getBundleName(b), String.CASE_INSENSITIVE_ORDER));

		Map<Object,T> allById = new LinkedHashMap<>();
		List<BundleTreeTableNode> bundleNodes = new ArrayList<>();
		for (B bundle : bundles) {
			List<T> list = listByBundle.get(bundle);
			BundleTreeTableNode bundleNode = new BundleTreeTableNode(bundle);
			if (list != null) {
				if (order != null) {
					// Sorts a copy, so the caller's list keeps its order.
					list = new ArrayList<>(list);
					list.sort(order);
				}
				for (T entity : list) {
					if (entity != null) {
						bundleNode.add(createNode(entity));
						// putIfAbsent keeps the first entity met with each id, in bundle-name
						// order, so an entity found in two bundles appears once in the all bundle.
						allById.putIfAbsent(getEntityId(entity), entity);
					}
				}
			}
			bundleNodes.add(bundleNode);
		}

		// The all node is added empty and is filled by setAllBundleEntities below, which can only
		// find it once it is under the root.
		rootNode.add(new BundleTreeTableNode(allBundle));
		for (BundleTreeTableNode bundleNode : bundleNodes) {
			rootNode.add(bundleNode);
		}
		List<T> all = new ArrayList<>(allById.values());
		// Without an order, the all bundle keeps first-seen order.
		if (order != null) {
			all.sort(order);
		}
		setAllBundleEntities(all);
	}

	private BundleTreeTableNode getAllBundleNode() {
		for (BundleTreeTableNode bundleNode : getBundleNodes()) {
			// Compared by identity, not equals, so only the very object given to setData marks the
			// all bundle.
			if (bundleNode.getUserObject() == allBundle) {
				return bundleNode;
			}
		}
		return null;
	}

	/**
	 * Replaces the entities of the all bundle (nothing when the tree has been cleared).
	 */
	protected void setAllBundleEntities(List<T> entities) {
		BundleTreeTableNode allNode = getAllBundleNode();
		if (allNode != null) {
			// Always removes index 0 until the node is empty, so shifting indexes never skip a
			// child.
			while (allNode.getChildCount() > 0) {
				allNode.remove(0);
			}
			for (T entity : entities) {
				if (entity != null) {
					allNode.add(createNode(entity));
				}
			}
			// Sends one structure event for the all node, not one per child.
			modelSupport.fireTreeStructureChanged(new TreePath(getPathToRoot(allNode)));
		}
	}

	/**
	 * @return the entities of the all bundle
	 */
	protected List<T> getAllEntities() {
		BundleTreeTableNode allNode = getAllBundleNode();
		return allNode == null ? new ArrayList<>() : getEntities(allNode);
	}

	List<BundleTreeTableNode> getBundleNodes() {
		List<BundleTreeTableNode> result = new ArrayList<>();
		TreeTableNode rootNode = getRoot();
		for (int i = 0; i < rootNode.getChildCount(); ++i) {
			// This cast holds only while the root has bundle nodes as its only children.
			result.add((BundleTreeTableNode) rootNode.getChildAt(i));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private List<T> getEntities(BundleTreeTableNode bundleNode) {
		List<T> result = new ArrayList<>();
		for (int i = 0; i < bundleNode.getChildCount(); ++i) {
			// Every child of a bundle node must be an EntityTreeTableNode.
			result.add(((EntityTreeTableNode<T>) bundleNode.getChildAt(i)).getEntity());
		}
		return result;
	}

	/**
	 * @return each bundle (the all bundle first) with its entities, in tree order
	 */
	@SuppressWarnings("unchecked")
	public Map<B,List<T>> getListOfEntitiesByBundle() {
		Map<B,List<T>> result = new LinkedHashMap<>();
		for (BundleTreeTableNode bundleNode : getBundleNodes()) {
			result.put((B) bundleNode.getUserObject(), getEntities(bundleNode));
		}
		return result;
	}

	/**
	 * Removes every bundle and entity: the tree is left empty.
	 */
	public void clearAllChildren() {
		MutableTreeTableNode rootNode = (MutableTreeTableNode) getRoot();
		while (rootNode.getChildCount() > 0) {
			rootNode.remove(0);
		}
		modelSupport.fireTreeStructureChanged(new TreePath(rootNode));
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}
}
