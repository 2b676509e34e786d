/*
 * Lets a table push each of its stored records to a consumer.
 */
package com.evlarix.datatables.tables;

import java.util.function.Consumer;

public interface RecordsVisitor<E> {
    void visitRecords(final Consumer<E> visitor);
}
