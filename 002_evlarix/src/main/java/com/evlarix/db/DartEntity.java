package com.evlarix.db;

import java.util.Map;
import java.util.Set;

/**
 * Entity with a string entity id, a numeric kddartId, and two string maps: extra data and
 * unrecognised source columns.
 */
public interface DartEntity {

	
	/**
	 * Sets the entity id for this object/row.
	 * @param id
	 */
	void setEntityId(String id) throws IllegalStateException;
    
	/**
	 * @return our entity id 
	 */
	 String getEntityId();
    
	/**
	 * @return the kddartId
	 */
	public  Integer getKddartId();

	/**
	 * @param id to set as the kddartId
	 */
	public void setKddartId(Integer id);

	
    /**
     * These are the names of columns stored through setExtraData, kept apart from unused data.
     */
    public Set<String> getExtraDataColumnNames();
    
    public void setExtraData(String columnName, String value);
    
    public String getExtraData(String columnName);
    
   
    /**
     * Returns the content for fields/columns in the source (CSV or similar) file
     * but which we don't recognise.
     */
    public Map<String,String> getUnusedData();

    /**
     * Sets content for columnName.
     */
    public void setUnusedData(String columnName, String value);
    
    /**
     * @return null if no value exists
     */
    public String getUnusedData(String columnName);
}
