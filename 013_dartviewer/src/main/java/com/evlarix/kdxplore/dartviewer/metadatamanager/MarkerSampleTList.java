/*
 * Keeps two growable lists, one of marker items and one of sample items, and runs an action over
 * either in the order the items were added.
 */
package com.evlarix.kdxplore.dartviewer.metadatamanager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MarkerSampleTList<T> {
	private List<T> marker=new ArrayList<T>(),sample=new ArrayList<T>();
	public MarkerSampleTList() {
		
	}
	public void addMarker(T t) {
		marker.add(t);
	}
	public void addSample(T t) {
		sample.add(t);
	}
	public void forEachMarker(Consumer<? super T>action) {
		for (T t:marker) {
			action.accept(t);
		}
	}
	public void forEachSample(Consumer<? super T>action) {
		for (T t:sample) {
			action.accept(t);
		}
	}

}
