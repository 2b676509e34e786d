package com.evlarix.kdxplore.model;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * A leaf of an EntityTreeTableModel: its user object is the entity, its values are the columns.
 */
public abstract class EntityTreeTableNode<T> extends AbstractMutableTreeTableNode {

	protected EntityTreeTableNode(T entity) {
		// Passing false means entity nodes accept no children and stay leaves.
		super(entity, false);
	}

	@SuppressWarnings("unchecked")
	public T getEntity() {
		return (T) getUserObject();
	}
}
