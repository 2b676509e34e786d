/*
 * Proposes sample heading layouts for comma-delimited files by classifying each inner list of
 * values with regex and length tests, then giving it a label. getSampleHeadingSuggestions runs
 * three builders; each labels the lists it recognises, blanks repeated labels with
 * removeDuplicates, and fills the remaining blanks from a queue of default names before wrapping
 * the result in a SampleHeader. getFormatLikelihood and isHeaderContained score the same value
 * tests so this suggestor can be chosen for a file. Recalculators come from Recalculators.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import com.evlarix.kdxplore.dartviewer.Recalculators;
import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.Recalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DartFormatSuggestor implements FormatSuggestor {

	private static final String COMMENT = "Comment";
	private static final String TARGET = "Target";
	private static final String SNP_REPORT = "SNP Report";
	private static final String EXTRACT_PLATE_COLUMN = "Extract plate column";
	private static final String SERVICE = "Service";
	private static final String EXTRACT_PLATE_BARCODE = "Extract plate barcode";
	private static final String EXTRACT_PLATE_ROW = "Extract Plate Row";
	private static final String EXTRACT_PLATE_BARCODE_AND_WELL = "Extract plate barcode and well";
	private static final String TARGET_ID = "Target ID";
	private static final String EXTRACT = "Extract";
	private static final String TOTAL_COUNTS_PER_TARGET = "Total counts per target";
	private static final String ABSENT = "0";
	private static final String PRESENT = "1";
	private static final String MISSING = "-";

	private static final String EXTRACT_ID = "Extract ID";
	private static final String CUSTOMER_PLATE_NAME = "Customer plate name";

	private static final String GENOTYPE = "Genotype";
	private static final String REPRODUCIBILITY = "Reproducibility";
	private static final String WELL = "Well";

	/**
	 * Lowercased once so that isHeaderContained can compare them against lowercased first values.
	 */
	private static final List<String> EXPECTED_HEADINGS = Arrays.asList(WELL, EXTRACT_PLATE_BARCODE,
			REPRODUCIBILITY, GENOTYPE, CUSTOMER_PLATE_NAME, EXTRACT_ID).stream().map(e -> e.toLowerCase())
			.collect(Collectors.toList());

	@Override
	public String toString() {
		return getSuggestorName();
	}

	@Override
	public String getSuggestorName() {
		return "DArT";
	}

	@Override
	public List<SampleHeader> getSampleHeadingSuggestions(List<List<String>> rows) {

		List<SampleHeader> suggestions = new ArrayList<SampleHeader>();
		// The order of the three suggestions depends on what is found: well and reproducibility
		// values put Extract first, well values alone put Target first, and neither puts SNP
		// Report first; all three are always returned.
		boolean hasWellFormat = rows.stream().anyMatch(e -> isWellFormat(e));
		boolean hasRepFormat = rows.stream().anyMatch(e -> isReproducibilityFormat(e));

		if (hasWellFormat) {
			if (hasRepFormat) {
				suggestions.add(getExtractSampleHeader(rows));
				suggestions.add(getTargetSampleHeader(rows));
				suggestions.add(getReportSampleHeader(rows));
			} else {
				suggestions.add(getTargetSampleHeader(rows));
				suggestions.add(getExtractSampleHeader(rows));
				suggestions.add(getReportSampleHeader(rows));
			}
		} else {
			suggestions.add(getReportSampleHeader(rows));
			suggestions.add(getExtractSampleHeader(rows));
			suggestions.add(getTargetSampleHeader(rows));
		}

		return suggestions;
	}

	private SampleHeader getReportSampleHeader(List<List<String>> rows) {
		// Each list gets at most one label; the row-letter test runs before the column-number and
		// 12-character tests, so the first test that passes wins.
		List<String> fields = removeDuplicates(rows.stream().map(e -> {
			String field = "";

			if (isWellRow(e)) {
				field = EXTRACT_PLATE_ROW;
			} else if (isWellColumn(e)) {
				field = EXTRACT_PLATE_COLUMN;
			} else if (isExtractPlateFormat(e)) {
				field = EXTRACT_PLATE_BARCODE;
			}

			return field;
		}).collect(Collectors.toList()));

		List<String> remaining = new ArrayList<String>(Arrays.asList(SERVICE, CUSTOMER_PLATE_NAME));

		// More than three blanks adds Comment before Genotype, e.g. five blanks take Service,
		// Customer plate name, Comment and Genotype, and the fifth stays blank for SampleHeader to
		// name.
		if (fields.stream().filter(e -> e.equals("")).count() > 3) {
			remaining.add(COMMENT);
		}

		remaining.add(GENOTYPE);
		int indexOf;
		// Blanks are filled left to right with one queued name each until either the blanks or the
		// names run out.
		while ((indexOf = fields.indexOf("")) != -1 && !remaining.isEmpty()) {
			fields.set(indexOf, remaining.get(0));
			remaining.remove(0);
		}

		// If Genotype was never placed, SampleHeader sets the primary key to null.
		return new SampleHeader(SNP_REPORT, fields, GENOTYPE);
	}

	// Blanks every repeat of a field after its first occurrence
	private List<String> removeDuplicates(List<String> fields) {
		// Works on a copy so that indexOf on the original still finds each first occurrence, e.g.
		// Well, Well, Barcode, Well becomes Well, blank, Barcode, blank.
		List<String> r = new ArrayList<String>(fields);
		fields.stream().distinct().collect(Collectors.toList()).forEach(e -> {
			int a = fields.indexOf(e);

			IntStream.range(a + 1, fields.size()).forEach(i -> {
				if (r.get(i).equals(e)) {
					r.set(i, "");
				}
			});
		});
		return r;
	}

	private SampleHeader getExtractSampleHeader(List<List<String>> rows) {
		List<String> fields = removeDuplicates(rows.stream().map(e -> {
			String field = "";

			// Well is tested first, so a list of letter-then-digit values that are also 12
			// characters long is labelled Well.
			if (isWellFormat(e)) {
				field = WELL;
			} else if (isExtractPlateFormat(e)) {
				field = EXTRACT_PLATE_BARCODE;
			} else if (isReproducibilityFormat(e)) {
				field = REPRODUCIBILITY;
			}

			return field;
		}).collect(Collectors.toList()));

		List<String> remaining = new ArrayList<String>(
				Arrays.asList(CUSTOMER_PLATE_NAME, GENOTYPE));

		// Finds the first still-blank list whose values fit the
		// digits-underscore-letters-underscore-digits pattern.
		OptionalInt findFirst = IntStream.range(0, fields.size())
				.filter(idx -> fields.get(idx).isEmpty() && isExtractPlateAndWell(rows.get(idx)))
				.findFirst();

		if (findFirst.isPresent()) {
			int indexOf = findFirst.getAsInt();

			// A match at index 0 or 1 is neither labelled nor queued, so the fill loop below may
			// put a default name there.
			if (indexOf > 1) {
				fields.set(indexOf, EXTRACT_PLATE_BARCODE_AND_WELL);
			}
		} else {
			remaining.add(EXTRACT_PLATE_BARCODE_AND_WELL);
		}
		int indexOf;
		while ((indexOf = fields.indexOf("")) != -1 && !remaining.isEmpty()) {
			fields.set(indexOf, remaining.get(0));
			remaining.remove(0);
		}
		// The primary key is the combined barcode-and-well label; it becomes null when that label
		// was not assigned.
		return new SampleHeader(EXTRACT, fields, EXTRACT_PLATE_BARCODE_AND_WELL);
	}

	@Override
	public String getSampleHeadingTitle() {
		return "Report format";
	}

	private SampleHeader getTargetSampleHeader(List<List<String>> rows) {
		List<String> fields = removeDuplicates(rows.stream().map(e -> {
			String field = "";

			if (isWellFormat(e)) {
				field = WELL;
			} else if (isExtractPlateFormat(e)) {
				field = EXTRACT_PLATE_BARCODE;
			}

			return field;
		}).collect(Collectors.toList()));

		List<String> remaining = new ArrayList<String>(Arrays.asList(CUSTOMER_PLATE_NAME, GENOTYPE));
		List<String> integerFields = new ArrayList<String>(
				Arrays.asList(TOTAL_COUNTS_PER_TARGET, TARGET_ID));

		// Two passes: the first blank list whose values are all 5 to 100 digits becomes Total
		// counts per target, and the next such list becomes Target ID; a label with no matching
		// list is queued after Customer plate name and Genotype.
		while (!integerFields.isEmpty()) {
			int indexOf;
			OptionalInt findFirst = IntStream.range(0, fields.size()).filter(idx -> fields.get(idx).isEmpty()
					&& FormatSuggestor.isNonNegativeInteger(rows.get(idx), 5, 100)).findFirst();

			if (findFirst.isPresent()) {
				indexOf = findFirst.getAsInt();

				if (indexOf == -1) {
					break;
				}
				fields.set(indexOf, integerFields.get(0));
			} else {
				remaining.add(integerFields.get(0));
			}
			integerFields.remove(0);
		}
		int indexOf;
		while ((indexOf = fields.indexOf("")) != -1 && !remaining.isEmpty()) {
			fields.set(indexOf, remaining.get(0));
			remaining.remove(0);
		}

		return new SampleHeader(TARGET, fields, TARGET_ID);
	}

	private boolean isExtractPlateFormat(List<String> e) {
		return ListRegex.allMatch(e, t -> t.length() == 12);
	}

	private boolean isReproducibilityFormat(List<String> e) {
		// Every value must be 1, -1 or a decimal of the form 0.x or 1.0, and at least one must
		// have a decimal point: 0.95 and 1 pass, while 1 and -1 fail.
		return ListRegex.allMatch(e, "^\\-?0\\.\\d+$", "^1$", "^1\\.0+$", "^\\-1$", "^\\-1\\.0+$")
				&& ListRegex.anyMatch(e, "^\\-?0\\.\\d+$", "^1\\.0+$", "^\\-1\\.0+$");
	}

	private boolean isWellFormat(List<String> e) {
		// The whole value must match, so letters followed by digits such as A01 pass and A01x
		// fails.
		return ListRegex.allMatch(e, "^[A-Za-z]+[0-9]+");
	}

	private boolean isWellRow(List<String> e) {
		// Whole-value match, so only single letters A to H pass.
		return ListRegex.allMatch(e, "^[A-Ha-h]");
	}

	private boolean isWellColumn(List<String> e) {
		boolean allMatch = ListRegex.allMatch(e, "^[0-9][0-9]?");

		if (allMatch) {
			// Values are one or two digits, so parseInt cannot fail; at least ten distinct numbers
			// are needed, e.g. 1 to 12 passes and 1 to 8 does not.
			return e.stream().mapToInt(ee -> Integer.parseInt(ee)).distinct().count() >= 10;
		} else {
			return false;
		}
	}

	private boolean isExtractPlateAndWell(List<String> e) {
		return ListRegex.allMatch(e, "^[1-9][0-9]*{12}_[A-Za-z]+_[0-9]+");
	}

	@Override
	public boolean isHeaderContained(List<List<String>> rows) {
		// True when any line's lowercased first value contains an expected heading, e.g. Extract
		// plate barcode and well contains extract plate barcode; an empty inner list makes get(0)
		// throw.
		return rows.stream().map(e -> e.get(0).toLowerCase()).anyMatch(
				e -> EXPECTED_HEADINGS.stream().anyMatch(k -> e.contains(k)));
	}

	@Override
	public double getFormatLikelihood(List<List<String>> rows) {
		// Each of the three value kinds found anywhere adds 0.333, so the score is 0, 0.333, 0.666
		// or 0.999.
		return (rows.stream().anyMatch(e -> isWellFormat(e)) ? 0.333 : 0)
				+ (rows.stream().anyMatch(e -> isExtractPlateFormat(e)) ? 0.333 : 0)
				+ (rows.stream().anyMatch(e -> isReproducibilityFormat(e)) ? 0.333 : 0);
	}

	@Override
	public Map<String, Recalculator<?>> getRecalculators() {
		return Recalculators.getDartRecalculators();
	}

	@Override
	public Map.Entry<String, Recalculator<?>> getLikelyRecalculator(Map<String, List<String>> markerHeaders,
			List<List<String>> sampleFields, List<List<String>> someGenotypes) {

		return Recalculators.getLikelyDartRecalculator(markerHeaders, sampleFields, someGenotypes);
	}

	@Override
	public Delimiter getDelimiter() {
		return Delimiter.COMMA;
	}

}
