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

/**
 * Maps the workflow table. Fields are bound to XML directly, so renaming a field changes its
 * element name even if the getter keeps its old name.
 */
@Table(name = "workflow")
@KDDartEntity(dalTagName = "Workflow",
  listOps = {"list/workflow"},
  getOps = { "get/workflow/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Workflow extends DartEntityImpl
{
  /**
   * @return the workflowId
   */
  public Integer getWorkflowId() {
    return workflowId;
  }

  /**
   * @param newValue the value to set workflowId to
   */
  public void setWorkflowId(Integer newValue) {
    workflowId = newValue;
  }

  /**
   * @return the workflowName
   */
  public String getWorkflowName() {
    return workflowName;
  }

  /**
   * @param newValue the value to set workflowName to
   */
  public void setWorkflowName(String newValue) {
    workflowName = newValue;
  }

  /**
   * @return the workflowType
   */
  public Integer getWorkflowType() {
    return workflowType;
  }

  /**
   * @param newValue the value to set workflowType to
   */
  public void setWorkflowType(Integer newValue) {
    workflowType = newValue;
  }

  /**
   * @return the workflowNote
   */
  public String getWorkflowNote() {
    return workflowNote;
  }

  /**
   * @param newValue the value to set workflowNote to
   */
  public void setWorkflowNote(String newValue) {
    workflowNote = newValue;
  }

  /**
   * @return the isActive
   */
  public Integer getIsActive() {
    return isActive;
  }

  /**
   * @param newValue the value to set isActive to
   */
  public void setIsActive(Integer newValue) {
    isActive = newValue;
  }

	/** 
	 * {@inheritDoc}
	 * <p> 
	 * Uses the entity's <em>name attribute</em>. 
	 */
	@Override
	public String toString() {
		// Returns the name as stored, so this is null until a name has been set.
		return workflowName;
	}

  @Id 
  @Column(name = "WorkflowId", nullable = false)
  private Integer workflowId;

  @Column(name = "WorkflowName", nullable = false, length = 100)
  private String workflowName;

  // WorkflowType holds a TypeId key from generaltype; the field keeps only that number, not the
  // type record itself.
  @JoinTable(
      name = "generaltype", 
      joinColumns = {@JoinColumn(name = "WorkflowType", referencedColumnName = "TypeId")}
  )  
  @Column(name = "WorkflowType", nullable = false)
  private Integer workflowType;

  @Column(name = "WorkflowNote", nullable = true, length = 254)
  private String workflowNote;

  // Kept as an Integer rather than a Boolean, unlike DataDevice.active, so callers compare numbers
  // here.
  @Column(name = "IsActive", nullable = false)
  private Integer isActive;
}
