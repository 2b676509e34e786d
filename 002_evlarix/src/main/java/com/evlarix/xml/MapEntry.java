/*
 * One key-value pair written as k and v elements; JAXB uses the empty constructor when reading.
 */
package com.evlarix.xml;

import javax.xml.bind.annotation.XmlElement;

public class MapEntry {
	
    @XmlElement(name="k")
	public String key;
    
    @XmlElement(name="v")
	public String value;

	public MapEntry() {
	}
	
	public MapEntry(String k, String v) {
		this.key = k;
		this.value = v;
	}
	
	@Override 
	public String toString() {
		return "key="+key+" value="+value;
	}

}
