/*
 * Converts the extra data map to and from AdaptedMap for JAXB. Reading back yields a
 * LinkedHashMap, so entries keep their document order; absent entries give a null map.
 */
package com.evlarix.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ExtraDataAdapter extends XmlAdapter<AdaptedMap,Map<String,String>> {

	@Override
	public Map<String, String> unmarshal(AdaptedMap v) throws Exception {
		Map<String,String> map = null;
		
		if (v.entries != null) {
			map = new LinkedHashMap<String, String>(v.entries.size());
			for(MapEntry me : v.entries) {
				map.put(me.key, me.value);
			}
		}
		return map;
	}

	@Override
	public AdaptedMap marshal(Map<String, String> map) throws Exception {
		return new AdaptedMap(map);
	}
}
