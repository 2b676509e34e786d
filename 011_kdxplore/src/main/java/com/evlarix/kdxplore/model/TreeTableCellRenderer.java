package com.evlarix.kdxplore.model;

import com.evlarix.util.ImageId;
import com.evlarix.util.KDClientUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Draws the nodes of an EntityTreeTableModel (the tree column) and its other columns in the given
 * colour; an entity shows the icon of its TreeType.
 */
public class TreeTableCellRenderer extends DefaultTreeCellRenderer implements TableCellRenderer {

	public enum TreeType {
		TRIAL(ImageId.KDS_TRIALS),
		TRAIT(ImageId.KDS_TRAITS),
		TAG(ImageId.BLACK_TAG),
		;

		final ImageId imageId;

		TreeType(ImageId imageId) {
			this.imageId = imageId;
		}
	}

	private final Color foreground;
	private final Icon entityIcon;
	private final DefaultTableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();

	/**
	 * @param model the model drawn; may be null (none loaded yet). Each node gives its own text, so
	 * the model is not kept.
	 */
	public TreeTableCellRenderer(EntityTreeTableModel<?,?> model, Color foreground, TreeType treeType) {
		this.foreground = foreground;
		// The icon is looked up once per renderer. If it is null, entities keep the default leaf
		// icon.
		this.entityIcon = KDClientUtils.getIcon(treeType.imageId);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Passes the node's column-0 text rather than the node, so the default renderer shows the
		// name instead of the node's toString.
		Object text = value instanceof TreeTableNode ? ((TreeTableNode) value).getValueAt(0) : value;
		super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, hasFocus);
		// Bundle nodes keep the default open and closed icons.
		if (value instanceof EntityTreeTableNode && entityIcon != null) {
			setIcon(entityIcon);
		}
		// Selected cells keep the selection colour set by the default renderer.
		if (! selected) {
			setForeground(foreground);
		}
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// A separate delegate draws the other columns, since this object is itself a tree
		// renderer.
		Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (! isSelected) {
			c.setForeground(foreground);
		}
		return c;
	}
}
