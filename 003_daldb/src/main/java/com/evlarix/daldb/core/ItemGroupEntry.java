/*
 * Maps an itemgroupentry row, which links one item to one item group; each of its two fields is a
 * required reference, and the class adds nothing beyond getters and setters.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "itemgroupentry")
@KDDartEntity(dalTagName = "ItemGroupEntry", listOps = {}, getOps = {})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemGroupEntry extends DartEntityImpl { 
    // Joins to item.ItemId; together with itemGroupId below, a row puts this item in that group,
    // so an item in several groups needs several rows.
    @Column(name = "ItemId", nullable = false) @JoinTable(name="item", joinColumns={@JoinColumn(name="ItemId", referencedColumnName="ItemId")})   private Integer itemId;
    @Column(name = "ItemGroupId", nullable = false) @JoinTable(name="itemgroup", joinColumns={@JoinColumn(name="ItemGroupId", referencedColumnName="ItemGroupId")})   private Integer itemGroupId;
    
    public Integer getItemId() { return itemId; }
    public void setItemId(Integer v) {  itemId = v; }
    public Integer getItemGroupId() { return itemGroupId; }
    public void setItemGroupId(Integer v) {  itemGroupId = v; }
}
