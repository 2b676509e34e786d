/*
 * Backs an editable Swing table of metadata filter conditions, one comparand per row, with columns
 * for the metadata name, the exclusion test, the limit value and a remaining-count. setData loads
 * the rows from a MetaDataFilter and records the provider, and buildMetaDataFilter folds the rows
 * back into a new MetaDataFilter in row order. Each edit puts a new NumericComparand into the row.
 * The count cell is computed on demand by the subclass's getIncludedCount and cached as a
 * formatted string per comparand, so every change that can alter a count must drop the cached
 * entry. Rows can also be reordered through TableRowTransferHandler and removed in bulk.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.comparands.CategoricalComparand;
import com.evlarix.kdxplore.dartviewer.comparands.Comparand;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.util.TableRowTransferHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;
import java.util.stream.Stream;

import net.privozo.ui.table.BspAbstractTableModel;

public abstract class ComparandsTableModel
    extends BspAbstractTableModel
    implements TableRowTransferHandler.TModel
{
    public static final String HDG_VALUE = "Value";
    public static final String HDG_EXCLUDE_IF = "Exclude If";
    
    /**
     * Headings of the two columns that hold user-set values; the name column is also editable
     * according to isCellEditable but is not in this list.
     */
    public static List<String> getEditableHeadings() {
        return Arrays.asList(HDG_EXCLUDE_IF, HDG_VALUE);
    }

    /**
     * These indices follow the order of headings passed to the super constructor: name,
     * exclude-if, value, remaining.
     */
    public static final int FILTER_NAME_COLUMN_INDEX = 0;
    public static final int FILTER_TYPE_COLUMN_INDEX = 1;
    public static final int LIMIT_VALUE_COLUMN_INDEX = 2;
    public static final int COUNT_COLUMN_INDEX = 3;

    /**
     * Row order is list order, so a table model row index is the index into this list.
     */
    private final List<Comparand> comparands = new ArrayList<>();
    /**
     * When null, the count column is hidden and buildMetaDataFilter takes the marker type from
     * metaDataFilter instead.
     */
    private MetaDataFilterProvider metaDataFilterProvider = null;
    private MetaDataFilter metaDataFilter;
    /**
     * Formatted count strings keyed by the comparand currently in a row. Entries are removed when
     * that row is replaced, and the map is cleared when the display mode changes or setData
     * reloads.
     */
    private final Map<Comparand,String> countByComparison = new HashMap<>();
    
    private boolean showAsPercentage = false;
    public ComparandsTableModel() {
        super("Metadata Name", HDG_EXCLUDE_IF, HDG_VALUE, "# remaining");
    }
    
    /**
     * Only a real change clears the cache and repaints, because every cached string was formatted
     * in the old mode.
     */
    public void setShowAsPercentage(boolean b) {
        boolean changed = (showAsPercentage != b);
        showAsPercentage = b;
        if (changed) {
            countByComparison.clear();
            fireTableDataChanged();
        }
    }
    
    public boolean getShowAsPercentage() {
        return showAsPercentage;
    }
    
    /**
     * With no provider the last column, COUNT_COLUMN_INDEX, is dropped, so the table shows 3
     * columns instead of 4.
     */
    @Override
    public int getColumnCount() {
        int result = super.getColumnCount();
        if (null == metaDataFilterProvider) {
            --result;
        }
        return result;
    }
    
    /**
     * Keeps the provider, so the column layout is unchanged and a data change is enough.
     */
    public void clear() {
        metaDataFilter = null;
        comparands.clear();
        fireTableDataChanged();
    }
    
    public Comparand getComparisonAt(int row) {
        return comparands.get(row);
    }
    
    /**
     * Appends and reports only the new row; with 3 rows present the new one is row 3.
     */
    public void addComparand(Comparand c) {
        int index = comparands.size();
        comparands.add(c);
        fireTableRowsInserted(index,index);
    }
    
    /**
     * Fires a structure change rather than a data change because the new provider decides whether
     * the count column exists.
     */
    public void setData(
            MetaDataFilterProvider metaDataFilterProvider, 
            MetaDataFilter filter)
    {
        this.comparands.clear();
        this.countByComparison.clear();
        this.metaDataFilterProvider = metaDataFilterProvider;
        this.metaDataFilter = filter;
        if (metaDataFilter != null) {
            List<MetaDataComparand> metaDataComparands = metaDataFilter.getMetaDataComparands();
            this.comparands.addAll(metaDataComparands);
        }
        fireTableStructureChanged();
    }
    
    /**
     * Returns null when there are no rows; otherwise the first row seeds the filter and the rest
     * are added in row order. When no provider is set, a filter must have been passed to setData
     * to supply the marker type.
     */
    public MetaDataFilter buildMetaDataFilter() {
        if (comparands.isEmpty()) {
            return null;
        }
        MarkerType mftype = (metaDataFilterProvider != null)
                ? metaDataFilterProvider.getMarkerType()
                : metaDataFilter.getMarkerType();
        MetaDataFilter result = null;
        for (Comparand c : comparands) {
            if (result == null) {
                result = new MetaDataFilter(mftype, c);
            }
            else {
                result.addComparand(c);
            }
        }
        return result;
    }


    /**
     * Column classes let the table pick a renderer and editor per column; the limit is a String so
     * the cell shows the text exactly as the user typed it.
     */
    @Override
    public Class<?> getColumnClass(int c) {
        switch (c) {
        case FILTER_NAME_COLUMN_INDEX:
            return MetaDataName.class;

        case FILTER_TYPE_COLUMN_INDEX:
            return FilterType.class;

        case LIMIT_VALUE_COLUMN_INDEX:
            return String.class;

        case COUNT_COLUMN_INDEX:
            return String.class;
        }
        return Object.class;
    }

    @Override
    public int getRowCount() {
        return comparands.size();
    }

    /**
     * Only NumericComparand rows yield cell values; other comparand types that are not categorical
     * give null.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Comparand comparand = comparands.get(rowIndex);
        if (comparand instanceof NumericComparand) {
            NumericComparand numericComparand = (NumericComparand) comparand;
            switch(columnIndex) {
            case FILTER_NAME_COLUMN_INDEX:
                return numericComparand.metaDataName;

            case FILTER_TYPE_COLUMN_INDEX:
                return numericComparand.filterType;

            case LIMIT_VALUE_COLUMN_INDEX:
                return numericComparand.stringValue;

            case COUNT_COLUMN_INDEX:
                // The count is built on first request and then served from the cache until that
                // comparand is removed from it.
                String count = countByComparison.get(numericComparand);
                if (count == null) {
                    IncludedCount includedCount = getIncludedCount(numericComparand.metaDataName, numericComparand);
                    // A null result is not cached, so the cell shows empty and the subclass is
                    // asked again on the next repaint.
                    if (includedCount != null) {
                        int include = includedCount.getInclude();
                        int valueCount = includedCount.getTotal();
                        if (showAsPercentage) {
                            // For example, 30 included of 40 gives "30 (75.00%)" in percentage
                            // mode and "30 (10 excluded)" otherwise.
                            count = String.format("%d (%.2f%%)", include, (100.0D * include)/valueCount);
                        }
                        else {
                            // FIXME internationalise for % vs number excluded
                            count = String.format("%d (%d excluded)", include, valueCount - include);
                        }
                        countByComparison.put(numericComparand, count);
                    }
                }
                return count;
            }
        }
        else if (comparand instanceof CategoricalComparand) {
            throw new RuntimeException("NYI");
        }

        return null;
    }
    
    /**
     * Supplies the included and total numbers for one comparand; it is called while cells are
     * painted, and its result is cached as a string.
     */
    protected abstract IncludedCount getIncludedCount(
            MetaDataName metaDataName,
            NumericComparand numericComparand);

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column except the computed count can be edited.
        return columnIndex != COUNT_COLUMN_INDEX;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final Comparand comparand = comparands.get(rowIndex);
        if (comparand instanceof NumericComparand) {
            NumericComparand numericComparand = (NumericComparand) comparand;
            // Each accepted edit drops the old comparand's cached count, replaces the row with a
            // NumericComparand that copies the other three fields, and repaints only that row. A
            // value of the wrong type for its column is ignored.
            if (columnIndex == FILTER_NAME_COLUMN_INDEX && aValue instanceof MetaDataName) {
                
                countByComparison.remove(numericComparand);

                comparands.set(rowIndex, 
                        new NumericComparand((MetaDataName)aValue, 
                                numericComparand.filterType, 
                                numericComparand.stringValue, 
                                numericComparand.floatValue));
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
            else if (columnIndex == FILTER_TYPE_COLUMN_INDEX && aValue instanceof FilterType) {
                
                countByComparison.remove(numericComparand);

                comparands.set(rowIndex, 
                        new NumericComparand(numericComparand.metaDataName, 
                                (FilterType)aValue, 
                                numericComparand.stringValue, 
                                numericComparand.floatValue));
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
            else if (columnIndex == LIMIT_VALUE_COLUMN_INDEX && aValue instanceof String) {
                try {
                    String stringValue = (String) aValue;
                    float newValue = Float.parseFloat(stringValue);
                    // The row changes only when the parsed value differs by more than 0.000001, so
                    // retyping "5" as "5.0" keeps the old text and count. Unparseable text leaves
                    // the row as it was.
                    if (Math.abs(newValue - numericComparand.floatValue) > 0.000001f) {
                        
                        countByComparison.remove(numericComparand);
                        
                        comparands.set(rowIndex, 
                                new NumericComparand(numericComparand.metaDataName, 
                                        numericComparand.filterType, 
                                        stringValue, 
                                        newValue));
                        fireTableRowsUpdated(rowIndex, rowIndex);
                    }
                }
                catch(NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
            }

        }
        else if (comparand instanceof CategoricalComparand) {
            throw new RuntimeException("NYI");
        }

    }

    /**
     * Adapts the row list to TableRowTransferHandler.tmodelHandler through three callbacks that
     * read a row, remove a comparand and insert one at a row, each firing its own row event. The
     * handler's returned rows are passed back as the new selection.
     */
    @Override
    public List<Integer> moveElements(List<Integer> modelRows, int toModelRow) {

        Function<Integer,Comparand> getter = new Function<Integer, Comparand>() {
            @Override
            public Comparand apply(Integer row) {
                return comparands.get(row.intValue());
            }
        };
        Consumer<Comparand> remover = new Consumer<Comparand>() {
            @Override
            public void accept(Comparand t) {
                // The row is found with indexOf, so it is the first element equal to the
                // comparand.
                int row = comparands.indexOf(t);
                comparands.remove(row);
                fireTableRowsDeleted(row, row);
            }
        };
        ObjIntConsumer<Comparand> adder = new ObjIntConsumer<Comparand>() {
            @Override
            public void accept(Comparand t, int row) {
                comparands.add(row, t);
                fireTableRowsInserted(row, row);
            }
        };
        
        List<Integer> newSelection = TableRowTransferHandler.tmodelHandler(modelRows, toModelRow, getter, remover, adder);
        return newSelection;
    }

    /**
     * Rows are removed from the highest index down so that earlier removals do not shift later
     * ones; for rows [1, 3], row 3 goes first and then row 1. The input list is copied so the
     * caller's list is not reordered.
     */
    public void removeRows(List<Integer> modelRows) {

        List<Integer> sorted = new ArrayList<>(modelRows);
        Collections.sort(sorted, Collections.reverseOrder());
        for (Integer row : sorted) {
            int irow = row.intValue();
            comparands.remove(irow);
            fireTableRowsDeleted(irow, irow);
        }
    }

    /**
     * The returned stream reads the live row list lazily, so it must be consumed before the rows
     * change.
     */
    public Stream<MetaDataComparand> getMetaDataComparand() {
        return comparands.stream()
                .filter(e -> e instanceof MetaDataComparand)
                .map(e -> (MetaDataComparand)e);
    }
}
