/*
 * Maps an itemgroup row: a named group with an optional note, an optional adding user, a required
 * date and an active flag. ItemGroupEntry rows link items to it by ItemGroupId, and toString
 * prints the group's name.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "itemgroup")
@KDDartEntity(dalTagName = "ItemGroup", listOps = "list/itemgroup/_nperpage/page/_num", getOps = "get/itemgroup/_id")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemGroup extends DartEntityImpl { 
    @Column(name = "ItemGroupId", nullable = false) @Id  private Integer itemGroupId;
      @Column(name = "ItemGroupName",  nullable = false,  length = 64) private String itemGroupName;
      @Column(name = "ItemGroupNote",  nullable = true,  length = 254) private String itemGroupNote;
      /**
       * Unlike Item.addedByUserId, this is nullable and has no join metadata naming a user table.
       */
      @Column(name = "AddedByUser",  nullable = true) private Integer addedByUser;
      @Column(name = "DateAdded",  nullable = false) private Date dateAdded;
      /**
       * The Boolean wrapper lets the field hold null until it is set, even though the column is
       * declared non-null.
       */
      @Column(name = "Active",  nullable = false) private Boolean active;
    
    public Integer getItemGroupId() { return itemGroupId; }
    public void setItemGroupId(Integer v) {  itemGroupId = v; }
    public String getItemGroupName() { return itemGroupName; }
    public void setItemGroupName(String v) {  itemGroupName = v; }
    public String getItemGroupNote() { return itemGroupNote; }
    public void setItemGroupNote(String v) {  itemGroupNote = v; }
    public Integer getAddedByUser() { return addedByUser; }
    public void setAddedByUser(Integer v) {  addedByUser = v; }
    public Date getDateAdded() { return dateAdded; }
    public void setDateAdded(Date v) {  dateAdded = v; }
    public Boolean getActive() { return active; }
    public void setActive(Boolean v) {  active = v; }

    /**
     * Returns the name as stored, or null if it was never set.
     */
    @Override
    public String toString() {
        return itemGroupName;
    }
}
