/*
 * Maps an itemfactor row holding one factor value for one item; itemId and factorId together carry
 * @Id, and each names its referenced table and key column.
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

@Table(name = "itemfactor")
@KDDartEntity(dalTagName = "ItemFactor", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemFactor extends DartEntityImpl { 
    @Column(name = "ItemId", nullable = false) @JoinTable(name="item", joinColumns={@JoinColumn(name="ItemId", referencedColumnName="ItemId")}) @Id  private Integer itemId;
    @Column(name = "FactorId", nullable = false) @JoinTable(name="factor", joinColumns={@JoinColumn(name="FactorId", referencedColumnName="FactorId")}) @Id  private Integer factorId;
      // Declared at most 254 characters, one less than the 255 declared for
      // GenotypeFactor.factorValue, so a value copied from there can exceed this column.
      @Column(name = "FactorValue",  nullable = false,  length = 254) private String factorValue;
    
    public Integer getItemId() { return itemId; }
    public void setItemId(Integer v) {  itemId = v; }
    public Integer getFactorId() { return factorId; }
    public void setFactorId(Integer v) {  factorId = v; }
    public String getFactorValue() { return factorValue; }
    public void setFactorValue(String v) {  factorValue = v; }
}
