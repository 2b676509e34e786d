/*
 * Shows a chosen set of marker rows and sample columns from a MarkerData as a modal table dialog.
 * The table model puts the sample metadata rows above the marker rows, and the marker metadata
 * columns to the left of the sample columns. Each cell comes back wrapped in a SampleExtractInfo
 * subclass, which carries both its display text and its sort order. One renderer picks a delegate
 * by wrapper type: call values are centred and coloured by the GenotypicColorer, and floats are
 * shown to six decimals. A button action switches the sample column width between one character
 * and a 95th-percentile text width worked out once in the constructor.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.SnpImages;
import com.evlarix.kdxplore.dartviewer.coloring.GenotypicColorer;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.util.AbstractRowTableModel;
import com.evlarix.kdxplore.dartviewer.util.JRowTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SampleExtractView extends JDialog {

    /**
     * Builds the title from the selected row count and the file's basename; for example, 12 rows
     * of a file whose basename is "run1" gives "12 rows in run1".
     */
    static public SampleExtractView create(JFrame parent,
                                           MarkerData mf,
                                           List<Integer> dataRowIndices,
                                           List<Integer> dataColIndices,
                                           SortData sortData,
                                           GenotypicColorer genotypicColorer)
    {
        String title = String.format("%d rows in %s", 
                dataRowIndices.size(), mf.getBasename());

        SampleExtractView result = new SampleExtractView(parent, 
                title, mf, sortData, dataRowIndices, dataColIndices, genotypicColorer);
        return result;
    }

    /**
     * These strings are also the button labels; the action's name always shows what the next press
     * will do.
     */
    static private final String EXPAND_SAMPLE_COLUMNS = "Expand Sample Columns";
    static private final String SHRINK_SAMPLE_COLUMNS = "Shrink Sample Columns";

    /**
     * Each position maps a table row below the sample metadata rows to a marker row index in
     * markerData.
     */
    private final List<Integer> dataRowIndices;
    /**
     * Each position maps a sample column, counted after the marker metadata columns, to a sample
     * index in markerData.
     */
    private final List<Integer> dataColIndices;
    private final MarkerData markerData;

    private final SampleExtractInfoTableModel sampleExtractInfoTableModel;
    private final JRowTable sampleExtractInfoTable;

    /**
     * When true, the next press of the button widens the sample columns to expandWidth; when
     * false, it narrows them to one character.
     */
    private boolean doExpand; 
    /**
     * Assigned last in the constructor, so it still reads 0 while the constructor's own shrink
     * call runs.
     */
    private final int expandWidth;

    /**
     * Toggles the width of every sample column and swaps its own label; marker metadata columns
     * keep their width.
     */
    private final Action shrinkSampleColumns = new AbstractAction(SHRINK_SAMPLE_COLUMNS) {
        @Override
        public void actionPerformed(ActionEvent e) {
            FontMetrics fm = sampleExtractInfoTable.getFontMetrics(
                    sampleExtractInfoTable.getFont());
            TableColumnModel tcm = sampleExtractInfoTable.getColumnModel();

            int wid = 0;
            if (doExpand) {
                wid = expandWidth;
                putValue(Action.NAME, SHRINK_SAMPLE_COLUMNS);
            }
            else {
                // getMaxAdvance is the widest character advance of the font, so each sample column
                // fits roughly one character, enough for most call values.
                wid = fm.getMaxAdvance();
                putValue(Action.NAME, EXPAND_SAMPLE_COLUMNS);
            }

            // A width that is not positive, such as an expandWidth of 0 when there are no sample
            // metadata values, leaves the columns and doExpand unchanged.
            if (wid > 0) {
                // Resizes every sample column, from the last one down to index markerMetaDataCount.
                // For example, with 3 marker metadata columns and 10 columns in all, columns 9
                // down to 3 get the new width.
                for (int index = tcm.getColumnCount(); --index >= markerData.getMarkerMetaDataCount(); ) {
                    TableColumn tc = tcm.getColumn(index);
                    tc.setPreferredWidth(wid);
                }
                // Flips only after the widths change, so the flag and the column widths stay in
                // step.
                doExpand = ! doExpand;
            }
        }
    };
    
    /**
     * Builds the model and table, installs the renderers, lays out the dialog, narrows the sample
     * columns, and then measures the sample metadata text to fix the width used for expanding.
     */
    private SampleExtractView(JFrame parent, String title,
                              MarkerData mf,
                              SortData sortData,
                              List<Integer> rows,
                              List<Integer> cols,
                              GenotypicColorer genotypicColorer) {

        super(parent, title, true); // modal
        
        // The lists are copied, so later changes to the caller's lists cannot shift rows or
        // columns under the table model.
        this.dataRowIndices = new ArrayList<Integer>(rows);
        this.dataColIndices = new ArrayList<Integer>(cols);
        this.markerData = mf;
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        setIconImage(SnpImages.getImage(SnpImages.Id.SAMPLE_EXTRACT_48));
        
        sampleExtractInfoTableModel = new SampleExtractInfoTableModel(mf);
        sampleExtractInfoTable = new JRowTable(sampleExtractInfoTableModel);

        // Shows Float values to six decimals, so 0.5f appears as "0.500000"; any other value falls
        // back to the default text.
        DefaultTableCellRenderer floatRenderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object obj) {
                if (obj instanceof Float) {
                    setText(String.format("%.6f", (Float)obj));
                }
                else {
                    super.setValue(obj);
                }
            }
        };

        // Calls super first so the text is set, then reads getText() to pick the background colour
        // from the genotype colourer.
        DefaultTableCellRenderer callValueRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, 
                    Object value, boolean isSelected, boolean hasFocus, 
                    int row, int column) 
            {
                Component result = super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                
                // JTable passes view indices; the colourer takes the model's row and column.
                setBackground(genotypicColorer.getColor(table.convertRowIndexToModel(row),
                        table.convertColumnIndexToModel(column), getText()));
                
                return result;
            }
        };
        callValueRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        // Receives unwrapped values from its own dispatch, so these two delegates never see
        // SampleExtractInfo objects.
        SampleExtractInfoTableCellRenderer tcr = new SampleExtractInfoTableCellRenderer(
                floatRenderer, callValueRenderer);
        // The model reports SampleExtractInfo.class for every column, so this one renderer serves
        // every cell in the table.
        sampleExtractInfoTable.setDefaultRenderer(SampleExtractInfo.class, tcr);

        Box top = Box.createHorizontalBox();
        top.add(new JLabel(new ImageIcon(SnpImages.getImage(SnpImages.Id.SAMPLE_EXTRACT_48))));
        // Glue on both sides keeps the toggle button centred between the icon and the right edge.
        top.add(Box.createHorizontalGlue());
        top.add(new JButton(shrinkSampleColumns));
        top.add(Box.createHorizontalGlue());
        
        // With auto-resize off, the preferred widths set by the toggle are kept, and the scroll
        // pane scrolls sideways instead of squeezing the columns.
        sampleExtractInfoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        Container cp = getContentPane();
        cp.add(top, BorderLayout.NORTH);
        cp.add(new JScrollPane(sampleExtractInfoTable), BorderLayout.CENTER);

        // The shrink call that follows must run while doExpand is still false. On that path it
        // uses the font's max advance, because expandWidth has not been assigned yet.
        pack();
        
        // Shrink columns first, then we can work out how to expand.
        shrinkSampleColumns.actionPerformed(null);
        
        // Uses the same font metrics as the toggle action, so the measured widths match what the
        // columns show.
        FontMetrics fm = sampleExtractInfoTable.getFontMetrics(
                sampleExtractInfoTable.getFont());
        
        // The widths are taken from every value of every sample metadata row in the file, not only
        // from the selected sample columns.
        List<MetaData> origionalSampleMetaData = markerData.getOrigionalSampleMetaData();
        /*
         * Go wider, but leave an ellipsis for columns
         * with values that are too wide.
         * So sort all the widths from all the sample columns,
         * and pick the one at the 95th percentile.
         */
        List<Integer> allTextFontWidth = origionalSampleMetaData.stream().map(e -> {
                    List<Integer> collect = Arrays.asList(e.getStringValues())
                    .stream()
                    .map(m -> m.toString())
                    .map(s -> fm.stringWidth(s))
                    .collect(Collectors.toList());
                    return collect;
                })
        .flatMap(Collection::stream)
        .sorted()
        .collect(Collectors.toList());

        int eW;
        try {
            // Picks the width at the 95th percentile of the sorted list, so about one value in
            // twenty is cut off with an ellipsis. For example, 40 widths give index floor(38.0) =
            // 38. For any non-empty list this index is below the size. The fallback is reached
            // only when the list is empty, and then the width is 0, so expanding does nothing.
            eW = allTextFontWidth.get((int) Math.floor(allTextFontWidth.size() * .95));
        } catch (Exception ignore) {
            eW = allTextFontWidth.stream()
            .max(Integer::compare)
            .orElse(0);
        }
        expandWidth = eW;
    }

    /**
     * The four cell roles that compareTo uses to order cells of different kinds against each
     * other.
     */
    static enum InfoSubType {
        SAMPLE_HDG,
        SAMPLE_VALUE,
        METADATA_HDG,
        METADATA_VALUE,
    }
    
    /**
     * The three metadata value types share METADATA_VALUE, so compareTo can compare them directly
     * only when their InfoType is the same.
     */
    static enum InfoType {
        SAMPLE_METADATA_HEADING(InfoSubType.SAMPLE_HDG),
        METADATA_HEADING(InfoSubType.METADATA_HDG),
        METADATA_FLOAT(InfoSubType.METADATA_VALUE),
        METADATA_INTEGER(InfoSubType.METADATA_VALUE),
        METADATA_STRING(InfoSubType.METADATA_VALUE),
        CALL_VALUE(InfoSubType.SAMPLE_VALUE),
        ;
        public final InfoSubType infoSubType;
        InfoType(InfoSubType ist) {
            this.infoSubType = ist;
        }
    }
    
    /**
     * Wraps one table cell; toString returns the visible text, which the cell renderer's setValue
     * shows for wrappers it does not unwrap.
     */
    static abstract class SampleExtractInfo implements Comparable<SampleExtractInfo> {
        private final InfoType infoType;
        
        public SampleExtractInfo(InfoType it) {
            this.infoType = it;
        }
        
        public InfoType getInfoType() {
            return infoType;
        }
        
        /**
         * The comparable and visible strings can differ: a float typed as "2.50" compares as
         * "2.500000" but is shown as "2.50".
         */
        protected abstract String getComparableString();
        protected abstract String getVisibleString();
        
        @Override
        public String toString() {
            return getVisibleString();
        }

        @Override
        public int compareTo(SampleExtractInfo o) {

            // Values of the same InfoType compare directly: floats and longs by numeric value,
            // other types by their comparable strings in plain text order. Two different types
            // that share a subtype, such as METADATA_FLOAT and METADATA_STRING, reach the throw
            // in the inner switch.
            if (this.infoType == o.infoType) {
                if (this instanceof FloatExtractInfo && o instanceof FloatExtractInfo) {
                    return Float.compare(((FloatExtractInfo) this).floatValue, ((FloatExtractInfo) o).floatValue);
                }
                if (this instanceof LongExtractInfo && o instanceof LongExtractInfo) {
                    return Long.compare(((LongExtractInfo) this).longValue, ((LongExtractInfo) o).longValue);
                }
                return this.getComparableString().compareTo(o.getComparableString());
            }
            
            // Across subtypes, sample headings sort before call values and metadata values. The
            // '*' heading sorts after call values but before metadata values. Call values against
            // metadata values, and the two heading kinds against each other, are compared by their
            // strings.
            switch (infoType.infoSubType) {
            case SAMPLE_VALUE: // The call values of each marker row
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE: throw new RuntimeException();
                case METADATA_HDG: return -1;
                case METADATA_VALUE: return getComparableString().compareTo(o.getComparableString());
                case SAMPLE_HDG: return 1;
                }
                break;
            case METADATA_HDG: // The '*' at the top under the Marker Metadata
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE: return 1;
                case METADATA_HDG: throw new RuntimeException();
                case METADATA_VALUE: return -1;
                case SAMPLE_HDG: return getComparableString().compareTo(o.getComparableString());
                }
                break;
            case METADATA_VALUE: // The values of the Marker Metadata for each Marker
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE: return getComparableString().compareTo(o.getComparableString());
                case METADATA_HDG: return 1;
                case METADATA_VALUE: throw new RuntimeException();
                case SAMPLE_HDG: return 1;
                }
                break;
            case SAMPLE_HDG: // The sample metadata values at the top of each column
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE: return -1;
                case METADATA_HDG: return getComparableString().compareTo(o.getComparableString());
                case METADATA_VALUE: return -1;
                case SAMPLE_HDG: throw new RuntimeException();
                }
                break;
            }
            // Every pair of subtypes above either returns or throws, so this return is only here
            // because the language needs one after the switch.
            return 0;
        } 
               
    }
    
    /**
     * Sends call values and floats to their own delegate renderers with the raw value unwrapped.
     * All other cells, including plain strings from the model, use the default rendering.
     */
    static class SampleExtractInfoTableCellRenderer extends DefaultTableCellRenderer {
 
        private final TableCellRenderer callValueRenderer;
        private final TableCellRenderer floatRenderer;
        
        public SampleExtractInfoTableCellRenderer(
                TableCellRenderer floatRenderer,
                TableCellRenderer callValueRenderer) 
        {
            this.callValueRenderer = callValueRenderer;
            this.floatRenderer = floatRenderer;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            if (value instanceof CallValueExtractInfo) {
                CallValueExtractInfo cvei = (CallValueExtractInfo) value;
                // Passes the raw call string; a null call value reaches the delegate as null,
                // which the default renderer shows as empty text before the colourer reads it.
                return callValueRenderer.getTableCellRendererComponent(
                        table, cvei.callValue, isSelected, hasFocus, row, column);
            }

            if (value instanceof FloatExtractInfo) {
                FloatExtractInfo fei = (FloatExtractInfo) value;
                // floatValue is autoboxed to Float here, which makes the instanceof Float test in
                // floatRenderer hold and gives six-decimal text.
                return floatRenderer.getTableCellRendererComponent(
                        table, fei.floatValue, isSelected, hasFocus, row, column);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        
        @Override
        protected void setValue(Object value) {
            // Shows the wrapper's visible string rather than relying on the default null handling.
            if (value instanceof SampleExtractInfo) {
                SampleExtractInfo seinfo = (SampleExtractInfo) value;
                setText(seinfo.toString());
            }
            else {
                super.setValue(value);
            }
        }
    }
    
    /**
     * Holds one sample's value for one sample metadata row, such as a sample name at the top of
     * its column.
     */
    static class SampleMetaDataHeadingExtractInfo extends SampleExtractInfo {
        private final String data;
        public SampleMetaDataHeadingExtractInfo(String data) {
            super(InfoType.SAMPLE_METADATA_HEADING);
            this.data = data;
        }
        @Override
        protected String getComparableString() {
            return data;
        }

        @Override
        protected String getVisibleString() {
            return data;
        }
    }
    
    /**
     * Placeholder for the corner cells where sample metadata rows meet marker metadata columns;
     * every one shows "*".
     */
    static class MetaDataHeadingExtractInfo extends SampleExtractInfo {
        public MetaDataHeadingExtractInfo() {
            super(InfoType.METADATA_HEADING);
        }

        @Override
        protected String getComparableString() {
            return "*";
        }

        @Override
        protected String getVisibleString() {
            return "*";
        }

    }
    
    static class CallValueExtractInfo extends SampleExtractInfo {
        private final String callValue;
        public CallValueExtractInfo(String cv) {
            super(InfoType.CALL_VALUE);
            this.callValue = cv;
        }
        
        @Override
        protected String getComparableString() {
            // A null call value becomes the empty string, both for sorting and for display.
            return callValue == null ? "" : callValue.toString();
        }

        @Override
        protected String getVisibleString() {
            return getComparableString();
        }
    }
 
    /**
     * Keeps the file's text for display and the parsed float for numeric comparison between cells
     * of this type.
     */
    static class FloatExtractInfo extends SampleExtractInfo {
        private final String stringValue;
        private final float floatValue;
        
        FloatExtractInfo(String stringValue, float floatValue) {
            super(InfoType.METADATA_FLOAT);
            this.stringValue = stringValue;
            this.floatValue = floatValue;
        }
        @Override
        protected String getComparableString() {
            return String.format("%.6f", floatValue);
        }

        @Override
        protected String getVisibleString() {
            return stringValue;
        }
    }
    
    /**
     * The model fills longValue by truncating the float value toward zero, so 3.9 becomes 3, while
     * the text keeps the original spelling.
     */
    static class LongExtractInfo extends SampleExtractInfo {
        private final String stringValue;
        private final long longValue;
        
        LongExtractInfo(String stringValue, long intValue) {
            super(InfoType.METADATA_INTEGER);
            this.stringValue = stringValue;
            this.longValue = intValue;
        }
        @Override
        protected String getComparableString() {
            return Long.toString(longValue);
        }

        @Override
        protected String getVisibleString() {
            return stringValue;
        }
    }
 
    /**
     * Marker metadata of string type; it compares and displays the same raw text.
     */
    static class StringExtractInfo extends SampleExtractInfo {
        private final String stringValue;
        
        StringExtractInfo(String sValue) {
            super(InfoType.METADATA_STRING);
            this.stringValue = sValue;
        }
        
        @Override
        protected String getComparableString() {
            return stringValue;
        }

        @Override
        protected String getVisibleString() {
            return stringValue;
        }
    }
    
    /**
     * An inner class, so it reads the dialog's copied row and column index lists. With 2 sample
     * metadata rows, 3 marker metadata columns, 5 selected markers and 4 selected samples, the
     * table is 7 rows by 7 columns.
     */
    class SampleExtractInfoTableModel extends AbstractRowTableModel {
        
        private final MarkerData markerData;
        
        public SampleExtractInfoTableModel(MarkerData markerData) {
            this.markerData = markerData;
        }
        
        @Override
        public String getColumnName(int column) {
            // Only marker metadata columns have header names; sample columns get an empty header
            // because their labels show in the sample metadata rows.
            List<MetaData> origionalMarkerMetaData = markerData.getOrigionalMarkerMetaData();
            if (column < origionalMarkerMetaData.size()) {
                return origionalMarkerMetaData.get(column).getMetaDataName().getDisplayedName();
            }
            return "";
        }
        
        @Override
        public Class getColumnClass(int columnIndex) {
            return SampleExtractInfo.class;
        }

        @Override
        public int getRowCount() {
            return markerData.getOrigionalSampleMetaData().size() + dataRowIndices.size();
        }

        @Override
        public int getColumnCount() {
            return markerData.getOrigionalMarkerMetaData().size() + dataColIndices.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<MetaData> origionalMarkerMetaData = markerData.getOrigionalMarkerMetaData();
            int markerMetaDataCount = origionalMarkerMetaData.size();
            
            List<MetaData> origionalSampleMetaData = markerData.getOrigionalSampleMetaData();
            int sampleMetaDataCount = origionalSampleMetaData.size();
                
            List<Integer> dataColIndices2 = SampleExtractView.this.dataColIndices;
            if (rowIndex < sampleMetaDataCount) { // We're on a Metadata row for the sample
                if (columnIndex < markerMetaDataCount) {
                    // We're in the Metadata value of a Marker Metadata column
                    // so just put a "*" at top 
                    return new MetaDataHeadingExtractInfo();
                }
                else {
                    int index = columnIndex-markerMetaDataCount;
                    // Compared against the file's total sample count, not the number of selected
                    // columns; past that count a plain empty string is returned, which the default
                    // rendering path shows.
                    if (index >= markerData.getSampleCount()) {
                        return "";
                    }
                    // Maps the column position to the sample's index in the file; for example,
                    // with 3 marker metadata columns, table column 3 reads dataColIndices[0].
                    int sampleDataIndex = dataColIndices2.get(index);
                    // Each sample metadata row holds one value per sample
                    MetaData metaData = origionalSampleMetaData.get(rowIndex);
                    String value = metaData.getStringValue(sampleDataIndex);
                    return new SampleMetaDataHeadingExtractInfo(value);
                }

            }
            else {
                // Table rows below the sample metadata map through dataRowIndices; for example,
                // with 2 sample metadata rows, table row 2 reads dataRowIndices[0].
                int dataRowIndex = dataRowIndices.get(rowIndex - sampleMetaDataCount);
                if (columnIndex < markerMetaDataCount) {

                    MetaData mmd = origionalMarkerMetaData.get(columnIndex);

                    // The marker metadata column's data type picks which wrapper is built, and so
                    // how the cell sorts and renders.
                    switch(mmd.getDataType()) {
                    case FLOAT:
                        return new FloatExtractInfo(
                                mmd.getStringValue(dataRowIndex),
                                mmd.getFloatValue(dataRowIndex));
                    case LONG:
                        // Reads the value through getFloatValue and casts it to long, so fractions
                        // are dropped.
                        return new LongExtractInfo(
                                mmd.getStringValue(dataRowIndex),
                                // TODO Rework so have IntegerExtractInfo with int
                                (long)mmd.getFloatValue(dataRowIndex));
                    case STRING:
                        return new StringExtractInfo(
                                mmd.getStringValue(dataRowIndex));
                    }
                }
                else {
                    // The call value is looked up by marker row and by sample index, both taken
                    // from the selection lists.
                    String cv = markerData.getCallValue(dataRowIndex, dataColIndices2.get(columnIndex - markerMetaDataCount));
                    return new CallValueExtractInfo(cv);
                }
            }
            // Reached only when the marker metadata data type matches none of the three switch
            // cases.
            return null;
        }

        @Override
        public String getRowName(int r) {
            List<MetaData> origionalSampleMetaData = markerData.getOrigionalSampleMetaData();
            int sampleMetaLength = origionalSampleMetaData.size();

            if (r < sampleMetaLength) {
                return origionalSampleMetaData.get(r).getMetaDataName().getDisplayedName();
            }
            
            List<Integer> dataRowIndices2 = dataRowIndices;
            
            try {
                int rowIdx = dataRowIndices2.get(r-sampleMetaLength);
                return markerData.getMarkerId(rowIdx);
            }
            catch (Exception e) {
                // TODO - r can end up beyond the list; the lookup is retried below.
            }
            
            // Repeats the lookup that was tried above, so any exception the first attempt raised
            // is raised again here to the caller.
            int rowIdx = dataRowIndices2.get(r-sampleMetaLength);
            return markerData.getMarkerId(rowIdx);
        }

        @Override
        public String getRowHeaderName() {
            return "";
        }
    }

}
