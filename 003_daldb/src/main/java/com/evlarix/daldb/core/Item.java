/*
 * Maps one item row, tied to a required specimen and item type, with optional unit, source,
 * container, scale, storage and state references plus barcode, amount, note and audit dates. Each
 * reference field is an Integer whose @JoinTable names the table and key column it points to, and
 * three of them point into generaltype. JAXB binds the fields directly, and every getter and
 * setter is a plain field access with no checks, so the null, length and choice rules are only
 * declared here as metadata.
 */
package com.evlarix.daldb.core;

import com.evlarix.db.Choice;
import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "item")
@KDDartEntity(dalTagName = "Item", listOps = "list/item/_nperpage/page/_num", getOps = "get/item/_id")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Item extends DartEntityImpl { 
    @Column(name = "ItemId", nullable = false) @Id  private Integer itemId;
    @Column(name = "UnitId", nullable = true) @JoinTable(name="generalunit", joinColumns={@JoinColumn(name="UnitId", referencedColumnName="UnitId")})     private Integer unitId;
    @Column(name = "TrialUnitSpecimenId", nullable = true)   @JoinTable(name="trialunitspecimen", joinColumns={@JoinColumn(name="TrialUnitSpecimenId", referencedColumnName="TrialUnitSpecimenId")})   private Integer trialUnitSpecimenId;
    /**
     * The source is a contact: ItemSourceId joins to contact.ContactId, not to a column of the
     * same name.
     */
    @Column(name = "ItemSourceId", nullable = true)      @JoinTable(name="contact", joinColumns={@JoinColumn(name="ItemSourceId", referencedColumnName="ContactId")})  private Integer itemSourceId;
    /**
     * ContainerTypeId, ItemTypeId and ItemStateId all reference generaltype.TypeId, so one type
     * table serves three roles and only the column tells them apart; of the three, only ItemTypeId
     * is required.
     */
    @Column(name = "ContainerTypeId", nullable = true)   @JoinTable(name="generaltype", joinColumns={@JoinColumn(name="ContainerTypeId", referencedColumnName="TypeId")})    private Integer containerTypeId;
    @Column(name = "SpecimenId", nullable = false) @JoinTable(name="specimen", joinColumns={@JoinColumn(name="SpecimenId", referencedColumnName="SpecimenId")})  private Integer specimenId;
    /**
     * ScaleId joins to deviceregister.DeviceRegisterId, so the scale is a registered device row.
     */
    @Column(name = "ScaleId", nullable = true) @JoinTable(name="deviceregister", joinColumns={@JoinColumn(name="ScaleId", referencedColumnName="DeviceRegisterId")}) private Integer scaleId;
    @Column(name = "StorageId", nullable = true)   @JoinTable(name="storage", joinColumns={@JoinColumn(name="StorageId", referencedColumnName="StorageId")})  private Integer storageId;
    @Column(name = "ItemTypeId", nullable = false)    @JoinTable(name="generaltype", joinColumns={@JoinColumn(name="ItemTypeId", referencedColumnName="TypeId")})  private Integer itemTypeId;
    @Column(name = "ItemStateId", nullable = true)     @JoinTable(name="generaltype", joinColumns={@JoinColumn(name="ItemStateId", referencedColumnName="TypeId")})  private Integer itemStateId;
      /**
       * Optional barcode, declared at most 32 characters.
       */
      @Column(name = "ItemBarcode",  nullable = true,  length = 32) private String itemBarcode;
      /**
       * Nullable Double, so an unknown amount stays null and is distinct from 0.0.
       */
      @Column(name = "Amount",  nullable = true) private Double amount;
      @Column(name = "DateAdded",  nullable = false) private Date dateAdded;
      /**
       * Required and joined to systemuser.UserId, whereas lastMeasuredUserId below has no join
       * metadata.
       */
      @Column(name = "AddedByUserId",  nullable = false) @JoinTable(name="systemuser", joinColumns={@JoinColumn(name="AddedByUserId", referencedColumnName="UserId")})  private Integer addedByUserId;
      @Column(name = "LastMeasuredDate",  nullable = true) private Date lastMeasuredDate;
      @Column(name = "LastMeasuredUserId",  nullable = true) private Integer lastMeasuredUserId;
      @Column(name = "ItemOperation",  nullable = true)  @Choice(value = { "subsample", "group" }) private String itemOperation;
      /**
       * The note is limited to 254 characters in metadata.
       */
      @Column(name = "ItemNote",  nullable = true,  length = 254) private String itemNote;
      @Column(name = "LastUpdateTimeStamp",  nullable = false) private Date lastUpdatetimestamp;
    
    public Integer getItemId() { return itemId; }
    public void setItemId(Integer v) {  itemId = v; }
    public Integer getUnitId() { return unitId; }
    public void setUnitId(Integer v) {  unitId = v; }
    public Integer getTrialUnitSpecimenId() { return trialUnitSpecimenId; }
    public void setTrialUnitSpecimenId(Integer v) {  trialUnitSpecimenId = v; }
    public Integer getItemSourceId() { return itemSourceId; }
    public void setItemSourceId(Integer v) {  itemSourceId = v; }
    public Integer getContainerTypeId() { return containerTypeId; }
    public void setContainerTypeId(Integer v) {  containerTypeId = v; }
    public Integer getSpecimenId() { return specimenId; }
    public void setSpecimenId(Integer v) {  specimenId = v; }
    public Integer getScaleId() { return scaleId; }
    public void setScaleId(Integer v) {  scaleId = v; }
    public Integer getStorageId() { return storageId; }
    public void setStorageId(Integer v) {  storageId = v; }
    public Integer getItemTypeId() { return itemTypeId; }
    public void setItemTypeId(Integer v) {  itemTypeId = v; }
    public Integer getItemStateId() { return itemStateId; }
    public void setItemStateId(Integer v) {  itemStateId = v; }
    public String getItemBarcode() { return itemBarcode; }
    public void setItemBarcode(String v) {  itemBarcode = v; }
    public Double getAmount() { return amount; }
    public void setAmount(Double v) {  amount = v; }
    /**
     * Date getters and setters pass the same mutable Date object through, so changing a returned
     * Date changes this entity's value.
     */
    public Date getDateAdded() { return dateAdded; }
    public void setDateAdded(Date v) {  dateAdded = v; }
    public Integer getAddedByUserId() { return addedByUserId; }
    public void setAddedByUserId(Integer v) {  addedByUserId = v; }
    public Date getLastMeasuredDate() { return lastMeasuredDate; }
    public void setLastMeasuredDate(Date v) {  lastMeasuredDate = v; }
    public Integer getLastMeasuredUserId() { return lastMeasuredUserId; }
    public void setLastMeasuredUserId(Integer v) {  lastMeasuredUserId = v; }
    public String getItemOperation() { return itemOperation; }
    public void setItemOperation(String v) {  itemOperation = v; }
    public String getItemNote() { return itemNote; }
    public void setItemNote(String v) {  itemNote = v; }
    public Date getLastUpdatetimestamp() { return lastUpdatetimestamp; }
    public void setLastUpdatetimestamp(Date v) {  lastUpdatetimestamp = v; }
}
