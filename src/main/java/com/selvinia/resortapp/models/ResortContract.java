package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies _ID ("_id"), the key column that Resort's update matches on.
 */
public final class ResortContract implements BaseColumns {

	// The content authority is a name for the entire content provider, similar to the relationship between a domain
	// name and its website.
	public static final String AUTHORITY = "com.selvinia.resortapp";

	// Content URI to identify the Resort table in the provider
	public static final String CONTENT_URI_PATH = "resorts";
	public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.appendPath(CONTENT_URI_PATH).build();

	// Constants defining mime type for this resource
	public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
	/**
	 * These are the MIME type parts used by Resort's annotation; the type reuses the path.
	 */
	public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

	/** Uri patterns */
	public static final int CONTENT_URI_PATTERN_MANY = 15;
	/**
	 * Codes for the collection and single-item URI patterns; the two must differ.
	 */
	public static final int CONTENT_URI_PATTERN_ONE = 16;

	/** Table contains Resort. */
	public static final String TABLE_NAME = "resorts";

	// Columns
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * Of these constants, Resort uses NAME, SELECTED and FAVORITE, and each equals a column name
	 * Resort declares.
	 */
	public static final String NAME = "name";
	public static final String STREET = "street";
	public static final String ZIPCODE = "zipCode";
	public static final String CITY = "city";
	public static final String COUNTRYNAME = "countryName";
	public static final String COUNTRYCODE = "countryCode";
	public static final String PHONENUMBER = "phoneNumber";
	public static final String INTERNALPHONE = "internalPhone";
	public static final String FAXNUMBER = "faxNumber";
	public static final String EMAIL = "email";
	public static final String BOOKINGURL = "bookingUrl";
	public static final String WEBSITEURL = "websiteUrl";
	public static final String FAVORITE = "favorite";
	public static final String CATEGORYBITMASK = "categoryBitmask";
	public static final String SELECTED = "selected";
	public static final String MAPAVAILABLE = "mapAvailable";
	public static final String RECOMMENDATIONSAVAILABLE = "recommendationsAvailable";
	public static final String ACTIVITIESAVAILABLE = "activitiesAvailable";
	public static final String LINKSAVAILABLE = "linksAvailable";
	public static final String FAQAVAILABLE = "faqAvailable";
	public static final String CLAIM = "claim";
	public static final String DOMINANTCOLOR = "dominantColor";
	public static final String DETAILPAGEHTML = "detailPageHtml";
	public static final String SOCIALSHAREURL = "socialShareUrl";
	public static final String CURRENTMESSAGESAVAILABLE = "currentMessagesAvailable";
	public static final String RESTAURANTSAVAILABLE = "restaurantsAvailable";

	// Private constructor to prevent someone from accidentally instantiating the contract class.
	private ResortContract() {

	}
}
