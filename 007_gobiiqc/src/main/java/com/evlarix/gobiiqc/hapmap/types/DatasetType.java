package com.evlarix.gobiiqc.hapmap.types;

import java.util.Optional;

/**
 * Represents the HapMap datasetType field from a Summary Metadata file.
 *
 */
public enum DatasetType {
	/**
	 * Several entries share a value class: IUPAC reads as TwoLetterNonPhased, and both phased
	 * spellings read as TwoLetterPhased.
	 */
	CODOMINANT_NON_NUCLEOTIDE("co_dominant_non_nucleotide", CodominantNonNucleotide.class),
	DOMINANT_NON_NUCLEOTIDE("dominant_non_nucleotide", DominantNonNucleotide.class),
	TWO_LETTER_NUCLEOTIDE_PHASED("nucleotide_2_letter_p", TwoLetterPhased.class),
	TWO_LETTER_NUCLEOTIDE_NONPHASED("nucleotide_2_letter", TwoLetterNonPhased.class),
	IUPAC("iupac", TwoLetterNonPhased.class),
	NUCLEOTIDE_PHASED("nucleotide_2_letter_phased", TwoLetterPhased.class),
	SSR_ALLELE_SIZE("ssr_allele_size", SSR_AllelePair.class),
	ZYGOSITY_01("zygosity_zero_one", ZygosityZeroOne.class),
	;
	
	private static final String SEPERATOR = "_";
	
	public final String summaryDatasetType;

	public final Class<? extends DatasetTypeEnum> datasetTypeEnumClass;
	
	DatasetType(final String summaryType, Class<? extends DatasetTypeEnum> enumClass) {
		this.summaryDatasetType = summaryType;
		this.datasetTypeEnumClass = enumClass;
	}
	
	/**
	 * Compares a string to the values to all the dataset types
	 * @param datasetType dataset type value from a dataset
	 * @return An optional with the DatasetType with the closest matching value or empty if there is no match
	 */
	public static Optional<DatasetType> lookup(String datasetType) {
		// A null argument gives an empty result, not an exception.
		if(datasetType != null) {
			// Only letters and digits are compared, ignoring case, so "Nucleotide-2-Letter"
			// matches "nucleotide_2_letter".
			String target = datasetType.replaceAll("[^a-zA-Z0-9]", "");
			for(DatasetType dst : DatasetType.values()) {
				if(target.equalsIgnoreCase(dst.summaryDatasetType.replaceAll("[^a-zA-Z0-9]", ""))) {
					return Optional.of(dst);
				}
			}
			// Accepts the constant name spelling of the non-phased type, whose value string would
			// not otherwise match.
			if("TWOLETTERNUCLEOTIDENONPHASED".equalsIgnoreCase(target)) {
				return Optional.of(TWO_LETTER_NUCLEOTIDE_NONPHASED);
			}
		}
		return Optional.empty();
	}
}
