/*
 * Pairs a Genotype with one Specimen, either by wrapping a given Specimen or by building both from
 * a map of named string fields; getSpecimen returns the paired specimen.
 */
package com.evlarix.kdxplore.demoapp;

import com.evlarix.daldb.core.Genotype;
import com.evlarix.daldb.core.Specimen;

import java.util.Map;

public class KdxGenotypeSpecimen extends Genotype {
	
	private Specimen specimen;
	
	public KdxGenotypeSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
	
	/**
	 * Each of the four integer keys is parsed with Integer.parseInt, so a missing or non-numeric
	 * value for any of them throws NumberFormatException and no object is built.
	 */
	public KdxGenotypeSpecimen(Map<String,String> info) {
		Specimen s = new Specimen();
		
		s.setSpecimenId(Integer.parseInt(info.get("SpecimenId")));
		s.setSpecimenName(info.get("SpecimenName"));
		s.setBreedingMethodId(Integer.parseInt(info.get("BreedingMethodId")));
		s.setFilialGeneration(Integer.parseInt(info.get("FilialGeneration")));
		s.setPedigree(info.get("Pedigree"));
		
		this.specimen = s;
		
		setGenotypeAcronym(info.get("Acronym"));
		setGenotypeId(Integer.parseInt(info.get("GenotypeId")));
		setGenotypeName(info.get("GenotypeName"));
		setGenotypeNote(info.get("GenotypeNote"));
	}
	
	public Specimen getSpecimen() {
		return specimen;
	}
}
