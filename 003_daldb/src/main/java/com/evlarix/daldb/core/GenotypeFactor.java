/*
 * Maps one row of the genotypefactor table, pairing a genotype with a factor and holding that
 * factor's value for the genotype; JPA annotations give column and reference metadata, JAXB
 * annotations let it be written as XML, and the accessors only read and write fields.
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

@Table(name = "genotypefactor")
@KDDartEntity(dalTagName = "GenotypeFactor", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GenotypeFactor extends DartEntityImpl { 
    // This field and factorId both carry @Id, so the pair marks the row's key and a genotype holds
    // one value per factor.
    @Column(name = "GenotypeId", nullable = false) @JoinTable(name="genotype", joinColumns={@JoinColumn(name="GenotypeId", referencedColumnName="GenotypeId")}) @Id  private Integer genotypeId;
    @Column(name = "FactorId", nullable = false) @JoinTable(name="factor", joinColumns={@JoinColumn(name="FactorId", referencedColumnName="FactorId")}) @Id  private Integer factorId;
      @Column(name = "FactorValue",  nullable = false,  length = 255) private String factorValue;
    
    public Integer getGenotypeId() { return genotypeId; }
    public void setGenotypeId(Integer v) {  genotypeId = v; }
    public Integer getFactorId() { return factorId; }
    public void setFactorId(Integer v) {  factorId = v; }
    public String getFactorValue() { return factorValue; }
    public void setFactorValue(String v) {  factorValue = v; }
}
