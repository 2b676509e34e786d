/*
 * Splits a string into runs of non-digit text, each paired with the number that follows it, so
 * strings sort naturally, e.g. "a2" before "a10". The constructor builds the pair list once, and
 * compareTo walks both lists in step, comparing the text first and then the number. Equality and
 * hashing use only the raw string.
 */
package com.evlarix.datatables.util;

import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MixedString implements Comparable<MixedString> {
	
	private final String rawValue;
	private final List<Pair<String,Integer>> pairs = new ArrayList<>();
	
	public MixedString(String mixed) {
		this.rawValue = mixed;
		
		final Pattern pattern = Pattern.compile("([^0-9]+)?([0-9]*)");
		final Matcher m = pattern.matcher(rawValue);
		
		// For "ab12c3" this yields ("ab",12), then ("c",3).
		while (m.find()) {
			String as = m.group(1);
			Integer numeric = 0;
			try {
				String ns = m.group(2);
				// The empty match at the end of the input has neither group, so the loop stops
				// there.
				if (as == null && (ns == null || ns.isEmpty())) {
					break;
				}
				// An empty digit group, or digits beyond int range, throws here and leaves the
				// number 0.
				numeric = Integer.valueOf(ns);
			} catch (NumberFormatException nfe) {
				// ignore
			}
			pairs.add(new Pair<String,Integer>(as==null? "" : as, numeric));
		}
		StringBuffer sb = new StringBuffer();
		// No replacement was appended, so the tail is the whole raw string, which becomes the
		// final tie-breaking pair.
		m.appendTail(sb);
		pairs.add(new Pair<String,Integer>(sb.toString(), 0));
	}
	
	public String toLowerCase() {
		return rawValue.toLowerCase();
	}
	
	@Override
	public String toString() {
		return rawValue;
	}
	
	@Override
	public int hashCode() {
		return rawValue.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (! (obj instanceof MixedString) ) return false;
		return rawValue.equals(((MixedString)obj).rawValue);
	}
	
	@Override
	public int compareTo(MixedString o) {
		if (o == null) return 1;
		
		Iterator<Pair<String,Integer>> lft = pairs.iterator();
		Iterator<Pair<String,Integer>> ryt = o.pairs.iterator();
		
		int result =0;
		
		while (lft.hasNext() && ryt.hasNext()) {
			Pair<String, Integer> lpair = lft.next();
			Pair<String, Integer> rpair = ryt.next();
			
			// Text is compared case-sensitively.
			result = lpair.first.compareTo(rpair.first);
			if (result != 0) return result;
			
			result = lpair.second.compareTo(rpair.second);
			if (result != 0) return result;
		}
		
		// If we now have a difference in size...
		if (lft.hasNext()) {
			// When all shared pairs are equal, the value with more pairs sorts after.
			return 1;
		}
		if (ryt.hasNext()) {
			return -1;
		}
		
		return 0;
	}

}
