/*
 * Keeps a chosen subset of the indices in [0, dimSize), both as a list and in the packed long[]
 * form that BitMasks.packData builds from it. The convenience constructors all produce an
 * ascending list, while the list constructor stores the given list unchanged.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;
import com.evlarix.kdxplore.dartviewer.sample.Included;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SimpleIndexFilter implements IndexFilter {

	private final List<Integer> indicies;
	private long[] packed;

	public SimpleIndexFilter(int dimSize, IntPredicate includedIndicies) {
		this(IntStream.range(0, dimSize)
				.filter(includedIndicies)
				.mapToObj(i -> i)
				.collect(Collectors.toList()),
				dimSize);
	}

	public SimpleIndexFilter(int dimSize, Collection<Integer> includedIndicies) {
		Set<Integer> included = new HashSet<>(includedIndicies);
		// Duplicates and out-of-range values drop out; for example, dimSize 5 with {4, 1, 1, 7}
		// yields [1, 4].
		indicies = IntStream.range(0, dimSize).filter(i -> included.contains(i)).mapToObj(i -> i).collect(Collectors.toList());
		pack(dimSize);
	}

	public SimpleIndexFilter(int dimSize, Included included) {
		this(IntStream.range(0, dimSize)
				.filter(i -> included.containsIndex(i))
				.mapToObj(i -> i)
				.collect(Collectors.toList()),
				dimSize);
	}

	public SimpleIndexFilter(int dimSize) {
		this(IntStream.range(0, dimSize)
				.mapToObj(i -> i)
				.collect(Collectors.toList()),
				dimSize);
	}

	public SimpleIndexFilter(List<Integer> indicies, int dimSize)
	{
		// The list is kept by reference, so later edits to it change the filter's indices but not
		// packed.
		this.indicies = indicies;
		pack(dimSize);
	}

	@Override
	public Collection<Integer> getFilteredIndexies() {
		return indicies;
	}

	@Override
	public long[] getPackedLong() {
		return packed;
	}

	private void pack(int dimSize) {
		packed = BitMasks.packData(indicies, dimSize);
	}

}
