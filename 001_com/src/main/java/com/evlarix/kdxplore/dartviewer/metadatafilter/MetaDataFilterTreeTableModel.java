/*
 * Backs a SwingX tree table of metadata filters, grouped by marker type. A hidden root holds one
 * node per marker type, and each of those holds filter nodes. A filter with two or more comparands
 * gets one child row per comparand. The MetaDataFilterProvider passed to setMarkerFile sets the
 * current marker type; filters of a matching type start chosen, have editable Use? boxes and get
 * counts. Counts are computed lazily in getValueAt from the provider's metadata and cached in
 * countString until a change clears them. Mutators such as setContent, addMetaDataFilter,
 * replaceOrAddComparand and removeFiltersAt edit the nodes and fire the matching modelSupport
 * events, and every real change of a chosen flag reaches notifyMediatorMetaDataFiltersChanged.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.FilterType;
import com.evlarix.kdxplore.dartviewer.comparands.CategoricalComparand;
import com.evlarix.kdxplore.dartviewer.comparands.Comparand;
import com.evlarix.kdxplore.dartviewer.comparands.MetaDataComparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.comparands.PostComparand;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.metadata.FloatAndStringValues;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterCount;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterStats;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.util.TableRowTransferHandler;
import com.evlarix.util.ListByOne;
import com.evlarix.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

public abstract class MetaDataFilterTreeTableModel
        extends DefaultTreeTableModel
        implements TableRowTransferHandler.TModel
{

    static public final String REMAINING = "# remaining";
    static public final String USE = "Use?";

    /**
     * Column identifiers handed to DefaultTreeTableModel by the constructor; their order follows
     * the COLUMN_INDEX_* constants below, so index 1 is the Use? checkbox column and index 2 the
     * count column.
     */
    private static final List<?> COLUMN_NAMES = Arrays.asList(new String[] {
       "Exclude If",
       USE,
       REMAINING,
    });

    static public final int COLUMN_INDEX_NAME = 0;
    static public final int COLUMN_INDEX_USE_FILTER = 1;
    static public final int COLUMN_INDEX_N_INCLUDED = 2;

    /**
     * Three, one past the last COLUMN_INDEX_* value; every EntryNode reports this many columns
     * through getColumnCount, so it must move with those constants.
     */
    private static int N_COLUMN_INDICES = COLUMN_INDEX_N_INCLUDED + 1;

    /**
     * Latest totals passed to basicFilterStatsUpdated; marker-type rows and post-comparand-only
     * filter rows read it on every getValueAt, and it is null until the first update.
     */
    private FilterStats filterStats;

    /**
     * Fills the per-column class list that getColumnClass indexes by column number; the
     * constructor calls it once on the empty list.
     */
    private static void addColumnInfos(List<ColumnInfo<?>> columns) {
        columns.add(new ColumnInfo<String>("MarkerType", String.class));
        columns.add(new ColumnInfo<Boolean>(USE, Boolean.class));
        columns.add(new ColumnInfo<String>("Name", String.class));
        columns.add(new ColumnInfo<String>("# included", String.class));
    }

    /**
     * Pairs a heading with a column class; only columnClass is read in this model, through
     * getColumnClass.
     */
    static class ColumnInfo<T> {
        final String heading;
        final Class<? extends T> columnClass;
        ColumnInfo(String h, Class<? extends T> c) {
            heading = h;
            columnClass = c;
        }
    }

    /**
     * ComparandNodes are the children of MetaDataFilterNode.
     * MetaDataFilterNode are the children of MarkerFileTypeNode.
     * MarkerFileTypeNodes are the children of the RootNode
     */
    abstract class EntryNode extends AbstractMutableTreeTableNode {
        /**
         * Base state for every visible row: the chosen flag shown in the Use? column. As an inner
         * class each node reaches this model's modelSupport and
         * notifyMediatorMetaDataFiltersChanged.
         */
        private boolean chosen;

        /**
         * Nodes start unchosen unless the two-argument form is given a different initial state.
         */
        EntryNode(Object uo) {
            this(uo, false);
        }
        EntryNode(Object uo, boolean chosen) {
            super(uo);
            this.chosen = chosen;
        }

        public boolean isChosen() {
            return chosen;
        }

        @Override
        public final int getColumnCount() {
            return N_COLUMN_INDICES;
        }

        /**
         * Does nothing when the value is unchanged. Otherwise it stores the value, fires a path
         * change for this row, copies the value into each direct EntryNode child, and notifies the
         * mediator once for the whole change.
         */
        public void setChosen(boolean value) {
            boolean changed = chosen != value;
            chosen = value;
            if (changed) {
                modelSupport.firePathChanged(new TreePath(getPathToRoot(this)));
                Enumeration<? extends MutableTreeTableNode> e = children();
                while (e.hasMoreElements()) {
                    MutableTreeTableNode node = e.nextElement();
                    if (node instanceof EntryNode) {
                        EntryNode entryNode = (EntryNode) node;
                        entryNode.chosen = value;
                        entryNode.setChosen(value);
                    }
                }
                notifyMediatorMetaDataFiltersChanged();
            }
        }
    }

    /**
     * Subclasses pass filter changes on from here; it runs only from setChosen, and only when a
     * flag actually changed.
     */
    protected abstract void notifyMediatorMetaDataFiltersChanged();

    /**
     * Picks the format of every count string. False gives "kept (n excluded)" and true gives "kept
     * (p%)"; for example 30 kept of 40 shows "30 (10 excluded)" or "30 (75.00%)".
     */
    private boolean showAsPercentage = false;
    public boolean getShowAsPercentage() {
        return showAsPercentage;
    }
    /**
     * Cached count strings were built in the old format. On a change this nulls them on the
     * current marker type's filter and comparand rows so the next getValueAt rebuilds them, and it
     * fires a path change only for rows that had a cached string. With no provider nothing is
     * cleared.
     */
    public void setShowAsPercentage(boolean b) {
        boolean changed = showAsPercentage != b;
        showAsPercentage = b;
        if (changed) {
            List<TreeTableNode> changedNodes = new ArrayList<>();
            MarkerType mftype = getMarkerType();
            Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                @Override
                public boolean test(MetaDataFilterNode node) {
                    // Rows whose string was still null have nothing on screen to refresh, so only
                    // previously filled rows are collected.
                    if (node.countString != null) {
                        changedNodes.add(node);
                    }
                    node.countString = null;
                    Enumeration<?> e = node.children();
                    while (e.hasMoreElements()) {
                        Object enode = e.nextElement();
                        if (enode instanceof ComparandNode) {
                            ComparandNode cnode = (ComparandNode) enode;
                            if (cnode.countString != null) {
                                changedNodes.add(cnode);
                            }
                            cnode.countString = null;
                        }
                    }
                    return true; // keep visiting
                }
            };
            // visitMetaDataFilterNodes calls matches on the type it is given, so the walk needs a
            // non-null type.
            if (mftype != null) {
                getRootNode().visitMetaDataFilterNodes(mftype, visitor);
            }
            // Events are fired after the walk so that the visitor only gathers nodes and never
            // fires while the children are being enumerated.
            for (TreeTableNode node : changedNodes) {
                modelSupport.firePathChanged(new TreePath(getPathToRoot(node)));
            }
        }
    }

    /**
     * RootNode is the root of the DefaultTreeTableModel
     * RootNode is the "parent" of all the MarkerFilterType Nodes.
     */
    static private class RootNode extends AbstractMutableTreeTableNode {
        /**
         * The invisible root reports one column and no values; all visible data lives in EntryNode
         * rows.
         */
        @Override
        public int getColumnCount() {
            return 1;
        }
        @Override
        public Object getValueAt(int col) {
            return null;
        }

        /**
         * Runs the visitor on the filter nodes of each marker-type child whose type matches
         * mftype. The whole walk stops as soon as one type node reports that its visitor returned
         * false. mftype must not be null.
         */
        public void visitMetaDataFilterNodes(MarkerType mftype, Predicate<MetaDataFilterNode> visitor) {
            Enumeration<?> e = children();
            while (e.hasMoreElements()) {
                Object node = e.nextElement();
                if (node instanceof MarkerFileTypeNode) {
                    MarkerFileTypeNode mftn = (MarkerFileTypeNode) node;
                    if (mftype.matches(mftn.getMarkerType())) {
                        if (! ((MarkerFileTypeNode) node).visitMarkerFilterNodes(visitor)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * MarkerFileType Nodes are the top-level children of RootNode.
     *
     */
    class MarkerFileTypeNode extends EntryNode {

        /**
         * The user object is the filter's marker type, and the node starts with exactly one filter
         * node built from mf. editable decides whether that first filter shows a Use? checkbox;
         * the type node itself starts unchosen.
         */
        MarkerFileTypeNode(MetaDataFilter mf, boolean editable) {
            super(mf.getMarkerType());

            add(new MetaDataFilterNode(mf, editable));
        }

        public MarkerType getMarkerType() {
            return (MarkerType) getUserObject();
        }

        /**
         * Shows the marker type's filter name, no checkbox, and in the count column the overall
         * totals from filterStats. These totals are formatted afresh on every call rather than
         * cached, so they follow each new FilterStats without clearing.
         */
        @Override
        public Object getValueAt(int column) {
            switch(column) {
            case COLUMN_INDEX_NAME:
                return getMarkerType().getFilterName();
            case COLUMN_INDEX_USE_FILTER:
                return null;
            case COLUMN_INDEX_N_INCLUDED:
                // Before basicFilterStatsUpdated has run, the count cell is empty.
                if (filterStats != null) {
                    int removed = filterStats.getRemoved();
                    int total = filterStats.getTotal();
                    int kept = total - removed;
                    if (showAsPercentage) {
                        // When the total is 0 the division is 0.0/0, so the percentage prints as
                        // NaN.
                        return String.format("%d (%.2f%%)", kept, 100.0 * kept / total);
                    }
                    else {
                        return String.format("%d (%d excluded)", kept, total - kept);
                    }
                }
                break;
            }
            return null;
        }

        /**
         * Returns the first filter child, or null when there is none; addMetaDataFilter uses it to
         * reach the node that the constructor created.
         */
        public MetaDataFilterNode getFirstMetaDataFilterNode() {
            int nChildren = getChildCount();
            for (int childIndex = 0; childIndex < nChildren; ++childIndex) {
                TreeTableNode child = getChildAt(childIndex);
                if (child instanceof MetaDataFilterNode) {
                    return (MetaDataFilterNode) child;
                }
            }
            return null;
        }

        /**
         * Adds mf as a filter row. A child whose filter equals mf is removed, with a removal
         * event, and the new row goes in at that same index; otherwise the row is appended. The
         * new node is always editable and takes its chosen state from the MetaDataFilterNode
         * constructor. The callers in this model fire the add event.
         */
        public MetaDataFilterNode addMarkerFilter(MetaDataFilter mf) {
            MetaDataFilterNode found = null;

            int nChildren = getChildCount();
            for (int childIndex = 0; childIndex < nChildren; ++childIndex) {
                TreeTableNode child = getChildAt(childIndex);
                if (child instanceof MetaDataFilterNode) {
                    MetaDataFilterNode mfn = (MetaDataFilterNode) child;
                    if (mfn.getMetaDataFilter().equals(mf)) {
                        found = mfn;
                        break;
                    }
                }
            }
            // index stays -1 when no equal filter exists, which selects the append branch below.
            int index = -1;
            if (found != null) {
                index = getIndex(found);
                remove(found);
                modelSupport.fireChildRemoved(
                        new TreePath(getPathToRoot(this)),
                        index,
                        found);
            }

            MetaDataFilterNode result = new MetaDataFilterNode(mf, true);
            if (index >= 0) {
                insert(result, index);
            }
            else {
                add(result);
            }

            return result;
        }

        /**
         * If visitor.test() returns false, stop traversing and
         * return false.
         * @param visitor
         * @return false if the visitor stopped the traversal
         */
        public boolean visitMarkerFilterNodes(Predicate<MetaDataFilterNode> visitor) {

            boolean result = true; // continue

            Enumeration<?> e = children();
            while (e.hasMoreElements()) {
                Object node = e.nextElement();
                // Children that are not filter nodes are skipped and do not reach the visitor.
                if (node instanceof MetaDataFilterNode) {
                    if (! visitor.test((MetaDataFilterNode) node)) {
                        result = false; // quit, tell caller we quit
                        break;
                    }
                }
            }
            return result;
        }
    }

    class ComparandNode extends EntryNode {

        /**
         * Text cached for the count cell, and the number of kept values. Both are null until this
         * node computes them or the parent filter row sets them through setCount; clearCount
         * empties both.
         */
        protected String countString = null;
        protected Integer nMatches;

        ComparandNode(Comparand c) {
            this(c, false);
        }

        /**
         * The flag lets a new row inherit its parent filter's chosen state, as the
         * MetaDataFilterNode constructor does.
         */
        ComparandNode(Comparand c, boolean b) {
            super(c,b);
        }

        /**
         * The user object is the comparand given to the constructor; the cast assumes it is a
         * MetaDataComparand.
         */
        public MetaDataComparand getComparison() {
            return (MetaDataComparand) getUserObject();
        }

        /**
         * Only the count column has content. When nothing is cached and the provider's marker type
         * equals the parent filter's type, a numeric comparand is counted here directly: each
         * value it does not exclude counts as kept.
         */
        @Override
        public Object getValueAt(int column) {
            switch (column) {
            case COLUMN_INDEX_NAME:
                return null;

            case COLUMN_INDEX_USE_FILTER:
                return null;

            case COLUMN_INDEX_N_INCLUDED:
                if (countString == null && metaDataFilterProvider != null) {
                    // The parent is assumed to be a MetaDataFilterNode, which holds for every
                    // place in this model that creates comparand rows.
                    MarkerType nodeFileType = ((MetaDataFilterNode) getParent()).getMetaDataFilter().getMarkerType();
                    if (metaDataFilterProvider.getMarkerType().equals(nodeFileType)) {
                        Comparand comparand =  getComparison();
                        if (comparand instanceof NumericComparand) {
                            NumericComparand numericComparand = (NumericComparand) comparand;

                            MetaData mmd = metaDataFilterProvider.getOrigionalMetaData(numericComparand.metaDataName);

                            if (mmd != null && mmd.isNumeric()) {
                                float[] values = mmd.getFloatValues();
                                // An empty or absent value array leaves countString null. The cell
                                // then stays blank, and the count is tried again on the next call.
                                if (values != null && values.length > 0) {
                                    int include = 0;
                                    for (float value : values) {
                                        if (! numericComparand.excludeThisValue(value)) {
                                            ++include;
                                        }
                                    }
                                    nMatches = include;

                                    if (showAsPercentage) {
                                        // Example: with 40 values and 30 kept this gives "30
                                        // (75.00%)"; the other branch gives "30 (10 excluded)".
                                        countString = String.format("%d (%.2f%%)", nMatches, 100.0*nMatches/values.length);
                                    }
                                    else {
                                        countString = String.format("%d (%d excluded)", nMatches, values.length - include );
                                    }
                                }
                            }
                            else {
                                // Unable to compute as metadata isn't numeric
                            }
                        }
                        else {
                            // This lazy path only handles numeric comparands. The parent filter
                            // node's getValueAt sets countString for every child first, including
                            // categorical ones, except where the loaded file lacks the metadata:
                            // that cell stays empty.
                        }
                    }
                }
                return countString;
            }
            return null;
        }

        /**
         * Called by the parent filter row's getValueAt after its per-comparand pass, so that this
         * row shows the parent's result without counting again.
         */
        public void setCount(Integer total, String count) {
            this.nMatches = total;
            this.countString = count;
        }

        /**
         * Leaves the row to recount on its next getValueAt. Used when the parent found no metadata
         * for this comparand and when setMarkerFile switches providers.
         */
        public void clearCount() {
            this.nMatches = null;
            this.countString = null;
        }

    }

    /**
     * MetaDataFilterNode are the children of MarkerFileTypeNode
     */
    class MetaDataFilterNode extends EntryNode {

        /**
         * Caches this filter's overall count text. Code in this model nulls it after any change to
         * the filter, the provider or the format, so that getValueAt recomputes it.
         */
        String countString = null;
        /**
         * Whether the Use? cell shows a checkbox; it is fixed when the node is built.
         */
        private final boolean editable;

        /**
         * The node starts chosen only when a provider is set and its marker type matches the
         * filter's. A filter with zero or one comparand gets no child rows and stays a leaf. With
         * two or more, one ComparandNode per comparand is added in visit order, each taking this
         * node's chosen state.
         */
        MetaDataFilterNode(MetaDataFilter mf, boolean editable) {
            super(mf, metaDataFilterProvider!=null && metaDataFilterProvider.getMarkerType().matches(mf.getMarkerType()));

            if (mf.getComparandCount() > 1) {
                final boolean b = isChosen();
                Predicate<MetaDataComparand> visitor = new Predicate<MetaDataComparand>() {
                    @Override
                    public boolean test(MetaDataComparand c) {
                        MutableTreeTableNode child = new ComparandNode(c,b);
                        add(child);
                        return true; // get another, if there is one.
                    }
                };
                mf.visitMetaDataComparands(visitor);
            }
            this.editable = editable;
        }

        public MetaDataFilter getMetaDataFilter() {
            return (MetaDataFilter) getUserObject();
        }

        /**
         * Adds newComparand to the filter and mirrors the result in the child rows, returning the
         * row that now shows it, or null. The comparand count tells which case happened. A rise
         * means a new name was added; no rise means the filter replaced its comparand of the same
         * MetaDataName.
         */
        public ComparandNode addComparand(MetaDataComparand newComparand) {
            final ComparandNode[] result = new ComparandNode[1];

            MetaDataFilter filter = getMetaDataFilter();
            int countBefore = filter.getComparandCount();

            filter.addMetaDataComparand(newComparand);

            int countAfter = filter.getComparandCount();
            // Example: a filter with one comparand has no child rows, so adding a second makes
            // countBefore 1 and both comparands get rows. With three already present, only the new
            // one is appended.
            if (countAfter > countBefore) {
                final TreePath parentPath = new TreePath(getPathToRoot(this));
                Predicate<MetaDataComparand> addComparandNode = new Predicate<MetaDataComparand>() {
                    @Override
                    public boolean test(MetaDataComparand c) {
                        ComparandNode child = new ComparandNode(c);
                        // Identity picks out the row built for the caller's comparand among the
                        // rows created while visiting the filter.
                        if (c == newComparand) {
                            result[0] = child;
                        }
                        add(child);
                        int index = getIndex(child);
                        // The event is fired per child right after its add, so each index matches
                        // the tree at that moment.
                        modelSupport.fireChildAdded(parentPath, index, child);
                        return true; // get another, if there is one.
                    }
                };

                if (countBefore == 1) {
                    // We went from 1 to 2 comparands so a node is needed for each of them.
                    filter.visitMetaDataComparands(addComparandNode);
                }
                else {
                    // We were already at 2 or more
                    // We can just add our unique comparand.
                    addComparandNode.test(newComparand);
                }


            }
            else {
                // newComparand replaced an existing comparand, so we have
                // to find the child that holds the "same" MetaDataName and replace it.

                ComparandNode cnode = findComparandNode(c -> c.metaDataName.equals(newComparand.metaDataName));
                // When no child matches nothing is replaced and null is returned. This is the case
                // for a filter with a single comparand, which has no child rows.
                if (cnode != null) {
                    int index = getIndex(cnode);
                    ComparandNode newNode = new ComparandNode(newComparand);
                    // The new node takes the old index so the row keeps its place, and a change
                    // event for that index is fired instead of a removal and an addition.
                    remove(index);
                    insert(newNode, index);
                    result[0] = newNode;
                    modelSupport.fireChildChanged(new TreePath(getPathToRoot(this)),
                            index,
                            newNode);
                }
            }

            return result[0]; // may be NULL
        }

        /**
         * The name column is empty. The Use? column returns the chosen flag only for editable
         * rows, and null hides the checkbox. The count column is built on demand and cached in
         * countString.
         */
        @Override
        public Object getValueAt(int column) {
            List<MetaDataComparand> metaDataComparands = getMetaDataFilter().getMetaDataComparands();

            switch (column) {
            case COLUMN_INDEX_NAME:
                return null;
            case COLUMN_INDEX_USE_FILTER:
                return isEditable() ? isChosen() : null;
            case COLUMN_INDEX_N_INCLUDED:
                if (countString == null) {
                    MetaDataFilter mf = getMetaDataFilter();
                    // A filter made only of post comparands has no metadata to count, so its
                    // totals come from filterStats for this filter. The string is returned without
                    // being cached, so it follows each new FilterStats.
                    if (mf.getMetaDataComparands().isEmpty() && ! mf.getPostComparands().isEmpty() && filterStats != null) {
                        FilterCount postComparandResults = filterStats.getPostComparandResults(mf);
                        if (postComparandResults != null) {
                            int removed = postComparandResults.getRemoved();
                            int total = postComparandResults.getTotal();
                            int kept = total - removed;
                            if (showAsPercentage) {
                                return String.format("%d (%.2f%%)", kept, 100.0 * kept / total);
                            }
                            else {
                                return String.format("%d (%d excluded)", kept, total - kept);
                            }
                        }
                    }

                    MarkerType metaDataFileMarkerType = mf.getMarkerType();
                    MarkerType markerType = metaDataFilterProvider == null ? null : metaDataFilterProvider.getMarkerType();
                    // Counts are built only when the provider's marker type has the same filter
                    // name as this filter's. Otherwise a null cache stays null and the cell is
                    // empty.
                    if (metaDataFilterProvider != null && markerType.equalFilterName(metaDataFileMarkerType)) {

                        // First compute counts for each ComparandNode
                        Map<MetaDataComparand,Pair<Integer,String>> countByComparison = new HashMap<>();
                        // Per-comparand pass: for each comparand, count the values of its metadata
                        // that it keeps, formatted for its child row.
                        for (MetaDataComparand comparand : metaDataComparands) {
                            MetaData mmd = metaDataFilterProvider.getOrigionalMetaData(comparand.metaDataName);
                            int include = 0;
                            int len = 0;
                            // Metadata missing from the loaded file marks the filter "NA" and
                            // gives its comparand no entry, so its child row is cleared below. The
                            // overall pass further down can still overwrite "NA" when other
                            // comparands have data.
                            if (mmd == null) {
                                countString = "NA";
                                continue;
                            }
                            else if (comparand instanceof NumericComparand) {
                                NumericComparand numericComparand = (NumericComparand) comparand;

                                if (mmd != null && mmd.isNumeric()) {
                                    float[] values = mmd.getFloatValues();
                                    if (values != null && values.length > 0) {
                                        for (float value : values) {
                                            if (! numericComparand.excludeThisValue(value)) {
                                                ++include;
                                            }
                                        }
                                    }
                                    len = values.length;
                                }
                            }
                            else {
                                // Any comparand that is not numeric is treated as categorical here
                                // and matched against the string values.
                                CategoricalComparand categoricalComparand = (CategoricalComparand) comparand;
                                if (mmd != null) {
                                    String[] values = mmd.getStringValues();
                                    if (values != null && values.length > 0) {
                                        for (String value : values) {
                                            if (! categoricalComparand.excludeThisValue(value)) {
                                                ++include;
                                            }
                                        }
                                    }
                                    len = values.length;
                                }
                            }

                            String s;
                            if (showAsPercentage) {
                                s = String.format("%d (%.2f%%)", include, 100.0*include/len);
                            }
                            else {
                                s = String.format("%d (%d excluded)", include, len - include);
                            }
                            // Keyed by the comparand object itself, which is also the user object
                            // of its child row.
                            countByComparison.put(comparand, new Pair<Integer,String>(include, s));
                        }

                        // Now update the ComparandNodes
                        Enumeration<?> e = children();
                        while (e.hasMoreElements()) {
                            Object child = e.nextElement();
                            if (child instanceof ComparandNode) {
                                ComparandNode cnode = (ComparandNode) child;
                                Pair<Integer,String> pair = countByComparison.get(cnode.getUserObject());
                                if (pair == null) {
                                    cnode.clearCount();
                                }
                                else {
                                    cnode.setCount(pair.first, pair.second);
                                }
                            }
                        }

                        //// Now count how many values are excluded overall

                        Map<MetaDataName,Pair<float[],String[]>> valuesByComparisonMetaDataName = new HashMap<>();

                        // Overall pass: gather each comparand's metadata once by name. Numeric
                        // metadata contributes both float and string values and other metadata
                        // only strings, while names with no metadata are left out.
                        for (MetaDataComparand c : mf.getMetaDataComparands()) {
                            MetaData mmd = metaDataFilterProvider.getOrigionalMetaData(c.metaDataName);
                            if (mmd != null && mmd.isNumeric()) {
                                valuesByComparisonMetaDataName.put(c.metaDataName, Pair.of(mmd.getFloatValues(), mmd.getStringValues()));
                            }
                            else if (mmd != null) {
                                // Non-numeric metadata only has string values.
                                valuesByComparisonMetaDataName.put(c.metaDataName, Pair.of(null, mmd.getStringValues()));
                            }
                        }

                        // How many values do we need to look at for our Filter to be applied?
                        Optional<Integer> maxLength = valuesByComparisonMetaDataName.values().stream()
                        .map(a -> a.second.length)
                        .collect(Collectors.maxBy(Integer::max))
                        ;

                        // Absent when no comparand had metadata; countString then keeps whatever
                        // the per-comparand pass left, such as "NA".
                        if (maxLength.isPresent()) {

                            int include = 0;

                            int index = maxLength.get();
                            // Rows are walked from the last one down to 0.
                            while (--index >= 0) {

                                // The lambda needs an effectively final copy of the loop index,
                                // because index itself changes each turn.
                                final int findex = index;

                                // Gives shouldExclude the value of this row for a MetaDataName, or
                                // null for a name with no loaded metadata. For non-numeric
                                // metadata the float side of the pair is null.
                                Function<MetaDataName,FloatAndStringValues> valueForMetaDataName = (MetaDataName t) -> {
                                    Pair<float[],String[]> values = valuesByComparisonMetaDataName.get(t);
                                    if (values != null) {
                                        return new FloatAndStringValues() {
                                            @Override
                                            public String getStringValue() {
                                                return values.second[findex];
                                            }
                                            @Override
                                            public float getFloatValue() {
                                                return values.first[findex];
                                            }
                                        };
                                    }
                                    return null;
                                };

                                // Rows the whole filter does not exclude count as kept. Example: 3
                                // rows with row 1 excluded gives "2 (1 excluded)" or "2 (66.67%)".
                                if (! mf.shouldExclude(valueForMetaDataName)) {
                                    ++include;
                                }
                            }

                            if (showAsPercentage) {
                                countString = String.format("%d (%.2f%%)", include, 100.0*include/maxLength.get());
                            }
                            else {
                                countString = String.format("%d (%d excluded)", include, maxLength.get() - include);
                            }
                        }
                    }
                }
                return countString;
            }
            return null;
        }

        private boolean isEditable() {
            return editable;
        }

        /**
         * Returns the first comparand child whose comparand passes predicate, or null; children of
         * other kinds are skipped.
         */
        public ComparandNode findComparandNode(Predicate<MetaDataComparand> predicate) {
            ComparandNode result = null;

            Enumeration<?> childNodes = children();
            Enumeration<?> e = childNodes;
            while (e.hasMoreElements()) {
                Object n = e.nextElement();
                if (! (n instanceof ComparandNode)) {
                    continue;
                }

                ComparandNode cnode = (ComparandNode) n;
                if (predicate.test(cnode.getComparison())) {
                    result = cnode;
                    break;
                }
            }

            return result;
        }

        /**
         * Finds a comparand child by MetaDataName equality over the protected children list,
         * returning null when none matches.
         */
        public ComparandNode getComparisonNode(MetaDataName metaDataName) {
            Optional<ComparandNode> findAny = children.stream()
            .filter(n -> n instanceof ComparandNode)
            .map(e -> (ComparandNode) e)
            .filter(e -> e.getComparison().metaDataName.equals(metaDataName))
            .findAny()
            ;
            return findAny.isPresent() ? findAny.get() : null;
        }
    }

    /**
     * Per-column classes read by getColumnClass, filled once by the constructor.
     */
    private final List<ColumnInfo<?>> columns = new ArrayList<>();
    /**
     * Supplies the current marker type, its metadata and its post comparands. It is null until
     * setMarkerFile passes one, and while it is null many methods below do nothing or return empty
     * results.
     */
    private MetaDataFilterProvider metaDataFilterProvider;

    /**
     * Starts with an empty RootNode. Marker-type rows are added later by setContent,
     * addMetaDataFilter or setMarkerFile.
     */
    public MetaDataFilterTreeTableModel() {
        super(new RootNode(), COLUMN_NAMES);

        addColumnInfos(columns);
    }

    /**
     * When super.isLeaf throws IllegalArgumentException for a node, that node is reported as not a
     * leaf instead of the exception reaching the caller.
     */
    @Override
    public boolean isLeaf(Object node) {
        try  {
            return super.isLeaf(node);
        }
        catch (IllegalArgumentException e) {
            if (node instanceof TreeTableNode) {
                TreeTableNode ttn = (TreeTableNode) node;
                // walk up to the root node
                while (ttn != null && ttn != root) {
                    ttn = ttn.getParent(); // Go up the hierarchy
                }
            }
            return false;
        }
    }

    /**
     * Always takes the child at index 0 and fires its removal at index 0, so each event index
     * stays valid while the list shrinks.
     */
    public void clear()
    {
        RootNode rootNode = (RootNode) getRootNode();
        TreePath rootPath = new TreePath(getPathToRoot(rootNode));
        while (rootNode.getChildCount() > 0) {
            TreeTableNode child = rootNode.getChildAt(0);
            rootNode.remove(0);
            modelSupport.fireChildRemoved(rootPath, 0, child);
        }
    }

    /**
     * Only the Use? cell of filter rows can be edited. It is editable whenever no provider is set,
     * and otherwise only when the filter's marker type matches the provider's.
     */
    @Override
    public boolean isCellEditable(Object node, int column) {
        boolean result = false;
        if (column == COLUMN_INDEX_USE_FILTER && node instanceof MetaDataFilterNode) {

            if (metaDataFilterProvider == null) {
                result = true; // nothing selected, can always be changed
            }
            else {
                MetaDataFilterNode mfn = (MetaDataFilterNode) node;
                MarkerType mftype = mfn.getMetaDataFilter().getMarkerType();
                result = mftype.matches( metaDataFilterProvider.getMarkerType() );
            }
        }
        return result;
    }

    /**
     * Applies a Boolean from the Use? cell through setChosen, which updates the children and the
     * mediator. It then fires a path change for the row even when the value did not change.
     */
    @Override
    public void setValueAt(Object value, Object node, int column) {
        if (column == COLUMN_INDEX_USE_FILTER && value instanceof Boolean && node instanceof MetaDataFilterNode) {
            MetaDataFilterNode mfn = (MetaDataFilterNode) node;
            mfn.setChosen( ((Boolean) value).booleanValue() );
            modelSupport.firePathChanged(new TreePath(getPathToRoot(mfn)));
        }
    }

    /**
     * Changing the provider clears every cached count. It re-chooses marker-type nodes to match
     * the new type, which cascades to their children. It then adds the provider's post-comparand
     * filters, enabled first and then disabled, each with its "Use?" box shown so it can be
     * toggled.
     */
    public void setMarkerFile(MetaDataFilterProvider metaDataFilterProvider) {
        this.metaDataFilterProvider = metaDataFilterProvider;

        // Without a provider mftype is null, which unchooses every marker-type row below.
        final MarkerType mftype = (metaDataFilterProvider == null ? null : metaDataFilterProvider.getMarkerType());

        Enumeration<?> e = getRootNode().children();
        while (e.hasMoreElements()) {
            MutableTreeTableNode mtn = (MutableTreeTableNode) e.nextElement();
            if (mtn instanceof MarkerFileTypeNode) {
                MarkerFileTypeNode mftn = (MarkerFileTypeNode) mtn;

                boolean chosen = (mftype == null) ? false : mftn.getMarkerType().matches(mftype);

                Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                    @Override
                    public boolean test(MetaDataFilterNode node) {
                        // Cached counts were computed from the previous provider's metadata, so
                        // each filter row and its comparand rows are reset.
                        node.countString = null;
                        Enumeration<?> ee = node.children();
                        while (ee.hasMoreElements()) {
                            Object cn = ee.nextElement();
                            if (cn instanceof ComparandNode) {
                                ((ComparandNode)cn).clearCount();
                            }
                        }
                        return true;
                    }
                };
                mftn.visitMarkerFilterNodes(visitor);

                // Comes after the counts are cleared, so the repaint it triggers recomputes them
                // from the new provider.
                mftn.setChosen(chosen);
            }
        }

        if (metaDataFilterProvider != null) {
            // Each post comparand becomes its own filter under the provider's marker type.
            // addMetaDataFilter replaces a filter that equals it, or creates the type row when
            // none matches.
            for (PostComparand pc : metaDataFilterProvider.getEnabledPostComparands()) {
                MetaDataFilter mdf = new MetaDataFilter(getMarkerType(), pc);
                addMetaDataFilter(mdf, true, true);
            }
            for (PostComparand pc : metaDataFilterProvider.getDisabledPostComparands()) {
                MetaDataFilter mdf = new MetaDataFilter(getMarkerType(), pc);
                addMetaDataFilter(mdf, false, true);
            }
        }
        // One change event from the root prompts the view to repaint the rows whose state changed
        // above.
        modelSupport.firePathChanged(new TreePath(getPathToRoot(getRootNode())));
    }

    private RootNode getRootNode() {
        return (RootNode) getRoot();
    }

    /**
     * Rebuilds the tree from filters keyed by marker type, in sorted type order. For each type
     * that has a list, the (filter, chosen) pairs are ordered as enabled post comparands (TRUE),
     * disabled post comparands (FALSE), then the given filters (TRUE). A provider's marker type
     * overrides the current one used below.
     */
    public void setContent(ListByOne<MarkerType, MetaDataFilter> filtersByFileType) {

        // clear empties the root first, so each type's row is created afresh below.
        clear();

        List<MarkerType> fileTypes = new ArrayList<>(filtersByFileType.keySet());
        Collections.sort(fileTypes);

        MarkerType markerFileType = getMarkerType();
        if (metaDataFilterProvider != null) {
            markerFileType = metaDataFilterProvider.getMarkerType();
        }

        for (MarkerType mftype : fileTypes) {
            Optional<List<MetaDataFilter>> opt = filtersByFileType.get(mftype);
            if (opt.isPresent()) {
                List<Pair<MetaDataFilter, Boolean>> metaDataFiltersWithEnabled = new ArrayList<>();

                boolean hasPostComparands = false;
                for (PostComparand pc : metaDataFilterProvider.getEnabledPostComparands()) {
                    metaDataFiltersWithEnabled.add(
                            Pair.of(new MetaDataFilter(metaDataFilterProvider.getMarkerType(), pc),
                                    Boolean.TRUE));
                    hasPostComparands = true;
                }
                for (PostComparand pc : metaDataFilterProvider.getDisabledPostComparands()) {
                    metaDataFiltersWithEnabled.add(
                            Pair.of(new MetaDataFilter(metaDataFilterProvider.getMarkerType(), pc),
                                    Boolean.FALSE));
                    hasPostComparands = true;
                }

                metaDataFiltersWithEnabled.addAll(opt.get().stream()
                        .map(e -> Pair.of(e,true))
                        .collect(Collectors.toList())
                        );

                // A new type row's constructor already adds the first pair's filter, without a
                // checkbox when post comparands exist. Its user object is then set to the key so
                // identity lookups find it. The loop below adds every pair again, and
                // addMarkerFilter swaps the constructor's row for the new equal one at the same
                // index.
                MarkerFileTypeNode mfnode = findMarkerFileTypeNode(mftype);
                if (mfnode == null) {
                    RootNode rootNode = getRootNode();

                    Pair<MetaDataFilter, Boolean> pair = metaDataFiltersWithEnabled.get(0);
                    mfnode = new MarkerFileTypeNode(pair.getFirst(), ! hasPostComparands);
                    mfnode.setUserObject(mftype);
                    // The type row's chosen flag comes from the first pair: TRUE for an enabled
                    // post comparand or a plain filter, FALSE for a disabled post comparand.
                    mfnode.setChosen(pair.getSecond());
                    rootNode.add(mfnode);

                    int index = rootNode.getIndex(mfnode);

                    TreePath parentPath = new TreePath(rootNode);

                    modelSupport.fireChildAdded(parentPath, index, mfnode);
                }


                for (Pair<MetaDataFilter,Boolean> mf : metaDataFiltersWithEnabled) {
                    MetaDataFilterNode child = mfnode.addMarkerFilter(mf.getFirst());
                    // Chosen state is applied only to filters whose marker type matches the
                    // current one; the others keep the state the MetaDataFilterNode constructor
                    // gave them.
                    if (markerFileType.matches(mf.getFirst().getMarkerType())) {
                        child.setChosen(mf.getSecond());
                    }
                    TreePath parentPath = new TreePath(getPathToRoot(mfnode));
                    int index = mfnode.getIndex(child);

                    modelSupport.fireChildAdded(parentPath, index, child);
                }
            }
        }
    }

    /**
     * Matches by identity of the MarkerType instance, unlike addMetaDataFilter, which uses
     * matches.
     */
    private MarkerFileTypeNode findMarkerFileTypeNode(MarkerType mftype) {
        Enumeration<?> e = getRootNode().children();
        while (e.hasMoreElements()) {
            Object node = e.nextElement();
            if (node instanceof MarkerFileTypeNode) {
                MarkerFileTypeNode mfn = (MarkerFileTypeNode) node;
                if (mftype == mfn.getMarkerType()) {
                    return mfn;
                }
            }
        }
        return null;
    }

    /**
     * Puts mf under the first type row whose marker type matches it, creating that row when none
     * does, then sets the filter's chosen flag to enabled and returns the path to its row.
     * toggable only counts for a newly created type row, where it decides whether the first filter
     * shows a Use? checkbox. Filters added to an existing type are always editable.
     */
    public TreePath addMetaDataFilter(MetaDataFilter mf, boolean enabled, boolean toggable) {

        MarkerFileTypeNode markerFileTypeNode = null;

        Enumeration<?> e = getRootNode().children();
        while (e.hasMoreElements()) {
            Object node = e.nextElement();
            if (node instanceof MarkerFileTypeNode) {
                MarkerFileTypeNode mfn = (MarkerFileTypeNode) node;
                if (mfn.getMarkerType().matches(mf.getMarkerType())) {
                    markerFileTypeNode = mfn;
                    break;
                }
            }
        }

        MetaDataFilterNode filterNode;
        if (markerFileTypeNode == null) {
            markerFileTypeNode = new MarkerFileTypeNode(mf, toggable);
            filterNode = markerFileTypeNode.getFirstMetaDataFilterNode();
            if (filterNode == null) {
                // The MarkerFileTypeNode constructor adds one filter node, so reaching this means
                // the tree is not in the expected state.
                throw new IllegalStateException("No MetaDataFilterNode found");
            }
            getRootNode().add(markerFileTypeNode);

            int index = getRootNode().getIndex(markerFileTypeNode);

            TreePath parentPath = new TreePath(markerFileTypeNode.getParent());

            modelSupport.fireChildAdded(parentPath, index, markerFileTypeNode);
        }
        else {
            filterNode = markerFileTypeNode.addMarkerFilter(mf);

            int index = markerFileTypeNode.getIndex(filterNode);

            TreePath parentPath = new TreePath(getPathToRoot(markerFileTypeNode));

            modelSupport.fireChildAdded(parentPath, index, filterNode);
        }

        // Comes after the add event so that the view already knows the row when setChosen fires
        // its own events and notifies the mediator.
        filterNode.setChosen(enabled);

        return new TreePath(getPathToRoot(filterNode));
    }

    /**
     * Looks up the class in the columns list by index, so column must lie within that list.
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
        return columns.get(column).columnClass;
    }

    /**
     * Public entry to the root walk; markerFileType must not be null.
     */
    public void visitMarkerFilterNodes(MarkerType markerFileType, Predicate<MetaDataFilterNode> visitor) {
        getRootNode().visitMetaDataFilterNodes(markerFileType, visitor);
    }

    /**
     * Groups the paths of all marker-type rows under true when their type matches the provider's
     * and false otherwise. The result is empty while no provider is set.
     */
    public ListByOne<Boolean,TreePath> getPathForMarkerFileType() {
        ListByOne<Boolean,TreePath> result = new ListByOne<>();
        if (metaDataFilterProvider != null) {
            Enumeration<?> e = getRootNode().children();
            while (e.hasMoreElements()) {
                Object node = e.nextElement();
                if (node instanceof MarkerFileTypeNode) {
                    MarkerFileTypeNode mftn = (MarkerFileTypeNode) node;
                    boolean match = mftn.getMarkerType().matches(
                            metaDataFilterProvider.getMarkerType());
                    result.addKeyValue(match, new TreePath(getPathToRoot(mftn)));
                }
            }
        }
        return result;
    }

    /**
     * Row moving is not supported: it prints a stack trace for a new UnsupportedOperationException
     * without throwing it, and reports that no rows moved.
     */
    @Override
    public List<Integer> moveElements(List<Integer> modelRows, int toModelRow) {
        new UnsupportedOperationException("moveElements").printStackTrace();
        return Collections.emptyList();
    }

    /**
     * Collects the filter object of every filter row under every marker type, in tree order,
     * whatever the provider's type is.
     */
    public List<MetaDataFilter> getAllMetaDataFilters() {
        List<MetaDataFilter> result = new ArrayList<>();
        Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
            @Override
            public boolean test(MetaDataFilterNode node) {
                result.add( node.getMetaDataFilter() );
                return true; // keep going
            }
        };
        // Every marker type's filters, whatever the provider's type.
        Enumeration<?> e = getRootNode().children();
        while (e.hasMoreElements()) {
            Object node = e.nextElement();
            if (node instanceof MarkerFileTypeNode) {
                ((MarkerFileTypeNode) node).visitMarkerFilterNodes(visitor);
            }
        }
        return result;
    }

    /**
     * Searches only type rows matching mf's marker type and compares filters by identity, stopping
     * at the first hit. An equal but distinct filter object is not found.
     */
    private Optional<MetaDataFilterNode> findMetaDataFilterNode(MetaDataFilter mf) {
        MarkerType mftype = mf.getMarkerType();

        final MetaDataFilterNode[] foundNode = new MetaDataFilterNode[1];
        Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
            @Override
            public boolean test(MetaDataFilterNode node) {
                if (node.getMetaDataFilter() == mf) {
                    foundNode[0] = node;
                    return false;
                }
                return true;
            }
        };
        getRootNode().visitMetaDataFilterNodes(mftype, visitor);

        return Optional.ofNullable(foundNode[0]);
    }

    /**
     * Maps each view row through pathfunc to its node. A filter row yields its filter with a null
     * comparand, and a comparand row yields its parent's filter with that comparand. Other rows
     * and null paths are skipped.
     */
    public List<Pair<MetaDataFilter, MetaDataComparand>> getFilterCollection(List<Integer> rows, Function<Integer,TreePath> pathfunc)
    {
        List<Pair<MetaDataFilter, MetaDataComparand>> result = new ArrayList<>();

        for (Integer row : rows) {
            TreePath path = pathfunc.apply(row);
            if (path != null) {
                Object node = path.getLastPathComponent();
                if (node instanceof MetaDataFilterNode) {
                    MetaDataFilterNode mfnode = (MetaDataFilterNode) node;
                    result.add(new Pair<>(mfnode.getMetaDataFilter(), null));
                }
                else if (node instanceof ComparandNode) {
                    ComparandNode cnode = (ComparandNode) node;
                    MetaDataFilterNode mfnode = (MetaDataFilterNode) cnode.getParent();
                    result.add(new Pair<>(mfnode.getMetaDataFilter(), cnode.getComparison()));
                }
            }
        }

        return result;
    }

    /**
     * Groups the selected rows by filter node. A selected filter row with no selected comparand
     * rows keeps an empty list, which means removing the whole filter. Selected comparand rows are
     * listed under their parent, so selecting a filter and one of its comparands removes only the
     * comparand.
     */
    public void removeFiltersAt(List<Integer> rows, Function<Integer,TreePath> pathfunc)
    throws CannotDeleteComparandsException
    {
        Map<MetaDataFilterNode,List<ComparandNode>> cnodesByMfnode = new HashMap<>();

        for (Integer row : rows) {
            TreePath path = pathfunc.apply(row);
            if (path != null) {
                Object node = path.getLastPathComponent();
                if (node instanceof MetaDataFilterNode) {
                    List<ComparandNode> list = cnodesByMfnode.get(node);
                    if (list == null) {
                        list = new ArrayList<>();
                        cnodesByMfnode.put((MetaDataFilterNode) node, list);
                    }
                }
                else if (node instanceof ComparandNode) {
                    ComparandNode cnode = (ComparandNode) node;
                    MetaDataFilterNode parent = (MetaDataFilterNode) cnode.getParent();
                    List<ComparandNode> list = cnodesByMfnode.get(parent);
                    if (list == null) {
                        list = new ArrayList<>();
                        cnodesByMfnode.put(parent, list);
                    }
                    list.add(cnode);
                }
            }
        }

        // The check runs before any removal. When any affected filter has post comparands, the
        // exception is thrown and the tree is left untouched.
        if (!cnodesByMfnode.isEmpty()) {

            List<MetaDataFilterNode> postComparands = cnodesByMfnode
            .keySet()
            .stream()
            .filter(e -> {
                boolean hasPostComparands = !e.getMetaDataFilter()
                .getPostComparands().isEmpty();
                return hasPostComparands;
            })
            .collect(Collectors.toList());

            if (!postComparands.isEmpty()) {
                throw new CannotDeleteComparandsException(postComparands);
            }

        }

        for (MetaDataFilterNode mfnode : cnodesByMfnode.keySet()) {
            List<ComparandNode> list = cnodesByMfnode.get(mfnode);
            removeComparisonNodesFromFilterNode(mfnode, list);
        }
    }

    /**
     * Removes each listed comparand from the filter and drops its row. An empty list, or a filter
     * left with no child rows, removes the filter row itself. If exactly one child row remains, it
     * is removed too, because a single-comparand filter is shown without child rows. Example: with
     * A, B and C, removing A leaves rows B and C; with only A and B, removing A also drops B's
     * row.
     */
    private void removeComparisonNodesFromFilterNode(MetaDataFilterNode mfnode, List<ComparandNode> list)
    {
        boolean mfnodeChanged = false;

        if (!list.isEmpty()) {
            mfnodeChanged = true;
            for (ComparandNode cnode : list) {
                mfnode.getMetaDataFilter().removeComparison(cnode.getComparison());
                // The index is read before removal because the removal event needs the old
                // position.
                int index = mfnode.getIndex(cnode);
                mfnode.remove(cnode);
                modelSupport.fireChildRemoved(
                        new TreePath(getPathToRoot(mfnode)),
                        index,
                        cnode);
            }
        }

        if (list.isEmpty() || mfnode.getChildCount() == 0) {
            // Oops ... need to delete the MetaDataFilterNode as well
            MutableTreeTableNode parent = (MutableTreeTableNode) mfnode.getParent();
            int index = parent.getIndex(mfnode);
            parent.remove(mfnode);
            modelSupport.fireChildRemoved(
                    new TreePath(getPathToRoot(parent)),
                    index,
                    mfnode);

        }
        else if (mfnodeChanged){
            TreePath path = new TreePath(getPathToRoot(mfnode));

            if (mfnode.getChildCount() == 1) {
                TreeTableNode child = mfnode.getChildAt(0);
                mfnode.remove(0);
                modelSupport.fireChildRemoved(
                        path,
                        0,
                        child);
            }

            // The overall count depends on the remaining comparands, so it is recomputed on the
            // repaint that follows.
            mfnode.countString = null;
            modelSupport.firePathChanged(path);
        }
    }

    /**
     * Removes the comparand named metaDataName from mf's row. A leaf filter row, with zero or one
     * comparand, is removed whole without checking the name, and false is returned. Otherwise the
     * matching comparand goes through removeComparisonNodesFromFilterNode. False is also returned
     * when mf or the name is not found.
     */
    public boolean removeLimitValueFor(MetaDataFilter mf, MetaDataName metaDataName)
    {
        Optional<MetaDataFilterNode> opt = findMetaDataFilterNode(mf);
        if (opt.isPresent()) {
            MetaDataFilterNode node = opt.get();
            if (node.isLeaf()) {
                MutableTreeTableNode parent = (MutableTreeTableNode) node.getParent();
                int childIndex = parent.getIndex(node);
                parent.remove(node);
                modelSupport.fireChildRemoved(
                        new TreePath(getPathToRoot(parent)),
                        childIndex,
                        node);

                return false;
            }
            else {
                ComparandNode comparisonNode = node.getComparisonNode(metaDataName);
                if (comparisonNode != null) {
                    removeComparisonNodesFromFilterNode(node, Arrays.asList(new ComparandNode[] { comparisonNode }) );
                    node.countString = null;

                    if (node.getChildCount() == 0 && ! node.isLeaf()) {
                        MutableTreeTableNode parent = (MutableTreeTableNode) node.getParent();
                        int childIndex = parent.getIndex(node);
                        parent.remove(node);
                        modelSupport.fireChildRemoved(
                                new TreePath(getPathToRoot(parent)),
                                childIndex,
                                node);
                    }
                    else {
                        modelSupport.firePathChanged(new TreePath(getPathToRoot(node)));
                    }
                    // A filter left with a single comparand has just had its last child row
                    // removed, so this is true exactly when the filter row now stands alone.
                    return node.isLeaf();
                }
            }
        }
        return false;
    }

    /**
     * Builds a numeric comparand from limitValue and adds it to the filter found by identity,
     * replacing one with the same name. Returns the row showing the comparand, or null, including
     * when the filter is not found.
     */
    public ComparandNode replaceOrAddComparand(MetaDataFilter metaDataFilter, MetaDataName metaDataName, float limitValue, FilterType ft)
    {
        ComparandNode result = null;
        Optional<MetaDataFilterNode> opt = findMetaDataFilterNode(metaDataFilter);
        if (opt.isPresent()) {
            MetaDataFilterNode node = opt.get();

            float floatValue = limitValue;
            if (metaDataFilterProvider != null) {
                MetaData mmd = metaDataFilterProvider.getOrigionalMetaData(metaDataName);
                // Metadata holding longs gets a limit truncated toward zero. For example 3.7
                // becomes 3.0, stored with the label "3.0".
                if (mmd != null && mmd.isLong()) {
                    floatValue = (int) floatValue;
                }
            }

            MetaDataComparand newComparison = new NumericComparand(metaDataName, ft, Float.toString(floatValue), floatValue);

            result = node.addComparand(newComparison);

            // The filter changed, so its cached overall count is dropped before the repaint.
            node.countString = null;

            modelSupport.firePathChanged(new TreePath(getPathToRoot(node)));
        }

        return result;
    }

    /**
     * Categorical counterpart of replaceOrAddComparand: the comparand excludes the given string
     * values of metaDataName, replacing a comparand of the same name.
     */
    public ComparandNode replaceOrAddComparison(MetaDataFilter metaDataFilter, MetaDataName metaDataName, Set<String> excluded)
    {
        ComparandNode result = null;

        Optional<MetaDataFilterNode> opt = findMetaDataFilterNode(metaDataFilter);
        if (opt.isPresent()) {
            MetaDataFilterNode node = opt.get();
            MetaDataComparand newComparison = new CategoricalComparand(metaDataName, excluded);

            result = node.addComparand(newComparison);

            node.countString = null;

            modelSupport.firePathChanged(new TreePath(getPathToRoot(node)));
        }

        return result;
    }

    /**
     * Returns the filter to edit with a comparand index: 0 for a filter row with at least one
     * comparand, the child position for a comparand row. Otherwise it returns null, including for
     * a filter made only of post comparands.
     */
    public Pair<MetaDataFilter,Integer> getEntryForEditing(TreePath treePath)
    {
        Pair<MetaDataFilter,Integer> result = null;

        if (treePath != null) {
            Object node = treePath.getLastPathComponent();
            if (node instanceof MetaDataFilterNode) {
                MetaDataFilter mf = ((MetaDataFilterNode) node).getMetaDataFilter();
                if (mf.getComparandCount() > 0) {
                    result = new Pair<MetaDataFilter,Integer>(mf, 0);
                }
            }
            else if (node instanceof ComparandNode) {
                ComparandNode cnode = (ComparandNode) node;
                MetaDataFilterNode mfnode = (MetaDataFilterNode) cnode.getParent();
                int index = mfnode.getIndex(cnode);

                if (index >= 0) {
                    result = new Pair<MetaDataFilter,Integer>(mfnode.getMetaDataFilter(), index);
                }
                else {
                    // A comparand row is always built under its filter row, so a negative index
                    // means the tree is inconsistent.
                    throw new IllegalStateException(String.format("ComparisonNode [%s] not found as a child of [%s]", cnode.toString(), mfnode.toString()));
                }

            }
        }

        return result;
    }

    /**
     * Swaps mf's row for a new editable row built from editedResult at the same index, firing a
     * removal and then an addition. The new row's chosen flag follows the constructor rule. Throws
     * IllegalStateException when mf is not found by identity.
     */
    public MetaDataFilterNode replaceMarkerFilter(MetaDataFilter mf, int comparisonIndex, MetaDataFilter editedResult) {

        Optional<MetaDataFilterNode> opt = findMetaDataFilterNode(mf);
        if (opt.isPresent()) {
            MetaDataFilterNode mfnode = opt.get();
            MutableTreeTableNode parent = (MutableTreeTableNode) mfnode.getParent();
            int index = parent.getIndex(mfnode);
            parent.remove(index);
            TreePath parentPath = new TreePath(getPathToRoot(parent));
            modelSupport.fireChildRemoved(parentPath, index, mfnode);

            MetaDataFilterNode newNode = new MetaDataFilterNode(editedResult, true);
            parent.insert(newNode, index);
            modelSupport.fireChildAdded(parentPath, index, newNode);

            return newNode;
        }

        throw new IllegalStateException("MFnode not found for " + mf.toString());
    }

    /**
     * Returns only the current marker type's chosen filters, each as a new MetaDataFilter built
     * from the row's filter. The list is empty without a provider.
     */
    public List<MetaDataFilter> getChosenFilters() {

        final List<MetaDataFilter> result = new ArrayList<>();
        if (metaDataFilterProvider != null) {
            Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                @Override
                public boolean test(MetaDataFilterNode node) {
                    if (node.isChosen()) {
                        result.add(new MetaDataFilter(node.getMetaDataFilter()));
                    }
                    return true;
                }
            };
            getRootNode().visitMetaDataFilterNodes(metaDataFilterProvider.getMarkerType(), visitor );
        }

        return result;
    }

    /**
     * Each row changes through setChosen, so the mediator may be notified once per row whose flag
     * actually changed.
     */
    public void chooseAll() {
        if (metaDataFilterProvider != null) {
            MarkerType markerFileType = metaDataFilterProvider.getMarkerType();
            Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                @Override
                public boolean test(MetaDataFilterNode node) {
                    node.setChosen(true);
                    return true;
                }
            };
            getRootNode().visitMetaDataFilterNodes(markerFileType, visitor );
        }
    }

    /**
     * Counterpart of chooseAll, limited to the provider's marker type in the same way.
     */
    public void unchooseAll() {
        if (metaDataFilterProvider != null) {
            MarkerType markerFileType = metaDataFilterProvider.getMarkerType();
            Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                @Override
                public boolean test(MetaDataFilterNode node) {
                    node.setChosen(false);
                    return true;
                }
            };
            getRootNode().visitMetaDataFilterNodes(markerFileType, visitor );
        }
    }

    /**
     * Returns the first reason a filter cannot apply to the loaded metadata, or null. Numeric
     * comparands are checked for missing metadata, no minimum, a limit below the minimum, no
     * maximum, or a limit above the maximum. For example, a limit of 5 against a minimum of 10
     * gives the minimum message, prefixed by the name when the filter has several comparands.
     * Categorical comparands pass, and any other kind throws. This needs a provider.
     */
    private String getWhyNotApplicable(MetaDataFilterNode node) {
        String result = null;

        boolean multiple = node.getMetaDataFilter().getComparandCount() > 1;

        for (MetaDataComparand comparand : node.getMetaDataFilter().getMetaDataComparands()) {
            if (comparand instanceof NumericComparand) {
                NumericComparand numericComparand = (NumericComparand) comparand;
                MetaData md = metaDataFilterProvider.getOrigionalMetaData(comparand.metaDataName);
                if (md != null) {
                    Float min = md.getMinimum();
                    if (min != null) {
                        if (numericComparand.floatValue < min) {
                            String s = "value less than minimum of " + md.getMinimumStringValue();
                            if (multiple) {
                                s = comparand.metaDataName + ": " + s;
                            }
                            result = s;
                            break;
                        }
                        Float max = md.getMaximum();
                        if (max != null) {
                            if (numericComparand.floatValue > max) {
                                String s = "value greater than maximum of " + md.getMaximumStringValue();
                                if (multiple) {
                                    s = comparand.metaDataName + ": " + s;
                                }
                                result = s;
                                break;
                            }
                        }
                        else {
                            result = comparand.metaDataName + " has no maximum";
                            break;
                        }
                    }
                    else {
                        result = comparand.metaDataName + " has no minimum";
                        break;
                    }
                }
                else {
                    result = comparand.metaDataName + " not in Marker file";
                    break;
                }
            }
            else if (! (comparand instanceof CategoricalComparand)) {
                // it's an unknown type ...
                throw new RuntimeException("Unknown comparand: " + comparand.getClass());
            }
        }

        return result;
    }

    /**
     * Stops the walk at the first inapplicable filter of the current marker type; false without a
     * provider.
     */
    public boolean hasAnyInapplicableFilters() {
        final boolean[] result = new boolean[1];

        if (metaDataFilterProvider != null) {

            MarkerType markerFileType = metaDataFilterProvider.getMarkerType();

            Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                @Override
                public boolean test(MetaDataFilterNode node) {

                    String why = getWhyNotApplicable(node);
                    if (why != null) {
                        result[0] = true;
                        return false;
                    }
                    return true;
                }
            };
            getRootNode().visitMetaDataFilterNodes(markerFileType, visitor );
        }

        return result[0];
    }

    /**
     * Unlike hasAnyInapplicableFilters, this visits every filter of the current type. Each
     * inapplicable one is unchosen and reported with its reason.
     */
    public List<Pair<MetaDataFilter,String>> unchooseInapplicable()
    {
        final List<Pair<MetaDataFilter,String>> result = new ArrayList<>();

        if (metaDataFilterProvider != null) {

            MarkerType markerFileType = metaDataFilterProvider.getMarkerType();

            Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
                @Override
                public boolean test(MetaDataFilterNode node) {

                    String why = getWhyNotApplicable(node);
                    if (why != null) {
                        result.add(new Pair<>(node.getMetaDataFilter(), why));
                        node.setChosen(false);
                    }
                    return true;
                }
            };
            getRootNode().visitMetaDataFilterNodes(markerFileType, visitor );
        }

        return result;
    }

    /**
     * Null while no provider is set; callers that pass it on to a visit guard that case first.
     */
    private MarkerType getMarkerType() {
        return (metaDataFilterProvider != null ? metaDataFilterProvider.getMarkerType() : null);
    }

    /**
     * Stores the stats read on each getValueAt by marker-type rows and post-comparand-only filter
     * rows; no events are fired here. filterStats must not be null, because its marker type is
     * read.
     */
    public void basicFilterStatsUpdated(FilterStats filterStats) {
        this.filterStats = filterStats;

        Predicate<MetaDataFilterNode> visitor = new Predicate<MetaDataFilterNode>() {
            @Override
            public boolean test(MetaDataFilterNode node) {
                return true;
            }
        };

        getRootNode().visitMetaDataFilterNodes(filterStats.getMarkerType(), visitor);
    }

}
