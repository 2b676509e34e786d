// Stand-in for GeneralTypeClass of the field-device app's entity library (com.evlarix.kdsmart.db.entities),
// which can't be had. Its constants are the generaltype joins of the 003 entities: each field with
// @JoinTable(name = "generaltype") joining on TypeId gives its table.column; the class value is the
// column name less a trailing "Id" and then "Type", in lower case.
package com.evlarix.kdsmart.db.entities;

public enum GeneralTypeClass {
	CONTAINER("container", "item", "ContainerTypeId"),
	EVENT("event", "trialevent", "EventTypeId"),
	GEN_PARENT("genparent", "genpedigree", "GenParentType"),
	GENOTYPE_SPECIMEN("genotypespecimen", "genotypespecimen", "GenotypeSpecimenType"),
	ITEM("item", "item", "ItemTypeId"),
	ITEM_STATE("itemstate", "item", "ItemStateId"),
	SEASON("season", "trial", "SeasonId"),
	TRIAL("trial", "trial", "TrialTypeId"),
	TRIAL_GROUP("trialgroup", "trialgroup", "TrialGroupType"),
	WORKFLOW("workflow", "workflow", "WorkflowType"),
	;

	public final String classValue;
	public final String tableName;
	public final String columnName;

	GeneralTypeClass(String classValue, String tableName, String columnName) {
		this.classValue = classValue;
		this.tableName = tableName;
		this.columnName = columnName;
	}
}
