/*
 * Maps one row of the trialunitloc table to a bean that JPA reads through its annotations and that
 * JAXB binds to XML field by field. Unlike the marker entities it has no ORMLite or ForColumn
 * annotations, and its KDDartEntity declares no get or list operations.
 */
package com.evlarix.daldb.gis;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.KDDartEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "trialunitloc")
@KDDartEntity(
        dalTagName= "TrialUnitLoc",
        getOps={}, 
        listOps={}
)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialUnitLoc extends DartEntityImpl {

	@Id
	@Column(name="trialunitid",nullable=false)
	private Integer trialUnitId;

	@Column(name="trialunitlocation",nullable=false)
	private String trialUnitLocation;

	public Integer getTrialUnitId() {
		return trialUnitId;
	}
	public void setTrialUnitId(Integer v) {
		trialUnitId = v;
	}
	public String getTrialUnitLocation() {
		return trialUnitLocation;
	}
	public void setTrialUnitLocation(String v) {
		trialUnitLocation = v;
	}
}
