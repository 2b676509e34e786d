/*
 * Maps a row of the specimen table, each field bound to the column its @Column names, with
 * SpecimenId as the id. Because of FIELD access, JAXB reads the private fields directly, so the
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
 * Serializable so that drag and drop can carry specimens in a serialized-object flavour.
 */
@Table(name = "specimen")
@KDDartEntity(dalTagName = "Specimen", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Specimen extends DartEntityImpl implements Serializable {
    // Fixed, so that serialized specimens stay readable after compatible changes to the class.
    private static final long serialVersionUID = 1L;

    // The column is declared non-null, so a specimen must have its id set before it is stored.
    @Column(name = "SpecimenId", nullable = false) @Id  private Integer specimenId;
    @Column(name = "SpecimenName") private String specimenName;
    // These two are held as Integer ids and numbers, not as related objects, and either may be
    // null.
    @Column(name = "BreedingMethodId") private Integer breedingMethodId;
    @Column(name = "FilialGeneration") private Integer filialGeneration;
    @Column(name = "Pedigree") private String pedigree;

    public void setSpecimenId(Integer v) {  specimenId = v; }
    public void setSpecimenName(String v) {  specimenName = v; }
    public void setBreedingMethodId(Integer v) {  breedingMethodId = v; }
    public void setFilialGeneration(Integer v) {  filialGeneration = v; }
    public void setPedigree(String v) {  pedigree = v; }
}
