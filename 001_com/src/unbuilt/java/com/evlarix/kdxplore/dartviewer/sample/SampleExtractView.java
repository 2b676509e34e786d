/*
 * Shows a modal dialog with a table of chosen marker rows and chosen sample columns from a marker
 * file, with sample metadata rows on top and marker metadata columns on the left. The table model
 * builds a typed cell object for each cell on request. A single renderer then dispatches on that
 * cell type, so call values get a background from the caller's colour function and floats show six
 * decimals. The cell types also carry a compareTo that orders headings, metadata values and call
 * values by sub-type. A toolbar action toggles the sample column width between the font's widest
 * advance and a width computed once from sample metadata text. The constructor runs that action
 * once after pack, so the dialog opens with narrow sample columns.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.SnpImages;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFile;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.samples.SampleData;
import com.evlarix.kdxplore.dartviewer.util.AbstractRowTableModel;
import com.evlarix.kdxplore.dartviewer.util.JRowTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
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
     * Builds the dialog, titled for example "5 rows in " followed by the file name when five row
     * indices are given. The constructor never calls setVisible, so the caller shows the view.
     */
    public static SampleExtractView create(
            JFrame parent,
            MarkerFile mf,
            List<Integer> dataRowIndices,
            List<Integer> dataColIndices,
            SortData sortData,
            BiFunction<Integer,Integer,Color> colorFunc
            ) {
        String title = String.format("%d rows in %s", dataRowIndices.size(), mf.getFile().getName());
        SampleExtractView view = new SampleExtractView(parent, title, mf, sortData, dataRowIndices, dataColIndices, colorFunc);
        return view;
    }

    /**
     * Copies of the caller's lists, taken in the constructor. Row entries index the marker file's
     * rows and column entries index its sample data array, and list order is display order.
     */
    private final List<Integer> dataRowIndices;
    private final List<Integer> dataColIndices;
    private final MarkerFile markerFile;
    private final SampleExtractInfoTableModel sampleExtractInfoTableModel;
    private final JRowTable sampleExtractInfoTable;
    /**
     * False until the first toggle. When true, the next action run widens the sample columns; when
     * false, it narrows them.
     */
    private boolean doExpand;
    /**
     * Width used for expanding, set at the end of the constructor. The constructor's own call to
     * the action runs while doExpand is false, so that call never reads this value before it is
     * set.
     */
    private final int expandWidth;

    private static final String EXPAND_SAMPLE_COLUMNS = "Expand Sample Columns";
    private static final String SHRINK_SAMPLE_COLUMNS = "Shrink Sample Columns";
    /**
     * Toggles the sample column widths. The Action NAME it sets becomes the button's text and
     * names the step the next click will take.
     */
    private final Action shrinkSampleColumns = new AbstractAction(SHRINK_SAMPLE_COLUMNS) {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Measured from the table's current font on each run.
            FontMetrics fm = sampleExtractInfoTable.getFontMetrics(sampleExtractInfoTable.getFont());

            TableColumnModel tcm = sampleExtractInfoTable.getColumnModel();
            int index;
            int wid=0;
            // Expanding applies expandWidth, while shrinking uses the widest character advance of
            // the table font.
            if (doExpand) {
                wid = expandWidth;
                putValue(Action.NAME, SHRINK_SAMPLE_COLUMNS);
            }
            else {
                wid = fm.getMaxAdvance();
                putValue(Action.NAME, EXPAND_SAMPLE_COLUMNS);
            }
            // A width of zero or less leaves the column widths and doExpand unchanged.
            if (wid > 0) {
                index = tcm.getColumnCount();
                // Walks the columns from the last one down, stopping once index falls below the
                // marker metadata count.
                while (--index >= markerFile.getMarkerMetaDataCount()) {
                    // With 3 marker metadata columns and 5 sample columns, index runs from 7 down
                    // to 3, so only sample columns get the new width.
                    TableColumn tc = tcm.getColumn(index);
                    tc.setPreferredWidth(wid);
                }
                doExpand = !doExpand;
            }
        }
    };

    /**
     * Coarse groups that compareTo uses when two cells have different InfoTypes. The three
     * metadata value types all share METADATA_VALUE.
     */
    enum InfoSubType {
        SAMPLE_HDG,
        SAMPLE_VALUE,
        METADATA_HDG,
        METADATA_VALUE
    }
    enum InfoType {
        SAMPLE_METADATA_HEADING(InfoSubType.SAMPLE_HDG),
        METADATA_HEADING(InfoSubType.METADATA_HDG),
        METADATA_FLOAT(InfoSubType.METADATA_VALUE),
        METADATA_INTEGER(InfoSubType.METADATA_VALUE),
        METADATA_STRING(InfoSubType.METADATA_VALUE),
        CALL_VALUE(InfoSubType.SAMPLE_VALUE);
        public final InfoSubType infoSubType;

        InfoType(InfoSubType ist) {
            this.infoSubType = ist;
        }
    }
    /**
     * Base of every typed cell the table model returns. The visible string is what the renderer
     * shows through toString, while the comparable string drives ordering.
     */
    static abstract class SampleExtractInfo implements Comparable<SampleExtractInfo> {
        private final InfoType infoType;
        public SampleExtractInfo(InfoType it) {
            this.infoType = it;
        }
        public InfoType getInfoType() {
            return infoType;
        }
        protected abstract String getComparableString();
        protected abstract String getVisibleString();

        @Override
        public String toString() {
            return getVisibleString();
        }

        /**
         * Cells of the same InfoType compare by their comparable strings, except floats and longs,
         * which compare numerically. Across sub-types, sample
         * headings sort before everything except metadata headings, which they compare with
         * textually. Metadata values sort after both heading kinds. Sample and metadata values
         * compare textually. Two different InfoTypes sharing one sub-type, such as FLOAT against
         * STRING, throw a RuntimeException, so callers must not mix them.
         */
        @Override
        public int compareTo(SampleExtractInfo o) {
            if (this.infoType == o.infoType) {
                return getComparableString().compareTo(o.getComparableString());
            }
            switch (this.infoType.infoSubType) {
            case SAMPLE_VALUE:
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE:
                    throw new RuntimeException();

                case METADATA_HDG:
                    return -1;

                case METADATA_VALUE:
                    return getComparableString().compareTo(o.getComparableString());

                case SAMPLE_HDG:
                    return 1;
                }
                throw new RuntimeException();

            case METADATA_HDG:
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE:
                    return 1;

                case METADATA_HDG:
                    throw new RuntimeException();

                case METADATA_VALUE:
                    return -1;

                case SAMPLE_HDG:
                    return getComparableString().compareTo(o.getComparableString());
                }
                throw new RuntimeException();

            case METADATA_VALUE:
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE:
                    return getComparableString().compareTo(o.getComparableString());

                case METADATA_HDG:
                    return 1;

                case METADATA_VALUE:
                    throw new RuntimeException();

                case SAMPLE_HDG:
                    return 1;
                }
                throw new RuntimeException();

            case SAMPLE_HDG:
                switch (o.infoType.infoSubType) {
                case SAMPLE_VALUE:
                    return -1;

                case METADATA_HDG:
                     return getComparableString().compareTo(o.getComparableString());

                case METADATA_VALUE:
                    return -1;
                case SAMPLE_HDG:
                    throw new RuntimeException();
                }
                throw new RuntimeException();
            }

            return 0;
        }
    }

    /**
     * The one renderer registered for SampleExtractInfo.class. It hands call values and floats to
     * its two delegates and renders every other cell itself.
     */
    static class SampleExtractInfoTableCellRenderer extends DefaultTableCellRenderer {
        private final TableCellRenderer callValueRenderer;
        private final TableCellRenderer floatRenderer;

        public SampleExtractInfoTableCellRenderer(
                TableCellRenderer floatRenderer,
                TableCellRenderer callValueRenderer) {
            this.callValueRenderer = callValueRenderer;
            this.floatRenderer = floatRenderer;
        }
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // The delegate receives the raw call string, which may be null, rather than the
            // wrapper object.
            if (value instanceof CallValueExtractInfo) {
                CallValueExtractInfo cvei = (CallValueExtractInfo) value;
                return callValueRenderer.getTableCellRendererComponent(table, cvei.callValue,
                        isSelected, hasFocus, row, column);
            }
            // Passing the float, autoboxed to Float, lets the float renderer print six decimals,
            // so the shown text is the formatted number and not the metadata's own string. For
            // example, 1.5 shows as 1.500000.
            if (value instanceof FloatExtractInfo) {
                FloatExtractInfo fei = (FloatExtractInfo) value;
                return floatRenderer.getTableCellRendererComponent(table,
                        fei.floatValue,
                        isSelected, hasFocus, row, column);
            }

            // Every other cell takes the default path, which calls setValue below. That includes
            // headings, longs, strings and the plain empty string returned for out-of-range sample
            // columns.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        @Override
        protected void setValue(Object value) {

            // Uses toString, which returns the visible string, so long cells show their original
            // text rather than the truncated number.
            if (value instanceof SampleExtractInfo) {
                SampleExtractInfo seinfo = (SampleExtractInfo) value;
                setText(seinfo.toString());
                return;
            }

            super.setValue(value);
        }
    }

    /**
     * Holds one sample's value for one sample metadata row. As SAMPLE_HDG it sorts before metadata
     * values and call values.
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
     * Fills the top-left block where sample metadata rows meet marker metadata columns, and every
     * such cell reads "*".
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
            // A missing call reads as the empty string for both display and ordering.
            return this.callValue == null ? "" : this.callValue.toString();
        }
        @Override
        protected String getVisibleString() {
            return getComparableString();
        }
    }
    static class FloatExtractInfo extends SampleExtractInfo {
        private final String stringValue;
        private final float floatValue;
        /**
         * stringValue is what is shown, and floatValue is what drives ordering.
         */
        FloatExtractInfo(String stringValue, float floatValue) {
            super(InfoType.METADATA_FLOAT);
            this.stringValue = stringValue;
            this.floatValue = floatValue;
        }
        @Override
        protected String getComparableString() {
            // Fixed six decimals, so 1.5f compares as "1.500000". Ordering between floats uses
            // the numeric value in compareTo.
            return String.format("%.6f", floatValue);
        }
        @Override
        public int compareTo(SampleExtractInfo o) {
            if (o instanceof FloatExtractInfo) {
                // Numeric order puts 9.5 before 10.0, whereas the formatted strings "10.000000"
                // and "9.500000" would sort the other way. Anything other than another
                // FloatExtractInfo falls back to the sub-type rules.
                return Float.compare(floatValue, ((FloatExtractInfo) o).floatValue);
            }
            return super.compareTo(o);
        }
        @Override
        protected String getVisibleString() {
            return stringValue;
        }
    }
    static class LongExtractInfo extends SampleExtractInfo {
        private final String stringValue;
        private final long longValue;
        /**
         * The parameter named intValue holds the long that drives ordering.
         */
        LongExtractInfo(String stringValue, long intValue) {
            super(InfoType.METADATA_INTEGER);
            this.stringValue = stringValue;
            this.longValue = intValue;
        }
        @Override
        protected String getComparableString() {
            // Ordering between longs uses the numeric value in compareTo.
            return Long.toString(longValue);
        }
        @Override
        public int compareTo(SampleExtractInfo o) {
            if (o instanceof LongExtractInfo) {
                // Numeric order puts 9 before 10, unlike the strings "10" and "9".
                return Long.compare(longValue, ((LongExtractInfo) o).longValue);
            }
            return super.compareTo(o);
        }
        @Override
        protected String getVisibleString() {
            return stringValue;
        }
    }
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
     * An inner class, so it reads the view's markerFile and index lists; its own mf is the same
     * marker file the view stores. Rows are the sample metadata rows followed by one row per
     * selected marker, and columns are the marker metadata columns followed by one column per
     * selected sample.
     */
    class SampleExtractInfoTableModel extends AbstractRowTableModel {

        private final MarkerFile mf;

        public SampleExtractInfoTableModel(MarkerFile mf) {
            this.mf = mf;
        }

        @Override
        public String getColumnName(int column) {
            // Marker metadata columns take the metadata's display name as their title, and sample
            // columns have no title.
            if (column < markerFile.getMarkerMetaData().length) {
                return markerFile.getMarkerMetaData(column).getMetaDataName().getDisplayedName();
            }
            return "";
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return SampleExtractInfo.class;
        }

        @Override
        public int getRowCount() {
            // For example, 2 sample metadata rows and 5 selected markers give 7 rows.
            return mf.getSampleMetaData().length + dataRowIndices.size();
        }

        @Override
        public int getColumnCount()   {
            return markerFile.getMarkerMetaData().length + dataColIndices.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            final int markerMetaDataCount = markerFile.getMarkerMetaDataCount();
            final int sampleMetaDataCount = markerFile.getSampleMetaData().length;
            final List<Integer> dataColIndices2 = dataColIndices;

            if (rowIndex < sampleMetaDataCount) {
                // One of the Sample-related metadata rows

                if (columnIndex < markerMetaDataCount) {
                    return new MetaDataHeadingExtractInfo();
                }

                // index is a position in dataColIndices. For example, with 3 marker metadata
                // columns, column 4 gives index 1.
                int index = columnIndex - markerMetaDataCount;
                // A position at or beyond the marker file's sample count yields a plain empty
                // string, which the renderer shows through its default path.
                if (index >= markerFile.getSampleCount()) {
                    return "";
                }
                int sampleDataIndex = dataColIndices2.get(index);
                SampleData<?> sd = markerFile.getSampleData()[sampleDataIndex];
                // rowIndex doubles as the sample metadata index, since these rows come first.
                String value = sd.getMetaValue(rowIndex);
                return new SampleMetaDataHeadingExtractInfo(value);
            }

            // Row is a Marker
            int dataRowIndex = dataRowIndices.get(rowIndex - sampleMetaDataCount);

            if (columnIndex < markerMetaDataCount) {

                MetaData mmd = markerFile.getMarkerMetaData(columnIndex);
                // The cell type follows the column's metadata data type, which decides how cells
                // in that column sort and render.
                switch (mmd.getDataType()) {
                case FLOAT:
                    FloatExtractInfo fei = new FloatExtractInfo(mmd.getStringValue(dataRowIndex),
                            mmd.getFloatValue(dataRowIndex));
                    return fei;
                // The long is the float value cast to long, which truncates toward zero, so 3.9
                // becomes 3; the shown text stays the metadata string.
                case LONG:
                    LongExtractInfo iei = new LongExtractInfo(mmd.getStringValue(dataRowIndex),
                            (long) mmd.getFloatValue(dataRowIndex));
                    return iei;
                case STRING:
                    StringExtractInfo sei = new StringExtractInfo(mmd.getStringValue(dataRowIndex));
                    return sei;
                }
                // Any other data type yields a null cell.
                return null;
            }

             // The markerIndex cell for this sNum is a Call Value
            SampleData<?> sd = markerFile.getSampleData()[dataColIndices2.get(columnIndex - markerMetaDataCount)];
            // A null call value stays null here and becomes an empty string inside
            // CallValueExtractInfo.
            Object callValue = sd.getCallValueOrNull(dataRowIndex);
            String cv = callValue == null ? null : callValue.toString();
            return new CallValueExtractInfo(cv);
        }


        /**
         * Gives the sample metadata names for the top rows, then the marker id of each selected
         * marker row.
         */
        @Override
        public String getRowName(int r) {
            int sampleMetaLength = markerFile.getSampleMetaData().length;
            if (r < sampleMetaLength) {
                return markerFile.getSampleMetaData()[r].getMetaDataName().getDisplayedName();
            }
            List<Integer> dataRowIndices2 = dataRowIndices;
            int rowIdx;
            try {
                rowIdx = dataRowIndices2.get(r - sampleMetaLength);
                return markerFile.getMarkerId(rowIdx);
            }
            catch (Exception e) {
                rowIdx = dataRowIndices2.get(r - sampleMetaLength);
                return markerFile.getMarkerId(rowIdx);
            }
        }

        @Override
        public String getRowHeaderName() {
            return "";
        }
    }

    private SampleExtractView(JFrame parent,
            String title,
            MarkerFile mf,
            SortData sortData,
            List<Integer> rows,
            List<Integer> cols,
            BiFunction<Integer,Integer,Color> colorFunc)
    {
        // Modal, so while visible it blocks input to the parent frame.
        super(parent, true);

        // The copies keep later changes the caller makes to its lists out of the view.
        this.dataRowIndices = new ArrayList<>(rows);
        this.dataColIndices = new ArrayList<>(cols);
        this.markerFile = mf;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setIconImage(SnpImages.getImage(SnpImages.Id.SAMPLE_EXTRACT_48));

        sampleExtractInfoTableModel = new SampleExtractInfoTableModel(mf);
        sampleExtractInfoTable = new JRowTable(sampleExtractInfoTableModel);

        // Prints Float values with six decimals, and anything else falls back to the default text.
        DefaultTableCellRenderer floatRenderer = new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object obj) {
                if (obj instanceof Float) {
                    setText(String.format("%.6f", (Float)obj));
                    return;
                }
                super.setValue(obj);
            }
        };

        DefaultTableCellRenderer callValueRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Setting the background after super replaces the colour super picked, including
                // the selection colour. The new colour comes from colorFunc for the row and column
                // the table passes in.
                setBackground(colorFunc.apply(row, column));
                return result;
            }
        };
        callValueRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        SampleExtractInfoTableCellRenderer tcr = new SampleExtractInfoTableCellRenderer(
                floatRenderer,
                callValueRenderer);
        // Because getColumnClass reports SampleExtractInfo.class for every column, this renderer
        // serves all cells.
        sampleExtractInfoTable.setDefaultRenderer(SampleExtractInfo.class, tcr);

        Box top = Box.createHorizontalBox();
        top.add(new JLabel(new ImageIcon(SnpImages.getImage(SnpImages.Id.SAMPLE_EXTRACT_48))));
        top.add(Box.createHorizontalGlue());
        top.add(new JButton(shrinkSampleColumns));
        top.add(Box.createHorizontalGlue());

        // With auto-resize off, the preferred widths set by the action hold, and the table scrolls
        // sideways when wider than the view.
        sampleExtractInfoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        Container cp = getContentPane();
        cp.add(top, BorderLayout.NORTH);
        cp.add(new JScrollPane(sampleExtractInfoTable), BorderLayout.CENTER);

        pack();

        // Runs the action once with doExpand false. The dialog therefore opens with sample columns
        // at the font's max advance and the button offering to expand.
        shrinkSampleColumns.actionPerformed(null);

        // Expanded column width: 95th percentile of the sample metadata text widths
        FontMetrics fm = sampleExtractInfoTable.getFontMetrics(sampleExtractInfoTable.getFont());
        // Collects the pixel width of the text of every sample metadata value across all samples,
        // sorted ascending.
        List<Integer> allTextFontWidth = Arrays.asList(mf.getSampleData()).stream()
                .map(e->{
                    return e.getSampleMetaDataValues().stream()
                            .map(m->m.second.toString())
                            .map(s->fm.stringWidth(s))
                            .collect(Collectors.toList());
                })
                .flatMap(Collection::stream)
                .sorted()
                .collect(Collectors.toList());

        int eW;
        try {
            // floor(size * 0.95) is always below size. For example, 10 widths give index 9, the
            // widest, and 30 widths give index 28.
            eW = allTextFontWidth.get((int) Math.floor(allTextFontWidth.size() * 0.95));
        }
        catch (Exception ignore) {
            // Only an empty list makes get throw here. The fallback then finds no maximum and uses
            // the font's max advance.
            eW = allTextFontWidth.stream().max(Integer::compare).orElse(fm.getMaxAdvance());
        }
        // Assigned last, after the constructor's call to the action, which did not use it.
        expandWidth = eW;
    }

}
