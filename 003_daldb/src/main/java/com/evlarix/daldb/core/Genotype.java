/*
 * Maps a row of the genotype table, each field bound to the column its @Column names, with
 * GenotypeId as the id. Because of FIELD access, JAXB reads the private fields directly, so the
 * class needs only setters. Its KDDartEntity annotation gives the DAL tag name and lists no list
 * or get command.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Serializable so that drag and drop can carry genotypes in a serialized-object flavour.
 */
@Table(name = "genotype")
@KDDartEntity(dalTagName = "Genotype", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Genotype extends DartEntityImpl implements Serializable {
    // Fixed, so that serialized genotypes stay readable after compatible changes to the class.
    private static final long serialVersionUID = 1L;

    // The column is declared non-null, so a genotype must have its id set before it is stored.
    @Column(name = "GenotypeId", nullable = false) @Id  private Integer genotypeId;
    @Column(name = "GenotypeName") private String genotypeName;
    @Column(name = "GenotypeAcronym") private String genotypeAcronym;
    @Column(name = "GenotypeNote") private String genotypeNote;

    public void setGenotypeId(Integer v) {  genotypeId = v; }
    public void setGenotypeName(String v) {  genotypeName = v; }
    public void setGenotypeAcronym(String v) {  genotypeAcronym = v; }
    public void setGenotypeNote(String v) {  genotypeNote = v; }
}
