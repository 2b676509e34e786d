/*
 * Gives mapped entity classes a shared base that holds a write-once entity id, an optional numeric
 * id stored in the kddartId column, and two lazily created string maps. Extra data goes to XML
 * through ExtraDataAdapter, while the entity id and the unused data are kept out of XML.
 */
package com.evlarix.db;

import com.evlarix.xml.ExtraDataAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@MappedSuperclass 
public abstract class DartEntityImpl implements DartEntity {

	static public final String COLNAME_KDDART_ID = "kddartId";
	
	
	@XmlTransient
	private String entityId;

 
	@Column(name=COLNAME_KDDART_ID)
	private Integer kddartId;
 
    @XmlElement
    @XmlJavaTypeAdapter(ExtraDataAdapter.class)
    @ElementCollection
    private Map<String,String> extraData;
    
    @XmlTransient
    @ElementCollection
    private Map<String,String> unusedData;
    
    public DartEntityImpl() {
	}
	
    @Override
	public Integer getKddartId() {
		return kddartId;
	}

	@Override
	public void setKddartId(Integer id) {
		this.kddartId = id;
	}
    
    @Override
    public void setEntityId(String id) throws IllegalStateException {
    	// Only the first non-null id sticks, and a second one throws; while the field is still
    	// null, a call with null leaves it unset and may be repeated.
    	if (entityId != null) {
    		throw new IllegalStateException("entityId is already set to '"+entityId+"'");
    	}
        entityId = id;
    }
    
    @XmlTransient
    @Override
    public String getEntityId() {
        return entityId;
    }
    
    @Override
    public Set<String> getExtraDataColumnNames() {
    	// Before any setExtraData call the map is null, so an empty set is returned here rather
    	// than null.
    	if (extraData == null) {
    		return Collections.emptySet();
    	}
    	// The returned view reflects later puts but rejects changes made through it.
    	return Collections.unmodifiableSet(extraData.keySet());
    }
    
    
    @Override
    public void setExtraData(String columnName, String value) {
    	if (extraData == null) {
    		extraData = new HashMap<String, String>();
    	}
    	extraData.put(columnName, value);
    }
    
    @Override
    public String getExtraData(String columnName) {
    	return extraData == null ? null : extraData.get(columnName);
    }
    

    @Override
    public Map<String, String> getUnusedData() {
        // Unlike the per-column getter, this returns null until setUnusedData has run once, and
        // afterwards hands out the map itself, so writes by callers change this entity.
        return unusedData;
    }

    @Override
	public void setUnusedData(String columnName, String value) {
		if (unusedData == null) {
			unusedData = new HashMap<String,String>();
		}
		unusedData.put(columnName, value);
	}
    
    @Override
    public String getUnusedData(String columnName) {
    	return unusedData == null ? null : unusedData.get(columnName);
    }
}
