/*
 * Wraps a combined summary table whose parts are averaged result tables, one per grouping field.
 * addTable builds an averaging table, hands the caller a sink to fill it, and registers it under
 * "By <field>". The average factory fills a fresh entry from the supplier by passing it, the
 * sorted records and a collapse function to CsvHeadingUtils.cloneViaIteration. Printing, line
 * visiting and layout settings are passed straight through to the combined table.
 */
package com.evlarix.datatables.tables;

import com.evlarix.datatables.containers.FieldName;
import com.evlarix.datatables.table.elements.CsvHeading;
import com.evlarix.datatables.table.elements.CsvHeadingUtils;
import com.evlarix.datatables.table.elements.VariableListCollapse;
import com.evlarix.datatables.tables.average.AverageP;
import com.evlarix.datatables.tables.average.AveragedResultsTable;
import com.evlarix.datatables.tables.combined.SummaryCombinedResultTables;

import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class CombinedTableWithAverages<E extends Comparable<E>> extends Table {
    private final SummaryCombinedResultTables<E, AverageP, E, AveragedResultsTable<E>> combinedTable;
    private final Class<E> classE;
    private final Supplier<E> entrySupplier;

    /**
     * The header and the blank-line counts after the header and after each table are passed to the
     * combined table.
     */
    public CombinedTableWithAverages(Class<E> classE, String[] header, int nLinesAfterHeader, int nLinesAfterEachTable, Supplier<E> entrySupplier) {
        this.combinedTable = new SummaryCombinedResultTables<>(header, nLinesAfterHeader, nLinesAfterEachTable);
        this.classE = classE;
        this.entrySupplier  = entrySupplier;
    }

    public void forEachTable(SummaryCombinedResultTables.ProcessTable<AveragedResultsTable<E>> function) {
        this.combinedTable.forEachTable(function);
    }

    /**
     * recordsConsumer is given a sink that adds each record it receives to the new table.
     */
    public void addTable(FieldName fieldName, Consumer<Consumer<E>> recordsConsumer) {
        Function<SortedSimpleResultsTable<E>, E> averageFactory = new Function<SortedSimpleResultsTable<E>, E>() {
            @Override
            public E apply(SortedSimpleResultsTable<E> t) {

                VariableListCollapse variableListCollapse = new VariableListCollapse() {
                    @Override
                    public Object collapleVariableList(CsvHeading variableName, List<Object> t) {
                        // An empty value list gives a blank cell; this check also makes
                        // getAsDouble below always have a value.
                        if(t.isEmpty()) {
                            return "";
                        }

                        // The mean is taken only when every value is a non-null Double. For
                        // example, [1.0, 2.0, 4.5] gives 7.5 / 3 = 2.5. A single null or Integer
                        // among the values makes the cell blank.
                        if(t.stream().allMatch((e) -> e != null && e.getClass().equals(Double.class))) {
                            double average = t.stream().mapToDouble(e -> (Double) e).average().getAsDouble();

                            return new Double(average);
                        } else {
                            return "";
                        }
                    }
                };
                // The result of cloneViaIteration is cast to E. It gets a fresh entry from the
                // supplier and the sorted table whose records are being averaged.
                return (E) CsvHeadingUtils.cloneViaIteration(entrySupplier.get(), t, variableListCollapse);

            }
        };

        AveragedResultsTable<E> table = new AveragedResultsTable<>(classE, averageFactory);
        recordsConsumer.accept(new Consumer<E>() {
            @Override
            public void accept(E t) {
                table.addRecord(t);
            }
        });

        // The table is titled "By " plus the field name's value.
        this.combinedTable.addTable("By " + fieldName.getValue(), table);

    }

    public void printOn(PrintStream ps, CharSequence delimiter) {
        this.combinedTable.printOn(ps, delimiter);
    }

    public void visitLines(Consumer<List<String>> visitor) {
        this.combinedTable.visitLines(visitor);
    }

    public void setHeader(String[] header) {
        this.combinedTable.setHeader(header);
    }

    public void setnLinesAfterHeader(int nLinesAfterHeader) {
        this.combinedTable.setnLinesAfterHeader(nLinesAfterHeader);
    }

    public void setnLinesAfterEachTable(int nLinesAfterEachTable) {
        this.combinedTable.setnLinesAfterEachTable(nLinesAfterEachTable);
    }

    public void setPrintMainHeaderIfEmpty(boolean printMainHeaderIfEmpty) {
        this.combinedTable.setPrintMainHeaderIfEmpty(printMainHeaderIfEmpty);
    }

    public void setPrintTableHeaderIfEmpty(boolean printTableHeaderIfEmpty) {
        this.combinedTable.setPrintTableHeaderIfEmpty(printTableHeaderIfEmpty);
    }

    /**
     * Returns the record class given at construction.
     */
    public Class<E> getTableClass() {
        return this.classE;
    }

    public int getnLinesAfterHeader() {
        return this.combinedTable.getnLinesAfterHeader();
    }

    public int getnLinesAfterEachTable() {
        return this.combinedTable.getnLinesAfterEachTable();
    }
}
