/*
 * Extends the sorted table so each output row gets extra cells from two caller-supplied functions.
 * The header function gets the whole entries list, and the row function gets one record at a time.
 * visitLines builds the annotated header and appends the extra header cells. It then visits the
 * records in sorted order and appends each record's extra cells to its annotated values.
 */
package com.evlarix.datatables.tables;

import com.evlarix.datatables.util.ClassUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class AdditionalSortedSimpleResultsTable<E extends Comparable<? super E>> extends SortedSimpleResultsTable<E> {
    private final Function<List<E>,List<String>> additionalHeader;
    private final Function<E,List<String>> additionalEntries;

    public AdditionalSortedSimpleResultsTable(Class<E> e, Function<List<E>, List<String>> additionalHeader, Function<E, List<String>> additionalEntries) {
        super(e);
        this.additionalHeader = additionalHeader;
        this.additionalEntries = additionalEntries;
    }

    @Override
    public void visitLines(Consumer<List<String>> visitor, boolean header) {
        if (header) {
            List<String> headers = ClassUtils.getCsvAnnotationValueOfFields(getTypeClass());
            // Sorting happens only inside visitRecords, which runs after this. So when a header is
            // written, the header function may see the entries in insertion order rather than
            // sorted order.
            headers.addAll(additionalHeader.apply(entries));
            visitor.accept(headers);
        }
        visitRecords(new Consumer<E>() {
            @Override
            public void accept(E t) {
                // The annotated values are copied into a new list before the extra cells are
                // appended to it.
                List<String> csvAnnotationValueOfFields = new ArrayList<>(ClassUtils.getCsvAnnotationValueOfFields(getTypeClass(), t));
                csvAnnotationValueOfFields.addAll(additionalEntries.apply(t));
                visitor.accept(csvAnnotationValueOfFields);
            }
        });
    }
}
