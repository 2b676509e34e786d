/*
 * Maps three zygosity classes to genotype codes, exposed through public field value.
 */
package com.evlarix.gobiiqc.hapmap.types;

public enum ZygosityZeroOne implements DatasetTypeEnum {
	HOMO_1("0"),
	HETERO("1"),
	MISSING("Missing")
	;
	public final String value;
	
	private ZygosityZeroOne(String genotypeValue) {
		value = genotypeValue;
	}
	
}
