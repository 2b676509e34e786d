/*
 * Maps the genus lookup table, a numeric id and a short name, with toString making the object
 * print as its name.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "genus")
@KDDartEntity(dalTagName = "Genus", listOps = "list/genus", getOps = "get/genus/_id")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Genus extends DartEntityImpl { 
    @Column(name = "GenusId", nullable = false) @Id  private Integer genusId;
      /**
       * Declared at most 32 characters.
       */
      @Column(name = "GenusName",  nullable = false,  length = 32) private String genusName;
    
    public Integer getGenusId() { return genusId; }
    public void setGenusId(Integer v) {  genusId = v; }
    public String getGenusName() { return genusName; }
    public void setGenusName(String v) {  genusName = v; }
    
    /**
     * Returns genusName as stored, so it yields null when the name has not been set.
     */
    @Override
    public String toString() {
        return genusName;
    }
}
