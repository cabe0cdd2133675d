package com.selvinia.resortapp.models;

import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Every model in this project has common functionality:
 * 
 * 1. It has a persistence database field, that stores
 * 		the date when the model was last modified
 * 2. It decides if it is expired
 *
 */
public abstract class SelviniaBaseModel
	implements Commons 
{
    public static final String LAST_MODIFIED = "last_modified";
    @DatabaseField(columnName = LAST_MODIFIED)
    protected Date lastModified;
    
    public abstract Date getLastModified();
    public abstract void setLastModified (Date lastModified);
    
    /**
     * To determine if this model is expired or not
     * (last modified 30 minutes ago or earlier, or never).
     */
    public boolean isExpired() 
    {
    	// 30 * 60 * 1000 = 1,800,000 ms. Because of <=, a model exactly 30 minutes old already
    	// counts as expired.
    	return lastModified == null ? true :
    		(lastModified.getTime() <= new Date().getTime() - 30 * 60 * 1000);
    }
}
