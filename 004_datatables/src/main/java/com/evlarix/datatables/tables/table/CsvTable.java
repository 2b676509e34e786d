package com.evlarix.datatables.tables.table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * The records of a CSV file, read whole, as rows of string cells.
 */
public class CsvTable {

	/**
	 * Reads every record the parser gives. The header is the parser's, when its format takes
	 * one from the file.
	 */
	public static CsvTable parse(CSVParser csvParser) throws IOException {
		// A null header map means the format took no header from the file, so getHeader returns
		// null.
		List<String> header = csvParser.getHeaderMap() == null
				? null
				: new ArrayList<>(csvParser.getHeaderNames());
		List<List<String>> rows = new ArrayList<>();
		for (CSVRecord record : csvParser) {
			// Each row keeps its own length; ragged records are not padded here.
			List<String> row = new ArrayList<>(record.size());
			record.forEach(row::add);
			rows.add(row);
		}
		return new CsvTable(header, rows);
	}

	private final List<String> header;
	private final List<List<String>> rows;
	private final int nCols;

	private CsvTable(List<String> header, List<List<String>> rows) {
		this.header = header;
		this.rows = rows;
		// The width starts from the header, so 3 headings over rows of 2 cells give 3.
		int n = header == null ? 0 : header.size();
		for (List<String> row : rows) {
			n = Math.max(n, row.size());
		}
		this.nCols = n;
	}

	/**
	 * @return the column names, or null when the file was read without a header
	 */
	public List<String> getHeader() {
		return header;
	}

	public int nRows() {
		return rows.size();
	}

	/**
	 * The width of the widest row (or of the header).
	 */
	public int nCols() {
		return nCols;
	}

	/**
	 * @return the cell, or "" past the end of a short row
	 */
	public String get(int row, int col) {
		// Only the column is checked; a row index past nRows throws IndexOutOfBoundsException.
		List<String> r = rows.get(row);
		return col < r.size() ? r.get(col) : "";
	}
}
