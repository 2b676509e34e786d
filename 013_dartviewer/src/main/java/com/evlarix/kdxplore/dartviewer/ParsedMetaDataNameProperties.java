package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.viewer.MetaDataNameProperties;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Keeps the selections in SnpViewerProperties as "label:displayed name", and parses them back
 * through a lookup of displayed names in the current file.
 */
public class ParsedMetaDataNameProperties implements MetaDataNameProperties {

	private final String prefix;
	private final Function<String, MetaDataName> metaDataNameLookup;

	public ParsedMetaDataNameProperties(String label, Function<String, MetaDataName> metaDataNameLookup) {
		// e.g. label "markers" with the displayed name "CallRate" is stored as "markers:CallRate".
		this.prefix = label + ":";
		this.metaDataNameLookup = metaDataNameLookup;
	}

	@Override
	public void addMetaDataSelection(MetaDataName metaDataName) {
		// A saved selection comes back only while the displayed name stays the same, because that
		// name is the stored key.
		SnpViewerProperties.getInstance().addMetaDataSelection(prefix + metaDataName.getDisplayedName());
	}

	@Override
	public void removeMetaDataSelection(MetaDataName metaDataName) {
		SnpViewerProperties.getInstance().removeMetaDataSelection(prefix + metaDataName.getDisplayedName());
	}

	/**
	 * Names the lookup does not find are left out.
	 */
	@Override
	public Set<MetaDataName> getDefaultSelections() {
		Set<MetaDataName> result = new HashSet<>();
		for (String selection : SnpViewerProperties.getInstance().getMetaDataSelections()) {
			// Only selections under this label are read. Everything after the prefix, colons
			// included, is passed to the lookup.
			if (selection.startsWith(prefix)) {
				MetaDataName metaDataName = metaDataNameLookup.apply(selection.substring(prefix.length()));
				if (metaDataName != null) {
					result.add(metaDataName);
				}
			}
		}
		return result;
	}
}
