/*
 * Maps a genpedigree row recording that one genotype has another as a parent, with a parent role
 * type and an optional count. Both genotype fields reference genotype.GenotypeId, so each row is
 * an edge between two rows of the same table. The accessors only copy values in and out.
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

@Table(name = "genpedigree")
@KDDartEntity(dalTagName = "Genpedigree", listOps = "list/genpedigree/_nperpage/page/_num", getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Genpedigree extends DartEntityImpl { 
    // The Java name uses a lowercase p while the column is GenPedigreeId; the @Column name, not
    // the field name, sets the mapping.
    @Column(name = "GenPedigreeId", nullable = false) @Id  private Integer genpedigreeId;
    @Column(name = "GenotypeId", nullable = false) @JoinTable(name="genotype", joinColumns={@JoinColumn(name="GenotypeId", referencedColumnName="GenotypeId")})   private Integer genotypeId;
    @Column(name = "ParentGenotypeId", nullable = false) @JoinTable(name="genotype", joinColumns={@JoinColumn(name="ParentGenotypeId", referencedColumnName="GenotypeId")})   private Integer parentGenotypeId;
    @Column(name = "GenParentType", nullable = false)   @JoinTable(name="generaltype", joinColumns={@JoinColumn(name="GenParentType", referencedColumnName="TypeId")})  private Integer genParentType;
    // Nullable, so a missing count is null rather than zero.
    @Column(name = "NumberOfGenotypes",  nullable = true) private Integer numberOfGenotypes;
    
    public Integer getGenpedigreeId() { return genpedigreeId; }
    public void setGenpedigreeId(Integer v) {  genpedigreeId = v; }
    public Integer getGenotypeId() { return genotypeId; }
    public void setGenotypeId(Integer v) {  genotypeId = v; }
    public Integer getParentGenotypeId() { return parentGenotypeId; }
    public void setParentGenotypeId(Integer v) {  parentGenotypeId = v; }
    public Integer getGenParentType() { return genParentType; }
    public void setGenParentType(Integer v) {  genParentType = v; }
    public Integer getNumberOfGenotypes() { return numberOfGenotypes; }
    public void setNumberOfGenotypes(Integer v) {  numberOfGenotypes = v; }
}
