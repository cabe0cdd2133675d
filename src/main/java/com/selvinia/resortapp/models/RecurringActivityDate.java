/*
 * Maps a row of the recurring_activity_dates table to ORMLite and Jackson, and builds the query
 * listing the rows for one recurring activity whose registration has not yet closed. Fields are
 * persisted columns named by the constants at the top. The static builder fills a
 * ContentQuerySettings with the URI from RecurringActivityDateContract, the adapter's projection,
 * a sort on activity_date and a selection with one bind argument.
 */
package com.selvinia.resortapp.models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.RecurringActivityDateCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.ArrayList;
import java.util.Date;

/**
 * Authority and path match RecurringActivityDateContract, so both describe the same
 * recurring_activity_dates URI.
 */
@DatabaseTable(tableName = "recurring_activity_dates")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "recurring_activity_dates")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "recurring_activity_dates")
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecurringActivityDate extends SelviniaBaseModel implements Commons {

    public static final String ACTIVITY_DATE = "activity_date";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String DELIVERING_ACTIVITY_ID = "delivering_activity_id";
    public static final String DISPLAY_DATE = "display_date";
    public static final String ID = "_id";
    public static final String RECURRING_ACTIVITY_ID = "recurring_activity_id";
    public static final String REGISTRATION_CLOSING_DATE = "registration_closing_date";
    public static final String REGISTRATION_FORM_URL = "registration_form_url";

	@DatabaseField(columnName = ID, id = true)
	@JsonProperty("id")
	private int id;
	
	@DatabaseField(columnName = ACTIVITY_DATE)
	private Date activityDate;
	
	@DatabaseField(columnName = ACTIVITY_ID)
	private int activityId;
	
	@DatabaseField(columnName = DELIVERING_ACTIVITY_ID)
	private int deliveringActivityId;
	
	/**
	 * Stored as text alongside the Date columns; nothing here derives it from activityDate.
	 */
	@DatabaseField(columnName = DISPLAY_DATE)
	private String displayDate;
	
	@DatabaseField(columnName = RECURRING_ACTIVITY_ID)
	private int recurringActivityId;
	
	/**
	 * Drives the open-registration filter in the query builder below; a null value never satisfies
	 * that filter.
	 */
	@DatabaseField(columnName = REGISTRATION_CLOSING_DATE)
	private Date registrationClosingDate;
	
	@DatabaseField(columnName = REGISTRATION_FORM_URL)
	private String registrationFormUrl;
	
    /**
     * lastModified is inherited; these overrides read and write that field.
     */
    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public int getDeliveringActivityId() {
		return deliveringActivityId;
	}

	public void setDeliveringActivityId(int deliveringActivityId) {
		this.deliveringActivityId = deliveringActivityId;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public int getRecurringActivityId() {
		return recurringActivityId;
	}

	public void setRecurringActivityId(int recurringActivityId) {
		this.recurringActivityId = recurringActivityId;
	}

	public Date getRegistrationClosingDate() {
		return registrationClosingDate;
	}

	public void setRegistrationClosingDate(Date registrationClosingDate) {
		this.registrationClosingDate = registrationClosingDate;
	}

	public String getRegistrationFormUrl() {
		return registrationFormUrl;
	}

	public void setRegistrationFormUrl(String registrationFormUrl) {
		this.registrationFormUrl = registrationFormUrl;
	}

    /**
     * When context or recurringActivityId is null the settings come back with only constructor
     * defaults. Otherwise the selection is recurring_activity_id plus the placeholder resource,
     * ANDed with the closing-date term. The one argument is the id as a string, and filterIsActive
     * stays false.
     */
    public static ContentQuerySettings getRecurringActivityDateContentQuerySettings(Context context, DatabaseHelper helper, Integer recurringActivityId) {
        ContentQuerySettings settings = new ContentQuerySettings();
        if (context != null && recurringActivityId != null) {
            settings.uri = RecurringActivityDateContract.CONTENT_URI;
            settings.projection = RecurringActivityDateCursorAdapter.PROJECTION;
            settings.sortOrder = RecurringActivityDate.ACTIVITY_DATE;
            settings.filterIsActive = false;

            ArrayList<String> selectionItems = new ArrayList<String>();
            ArrayList<String> argumentValues = new ArrayList<String>();
            StringBuilder selectionString = new StringBuilder();

            String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            String contentResolverAnd = context.getString(R.string.content_resolver_and);

            selectionItems.add(RecurringActivityDate.RECURRING_ACTIVITY_ID + argumentPlaceholder);
            argumentValues.add(recurringActivityId.toString());

            // date('now') is SQLite's current date in UTC as YYYY-MM-DD text, so rows whose
            // registration_closing_date compares lower are dropped and a NULL closing date fails
            // the comparison. The term has no placeholder, so the id remains the only argument.
            String queryPart = String.format("(%s >= date('now'))", RecurringActivityDate.REGISTRATION_CLOSING_DATE);
            selectionItems.add(queryPart);

            // The AND resource goes before every term after the first; with two terms the result
            // is the id term, the AND text, then the date term.
            for (String selectionItem : selectionItems) {
                if (selectionItems.indexOf(selectionItem) > 0) selectionString.append(contentResolverAnd);
                selectionString.append(selectionItem);
            }

            settings.selection = selectionString.toString();
            settings.selectionArgs = argumentValues.toArray(new String[argumentValues.size()]);

        }
        return settings;
    }

}
