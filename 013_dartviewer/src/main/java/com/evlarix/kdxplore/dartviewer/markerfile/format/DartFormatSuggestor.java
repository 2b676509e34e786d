/*
 * Recognises DArT-style marker files from their raw sample rows and proposes how to label those
 * rows and which marker data creator to use. Each suggested sample header is built the same way.
 * Every row gets a label from pattern tests on its values, such as well codes, 12-character
 * barcodes, reproducibility scores or integer counts. removeDuplicates then blanks later copies of
 * each label, and any blank rows left are filled in order from a fixed list of remaining labels.
 * getFormatLikelihood scores the data with three of the same tests, and getLikelyDartRecalculator
 * picks one of five creators from the marker metadata keys and the genotype values seen.
 */
package com.evlarix.kdxplore.dartviewer.markerfile.format;

import com.evlarix.kdxplore.dartviewer.markerfile.Delimiter;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.DartCountsMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.DartSilicoCountsMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.DartSilicoSnpMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.DartSnpOneRowMarkerDataCreator;
import com.evlarix.kdxplore.dartviewer.markerfile.markerfile.creators.DartSnpTwoRowMarkerDataCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DartFormatSuggestor implements FormatSuggestor {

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
		List<SampleHeader> suggestions = new ArrayList<>();
		// The order of suggestions depends on which row patterns are present. A well-coded row
		// together with a reproducibility row puts the Extract header first. Well codes alone put
		// Target first. With no well codes, the SNP Report header leads.
		boolean hasWellFormat = rows.stream().anyMatch(e -> isWellFormat(e));
		boolean hasRepFormat = rows.stream().anyMatch(e -> isReproducibilityFormat(e));
		if(hasWellFormat) {
			if(hasRepFormat) {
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
	private static final String EXTRACT_ID = "Extract ID";
	private static final String CUSTOMER_PLATE_NAME = "Customer plate name";
	private static final String GENOTYPE = "Genotype";
	private static final String REPRODUCIBILITY = "Reproducibility";
	private static final String WELL = "Well";
	/**
	 * Labels rows as plate row letters (A-H), plate column numbers with at least 10 distinct
	 * values, or 12-character barcodes, tested in that order so a row that passes several tests
	 * gets the first label. Blanks are then filled with Service, Customer plate name, Comment
	 * (only when more than three blanks exist) and Genotype. For example, five blanks become
	 * Service, Customer plate name, Comment and Genotype, and one row stays empty.
	 */
	private SampleHeader getReportSampleHeader(List<List<String>> rows) {
		
		List<String> fields = removeDuplicates(rows.stream().map(e -> {	
			String field = "";
			if(isWellRow(e)) {
				field = EXTRACT_PLATE_ROW;
			} else if(isWellColumn(e)) {
				field =  EXTRACT_PLATE_COLUMN;
			} else if(isExtractPlateFormat(e)) {
				field = EXTRACT_PLATE_BARCODE;
			} 
			return field;
		}).collect(Collectors.toList()));
		
		List<String> remaining = new ArrayList<>(Arrays.asList(SERVICE, CUSTOMER_PLATE_NAME));
		if(fields.stream().filter(e -> e.equals(""))
				.count() > 3) {
			remaining.add(COMMENT);
		}
		
		remaining.add(GENOTYPE);
		
		// Fills blank rows from the top and stops when no blank is left or the labels run out, so
		// surplus labels are dropped and surplus rows stay blank.
		for(;;) {
			int indexOf = fields.indexOf("");
			if(indexOf == -1 || remaining.isEmpty()) {
				break;
			}
			fields.set(indexOf, remaining.get(0));
			remaining.remove(0);
		}
		
		return new SampleHeader(SNP_REPORT, fields, GENOTYPE);
	}
	
	/**
	 * Keeps the first occurrence of each label and blanks the later copies, writing into a copy so
	 * the input list is left unchanged. For example, [Well, Genotype, Well] becomes [Well,
	 * Genotype, ""].
	 */
	private List<String> removeDuplicates(List<String> fields) {
		List<String> r = new ArrayList<>(fields);
		fields.stream().distinct().collect(Collectors.toList()).forEach(e -> {
			int a = fields.indexOf(e);
			IntStream.range(a + 1, fields.size()).forEach(i -> {
				if(r.get(i).equals(e)) {
					r.set(i, "");
				}
			});
		});
		return r;
	}

	/**
	 * Labels rows as Well, Extract plate barcode or Reproducibility. The first still-blank row
	 * whose values match the pattern digits_letters_digits becomes Extract plate barcode and well,
	 * the key field, but only when its index is above 1. If no such row exists, that label joins
	 * the fill list after Customer plate name and Genotype.
	 */
	private SampleHeader getExtractSampleHeader(List<List<String>> rows) {
		
		List<String> fields = removeDuplicates(rows.stream().map(e -> {	
			String field = "";
			if(isWellFormat(e)) {
				field = WELL;
			} else if(isExtractPlateFormat(e)) {
				field = EXTRACT_PLATE_BARCODE;
			} else if(isReproducibilityFormat(e)) {
				field =  REPRODUCIBILITY;
			} 
			return field;
		}).collect(Collectors.toList()));
		
		List<String> remaining = new ArrayList<>(Arrays.asList(
								CUSTOMER_PLATE_NAME, GENOTYPE));
		
		OptionalInt findFirst = IntStream.range(0, fields.size())
			.filter(idx -> {
				return fields.get(idx).isEmpty() && isExtractPlateAndWell(rows.get(idx));
			}).findFirst();
		if(findFirst.isPresent()) {
			int indexOf = findFirst.getAsInt();
			if(indexOf > 1) {
				fields.set(indexOf, EXTRACT_PLATE_BARCODE_AND_WELL);
			}
		} else {
			remaining.add(EXTRACT_PLATE_BARCODE_AND_WELL);
		}
		
		int indexOf;
		for(;;) {
			indexOf = fields.indexOf("");
			if(indexOf == -1 || remaining.isEmpty()) {
				break;
			}
			fields.set(indexOf, remaining.get(0));
			remaining.remove(0);
		}
		
		return new SampleHeader(EXTRACT, fields, EXTRACT_PLATE_BARCODE_AND_WELL);
	}
	
	
	@Override
	public String getSampleHeadingTitle() {
		return "Report format";
	}

	
	/**
	 * Labels rows as Well or Extract plate barcode. It then gives Total counts per target, and
	 * after it Target ID, each to the first still-blank row whose values are digit strings of 5 to
	 * 100 characters. A label that finds no such row is appended to the fill list, and Target ID
	 * is the key field.
	 */
	private SampleHeader getTargetSampleHeader(List<List<String>> rows) {
		List<String> fields = removeDuplicates(rows.stream().map(e -> {	
			String field = "";
			if(isWellFormat(e)) {
				field = WELL;
			} else if(isExtractPlateFormat(e)) {
				field = EXTRACT_PLATE_BARCODE;
			}
			return field;
		}).collect(Collectors.toList()));
		
		List<String> remaining = new ArrayList<>(Arrays.asList(
					CUSTOMER_PLATE_NAME,
					GENOTYPE
				));
		List<String> integerFields = new ArrayList<>(Arrays.asList(
									TOTAL_COUNTS_PER_TARGET,
									TARGET_ID));
		
		while(!integerFields.isEmpty()) {
			OptionalInt index = IntStream.range(0, fields.size())
					.filter(idx -> {
						String e = fields.get(idx);
						return e.isEmpty() && 
								FormatSuggestor.isNonNegativeInteger(rows.get(idx), 5, 100);
					}).findFirst();
			if(index.isPresent()) {
				int indexOf = index.getAsInt();
				if(indexOf == -1) {
					break;
				}
				fields.set(indexOf, integerFields.get(0));
			} else {
				remaining.add(integerFields.get(0));
			}
			integerFields.remove(0);
		}
		
		
		int indexOf;
		for(;;) {
			indexOf = fields.indexOf("");
			if(indexOf == -1 || remaining.isEmpty()) {
				break;
			}
			fields.set(indexOf, remaining.get(0));
			remaining.remove(0);
		}
		
		return new SampleHeader(TARGET, fields, TARGET_ID);
		
	}

	/**
	 * A row passes as a barcode row when the ListRegex.allMatch check finds its values 12
	 * characters long, whatever the characters are.
	 */
	private boolean isExtractPlateFormat(List<String> e) {
		return ListRegex.allMatch(e, t -> t.length() == 12);
	}

	/**
	 * Values must be 1, -1, or 0.x (with an optional minus), 1.0 or -1.0. At least one value must
	 * be written with a decimal point, so a row holding only plain 1 and -1 is rejected.
	 */
	private boolean isReproducibilityFormat(List<String> e) {
		return ListRegex.allMatch(e, 
					"^\\-?0\\.\\d+$",
					"^1$",
					"^1\\.0+$",
					"^\\-1$", 
					"^\\-1\\.0+$" 
				) &&
				ListRegex.anyMatch(e,
						"^\\-?0\\.\\d+$",
						"^1\\.0+$",
						"^\\-1\\.0+$"
					);
	}

	private boolean isWellFormat(List<String> e) {
		return ListRegex.allMatch(e, "^[A-Za-z]+[0-9]+");
	}
	
	private boolean isWellRow(List<String> e) {
		return ListRegex.allMatch(e, "^[A-Ha-h]");
	}
	
	/**
	 * Values must have one or two digits, and the row also needs at least 10 distinct numbers. For
	 * example, a row using 1 to 12 passes, while one using only 1 to 5 does not.
	 */
	private boolean isWellColumn(List<String> e) {
		boolean allMatch = ListRegex.allMatch(e,
					"^[0-9][0-9]?"
				);
		if(allMatch) {
			return e.stream().mapToInt(ee -> Integer.parseInt(ee)).distinct().count() >= 10;
		}
		return false;
	}
	
	private boolean isExtractPlateAndWell(List<String> e) {
		return ListRegex.allMatch(e, "^[1-9][0-9]*{12}_[A-Za-z]+_[0-9]+");
	}
		
	/**
	 * Lowercased once when the class loads, so the headings can be compared with lowercased cells.
	 */
	private static final List<String> EXPECTED_HEADINGS = Arrays.asList(
			WELL, 
			EXTRACT_PLATE_BARCODE, 
			REPRODUCIBILITY, 
			GENOTYPE, 
			CUSTOMER_PLATE_NAME,
			EXTRACT_ID
		)
		.stream().map(e -> e.toLowerCase())
		.collect(Collectors.toList());

	@Override
	public boolean isHeaderContained(List<List<String>> rows) {
		// True when the lowercased first cell of any row contains one of the headings as a
		// substring, so "genotype_call" matches "genotype". Each row needs at least one value,
		// because get(0) is read.
		return rows.stream()
				.map(e -> e.get(0).toLowerCase())
				.anyMatch(e -> EXPECTED_HEADINGS.stream()
						.anyMatch(k -> e.contains(k)));			
	}

	/**
	 * The result can only be 0, 0.333, 0.666 or 0.999, so even a full match stays just below 1.
	 */
	@Override
	public double getFormatLikelihood(List<List<String>> rows) {
		// each of the three format checks contributes a third
		return 	(rows.stream().anyMatch(e -> isWellFormat(e)) ? 0.333 : 0) +
				(rows.stream().anyMatch(e -> isExtractPlateFormat(e)) ? 0.333 : 0) +
				(rows.stream().anyMatch(e -> isReproducibilityFormat(e)) ? 0.333 : 0) ;
	}

	@Override
	public List<MarkerDataCreator> getMarkerDataCreators() {
		return createMarkerDataCreators();
	}
	
	/**
	 * Builds fresh creator instances in a fixed order on each call. The list comes from
	 * Arrays.asList, so it cannot grow or shrink.
	 */
	public static List<MarkerDataCreator> createMarkerDataCreators() {
		return Arrays.asList(new DartSilicoSnpMarkerDataCreator(), 
				new DartSnpTwoRowMarkerDataCreator(), 
				new DartSnpOneRowMarkerDataCreator(), 
				new DartSilicoCountsMarkerDataCreator(),
				new DartCountsMarkerDataCreator()
				);
	}

	@Override
	public MarkerDataCreator getLikelyRecalculator(Map<String, List<String>> markerHeaders,
			List<List<String>> sampleFields, List<List<String>> someGenotypes) {
		return getLikelyDartRecalculator(markerHeaders, sampleFields, someGenotypes);
	}

	public static MarkerDataCreator getLikelyDartRecalculator(Map<String, List<String>> someMarkerMetaData, 
			List<List<String>> sampleFields, 
			List<List<String>> someGenotypes) {
		
		// if marker details has alleleIDs, then it's SNP data
		final boolean isSNP = someMarkerMetaData.keySet().stream()
										.map(String::toLowerCase)
										.anyMatch(e -> e.equals("alleleid"));
		
		// Any genotype value other than -, 0, 1 or 2 marks the data as counts.
		Set<String> distinctGenotypes = someGenotypes.stream()
													.flatMap(Collection::stream)
													.distinct().collect(Collectors.toSet());
		distinctGenotypes.removeAll(Arrays.asList("-", "0", "1", "2"));
		
		
		
		final boolean isCounts = !distinctGenotypes.isEmpty();
		
		// SNP data goes to the counts, two-row or one-row SNP creator, and other data to the
		// Silico counts or Silico SNP creator.
		if (isSNP) {
			if(isCounts) {
				return new DartCountsMarkerDataCreator();
			}
			Collection<List<String>> someMarkerMetaDataEntries = someMarkerMetaData.values();
			// Scores each metadata column 1 when every consecutive pair of entries (0 and 1, 2 and
			// 3, and so on) is equal, else 0. A trailing odd entry is ignored, and an empty column
			// scores 1. For example, three columns with two of them paired average to 0.667, which
			// is above 0.5, so the two-row creator is chosen. The map must be non-empty, because
			// getAsDouble on an empty average throws NoSuchElementException.
			double percentageMatchAs2Row = someMarkerMetaDataEntries.stream().mapToDouble(mDV ->  {
				return IntStream.range(0, mDV.size() / 2).allMatch(i -> {
					return mDV.get(2 * i).equals(mDV.get(2 * i + 1));
				}) ? 1 : 0;
			}).average().getAsDouble();
			
			if(percentageMatchAs2Row > 0.5) {
				return new DartSnpTwoRowMarkerDataCreator();
			}
			
			return new DartSnpOneRowMarkerDataCreator();
		} else {
			if(isCounts) {
				return new DartSilicoCountsMarkerDataCreator();
			}
			return new DartSilicoSnpMarkerDataCreator(); 
			
		}
	
	}

	@Override
	public Delimiter getDelimiter() {
		return Delimiter.COMMA;
	}
}
