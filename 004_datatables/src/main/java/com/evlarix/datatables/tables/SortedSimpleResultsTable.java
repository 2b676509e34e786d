/*
 * Stores records and hands them out in natural order. visitRecords sorts the stored list in place
 * before visiting it, while stream yields a sorted view and leaves the list as it is. The list is
 * protected so subclasses can read it directly.
 */
package com.evlarix.datatables.tables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class SortedSimpleResultsTable<E extends Comparable<? super E>> extends ResultsTable<E>{

    public SortedSimpleResultsTable(Class<E> e) {
        super(e);
    }

    protected List<E> entries = new ArrayList<>();

    @Override
    public void addRecord(E e) {
        entries.add(e);
    }

    @Override
    public void addRecords(Collection<E> e) {
        entries.addAll(e);
    }

    @Override
    public void visitRecords(Consumer<E> visitor) {
        // Sorts in place on every visit, because records added since the last visit are appended
        // at the end. Collections.sort is stable, so equal records keep their insertion order.
        Collections.sort(entries);
        for(E e: entries){
            visitor.accept(e);
        }
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public Stream<E> stream() {
        return entries.stream().sorted();
    }

    @Override
    public int size() {
        return entries.size();
    }
}
