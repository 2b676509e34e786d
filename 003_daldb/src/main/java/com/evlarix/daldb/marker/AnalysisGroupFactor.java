/*
 * Maps an analysisgroupfactor row, which attaches a required factor value of up to 254 characters
 * to an analysis group under a factor id. JPA and ORMLite annotations describe the same three
 * columns, and the ForColumn tags on the accessors repeat those column names. Its KDDartEntity
 * declares no get or list operations.
 */
package com.evlarix.daldb.marker;

import com.evlarix.db.DartEntityImpl;
import com.evlarix.db.ForColumn;
import com.evlarix.db.KDDartEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Table(name = "analysisgroupfactor")
@DatabaseTable(tableName="analysisgroupfactor")
@KDDartEntity(dalTagName="AnalysisGroupFactor", listOps={}, getOps={})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisGroupFactor extends DartEntityImpl {
	// Both this field and factorId carry @Id, so under JPA a row is keyed by the pair. The
	// JoinTable names analysisgroup.AnalysisGroupId as the column this value points at. The
	// ORMLite annotations mark neither field as an id.
	@Id
	@Column(name="AnalysisGroupId",nullable=false)
	@JoinTable(name = "analysisgroup", 
            joinColumns = 
            @JoinColumn(name="AnalysisGroupId", referencedColumnName="AnalysisGroupId"))
	@DatabaseField(canBeNull=false, columnName="AnalysisGroupId")
	private Integer analysisGroupId;

	@ForColumn(name="AnalysisGroupId")
	public Integer getAnalysisGroupId() {
		return analysisGroupId;
	}
	@ForColumn(name="AnalysisGroupId")
	public void setAnalysisGroupId(Integer v) {
		analysisGroupId = v;
	}

	@Id
	@Column(name="FactorId",nullable=false)
	@DatabaseField(canBeNull=false, columnName="FactorId")
	private Integer factorId;

	@ForColumn(name="FactorId")
	public Integer getFactorId() {
		return factorId;
	}
	@ForColumn(name="FactorId")
	public void setFactorId(Integer v) {
		factorId = v;
	}

	@Column(name="FactorValue",nullable=false, length=254)
	@DatabaseField(canBeNull=false, columnName="FactorValue", width=254)
	private String factorValue;

	@ForColumn(name="FactorValue")
	public String getFactorValue() {
		return factorValue;
	}
	@ForColumn(name="FactorValue")
	public void setFactorValue(String v) {
		factorValue = v;
	}

}
