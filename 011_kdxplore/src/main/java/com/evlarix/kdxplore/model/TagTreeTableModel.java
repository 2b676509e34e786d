package com.evlarix.kdxplore.model;

import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.db.entities.TagBundle;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Tags by tag bundle, the all-tags bundle first.
 */
public class TagTreeTableModel extends EntityTreeTableModel<Tag,TagBundle> {

	/**
	 * @param tagOrder sorts the tags of each bundle; null keeps them as given
	 */
	public static TagTreeTableModel create(Map<TagBundle,List<Tag>> listByBundle, String allBundleName, Comparator<? super Tag> tagOrder) {
		// This is a new TagBundle, not one of the map's keys, so it is recognised as the all
		// bundle by identity alone.
		TagBundle allBundle = new TagBundle();
		allBundle.setBundleName(allBundleName);
		TagTreeTableModel result = new TagTreeTableModel();
		// tagOrder also sorts the all-tags bundle.
		result.setData(listByBundle, allBundle, tagOrder);
		return result;
	}

	private TagTreeTableModel() {
		super("Tag", "Id");
	}

	@Override
	protected EntityTreeTableNode<Tag> createNode(Tag tag) {
		return new TagTreeTableNode(tag);
	}

	@Override
	protected Object getEntityId(Tag tag) {
		return tag.getTagId();
	}

	/**
	 * Replaces the all-tags bundle as given: it is not sorted or deduplicated, and null tags are
	 * skipped.
	 */
	public void setDataToAllTagBundle(List<Tag> tags) {
		setAllBundleEntities(tags);
	}
}
