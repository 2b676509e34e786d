/*
 * Maps one row of the platefactor table, which pairs a plate and a factor with a text value, for
 * both JPA and ORMLite, and lets JAXB serialise it by field. The plate id and the factor id
 * together form the key, since both carry @Id, and every column is declared non-null. The DAL tag
 * is PlateFactor, with no list or get operations declared.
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

/**
 * 
 * Plate factor.
 *
 */
@Table(name = "platefactor")
@DatabaseTable(tableName = "platefactor")
@KDDartEntity(
	dalTagName = "PlateFactor",
	listOps= {},
	getOps= {}
)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PlateFactor extends DartEntityImpl {

	/**
	 * Plate id.
	 */
	@Id
	@JoinTable(name="plate",
			   joinColumns={@JoinColumn(name= "PlateId", referencedColumnName="PlateId")} )
	@Column(name = "PlateId", nullable = false)
	@DatabaseField(columnName = "PlateId", canBeNull = false)
	private Integer plateId;

	/**
	 * Factor id.
	 */
	@Id
	@Column(name = "FactorId", nullable = false)
	@DatabaseField(columnName = "FactorId", canBeNull = false)
	private Integer factorId;

	/**
	 * Factor value.
	 */
	@Column(name = "FactorValue", nullable = false, length = 254)
	@DatabaseField(columnName = "FactorValue", canBeNull = false, width = 254)
	private String factorValue;

	// ORMLite and JAXB build instances through this no-argument constructor, so all fields start
	// null until the setters fill them.
	public PlateFactor() {
	}

	@ForColumn(name = "PlateId")
	public Integer getPlateId() {
		return plateId;
	}
	
	@ForColumn(name = "PlateId")
	public void setPlateId(Integer v) {
		this.plateId = v;
	}
	
	@ForColumn(name = "FactorId")
	public Integer getFactorId() {
		return factorId;
	}
	
	@ForColumn(name = "FactorId")
	public void setFactorId(Integer v) {
		this.factorId = v;
	}
	
	@ForColumn(name = "FactorValue")
	public String getFactorValue() {
		return factorValue;
	}
	
	// Stores the value as given; the 254-character width and the non-null rule are declared only
	// on the column mapping.
	@ForColumn(name = "FactorValue")
	public void setFactorValue(String v) {
		this.factorValue = v;
	}
}
