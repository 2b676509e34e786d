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
 * One step of a workflow. The list operation array is empty; only a get path is declared.
 */
@Table(name = "workflowdef")
@KDDartEntity(dalTagName = "WorkflowDef",
  listOps = {},
  getOps = { "get/workflowdef/_id" })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowDef extends DartEntityImpl
{
  /**
   * @return the workflowdefId
   */
  public Integer getWorkflowdefId() {
    return workflowdefId;
  }

  /**
   * @param newValue the value to set workflowdefId to
   */
  public void setWorkflowdefId(Integer newValue) {
    workflowdefId = newValue;
  }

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
   * @return the stepName
   */
  public String getStepName() {
    return stepName;
  }

  /**
   * @param newValue the value to set stepName to
   */
  public void setStepName(String newValue) {
    stepName = newValue;
  }

  /**
   * @return the stepOrder
   */
  public Integer getStepOrder() {
    return stepOrder;
  }

  /**
   * @param newValue the value to set stepOrder to
   */
  public void setStepOrder(Integer newValue) {
    stepOrder = newValue;
  }

  /**
   * @return the stepNote
   */
  public String getStepNote() {
    return stepNote;
  }

  /**
   * @param newValue the value to set stepNote to
   */
  public void setStepNote(String newValue) {
    stepNote = newValue;
  }

  @Id 
  @Column(name = "WorkflowdefId", nullable = false)
  private Integer workflowdefId;

  // Refers to workflow.WorkflowId and holds only that key. Every step must name a workflow, since
  // the column is not nullable.
  @JoinTable(
      name = "workflow", 
      joinColumns = {@JoinColumn(name = "WorkflowId", referencedColumnName = "WorkflowId")}
  )  
  @Column(name = "WorkflowId", nullable = false)
  private Integer workflowId;

  @Column(name = "StepName", nullable = false, length = 100)
  private String stepName;

  // Nothing in this class keeps StepOrder unique or gap-free within a workflow; any ordering rule
  // is left to callers and the database.
  @Column(name = "StepOrder", nullable = false)
  private Integer stepOrder;

  @Column(name = "StepNote", nullable = true, length = 254)
  private String stepNote;
}
