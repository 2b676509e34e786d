/*
 * Holds a string map as a list written as entry elements; a null map leaves entries null, which
 * ExtraDataAdapter reads back as null.
 */
package com.evlarix.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

public class AdaptedMap {
	@XmlElement(name="entry")
	public List<MapEntry> entries;

	public AdaptedMap() {
	}
	
	public AdaptedMap(Map<String,String> map) {
		if (map == null) return;

		entries = new ArrayList<MapEntry>();
		for (String key : map.keySet()) {
			entries.add(new MapEntry(key, map.get(key)));
		}
	}
}
