package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SelviniaActivityContract 
	implements BaseColumns
{
    /**
     * These authority, path and MIME values repeat the annotations on SelviniaActivity and must
     * stay equal to them.
     */
    public static final String AUTHORITY        = "com.selvinia.resortapp";
    public static final String CONTENT_URI_PATH = "activities";
    public static final String TABLE_NAME        = "activities";
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final String MIMETYPE_TYPE = "activities";

    /**
     * These keys are camelCase and differ from the snake_case column names in SelviniaActivity,
     * except the resort and restaurant ids; the selections built there use the SelviniaActivity
     * constants.
     */
    public static final String CATEGORYBITMASK = "categoryBitmask";
	public static final String DISPLAYDATE = "displayDate";
	public static final String EVENTDATE = "eventDate";
	public static final String FAVORITE = "favorite";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String MAPLOCATIONID = "mapLocationId";
	public static final String PARTICIPANTSMAX = "participantsMax";
	public static final String RECURRING = "recurring";
	public static final String RECURRINGACTIVITYID = "recurringActivityId";
	public static final String REGISTRATIONCLOSINGDATE = "registrationClosingDate";
	public static final String REGISTRATIONENABLED = "registrationEnabled";
	public static final String REGISTRATIONFORMURL = "registrationFormUrl";
	public static final String REGISTRATIONREQUIRED = "registrationRequired";
	public static final String RESORTID = "resort_id";
	public static final String RESTAURANTID = "restaurant_id";
	public static final String TITLE = "title";
	public static final String DETAILPAGEHTML = "detailPageHtml"; 
	public static final String SPECIAL = "special";
	
    public static final int CONTENT_URI_PATTERN_MANY = 3;
    public static final int CONTENT_URI_PATTERN_ONE  = 4;
    
    public static final Uri CONTENT_URI = new Uri.Builder().scheme (ContentResolver.SCHEME_CONTENT).authority (AUTHORITY).appendPath (CONTENT_URI_PATH).build ();

    private SelviniaActivityContract () {}
}
