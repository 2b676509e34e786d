/*
 * Builds a modal dialog that lists each sample meta line of a marker file as a numbered row, lets
 * the user name every row and pick one named row as the sample identifier, and lets them choose
 * the file format and marker type, then packs those choices into a FileSpecificationResult. The
 * constructor ranks the format suggestors by likelihood, preselects the best one, builds the rows
 * once, and then refreshes labels, header choices and marker types through formatSuggestorChanged.
 * Row label fields, example fields and primary key choices all share one index per meta line, and
 * each label edit rebuilds the choices. Import stores the result in the public result field before
 * disposing; Cancel leaves it null.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.format.FormatSuggestor;
import com.evlarix.kdxplore.dartviewer.markerfile.format.SampleHeader;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;
import com.evlarix.kdxplore.util.ComboboxToolTipRenderer;
import com.evlarix.util.Check;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.privozo.util.GBH;

/**
 * Presents user with non-trivial summary of the marker file. Allows the user
 * to identify the marker type (for translating the names), the primary key of the
 * sample fields and the names of the sample fields themselves
 *
 */
public class FileSpecificationDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final boolean DEBUG = false;

    private static final String SAMPLE_FIELD_IDENTIFIER = "Sample Field Identifier";

    /*
     * Given a sampleFieldIndex and a genotype line convert the appropriate string values
     * to a List
     */
    public static List<String> buildSampleDataLine(Integer firstSampleColumnIndex, String[] lineFields, int sampleCount) {
        // Copies sampleCount consecutive columns starting at firstSampleColumnIndex; for example
        // index 3 and count 2 give lineFields[3] and lineFields[4]. A line shorter than index plus
        // count throws ArrayIndexOutOfBoundsException, and a null index fails when it is unboxed.
        List<String> temp = new ArrayList<>(sampleCount);
        for(int sampleIndex = 0 ; sampleIndex < sampleCount ; sampleIndex++) {
            temp.add(lineFields[firstSampleColumnIndex+sampleIndex]);
        }
        return temp;
    }

    private final JButton importButton = new JButton(new AbstractAction("Import") {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // The result is built before dispose so that a caller reading result after the modal
            // dialog returns sees the user's choices.
            result = createResult();
            dispose();
        }
    });

    private final JButton cancelButton = new JButton(new AbstractAction("Cancel") {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // A null result tells the caller that the import was cancelled; closing the window
            // also leaves result at null because nothing assigns it.
            result = null;
            dispose();
        }
    });

    /**
     * Parallel lists: entry i of each belongs to sample meta line i, and the primary key choices
     * are rebuilt from the texts of sampleLabelFields in that same order.
     */
    private final List<JTextField> sampleLabelFields = new ArrayList<>();
    private final List<JTextField> exampleFields = new ArrayList<>();

    private final JLabel errorLabel = new JLabel();

    /**
     * One list of raw values per sample meta row; its size sets how many rows the dialog shows.
     */
    private final List<List<String>> sampleMetaLines;
    private final Map<String, List<String>> markerHeaders;

    private final JComboBox<FormatSuggestor> formatList = new JComboBox<>();
    private final JComboBox<String> markerList = new JComboBox<>();

    private final DefaultComboBoxModel<String> primaryKeyModel = new DefaultComboBoxModel<>();
    /**
     * Its items are the current row label texts, so a selected index here is also an index into
     * sampleLabelFields.
     */
    private final JComboBox<String> primaryKey = new JComboBox<String>(primaryKeyModel);

    private final DefaultComboBoxModel<String> sampleHeaderTypeComboBoxModel = new DefaultComboBoxModel<>();
    private final JComboBox<String> sampleHeaderTypeComboBox = new JComboBox<>(sampleHeaderTypeComboBoxModel);
    private final JLabel sampleHeaderLabel = new JLabel("");

    /**
     * Holds the value set by Import, or null after Cancel or close; read it only after the modal
     * dialog has returned.
     */
    public FileSpecificationResult result;
    /**
     * The heading suggestions of the selected format, refreshed by updateSampleHeaderType and read
     * by the header type combo listener and by validPrimaryKeyChosen.
     */
    private List<SampleHeader> currentSampleHeadingSuggestions;

    private List<String> firstMarkerGenotypesRow;
    private List<String> secondMarkerGenotypesRow;

    private List<String> firstMarkerMetaRow;
    private List<String> secondMarkerMetaRow;

    public FileSpecificationDialog(
            String appTitle,
            Window owner,
            List<FormatSuggestor> suggestors,
            List<List<String>> sampleMetaLines,
            List<String> firstMarkerMetaRow,
            List<String> secondMarkerMetaRow,
            List<String> firstMarkerGenotypesRow,
            List<String> secondMarkerGenotypesRow,
            List<String> someGenotypes,
            Map<String, List<String>> markerHeaders) {

        super(owner, "Sample Fields", Dialog.ModalityType.APPLICATION_MODAL);

        this.sampleMetaLines = sampleMetaLines;
        this.firstMarkerMetaRow = firstMarkerMetaRow;
        this.secondMarkerMetaRow = secondMarkerMetaRow;
        this.firstMarkerGenotypesRow = firstMarkerGenotypesRow;
        this.secondMarkerGenotypesRow = secondMarkerGenotypesRow;
        this.markerHeaders = markerHeaders;

        errorLabel.setForeground(Color.red);

        // When there is more than one meta line, every line drops its first element and keeps the
        // rest of its own length. A single meta line is passed through uncut.
        final List<List<String>> sampleMetaLinesLessFirst = sampleMetaLines.size() > 1 ? sampleMetaLines.stream().map(e -> e.subList(1, e.size())).collect(Collectors.toList()) : sampleMetaLines;
        // Each suggestor scores the same trimmed meta lines, so the scores line up by index with
        // the suggestors list.
        final List<Double> suggestorsLikilhood = suggestors.stream().map(e -> e.getFormatLikelihood(sampleMetaLinesLessFirst)).collect(Collectors.toList());

        // IntStream.range must be provided with the amount of elements in the stream. The second arg is exclusive
        int mostLikelyIndex = IntStream.range(0, suggestorsLikilhood.size())
                .reduce((best, candidate)-> suggestorsLikilhood.get(best) < suggestorsLikilhood.get(candidate)
                        ? candidate
                        : best)
                .getAsInt();
        FormatSuggestor formatSuggestor = suggestors.get(mostLikelyIndex);

        suggestors.forEach(formatList::addItem);
        // The selection is set before the action listener is attached, so this preselection does
        // not trigger formatSuggestorChanged.
        formatList.setSelectedIndex(mostLikelyIndex);
        formatList.addActionListener(e -> formatSuggestorChanged());

        final ComboboxToolTipRenderer renderer = new ComboboxToolTipRenderer();

        markerList.setModel(new DefaultComboBoxModel<>(
                formatSuggestor.getRecalculators()
                .keySet()
                .stream()
                .toArray(String[]::new)));
        markerList.setRenderer(renderer);
        // Tooltips are matched to marker types by position, which works because a map's keySet and
        // values iterate in the same order.
        renderer.setTooltips(formatSuggestor.getRecalculators().values().stream().map(Recalculator::getTooltip).collect(Collectors.toList()));

        final boolean headerContained = formatSuggestor.isHeaderContained(sampleMetaLines);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The rows are built once here from the initial suggestor, and later format changes only
        // rewrite their text.
        initContentPane(appTitle, sampleMetaLines, formatSuggestor, headerContained);

        // Runs after initContentPane because it writes into the label fields and combo boxes that
        // initContentPane creates.
        formatSuggestorChanged();

        // This listener is attached after the first refresh, so updateImportButton is called
        // directly below to set the starting error text and button state.
        primaryKey.addActionListener(e -> {
            updateImportButton();
        });
        updateSampleHeaderType();

        updateImportButton();

        pack();
    }

    private void updateSampleHeaderType() {
        final FormatSuggestor selectedFormatSuggestor = getSelectedFormatSuggestor();
        // The suggestions are kept in a field because the header type combo listener and
        // validPrimaryKeyChosen look them up by index later.
        currentSampleHeadingSuggestions = selectedFormatSuggestor.getSampleHeadingSuggestions(sampleMetaLines);

        // The choice is hidden first and shown again only when there is something to choose, so a
        // format with no suggestions leaves it hidden.
        sampleHeaderTypeComboBoxModel.removeAllElements();
        sampleHeaderTypeComboBox.setVisible(false);
        sampleHeaderLabel.setVisible(false);

        if (currentSampleHeadingSuggestions != null && !currentSampleHeadingSuggestions.isEmpty()) {
            // Only offer a choice when there is more than one heading suggestion
            if (currentSampleHeadingSuggestions.size()>1) {
                sampleHeaderTypeComboBox.setVisible(true);
                sampleHeaderLabel.setVisible(true);
            }
            sampleHeaderLabel.setText(selectedFormatSuggestor.getSampleHeadingTitle());
            for (SampleHeader sht : currentSampleHeadingSuggestions) {
                sampleHeaderTypeComboBoxModel.addElement(sht.getName());
            }
            // Relabels the rows from the first suggestion, which matches the first entry just
            // added to the header type model.
            updateSampleLabelFields();
        }

    }

    private void initContentPane(String appTitle, List<List<String>> sampleMetaLines,
            FormatSuggestor formatSuggestor, final boolean headerContained) {

        String message = appTitle + " needs to determine the sample fields.\n"
                + "Please define/confirm the following detected fields:";

        JPanel mainPanel = new JPanel();

        GBH gbh = new GBH(mainPanel, 2, 2, 2, 2);
        int y = 0;

        Box box = Box.createHorizontalBox();
        box.add(new JLabel("Format: "));
        box.add(formatList);
        gbh.add(0, y, 3, 1, GBH.NONE, 1.0, 0, GBH.WEST, box);

        y++;

        final Box box2 = Box.createHorizontalBox();
        box2.add(new JLabel("Marker Type: "));
        box2.add(markerList);

        gbh.add(0, y, 3, 1, GBH.NONE, 1.0, 0, GBH.WEST, box2);
        y++;

        final Box boxSampleHeader = Box.createHorizontalBox();
        boxSampleHeader.add(sampleHeaderLabel);
        boxSampleHeader.add(sampleHeaderTypeComboBox);

        sampleHeaderTypeComboBox.addActionListener(e -> {
            // Clearing the model leaves the selected index at -1, and this guard skips that state.
            // The chosen heading's primary key is located in its own heading list, and
            // updateSampleLabelFields falls back to row 0 if indexOf returns -1.
            if (currentSampleHeadingSuggestions != null && sampleHeaderTypeComboBox.getSelectedIndex() != -1) {
                SampleHeader sampleHeader = currentSampleHeadingSuggestions.get(sampleHeaderTypeComboBox.getSelectedIndex());
                updateSampleLabelFields(sampleHeader.getSuggestedHeading(), sampleHeader
                        .getSuggestedHeading()
                        .indexOf(sampleHeader.getPrimaryKey()));
            }
        });

        gbh.add(0, y, 3, 1, GBH.NONE, 1.0, 0, GBH.WEST, boxSampleHeader);
        y++;

        final JPanel rowsPanel = createRowsPanel(sampleMetaLines, formatSuggestor, headerContained);
        // The rows panel alone gets weights of 2.0, so it takes the extra space when the dialog is
        // resized.
        gbh.add(0, y, 3, 1, GBH.BOTH, 2.0, 2.0, GBH.CENTER, rowsPanel);
        y++;

        Box buttons = Box.createHorizontalBox();

        buttons.add(errorLabel);
        buttons.add(Box.createHorizontalGlue());

        buttons.add(cancelButton);
        buttons.add(Box.createHorizontalStrut(10));
        buttons.add(importButton);
        buttons.add(Box.createHorizontalStrut(10));

        Container cp = getContentPane();
        cp.add(new JLabel(message), BorderLayout.NORTH);
        cp.add(mainPanel, BorderLayout.CENTER);
        cp.add(buttons, BorderLayout.SOUTH);
    }

    private JPanel createRowsPanel(List<List<String>> sampleMetaLines, FormatSuggestor formatSuggestor,
            final boolean headerContained) {

        final List<String> suggestedEntries;
        // With a contained header, the first value of each meta line becomes that row's suggested
        // label.
        if (headerContained) {
            suggestedEntries = sampleMetaLines
                    .stream()
                    .map(list -> list.get(0))
                    .collect(Collectors.toList());
        } else {
            final List<SampleHeader> sampleHeadingSuggestions = formatSuggestor.getSampleHeadingSuggestions(sampleMetaLines);
            if (sampleHeadingSuggestions == null) {
                // With no suggestions, each meta line gets one empty label, which keeps Import
                // disabled until every row is named.
                suggestedEntries = IntStream.range(0, sampleMetaLines.size())
                        .mapToObj(e -> "")
                        .collect(Collectors.toList());
            } else {
                suggestedEntries = sampleHeadingSuggestions.get(0).getSuggestedHeading();
            }
        }

        // Each edit to any label field rebuilds the primary key choices, so those choices always
        // match the current label texts.
        DocumentListener dl = new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                updatePrimaryKeyChoices();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updatePrimaryKeyChoices();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updatePrimaryKeyChoices();
            }
        };

        JPanel rowsPanel = new JPanel();
        rowsPanel.setBorder(new LineBorder(Color.BLACK));

        GBH gbh = new GBH(rowsPanel, 2, 2, 2, 2);
        int yy;
        // One row per suggested entry, and buildFieldAndExample reads sampleMetaLines at the same
        // index, so the suggestions must not outnumber the meta lines.
        for (yy = 0; yy < suggestedEntries.size(); yy++) {
            final Pair<JTextField, JTextField> pair = buildFieldAndExample(yy, suggestedEntries, headerContained);
            final JTextField field = pair.first;
            final JTextField example = pair.second;

            gbh.add(0, yy, 1, 1, GBH.NONE, 0, 0, GBH.EAST, "Row " + (yy + 1));
            gbh.add(1, yy, 1, 1, GBH.HORZ, 1, 1, GBH.CENTER, field);
            gbh.add(2, yy, 1, 1, GBH.HORZ, 1, 1, GBH.EAST, example);

            field.getDocument().addDocumentListener(dl);

            sampleLabelFields.add(field);
            exampleFields.add(example);

            if (yy == 0) {
                // Only the first row's field asks for focus, and only once the dialog is shown,
                // because a component has to be displayable before it can take focus.
                this.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentShown(ComponentEvent ce) {
                        field.requestFocusInWindow();
                    }
                });
            }
        }

        // The identifier combo is placed on the grid row just below the last meta row.
        yy = suggestedEntries.size();

        gbh.add(0, yy, 1, 1, GBH.NONE, 0, 0, GBH.EAST, SAMPLE_FIELD_IDENTIFIER + ':');
        gbh.add(1, yy, 1, 1, GBH.HORZ, 1, 0, GBH.CENTER, primaryKey);
        yy++;
        primaryKey.setToolTipText("Identifies the primary sample field");

        return rowsPanel;
    }

    private Pair<JTextField, JTextField> buildFieldAndExample(
            final int idx, final List<String> suggestedEntries,
            final boolean headerContained) {

        JTextField field = new JTextField(10);
        String suggestedName = suggestedEntries.get(idx);
        // The component name carries both the row index and the suggested label, for example
        // row_0:Name.
        if (suggestedName != null) {
            field.setText(suggestedName);
            field.setName("row_" + idx + ":" + suggestedName);

        } else {
            field.setName("row_" + idx);
        }

        final JTextField example = new JTextField(20);
        example.setName("example_" + idx);
        example.setEditable(false);
        example.setFocusable(false);

        final List<String> sampleMetaLine = sampleMetaLines.get(idx);
        // When the header is contained, the first value is the label already shown in the field,
        // so the example starts at the second value.
        String fullExampleJoined = String.join(", ", sampleMetaLine.subList(headerContained ? 1 : 0, sampleMetaLine.size()));
        // Cuts the text to at most 30 characters and always adds "...", even to short text: "A, B"
        // becomes "A, B...". The tooltip keeps the full text.
        example.setText(fullExampleJoined.substring(0, Math.min(fullExampleJoined.length(), 30)) + "...");

        example.setToolTipText(fullExampleJoined);

        return new Pair<>(field, example);
    }

    protected FileSpecificationResult createResult() {
        // The recalculator is looked up by the marker type name selected in markerList, whose
        // items are the keys of this same map.
        final Recalculator<?> recalculator = getSelectedFormatSuggestor().getRecalculators().get(markerList.getSelectedItem());

        // The labels are taken in row order, hasHeader is always false, and the provider returns
        // the same recalculator whatever list it is given.
        return new FileSpecificationResult(
            sampleLabelFields.stream().map(JTextComponent::getText).collect(Collectors.toList()),
            false,
            getPrimaryKey(),
            getSelectedFormatSuggestor(),
            e -> recalculator);
    }

    private void updateSampleLabelFields() {
        final FormatSuggestor formatSuggestor = getSelectedFormatSuggestor();
        final List<SampleHeader> sampleHeadingSuggestions = formatSuggestor.getSampleHeadingSuggestions(sampleMetaLines);

        // Uses the first heading suggestion and selects the row holding its primary key. Without
        // suggestions each row gets an empty label and row 0 is selected.
        if (sampleHeadingSuggestions != null && !sampleHeadingSuggestions.isEmpty()) {
            SampleHeader firstSampleHeader = sampleHeadingSuggestions.get(0);
            List<String> suggestedEntries = firstSampleHeader.getSuggestedHeading();
            updateSampleLabelFields(suggestedEntries, suggestedEntries.indexOf(firstSampleHeader.getPrimaryKey()));
        } else {
            final List<String> suggestedEntries = getEmptySuggestions();
            updateSampleLabelFields(suggestedEntries, 0);
        }
    }

    private void updateSampleLabelFields(List<String> suggestedEntries, final int primaryIndex) {
        final List<String> suggestedEntriesF = suggestedEntries;
        Function<String, String> shorten = s -> s.substring(0, Math.min(s.length(), 30)) + "...";

        // Only the rows present both as fields and as entries are rewritten, and any extra fields
        // keep their old text.
        int maxRange = Math.min(sampleLabelFields.size(), suggestedEntriesF.size());
        IntStream
            // Lambda expressions do not have access to non-final external variables: current value of idx must be final
            .range(0, maxRange)
            .forEach(idx -> {
                final String metaDataLabel = suggestedEntriesF.get(idx);
                final List<String> metaDataValues = sampleMetaLines.get(idx);

                sampleLabelFields.get(idx).setText(metaDataLabel);
                // Unlike buildFieldAndExample, this joins every value of the meta line, including
                // its first one.
                final String sampleFieldEntries = String.join(", ", metaDataValues);
                JTextField example = exampleFields.get(idx);
                example.setText(shorten.apply(sampleFieldEntries));
                example.setToolTipText(sampleFieldEntries);
            });

        // The choices must be rebuilt from the new labels before the index is selected, or the
        // selection would refer to the old list.
        updatePrimaryKeyChoices();

        // A primary key missing from the heading gives indexOf -1, so the first row is selected
        // instead.
        primaryKey.setSelectedIndex(primaryIndex>=0 ? primaryIndex : 0);

    }

    /**
     * Gives one empty label for each meta line, so the row count stays the same.
     */
    private List<String> getEmptySuggestions() {
        return sampleMetaLines.stream()
                .map(e -> "")
                .collect(Collectors.toList());
    }

    private final Predicate<String> primaryKeyIsValid = new Predicate<String>() {
        @Override
        public boolean test(String t) {
            // Returns true only if t equals one of the current choices. A null t never matches,
            // because each choice is field text and equals(null) is false.
            return IntStream.range(0, primaryKeyModel.getSize())
                    .anyMatch(i -> primaryKeyModel.getElementAt(i).equals(t));
        }
    };

    private void formatSuggestorChanged() {
        // The labels are refreshed first so that the primary key check below reads the new
        // format's labels.
        updateSampleLabelFields();

        String chosen = getPrimaryKey();
        // This only sets the error; it does not clear it, and the error text and button are set
        // again by updateImportButton when it runs later.
        if (!validPrimaryKeyChosen(chosen)) {
            errorLabel.setText("Please select a " + SAMPLE_FIELD_IDENTIFIER);
            importButton.setEnabled(false);
        }

        updateSampleHeaderType();
        updateRecalulator();
    }

    private void updateRecalulator() {
        // Replacing the model drops the old format's marker types. A model built from a non-empty
        // array selects its first item, and that item stays selected when no likely recalculator
        // is found.
        markerList.setModel(new DefaultComboBoxModel<>(
                getSelectedFormatSuggestor().
                getRecalculators()
                .keySet()
                .stream()
                .toArray(String[]::new)));
        final Map.Entry<String, Recalculator<?>> likelyRecalculator = getSelectedFormatSuggestor().getLikelyRecalculator(
                markerHeaders,
                sampleMetaLines,
                Arrays.asList(firstMarkerGenotypesRow, secondMarkerGenotypesRow));
        if (likelyRecalculator != null) {
            markerList.setSelectedItem(likelyRecalculator.getKey());
        }
    }

    private void updateImportButton() {
        boolean enablePrimaryKey = true;
        String errmsg = null;

        // The checks run in order and only the first failure is reported. Empty or duplicate
        // labels also disable the identifier combo, because its choices would be ambiguous; for
        // example labels A and A give 1 distinct value for 2 fields.
        if (sampleLabelFields.stream().anyMatch(e -> Check.isEmpty(e.getText()))) {
            errmsg = "A " + SAMPLE_FIELD_IDENTIFIER + " value is required for each sample meta row";
            enablePrimaryKey = false;

        } else if (sampleLabelFields.stream().map(e -> e.getText()).distinct().count() != sampleLabelFields.size()) {
            errmsg = "All " + SAMPLE_FIELD_IDENTIFIER + " fields must be unique";
            enablePrimaryKey = false;

        } else if (!validPrimaryKeyChosen(getPrimaryKey())) {
            errmsg = "Please select a " + SAMPLE_FIELD_IDENTIFIER + "";
        }

        primaryKey.setEnabled(enablePrimaryKey);

        if (errmsg == null) {
            errorLabel.setText("");
            importButton.setEnabled(true);
        } else {
            errorLabel.setText(errmsg);
            importButton.setEnabled(false);
        }
    }

    private SampleHeader getCurrentPrimarySampleHeader() {
        return currentSampleHeadingSuggestions != null && !currentSampleHeadingSuggestions.isEmpty() ? currentSampleHeadingSuggestions.get(0) : null;
    }

    private boolean validPrimaryKeyChosen(String chosen) {
        boolean result = true;
        // If the chosen text is empty or is not a current choice, it is looked up in the first
        // heading suggestion and that position is selected if it falls within the choices.
        // Otherwise the selection is cleared and false is returned, so this check also changes the
        // primaryKey selection.
        if (Check.isEmpty(chosen) || !primaryKeyIsValid.test(chosen)) {
            SampleHeader currentPrimarySampleHeader = getCurrentPrimarySampleHeader();
            if (currentPrimarySampleHeader == null) {
                return false;
            }
            int suggested = currentPrimarySampleHeader
                    .getSuggestedHeading()
                    .indexOf(chosen);
            if (suggested >= 0 && suggested < primaryKeyModel.getSize()) {
                primaryKey.setSelectedIndex(suggested);
            } else {
                primaryKey.setSelectedIndex(-1);

                result = false;
            }
        }
        return result;
    }

    private void updatePrimaryKeyChoices() {
        // The selection is restored by position, so renaming a row keeps the same row as the
        // identifier, and it is dropped only if that position no longer exists.
        final int selected = primaryKey.getSelectedIndex();
        primaryKeyModel.removeAllElements();
        sampleLabelFields.forEach(f -> primaryKeyModel.addElement(f.getText()));
        if (selected >= 0 && selected < primaryKeyModel.getSize()) {
            primaryKey.setSelectedIndex(selected);
        }
    }

    private String getPrimaryKey() {
        int index = primaryKey.getSelectedIndex();
        // Reads the text of the selected row's field, which is the same as the combo item because
        // the choices are built from those texts; returns null when nothing is selected.
        return index < 0 ? null : sampleLabelFields.get(index).getText();
    }

    private FormatSuggestor getSelectedFormatSuggestor() {
        return (FormatSuggestor) formatList.getSelectedItem();
    }
}
