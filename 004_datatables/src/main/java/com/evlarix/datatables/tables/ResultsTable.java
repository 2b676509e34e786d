/*
 * Base for tables holding records of one class, whose columns come from CSV annotations on that
 * class's fields. Subclasses store the records and supply visitRecords, along with add, size and
 * stream access. visitLines turns an optional header and then each record into a list of cell
 * strings. printOn joins each list with the delimiter and prints it as one line.
 */
package com.evlarix.datatables.tables;

import com.evlarix.datatables.util.ClassUtils;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public abstract class ResultsTable<E> extends Table  implements RecordsVisitor<E>{

    private final Class<E> clazz;

    public ResultsTable(Class<E> clazz) {
        this.clazz = clazz;
    }

    abstract public void addRecord(final E record);
    abstract public void addRecords(final Collection<E> records);
    abstract public boolean isEmpty();
    abstract public Stream<E> stream();
    abstract public int size();

    public boolean printOn(PrintStream ps, CharSequence delimiter, boolean header) {
        // A one-element array holds the flag, because the anonymous consumer can only capture
        // effectively final locals.
        Boolean[] written = new Boolean[1];
        written[0] = false;

        visitLines(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> t) {
                written[0] = true;
                ps.println(String.join(delimiter, t));
            }
        }, header);

        // True if at least one line was printed, header included. False for an empty table printed
        // with the header off.
        return written[0];
    }

    public void visitLines(Consumer<List<String>> visitor, boolean header) {
        if(header) {
            List<String> headers = ClassUtils.getCsvAnnotationValueOfFields(clazz);
            visitor.accept(headers);
        }

        visitRecords(new Consumer<E>() {
            @Override
            public void accept(E t) {

                visitor.accept(ClassUtils.getCsvAnnotationValueOfFields(clazz, t));
            }
        });
    }


    public Class<E> getTypeClass() {
        return clazz;
    }

    /**
     * Returns the same class as getTypeClass, typed with a wildcard.
     */
    public Class<?> getTableClass() {
        return clazz;
    }
}
