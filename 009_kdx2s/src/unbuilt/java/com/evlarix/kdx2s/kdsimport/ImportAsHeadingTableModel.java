/*
 * Backs a Swing table that lists the headings of a parsed CSV file, one row per heading, so the
 * user can choose how each column is imported. initialiseWith loads the headings and the values of
 * the first data line, and getValueAt turns each heading into five display columns. Edits to the
 * import-as column arrive through setValueAt as ImportAsWrapper values, update the heading's
 * chosen value and notify the registered ImportAsChangeListeners. Row indexes are positions in
 * importAsHeadings, so callers pass model rows, and the bulk methods rewrite choices across rows
 * and then fire table events so the view repaints.
 */
package com.evlarix.kdx2s.kdsimport;

import com.evlarix.kdsmart.ImportAsResourceIdProviderImpl;
import com.evlarix.kdsmart.db.csvio.ImportAsHeading;
import com.evlarix.kdsmart.db.csvio.ImportAsHeading.ImportAs;
import com.evlarix.kdsmart.db.csvio.ImportAsResourceIdProvider;
import com.evlarix.kdsmart.db.csvio.ParsedHeadingInfo;
import com.evlarix.kdsmart.db.util.HeadingChecker.WarningType;
import com.evlarix.util.Check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class ImportAsHeadingTableModel extends AbstractTableModel {
	
	public interface ImportAsChangeListener extends EventListener {
		void importAsChanged(Object source, int row, ImportAs oldConcept, ImportAs newConcept);
	}
	
	/**
	 * Replaced wholesale by initialiseWith; until then the model has no rows.
	 */
	List<ImportAsHeading> importAsHeadings = new ArrayList<>();
	
	private final ImportAsResourceIdProvider importAsResourceIdProvider = new ImportAsResourceIdProviderImpl();

	/**
	 * Holds the warnings per heading, built by setWarningHeadings from a map that is keyed by
	 * warning.
	 */
	final Map<ImportAsHeading,Set<WarningType>> warningsByHeading = new HashMap<>();

	public Collection<ImportAsHeading> getHeadings() {
		return Collections.unmodifiableCollection(importAsHeadings);
	}
	
	/**
	 * Inverts the map and discards all earlier warnings, so {W1:{h1,h2}, W2:{h2}} becomes h1 to
	 * {W1} and h2 to {W1,W2}; the changed set gathers the rows of both the old and the new warned
	 * headings.
	 */
	public void setWarningHeadings(Map<WarningType,Set<ImportAsHeading>> hByWarning) {
		Set<Integer> changed = new HashSet<>();
		for (ImportAsHeading h : warningsByHeading.keySet()) {
			changed.add(importAsHeadings.indexOf(h));
		}
		
		warningsByHeading.clear();
		for (WarningType wt : hByWarning.keySet()) {
			for (ImportAsHeading hdg : hByWarning.get(wt)) {
				changed.add(importAsHeadings.indexOf(hdg));
				
				Set<WarningType> set = warningsByHeading.get(hdg);
				if (set == null) {
					set = new HashSet<>();
					warningsByHeading.put(hdg, set);
				}
				set.add(wt);
			}
		}

		for (Integer rowIndex : changed) {
			Integer.valueOf(getColumnCount());
			Integer.valueOf(getRowCount());
		}
	}

	ImportAsHeadingTableModel() {
	}
	
	/**
	 * Maps a heading's zero-based CSV column index to that column's value in the first data line.
	 */
	final Map<Integer,String> firstLineData = new HashMap<>();
	
	/**
	 * Each heading's first-line value is stored only when the line is long enough, so a heading at
	 * index 5 with 4 values gets no entry and its first-line cell shows null.
	 */
	public void initialiseWith(ParsedHeadingInfo<?> phi) {
		importAsHeadings = phi.getImportAsHeadings(new ImportAsHeading.ImportAs[0]);
		
		String[] tmp = phi.getFirstDataLineValues();

		firstLineData.clear();
		
		for (ImportAsHeading iashdg : importAsHeadings) {
			if (iashdg.csvHeading.startsWith("Date:")) {
				// TODO Is this still appropriate...
				iashdg.importAsChosen = ImportAs.DONT_IMPORT;
			}
			int headingIndex = iashdg.headingColumnIndex;
			if (headingIndex < tmp.length) {
				firstLineData.put(headingIndex, tmp[headingIndex]);
			}
		}
	}
	
	public Map<Integer,String> getFirstLineData() {
		return Collections.unmodifiableMap(firstLineData);
	}

	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the import-as column can be edited, and only in rows whose choice is not null.
		if (columnIndex != importAsColumnIndex) {
			return false;
		}

		ImportAsHeading iah = importAsHeadings.get(rowIndex);
		return iah.importAsChosen != null;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
		// Values that are not ImportAsWrapper are ignored; only ImportAsChangeListeners are told,
		// with the old and new choice.
		if (columnIndex == importAsColumnIndex) {
			if (aValue instanceof ImportAsWrapper) {
				ImportAsWrapper iasw = (ImportAsWrapper) aValue;
				ImportAs ias = iasw.ias;
				ImportAsHeading iah = importAsHeadings.get(rowIndex);
				ImportAs old = iah.importAsChosen;
				iah.importAsChosen = ias;
				fireImportAsChanged(rowIndex, old, iah.importAsChosen);
			}
		}
		
	}
	
	/**
	 * Passes each row through setValueAt, so every row raises its own listener call.
	 */
	public void setImportAsSelected(List<Integer> modelRows, ImportAsWrapper value) {
		for (Integer row : modelRows) {
			setValueAt(value, row, importAsColumnIndex);
		}
	}

	private void 
	fireImportAsChanged(int row, ImportAsHeading.ImportAs oldConcept, ImportAs newConcept) {
		for (ImportAsChangeListener l :  listenerList.getListeners(ImportAsChangeListener.class)) {
			l.importAsChanged(this, row, oldConcept, newConcept);
		}
	}
	
	
	/**
	 * Column order used by getColumnName, getColumnClass and getValueAt; COL_COUNT follows from
	 * the last index, giving 5 columns.
	 */
	public static final int COL_HEADING_COLUMN_INDEX = 0;
	public static final int COL_HEADING              = 1;
	public static final int COL_FIRST_LINE           = 2;
	public static final int COL_IMPORT_AS            = 3;
	public static final int COL_WARNING              = 4;

	public static final int COL_COUNT = COL_WARNING + 1;

	
	@Override
	public int getRowCount() {
		return importAsHeadings == null ? 0 : importAsHeadings.size();
	}

	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}
	
	@Override 
	public String getColumnName(int col) {
		switch (col) {
		case COL_HEADING_COLUMN_INDEX:
			return Msg.COLHDG_COLUMN_NUMBER();
		case COL_HEADING:
			return Msg.COLHDG_COLUMN_HEADING();
		case COL_IMPORT_AS:
			return Msg.COLHDG_IMPORT_AS();
		case COL_FIRST_LINE:
			return Msg.COLHDG_FIRST_ROW_DATA();
		case COL_WARNING:
			return Msg.COLHDG_WARNING();
		default:
			break;
		}
		return super.getColumnName(col);
	}
	
	
	final int importAsColumnIndex = COL_IMPORT_AS;
	
	/**
	 * Returns an empty set for a row without warnings, so callers never receive null.
	 */
	public Set<WarningType> getWarningTypes(int rowIndex) {
		ImportAsHeading hdg = importAsHeadings.get(rowIndex);
		Set<WarningType> set = warningsByHeading.get(hdg);
		if (set == null) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(set);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case COL_HEADING_COLUMN_INDEX:
			return Integer.class;
		case COL_HEADING:
			return String.class;
		case COL_FIRST_LINE:
			return String.class;
			
		case COL_IMPORT_AS:
			return ImportAsWrapper.class;
		case COL_WARNING:
			return String.class;
			
			
		default:
			break;
		}
		return Object.class;
	}

	public void changeImportAsFromTo(ImportAs from, ImportAs to) {

		// Finds the import-as column by its ImportAsWrapper class, searching from the last column,
		// which gives 3; nothing changes if no column matches.
		int importAsColumnIndex = -1;
		for (int col=getColumnCount(); --col >= 0; ) {
			if (ImportAsWrapper.class == getColumnClass(col)) {
				importAsColumnIndex = col;
				break;
			}
		}
		if (importAsColumnIndex >= 0) {
			boolean anyChanged = false;
			for (int rowIndex=getRowCount(); --rowIndex >= 0; ) {
				ImportAsHeading iah = importAsHeadings.get(rowIndex);
				// Choices are compared by identity, and a single full-table event is fired after
				// all rows are changed.
				if (iah.importAsChosen == from) {
					iah.importAsChosen = to;
					anyChanged = true;
				}
			}
			if (anyChanged) {
				fireTableDataChanged();
			}
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		if (rowIndex < importAsHeadings.size() && rowIndex >= 0) {
			if (columnIndex < getColumnCount() && columnIndex >= 0) {
				
				ImportAsHeading iah = importAsHeadings.get(rowIndex);
				switch (columnIndex) {
				case COL_HEADING_COLUMN_INDEX:
					// Shown one-based, so the heading at CSV index 0 reads as 1.
					return iah.headingColumnIndex + 1;
					
				case COL_HEADING:
					return iah.csvHeading;
					
				case COL_IMPORT_AS:
					// The wrapper keeps the enum value for setValueAt and supplies the resource
					// string that the cell displays.
					String s = importAsResourceIdProvider.getStringResource(iah.importAsChosen);
					return new ImportAsWrapper(iah.importAsChosen, s);
					
				case COL_FIRST_LINE:
					return firstLineData.get(iah.headingColumnIndex);
				case COL_WARNING: {
					Set<WarningType> set = warningsByHeading.get(iah);
					// Joins the messages with ", "; their order follows the HashSet and is not
					// fixed.
					if (Check.isEmpty(set)) {
						return null;
					}
					return set.stream()
						.map(wt -> Msg.MSG_WARNING_TYPE(wt))
						.collect(Collectors.joining(", "));
				}
				}
				
			}
		}
		
		return null;
	}

	public ImportAs getImportAs(Integer rowIndex) {
		ImportAsHeading iah = importAsHeadings.get(rowIndex);
		return iah.importAsChosen;
	}

	/**
	 * Gathers the first-line values of the columns chosen as TRIAL_NAME, in row order, skipping
	 * columns that have no value.
	 */
	public List<String> getTrialNamesFromFirstLine() {
		List<String> result = new ArrayList<>();
		for (ImportAsHeading iah : importAsHeadings) {
			if (ImportAs.TRIAL_NAME.equals(iah.importAsChosen)) {
				String s = firstLineData.get(iah.headingColumnIndex);
				if (s != null) {
					result.add(s);
				}
			}
		}
		return result;
	}

	public void addImportAsChangeListener(ImportAsChangeListener l) {
		listenerList.add(ImportAsChangeListener.class, l);
	}

	public void removeImportAsChangeListener(ImportAsChangeListener l) {
		listenerList.remove(ImportAsChangeListener.class, l);
	}

	
	
	public boolean getAllRowsHaveSameImportAs(List<Integer> rows) {
		// An empty selection gives false.
		if (rows.isEmpty()) {
			return false;
		}
		ImportAs ias = null;

		for (Integer row : rows) {

			ImportAsHeading iashdg = importAsHeadings.get(row);
			// A null choice leaves ias unset, so the next row sets the reference: choices null,
			// TRIAL_NAME, TRIAL_NAME give true.
			if (ias == null) {
				ias = iashdg.importAsChosen;
			}
			else if (ias != iashdg.importAsChosen) {
				return false;
			}
		}

		return true;
	}
	
	
 	/**
 	 * Rows before the first SPECIMEN_COUNT row are left alone; for PLOT, SPECIMEN_COUNT, PLOT,
 	 * PLOT the last two become TRAIT_FOR_SPECIMEN and 2 is returned, with one row-update event per
 	 * change.
 	 */
 	public int setTraitsAfterSpecimenCountToSpecimen() {
 		int nChanged = 0;
 		
 		boolean found = false;
 		for (int rowIndex=0; rowIndex<getRowCount(); ++rowIndex) {
			ImportAsHeading iashdg = importAsHeadings.get(rowIndex);
 			if (found) {
 				if (iashdg.importAsChosen == ImportAs.TRAIT_FOR_PLOT) {
 					iashdg.importAsChosen = ImportAs.TRAIT_FOR_SPECIMEN;
 					++nChanged;
 					fireTableRowsUpdated(rowIndex, rowIndex);
 				}
 			}
 			else {
 				if (iashdg.importAsChosen == ImportAs.SPECIMEN_COUNT) {
 					found = true;
 				}
 			}
 		}
 		return nChanged;
 	}

 	/**
 	 * Turns every TRAIT_FOR_SPECIMEN row back into TRAIT_FOR_PLOT and returns how many changed.
 	 */
 	public int setTraitsForSpecimenToPlot() {
 		int nChanged = 0;
 		for (int rowIndex=0; rowIndex<getRowCount(); ++rowIndex) {
			ImportAsHeading iashdg = importAsHeadings.get(rowIndex);
			if (iashdg.importAsChosen == ImportAs.TRAIT_FOR_SPECIMEN) {
				iashdg.importAsChosen = ImportAs.TRAIT_FOR_PLOT;
				++nChanged;
 				fireTableRowsUpdated(rowIndex, rowIndex);
			}
 		}
 		return nChanged;
 	}
 	
 	/**
 	 * Sets every TRIAL_NAME row to DONT_IMPORT with one full-table event; ImportAsChangeListeners
 	 * are not called.
 	 */
 	public void turnOffTrialNameChoice() {
 		boolean any = false;
 		for (int rowIndex=getRowCount(); --rowIndex >= 0; ) {
			ImportAsHeading iashdg = importAsHeadings.get(rowIndex);
			if (iashdg.importAsChosen == ImportAs.TRIAL_NAME)  {
				iashdg.importAsChosen = ImportAs.DONT_IMPORT;
				any = true;
			}
 		}
 		if (any) {
    		fireTableDataChanged();
 		}
 	}
}
