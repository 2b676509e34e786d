/*
 * Maps a genotypetrait row holding one trait value recorded against one genotype, with its own id
 * as key and references to the genotype and trait tables; the accessors are plain field reads and
 * writes.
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

@Table(name = "genotypetrait")
@KDDartEntity(dalTagName = "GenotypeTrait", listOps = {}, getOps = "get/genotypetrait/_genotraitid")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GenotypeTrait extends DartEntityImpl { 
    @Column(name = "GenotypeTraitId", nullable = false) @Id  private Integer genotypeTraitId;
    @Column(name = "GenotypeId", nullable = false) @JoinTable(name="genotype", joinColumns={@JoinColumn(name="GenotypeId", referencedColumnName="GenotypeId")})   private Integer genotypeId;
    @Column(name = "TraitId", nullable = false) @JoinTable(name="trait", joinColumns={@JoinColumn(name="TraitId", referencedColumnName="TraitId")})   private Integer traitId;
      // Required text, declared at most 255 characters in the column metadata; the String field
      // itself does not check length.
      @Column(name = "TraitValue",  nullable = false,  length = 255) private String traitValue;
    
    public Integer getGenotypeTraitId() { return genotypeTraitId; }
    public void setGenotypeTraitId(Integer v) {  genotypeTraitId = v; }
    public Integer getGenotypeId() { return genotypeId; }
    public void setGenotypeId(Integer v) {  genotypeId = v; }
    public Integer getTraitId() { return traitId; }
    public void setTraitId(Integer v) {  traitId = v; }
    public String getTraitValue() { return traitValue; }
    public void setTraitValue(String v) {  traitValue = v; }
}
