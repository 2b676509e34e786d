/*
 * Maps a genotypespecimen row, which links a specimen to a genotype under its own numeric key and
 * may also carry a type and an inheritance flag. Each id field names, through @JoinTable, the
 * table and column it points to. JAXB reads the fields directly, so the getters and setters play
 * no part in XML output.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "genotypespecimen")
@KDDartEntity(dalTagName = "GenotypeSpecimen", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GenotypeSpecimen extends DartEntityImpl { 
    // Unlike the factor and trait link rows, the key is a single surrogate id, so the key alone
    // does not keep a specimen and genotype pair unique.
    @Column(name = "GenotypeSpecimenId", nullable = false) @Id  private Integer genotypeSpecimenId;
    @Column(name = "SpecimenId", nullable = false) @JoinTable(name="specimen", joinColumns={@JoinColumn(name="SpecimenId", referencedColumnName="SpecimenId")})   private Integer specimenId;
    @Column(name = "GenotypeId", nullable = false) @JoinTable(name="genotype", joinColumns={@JoinColumn(name="GenotypeId", referencedColumnName="GenotypeId")})   private Integer genotypeId;
    // Optional; when set it points at generaltype.TypeId, the type table that other entities here
    // also reference.
    @Column(name = "GenotypeSpecimenType", nullable = true)   @JoinTable(name="generaltype", joinColumns={@JoinColumn(name="GenotypeSpecimenType", referencedColumnName="TypeId")})   private Integer genotypeSpecimenType;
    @Column(name = "InheritanceFlag",  nullable = true) private Boolean inheritanceflag;
    
    public Integer getGenotypeSpecimenId() { return genotypeSpecimenId; }
    public void setGenotypeSpecimenId(Integer v) {  genotypeSpecimenId = v; }
    public Integer getSpecimenId() { return specimenId; }
    public void setSpecimenId(Integer v) {  specimenId = v; }
    public Integer getGenotypeId() { return genotypeId; }
    public void setGenotypeId(Integer v) {  genotypeId = v; }
    public Integer getGenotypeSpecimenType() { return genotypeSpecimenType; }
    public void setGenotypeSpecimenType(Integer v) {  genotypeSpecimenType = v; }
    public Boolean getInheritanceflag() { return inheritanceflag; }
    public void setInheritanceflag(Boolean v) {  inheritanceflag = v; }
}
