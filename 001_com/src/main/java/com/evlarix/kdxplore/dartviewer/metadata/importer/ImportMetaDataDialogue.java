/*
 * Shows a modal dialog that reads a delimited text file into a preview table and builds new
 * MetaData from its columns. The user picks a key column whose values must cover every value of an
 * existing MetaData; the delimiter radios, charset box and header checkbox each re-parse the file
 * through reloadTableData, getCsvTable and attemptParse. Next builds a second card where each file
 * column gets a mapped name and an import flag, and updateImportButton blocks names already used
 * by existing MetaData. getNewMetaData blocks on the modal setVisible call, then getResult reads
 * isCancelled and both tables to build MetaData whose values follow the existing MetaData's value
 * order.
 */
package com.evlarix.kdxplore.dartviewer.metadata.importer;

import com.evlarix.datatables.tables.table.CsvTable;
import com.evlarix.kdxplore.dartviewer.markerfile.MetaDataNameSupplier;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

public class ImportMetaDataDialogue extends JDialog {

	/**
	 * getCsvTable looks for this substring in the parser's exception message to decide whether to
	 * re-parse without quote handling.
	 */
	private static final String INVALID_CHAR_BETWEEN_ENCAPSULATED_TOKEN_AND_DELIMITER_EXCEPTION_MESSAGE = "invalid char between encapsulated token and delimiter";
	/**
	 * Column indexes in the mapping table; getResult reads the same columns through the literals 2
	 * and 3.
	 */
	private static final int MAPPED_VALUE_COLUMN = 2;
	private static final int IMPORT_VALUE_COLUMN = 0;
	private static final int EXAMPLES_COLUMN = 1;
	private static final int IMPORT_CHECK_COLUMN = 3;
	private static final String MAPPING_PANEL = "MAPPING_PANEL";
	private static final String CSV_PANEL = "CSV_PANEL";
	private static final long serialVersionUID = 1L;
	private final File file;

	/**
	 * One radio button is made per constant, labelled with its name; the first constant, Tab,
	 * starts selected.
	 */
	private enum Delimiters {
		Tab('\t'), Comma(','), Semicolon(';'), Space(' ');

		public final char c;

		Delimiters(char c) {
			this.c = c;
		}
	}

	/**
	 * Once an edit starts, the table is switched back to row selection and its selection is
	 * cleared, so a column picked through the header is dropped.
	 */
	public static class CustomCellEditor extends DefaultCellEditor {

		public CustomCellEditor() {
			super(new JTextField());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			table.clearSelection();
			table.setColumnSelectionAllowed(false);
			table.setRowSelectionAllowed(true);
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

	}

	private final ButtonGroup delimiterButtons = new ButtonGroup();

	/**
	 * Read by getDelim during every parse; the constructor sets it from the first delimiter before
	 * the first parse.
	 */
	private char currentDelim;

	/**
	 * Preview of the parsed file; its selected column is the key column, and each of its column
	 * indexes is also a row index in mappingTable.
	 */
	private JTable table;

	private final JLabel errorLabel = new JLabel();

	/**
	 * Enabled only while setStatus has no message, so the mapping card is reached with a key
	 * column and an existing MetaData selected.
	 */
	private final JButton nextButton = new JButton(new AbstractAction("next...") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			mappingTable.setModel(getMappingModel());
			// The setValueAt call inside getMappingModel ran against the model installed before
			// this one, so the Import check is run again on the new model.
			updateImportButton();
			CardLayout cl = (CardLayout) cards.getLayout();
			cl.show(cards, MAPPING_PANEL);
		}
	});

	private final JComboBox<MetaData> existingMetaDataList;
	private final JCheckBox hasHeaderCheckbox;
	private final JComboBox<Charset> charsetBox;
	private final JPanel cards;
	private final JTable mappingTable;
	private final JButton importButton;
	private final JLabel importError;
	private final MetaDataNameSupplier metaDataNameSuppier;
	/**
	 * Only the Import button clears this, so Cancel and closing the window both import nothing.
	 */
	private boolean isCancelled = true;

	public static void resizeColumnWidth(JTable table) {
		TableColumnAdjuster tca = new TableColumnAdjuster(table);
		tca.adjustColumns();
	}

	/**
	 * Any parse failure shows the exception class as the status and its message as the tooltip,
	 * which also disables Next.
	 */
	private void reloadTableData() {
		try {
			table.setModel(createModel(getCsvTable()));
			resizeColumnWidth(table);
			updateNextButton();
		} catch (Exception e1) {
			setStatus(e1.getClass().getName(), e1.getMessage());
			e1.printStackTrace();
		}
	}

	private ImportMetaDataDialogue(Window owner, MetaData[] existingMetaData, File file,
			MetaDataNameSupplier metaDataNameSuppier) throws IOException {
		super(owner, "Import MetaData - [" + file.getName() + "]", Dialog.ModalityType.TOOLKIT_MODAL);
		this.file = file;
		this.existingMetaDataList = new JComboBox<MetaData>(existingMetaData);
		this.existingMetaDataList.addActionListener((ae) -> {
			updateNextButton();
		});
		this.metaDataNameSuppier = metaDataNameSuppier;
		Box topBox = Box.createHorizontalBox();
		topBox.add(new JLabel("Seperator: "));
		for (Delimiters delimiter : Delimiters.values()) {
			JRadioButton b = new JRadioButton(new AbstractAction(delimiter.name()) {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					currentDelim = delimiter.c;
					reloadTableData();
				}
			});
			delimiterButtons.add(b);
			topBox.add(b);
			// Selecting the button directly fires no action, so currentDelim is set here by hand.
			if (delimiter == Delimiters.values()[0]) {
				b.setSelected(true);
				this.currentDelim = delimiter.c;
			}
		}
		topBox.add(Box.createHorizontalGlue());
		topBox.add(new JLabel("Encoding:"));

		Collection<Charset> charsets = Charset.availableCharsets().values();
		charsetBox=new JComboBox<Charset>(charsets.stream().toArray(Charset[]::new));
		// The default charset is selected before the listener is added, so no re-parse happens
		// during construction.
		charsetBox.setSelectedItem(Charset.defaultCharset());
		charsetBox.addActionListener((ae) -> {
			reloadTableData();
		});
		topBox.add(charsetBox);
		topBox.add(Box.createHorizontalGlue());
		hasHeaderCheckbox = new JCheckBox(new AbstractAction("Has header?") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				reloadTableData();
			}
		});
		topBox.add(hasHeaderCheckbox);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JComboBox<MetaData> importAgainstMetaDataListBox = new JComboBox<MetaData>(existingMetaData);
		importAgainstMetaDataListBox.addItemListener((ae) -> {
			updateNextButton();
		});
		// JComboBox throws IllegalArgumentException for index 0 when empty, so the dialog needs at
		// least one existing MetaData.
		importAgainstMetaDataListBox.setSelectedIndex(0);
		JPanel parseCsvPanel = new JPanel(new BorderLayout());

		parseCsvPanel.add(topBox, BorderLayout.NORTH);

		// Must come after currentDelim, charsetBox and hasHeaderCheckbox are set, because
		// attemptParse reads all three.
		table = createTable(getCsvTable());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		parseCsvPanel.add(new JScrollPane(table), BorderLayout.CENTER);

		Box bottom = Box.createHorizontalBox();
		bottom.add(new JLabel("Import against: "));
		bottom.add(existingMetaDataList);
		bottom.add(Box.createHorizontalGlue());
		bottom.add(nextButton);
		bottom.add(Box.createHorizontalGlue());
		bottom.add(errorLabel);
		errorLabel.setForeground(Color.RED);
		parseCsvPanel.add(bottom, BorderLayout.SOUTH);
		// No column is selected yet, so this shows the select-a-column message and starts Next
		// disabled.
		updateNextButton();
		JPanel mappingPanel = new JPanel(new BorderLayout());
		mappingTable = new JTable();

		Box mappingTopBox = Box.createHorizontalBox();
		mappingTopBox.add(new JButton(new AbstractAction("Back...") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CardLayout cl = (CardLayout) cards.getLayout();
				cl.show(cards, CSV_PANEL);
			}
		}));
		mappingTopBox.add(Box.createHorizontalGlue());
		mappingTopBox.add(new JButton(new AbstractAction("Exclude all") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the import flag on every row, the key column's row included.
				for (int r = 0; r < mappingTable.getRowCount(); r++) {
					mappingTable.setValueAt(false, r, IMPORT_CHECK_COLUMN);
				}
			}
		}));
		mappingTopBox.add(new JButton(new AbstractAction("Include all") {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (int r = 0; r < mappingTable.getRowCount(); r++) {
					// Mapping rows line up with preview columns, so the key column's row is left
					// as it is.
					if (r != table.getSelectedColumn())
						mappingTable.setValueAt(true, r, IMPORT_CHECK_COLUMN);
				}
			}
		}));

		mappingPanel.add(mappingTopBox, BorderLayout.NORTH);
		mappingPanel.add(new JScrollPane(mappingTable), BorderLayout.CENTER);

		Box mappingBottomBox = Box.createHorizontalBox();
		mappingBottomBox.add(Box.createHorizontalGlue());
		importButton = new JButton(new AbstractAction("Import") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cleared before dispose so that getResult, running after the modal setVisible
				// returns, builds the result.
				isCancelled = false;
				dispose();
			}
		});
		importError = new JLabel();
		importError.setForeground(Color.RED);
		mappingBottomBox.add(importError);
		mappingBottomBox.add(Box.createHorizontalGlue());
		mappingBottomBox.add(importButton);

		mappingPanel.add(mappingBottomBox, BorderLayout.SOUTH);
		this.cards = new JPanel(new CardLayout());
		this.cards.add(parseCsvPanel, CSV_PANEL);
		this.cards.add(mappingPanel, MAPPING_PANEL);
		Container cp = getContentPane();
		// The content pane uses BorderLayout, so the Cancel button added without a constraint
		// fills the centre below the cards.
		cp.add(cards, BorderLayout.NORTH);
		cp.add(new JButton(new AbstractAction("Cancel") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// getResult returns null for this button, as for closing the window.
				isCancelled = true;
				dispose();
			}
		}));
		// The mapping table has no rows yet, so no names conflict at this point.
		updateImportButton();
		pack();
	}

	/**
	 * Parses with trimming, empty lines skipped and double-quote quoting; if the parser rejects
	 * text that follows a closing quote, the file is read again with quoting turned off.
	 */
	private CsvTable getCsvTable() throws IOException {
		CsvTable csvTable = null;
		try {
			csvTable = attemptParse(
					CSVFormat.DEFAULT.withTrim().withIgnoreEmptyLines().withDelimiter(getDelim()).withQuote('"'));
		} catch (IOException e) {
			// Retries without quote handling only when the parser reports text after a closing
			// quote. Any other IOException is rethrown.
			if (e.getMessage() != null
					&& e.getMessage().contains(INVALID_CHAR_BETWEEN_ENCAPSULATED_TOKEN_AND_DELIMITER_EXCEPTION_MESSAGE)) {
				csvTable = attemptParse(
						CSVFormat.DEFAULT.withTrim().withIgnoreEmptyLines().withDelimiter(getDelim()).withQuote(null));
			} else {
				throw e;
			}
		}
		return csvTable;
	}

	/**
	 * withHeader() with no names takes the first record as the header; the file is opened again
	 * for each attempt with the charset currently in the box.
	 */
	private CsvTable attemptParse(CSVFormat format) throws FileNotFoundException, IOException {
		if (hasHeaderCheckbox.isSelected()) {
			format = format.withHeader();
		}
		FileInputStream in = new FileInputStream(file);
		CSVParser csvParser = CSVParser.parse(in, (Charset) charsetBox.getSelectedItem(), format);

		// CsvTable.parse consumes the parser here, before the stream is closed.
		CsvTable csvTable = CsvTable.parse(csvParser);
		in.close();
		return csvTable;
	}

	private char getDelim() {
		return currentDelim;
	}

	/**
	 * Converts a 1-based index to spreadsheet-style letters in bijective base 26: 1 gives A, 26
	 * gives Z, and 28 gives num 27, then B (27 % 26 = 1), then num 0 gives A, reversed to AB. Zero
	 * or negative input gives an empty string.
	 */
	public static String getExcelColumnName(int number) {
		final StringBuilder sb = new StringBuilder();

		int num = number - 1;
		while (num >= 0) {
			int numChar = (num % 26) + 65;
			sb.append((char) numChar);
			num = (num / 26) - 1;
		}
		return sb.reverse().toString();
	}

	private JTable createTable(CsvTable csvTable) {
		DefaultTableModel model = createModel(csvTable);
		JTable table = new JTable(model);
		JTableHeader header = table.getTableHeader();
		table.setCellEditor(new CustomCellEditor());
		// Reordering is turned off, so view and model column indexes stay equal, which
		// updateNextButton and getResult depend on.
		header.setReorderingAllowed(false);
		header.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				int col = header.columnAtPoint(e.getPoint());

				// The header shows the resize cursor while the pointer is over a column border.
				if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
					// don't select the column if we're dragging the border
					e.consume();
				} else {
					// A header click selects the whole column, and that column becomes the key
					// column for matching.
					table.setColumnSelectionAllowed(true);
					table.setRowSelectionAllowed(false);
					table.clearSelection();
					table.setColumnSelectionInterval(col, col);
					updateNextButton();
				}
			}
		});

		return table;
	}

	/**
	 * Checks in order: a column is selected, an existing MetaData is selected, the MetaData's
	 * values are unique, the column's values are unique, and the column contains every MetaData
	 * value. Extra column values are allowed: MetaData values [a, b] pass against column [b, a,
	 * c], while column [a, c] reports b as missing.
	 */
	protected void updateNextButton() {
		int selectedColumn = table.getSelectedColumn();
		if (selectedColumn < 0) {
			setStatus("Please select a column to match existing meta data", null);
			return;
		}

		int rowCount = table.getRowCount();

		List<String> valuesForColumn = IntStream.range(0, rowCount)
				.mapToObj((row) -> table.getModel().getValueAt(row, selectedColumn).toString())
				.collect(Collectors.toList());
		MetaData selectedMetaDataValue = (MetaData) existingMetaDataList.getSelectedItem();
		if (selectedMetaDataValue == null) {
			setStatus("Must select an existing meta data to align against", null);
		} else {
			String[] selectedMetaDataStringValues = selectedMetaDataValue.getStringValues();
			List<String> selectedMetaDataStringValuesList = Arrays.asList(selectedMetaDataStringValues);
			if (!isDistinct(selectedMetaDataStringValuesList)) {
				setStatus("Existing meta data " + selectedMetaDataValue.getMetaDataName().toString()
						+ " must have unique values",
						"Duplicates: " + String.join(", ", findDuplicates(selectedMetaDataStringValuesList)));
			} else if (!isDistinct(valuesForColumn)) {
				setStatus("Selected column must have unique values",
						"Duplicates: " + String.join(", ", findDuplicates(valuesForColumn)));

			} else {
				HashSet<String> valuesForColumnSet = new HashSet<String>(valuesForColumn);
				if (valuesForColumnSet.containsAll(selectedMetaDataStringValuesList)) {
					setStatus(null, null);
				} else {
					List<String> missingValues = new HashSet<String>(selectedMetaDataStringValuesList).stream()
							.filter((e) -> !valuesForColumnSet.contains(e)).collect(Collectors.toList());
					String tooltip = String.join(", ", missingValues);
					setStatus("Some values for " + selectedMetaDataValue.getMetaDataName().toString()
							+ " are missing", tooltip);
				}
			}
		}
	}

	/**
	 * A list is distinct when the set built from it loses no element.
	 */
	private boolean isDistinct(Collection<String> asList) {
		return new HashSet<String>(asList).size() == asList.size();
	}

	/**
	 * set1.add returns false for any value already seen, so each repeated value is reported once:
	 * [x, y, x, x] gives {x}.
	 */
	private static <T> Set<T> findDuplicates(Collection<T> listContainingDuplicates) {
		Set<T> setToReturn = new HashSet<>();
		Set<T> set1 = new HashSet<>();

		for (T t : listContainingDuplicates) {
			if (!set1.add(t)) {
				setToReturn.add(t);
			}
		}
		return setToReturn;
	}

	/**
	 * A null message hides the label and enables Next; any message disables Next, and the tooltip
	 * carries details such as duplicate or missing values.
	 */
	private void setStatus(String msg, String tooltip) {
		errorLabel.setVisible(msg != null);
		errorLabel.setText(msg);
		errorLabel.setToolTipText(tooltip);
		nextButton.setEnabled(msg == null);
	}

	/**
	 * Uses the parsed header when there is one, otherwise names the columns A, B, C and so on
	 * through getExcelColumnName.
	 */
	private static DefaultTableModel createModel(CsvTable csvTable) {
		int rows = csvTable.nRows();
		int cols = csvTable.nCols();
		List<String> csvTableHeader = csvTable.getHeader();
		String[] colIds = csvTableHeader != null ? csvTableHeader.stream().toArray(String[]::new)
				: IntStream.range(0, csvTable.nCols()).mapToObj(i -> getExcelColumnName(i + 1)).toArray(String[]::new);

		Object data[][] = new Object[rows][cols];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				data[row][col] = csvTable.get(row, col);
			}
		}
		DefaultTableModel model = new DefaultTableModel(data, colIds);
		return model;
	}

	/**
	 * Builds one row per preview column. The column name and the mapped name both start as the
	 * column's header, examples come from at most the first 10 rows, and every column except the
	 * key column starts marked for import.
	 */
	private DefaultTableModel getMappingModel() {
		List<String> columnNames = IntStream.range(0, table.getColumnCount())
				.mapToObj((columnIndex) -> table.getColumnName(columnIndex)).collect(Collectors.toList());

		String[] colIds = new String[] { "Column Name", "Examples", "Mapped Name", "Import?" };
		Object[][] data = new Object[columnNames.size()][colIds.length];
		for (int c = 0; c < columnNames.size(); c++) {
			int cc = c;
			data[c][IMPORT_VALUE_COLUMN] = data[c][MAPPED_VALUE_COLUMN] = columnNames.get(c);
			// Collected into a set, so repeated values show once and the order of the examples is
			// not kept.
			Set<String> exampleValues = IntStream.range(0, Math.min(table.getRowCount(), 10))
					.mapToObj((rr) -> table.getValueAt(rr, cc).toString()).collect(Collectors.toSet());
			data[c][EXAMPLES_COLUMN] = String.join(", ", exampleValues);
			data[c][IMPORT_CHECK_COLUMN] = c != table.getSelectedColumn();
		}
		@SuppressWarnings("serial")
		DefaultTableModel model = new DefaultTableModel(data, colIds) {

			@Override
			public boolean isCellEditable(int row, int column) {
				// The column name and example cells are fixed, and the key column's row is locked
				// so it can't be renamed or marked for import by editing.
				return (column == MAPPED_VALUE_COLUMN || column == IMPORT_CHECK_COLUMN)
						&& row != table.getSelectedColumn();
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return column == IMPORT_CHECK_COLUMN ? Boolean.class : String.class;
			}

			@Override
			public void setValueAt(Object aValue, int row, int column) {
				super.setValueAt(aValue, row, column);
				// Every edit to a mapped name or import flag runs the conflict check again.
				updateImportButton();
			}
		};

		// Names the key column's row after the selected existing MetaData; that row starts
		// unchecked, so the name is not counted as a conflict.
		model.setValueAt(((MetaData) existingMetaDataList.getSelectedItem()).getMetaDataName().toString(),
				table.getSelectedColumn(), MAPPED_VALUE_COLUMN);
		return model;
	}

	private void updateImportButton() {
		TableModel model = mappingTable.getModel();
		if (model == null) {
			importButton.setEnabled(false);
			return;
		}
		// Builds the set of names of every existing MetaData in the combo box, not only the
		// selected one.
		List<MetaData> metaDatas = IntStream.range(0, existingMetaDataList.getItemCount())
				.mapToObj((i) -> (MetaData) existingMetaDataList.getModel().getElementAt(i))
				.collect(Collectors.toList());
		Set<String> exisitingMetaDataByName = metaDatas.stream().map((e) -> e.getMetaDataName().toString())
				.collect(Collectors.toSet());

		// Only checked rows count. For example, with existing names Plot and Trial and checked
		// mapped names Plot and Yield, Plot conflicts and Import is disabled.
		List<String> conflictingMetaDataNames = IntStream.range(0, mappingTable.getRowCount())
				.filter((i) -> (boolean) model.getValueAt(i, IMPORT_CHECK_COLUMN))
				.mapToObj((i) -> model.getValueAt(i, MAPPED_VALUE_COLUMN).toString())
				.filter((e) -> exisitingMetaDataByName.contains(e)).collect(Collectors.toList());
		if (!conflictingMetaDataNames.isEmpty()) {
			importButton.setEnabled(false);
			importError.setText("Mapped names conflict with existing and must be renamed or removed: "
					+ String.join(", ", conflictingMetaDataNames));
		} else {
			importButton.setEnabled(true);
			importError.setText(null);
		}
	}

	/**
	 * Returns null when the dialog is cancelled or closed, otherwise one new MetaData per column
	 * marked for import.
	 */
	public static MetaData[] getNewMetaData(Window owner, MetaData[] existingMetaData, File file,
			MetaDataNameSupplier metaDataNameSuppier) throws IOException {
		ImportMetaDataDialogue importMetaDataDialogue = new ImportMetaDataDialogue(owner, existingMetaData, file,
				metaDataNameSuppier);
		importMetaDataDialogue.setVisible(true);
		return importMetaDataDialogue.getResult();
	}

	private MetaData[] getResult() {
		if (isCancelled) {
			return null;
		} else {
			MetaData selectedExistingMetaData = (MetaData) existingMetaDataList.getSelectedItem();
			List<String> importedSelectedValues = IntStream.range(0, table.getModel().getRowCount())
					.mapToObj((row) -> table.getModel().getValueAt(row, table.getSelectedColumn()).toString())
					.collect(Collectors.toList());

			List<String> selectedExistingMetaDataValues = Arrays
					.asList(selectedExistingMetaData.getStringValues());
			// For each existing value in its own order, finds the file row that holds it; with
			// existing values [b, a] and key column [a, b, c], order is [1, 0], so row c is
			// dropped and the imported values line up with the existing MetaData.
			List<Integer> order = selectedExistingMetaDataValues.stream().map((v) -> importedSelectedValues.indexOf(v))
					.filter((i) -> i > -1).collect(Collectors.toList());

			return IntStream.range(0, table.getColumnCount()).filter((i) -> (boolean) mappingTable.getValueAt(i, 3))
					.mapToObj((i) -> {
						// Each new MetaData takes the preview column index and a name from the
						// supplier, built from the mapped name in column 2; column 3 holds the
						// import flag.
						MetaData metaData = new MetaData(i, metaDataNameSuppier
								.createImportMetaDataName(mappingTable.getModel().getValueAt(i, 2).toString()));
						metaData.setValues(order.stream().map((ii) -> table.getValueAt(ii, i).toString())
								.collect(Collectors.toList()));
						return metaData;

					}).toArray(MetaData[]::new);
		}
	}
}
