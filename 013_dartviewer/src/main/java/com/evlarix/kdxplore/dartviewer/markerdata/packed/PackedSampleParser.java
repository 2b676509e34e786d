/*
 * Packs one sample's genotype strings into bit arrays, with one list of longs per predicate and 64
 * genotypes per long. Each add sets the current bit position in every list whose predicate
 * matches. toPackedSample flushes the partial last word and passes the lists to the subclass's
 * create.
 */
package com.evlarix.kdxplore.dartviewer.markerdata.packed;

import com.evlarix.kdxplore.dartviewer.markerdata.BitMasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Parses genotypes by sample
 */
public abstract class PackedSampleParser<PS> {

	private final List<List<Long>> values;
	private final List<Long> current;
	private int idx = 0;
	private int padding = 0;
	private final List<Predicate<String>> predicates;
	
	public PackedSampleParser(List<Predicate<String>> predicates) {
		this.predicates = predicates;
		values = IntStream.range(0, predicates.size()).mapToObj(i -> new ArrayList<Long>()).collect(Collectors.toList());
		current = IntStream.range(0, predicates.size()).mapToObj(i -> 0L).collect(Collectors.toList());
	}

	protected static long parse(String genotype, Predicate<String> predicate, long current, int idx) {
		if (predicate.test(genotype)) {
			current |= BitMasks.BIT_MASKS[idx];
		}
		return current;
	}

	public void add(String genotype) {
		// A full word is flushed only when the next genotype arrives, so the last word always
		// waits for toPackedSample.
		if (idx == 64) {
			add();
		}
		for (int i = 0; i<predicates.size(); i++) {
			current.set(i, parse(genotype,predicates.get(i), current.get(i), idx));
		}
		idx++;
	}
	
	protected void add() {
		for (int i = 0; i<predicates.size(); i++) {
			values.get(i).add(current.get(i));
			current.set(i, 0L);
		}
		idx = 0;
	}
	
	protected static  long[] toLongArr(List<Long> arr) {
		return arr.stream().mapToLong(l -> l).toArray();
	}

	public PS toPackedSample() {
		
		if (idx > 0) {
			// Records the unused tail so getCount stays exact: 70 genotypes give two words,
			// padding 58, and a count of 128 - 58 = 70.
			padding += 64 - idx;
			add();
		}
		return create();
	}

	public int getCount() {
		return values.get(0).size()*64 + idx - padding;
	}

	protected abstract PS create();

	protected List<List<Long>> getValues() {
		return Collections.unmodifiableList(values);
	}

	protected long[] asLongArr(int i) {
		return toLongArr(getValues().get(i));
	}
	
}
