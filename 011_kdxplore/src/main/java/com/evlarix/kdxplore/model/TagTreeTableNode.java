/*
 * Wraps one Tag as a leaf of a TagTreeTableModel, drawing both of its columns from that tag.
 */
package com.evlarix.kdxplore.model;

import com.evlarix.kdsmart.db.entities.Tag;

/**
 * Columns: tag label, tag id.
 */
public class TagTreeTableNode extends EntityTreeTableNode<Tag> {

	public TagTreeTableNode(Tag tag) {
		super(tag);
	}

	public Tag getTag() {
		return getEntity();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int column) {
		// Column 0 gives the tag's toString(); every other column gives its id as text.
		return column == 0 ? getTag().toString() : String.valueOf(getTag().getTagId());
	}
}
