package com.evlarix.kdxplore.model;

import com.evlarix.kdsmart.db.entities.AbstractBundle;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * A bundle under the root of an EntityTreeTableModel: its user object is the bundle and its
 * children are EntityTreeTableNodes.
 */
class BundleTreeTableNode extends AbstractMutableTreeTableNode {

	BundleTreeTableNode(Object bundle) {
		super(bundle);
	}

	/**
	 * AbstractBundle gives getBundleName(), any other bundle its toString().
	 */
	static String getBundleName(Object bundle) {
		// Any other bundle type falls back to String.valueOf, so a null bundle shows as "null"
		// instead of throwing.
		if (bundle instanceof AbstractBundle) {
			return ((AbstractBundle) bundle).getBundleName();
		}
		return String.valueOf(bundle);
	}

	String getBundleName() {
		return getBundleName(getUserObject());
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int column) {
		// There is only one column, so the bundle name is returned whatever the index.
		return getBundleName();
	}
}
