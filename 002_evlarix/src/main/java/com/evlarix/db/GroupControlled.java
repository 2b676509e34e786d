/*
 * Minimal contract for objects that record an owning group id.
 */
package com.evlarix.db;

public interface GroupControlled {

	void setOwnGroupId(Integer groupId);
	
	
    Integer getOwnGroupId(); 
    

}
