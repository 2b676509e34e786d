/*
 * Wraps one Trait as a leaf of a TraitTreeTableModel, drawing both of its columns from that trait.
 */
package com.evlarix.kdxplore.model;

import com.evlarix.kdsmart.db.entities.Trait;

/**
 * Columns: trait name, trait id.
 */
public class TraitTreeTableNode extends EntityTreeTableNode<Trait> {

	public TraitTreeTableNode(Trait trait) {
		super(trait);
	}

	public Trait getTrait() {
		return getEntity();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int column) {
		// Column 0 gives the trait name; every other column gives the trait id as text.
		return column == 0 ? getTrait().getTraitName() : String.valueOf(getTrait().getTraitId());
	}
}
