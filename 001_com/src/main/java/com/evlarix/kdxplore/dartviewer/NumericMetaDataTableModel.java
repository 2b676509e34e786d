package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.metadataname.NoDataPointsMetaData;
import com.evlarix.kdxplore.dartviewer.util.TableRowTransferHandler;
import com.evlarix.kdxplore.dartviewer.viewer.MetaDataNameProperties;
import com.evlarix.util.TableColumnInfo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

public abstract class NumericMetaDataTableModel extends MetaDataTableModel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Format for float statistic values, to 6
     * decimal places.
     */
    public static final String FLOAT_VALUE_FORMAT = "%.6f";
    
    /**
     * Column information for a single statistic value
     * of each metadata entry.
     */
    class StatsTableColumnInfo extends TableColumnInfo<MetaData> {
        
        /**
         * Used when no value is available for the statistic.
         */
        private static final String UNKNOWN_VALUE = "?";
        
        /**
         * The statistic information which is tracked.
         * Refer to the class javadocs for more details.
         */
        private final Statistic stat;
        
        /**
         * Constructor for specifying the statistic data.
         * @param stat the statistic data (refer to the
         * stat field for more details).
         */
        StatsTableColumnInfo(Statistic stat) {
            // Each Statistic gets its own column, headed by its display name.
            super(stat.displayName, Number.class);
            this.stat = stat;
        }
        
        @Override
        public Object getColumnValue(int rowIndex, MetaData mmd) {
            String result = null;
            
            // The order of the checks matters: error rows and rows with no data points return
            // their text before any statistic lookup.
            if (mmd instanceof ErroneousMetaData) {
                return "Err";
            }
            
            if (mmd instanceof NoDataPointsMetaData) {
                return "No data...";
            }
            
            // A null statistic is shown as "?".
            Float fv = mmd.getStatistic(stat);
            
            /*
             * Apply Formatting rules...
             * Float values formatted as FLOAT_VALUE_FORMAT
             * Integer values in the usual way
             */
            if (fv != null) {
                switch (mmd.getDataType()) {
                // Float data uses six decimals, for example 1.5 becomes "1.500000". Long data
                // truncates through intValue, for example 3.9 becomes "3". Any other data type
                // leaves the result null.
                case FLOAT:
                    result = String.format(FLOAT_VALUE_FORMAT, fv);
                    break;
                case LONG:
                    result = String.valueOf(fv.intValue());
                    break;
                }
            }
            else {
                result = UNKNOWN_VALUE;
            }
            return result;
        }
    }
    
    /**
     * All of the statistic values supported for each
     * metaData instance.
     */
    private final Statistic[] visibleStats = Statistic.values();
    
    public NumericMetaDataTableModel(MetaDataNameProperties metaDataNameProperties) {
        super(metaDataNameProperties);
        
        // The statistic columns follow the name and "Graph?" columns in Statistic declaration
        // order, so column 2+k holds the k-th constant.
        for (Statistic stat : visibleStats) {
            columnInfo.add(new StatsTableColumnInfo(stat));
        }
    }
    
    /**
     * Reloads the default selections in the set of default selected
     * metadata names.  Fires a data changed event.
     * @param selections the set of default selected metadata names
     */
    public void resetDefaultSelections(Set<MetaDataName> selections) {
        if (metaData != null) {
            loadDefaultSelections(selections);
            fireTableDataChanged();
        }
    }
    
    /**
     * The sort order is by default in descending order.
     * Subclasses can further customise this if needed.
     * @param row the row to sort
     * @return the sort order on the top panel display
     * (in descending order by default)
     */
    public SortOrder getSortOrder(int row) {
        return SortOrder.DESC;
    }
    

    /**
     * Get the Statistic.Minimum and Statistic.Maximum
     * values for each entry in the metadata.
     * @param filter the BiPredicate for filtering out specific metadata. Optional. 
     */
    public Map<MetaDataName, Float[]> getLimitsByName(BiPredicate<Float, Float> filter) {
        // LinkedHashMap keeps the entries in table row order.
        Map<MetaDataName, Float[]> result = new LinkedHashMap<MetaDataName, Float[]>();
 
        int n = getRowCount();

        for (int i = 0; i < n; i++) {
            MetaData mmd = metaData.get(i);

            Float min = mmd.getMinimum();
            Float max = mmd.getMaximum();

            // A null filter keeps every row. min and max may each be null when given to the
            // filter.
            if (filter == null || filter.test(min, max)) {
                result.put(mmd.getMetaDataName(), new Float[] { min, max });
            }
        }
        return result;
    }
    
    /**
     * Get the indexes of the metadata names which
     * are either checked or are to be plotted.
     * @return the set of indices referring to metadata
     * names which are checked / to be plotted
     */
    public Set<Integer> getGraphRowIndices() {
        // Returns a copy, so callers cannot change which rows are graphed.
        return new HashSet<>(shouldGraph);
    }
    
    /**
     * Returns the list of all of the metadata names which will
     * be plotted next.
     * @return the list of all of the metadata names which will
     * be plotted next
     */
    public Set<MetaDataName> getSelections() {
        Set<MetaDataName> result = new HashSet<MetaDataName>();

        int index = metaData.size();
        while (--index >= 0) {
            if (shouldGraph.contains(index)) {
                MetaData md = metaData.get(index);
                result.add(md.getMetaDataName());
            }
        }
        return result;
    }

    /**
     * Moves a list of rows, to one destination.
     * @param modelRows the list of row indexes to move
     * @param toModelRow the row destination index to move
     * @return the updated list of row indices after this move
     */
    @Override
    public List<Integer> moveElements(List<Integer> modelRows, int toModelRow) {
        // The three callbacks let TableRowTransferHandler move rows while this model keeps
        // ownership of the list and fires its own row events.
        Function<Integer, MetaData> getter = new Function<Integer, MetaData>() {
            @Override
            public MetaData apply(Integer row) {
                return metaData.get(row);
            }
        };
        Consumer<MetaData> remover = new Consumer<MetaData>() {
            @Override
            public void accept(MetaData mmd) {
                // The row is found again by indexOf, because earlier removals in the same move
                // shift the indexes. indexOf matches the first equal element.
                int row = metaData.indexOf(mmd);
                metaData.remove(row);
                fireTableRowsDeleted(row, row);
            }
        };
        ObjIntConsumer<MetaData> adder = new ObjIntConsumer<MetaData>() {
            @Override
            public void accept(MetaData mmd, int row) {
                metaData.add(row, mmd);
                fireTableRowsInserted(row, row);
            }
        };
        List<Integer> result = TableRowTransferHandler.tmodelHandler(modelRows, toModelRow, getter, remover, adder);
        return result;
    }
    
    /**
     * True iff column stands for one of the Statistic values
     * @param column the index of the column
     * @return true if the index of the column is a valid statistic else false
     */
    public boolean isStatisticColumn(int column) {
        return null != getColumnStatistic(column);
    }
   
    /**
     * If the column can represent a Statistic then get it.
     * @param column the index of the column
     * @return the statistic information for the specified index
     * or null if it doesn't exist
     */
    public Statistic getColumnStatistic(int column) {
        // Returns null for the name and "Graph?" columns, which are not StatsTableColumnInfo.
        Statistic result = null;
        
        TableColumnInfo<MetaData> tci = columnInfo.get(column);
        if (tci instanceof StatsTableColumnInfo) {
            result = ((StatsTableColumnInfo) tci).stat;
        }
        
        return result;
    }
}
