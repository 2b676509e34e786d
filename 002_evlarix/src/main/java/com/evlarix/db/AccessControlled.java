/*
 * Extends the owning-group contract with a second access group and three permission values, for
 * owner group, access group and others, each read and written as a nullable Integer.
 */
package com.evlarix.db;

public interface AccessControlled extends GroupControlled {

    Integer getOwnGroupId(); 
    
    Integer getAccessGroupId();

    Integer getOwnGroupPerm();

    Integer getAccessGroupPerm(); 

    Integer getOtherPerm(); 
    
    //
    // Set methods matching above get methods
    
    void setOwnGroupId(Integer gid);
    
    void setAccessGroupId(Integer gid);
    
    void setOwnGroupPerm(Integer perm);
    
    void setAccessGroupPerm(Integer perm);
    
    void setOtherPerm(Integer perm);
    
}
