package com.selvinia.resortapp.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public abstract class SelviniaHtmlBaseModel 
	extends SelviniaBaseModel
{
	public static final String LAST_MODIFIED_HTML = "last_modified_html";
	@DatabaseField(columnName = LAST_MODIFIED_HTML)
	protected Date lastModifiedHtml;
	
	public abstract Date getLastModifiedHtml();
	public abstract void setLastModifiedHtml (Date lastModifiedHtml);

	// Expired when the HTML was last modified 30 minutes ago or earlier, or never.
	public boolean isHtmlExpired() 
	{
		// Same 1,800,000 ms window as isExpired, but tracked on its own date, so the HTML expires
		// independently.
		return lastModifiedHtml == null ? true :
			(lastModifiedHtml.getTime() <= new Date().getTime() - 30 * 60 * 1000);
	}
}
