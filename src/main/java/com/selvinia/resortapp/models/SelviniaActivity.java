/*
 * SelviniaActivity is a row of the "activities" table, mapped by ORMLite, and can also be read
 * from JSON, where unknown properties are ignored. Its instance methods find the activity's images
 * through the image DAO and build a PreparedUpdate that writes this object's fields back to the
 * row with the same id. Its static methods build ContentQuerySettings for a content resolver. Each
 * holds a selection made by joining fragments with the localized "and", arguments listed in the
 * same order as their placeholders, and sorting by event date. The filterIsActive flag tells the
 * caller whether the selected categories, the stored date filter or the stored title search
 * narrowed the list.
 */
package com.selvinia.resortapp.models;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.SelviniaActivityCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The {@link SelviniaActivity} is ORMLite and Android SQLite
 * persistence model as well as a JSON model.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "activities")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "activities")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "activities")
public class SelviniaActivity 
	extends SelviniaHtmlBaseModel
	implements Commons 
{
	// Column names
    public static final String ID = "_id";
    /**
     * Primary key of the row; getPreparedUpdate uses it as the only where condition, so the update
     * touches at most this one row.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    /**
     * The category queries match a row when every bit of a selected category's mask is set here.
     * For example, 6 (binary 110) matches category mask 2, because 6 & 2 = 2, but not mask 1,
     * because 6 & 1 = 0.
     */
    public static final String CATEGORY_BITMASK = "category_bitmask";
    @DatabaseField(columnName = CATEGORY_BITMASK)
    private int categoryBitmask;

    /**
     * Stored as text next to eventDate; only eventDate is used to sort the query settings.
     */
    public static final String DISPLAY_DATE = "display_date";
    @DatabaseField(columnName = DISPLAY_DATE)
    private String displayDate;

    public static final String EVENT_DATE = "event_date";
    @DatabaseField(columnName = EVENT_DATE)
    private Date eventDate;

    /**
     * The favorite query matches this column against the string argument "1". getPreparedUpdate
     * does not write it, so a prepared update leaves the stored flag unchanged.
     */
    public static final String FAVORITE = "favorite";
    @DatabaseField(columnName = FAVORITE)
    private boolean favorite;
    
    public static final String LATITUDE = "latitude";
    @DatabaseField(columnName = LATITUDE)
    private double latitude;

    public static final String LONGITUDE = "longitude";
    @DatabaseField(columnName = LONGITUDE)
    private double longitude;

    public static final String MAP_LOCATION_ID = "map_location_id";
    @DatabaseField(columnName = MAP_LOCATION_ID)
    private int mapLocationId;
    
    public static final String PARTICIPANTS_MAX = "participants_max";
    @DatabaseField(columnName = PARTICIPANTS_MAX)
    private int participantsMax;

    public static final String RECURRING = "recurring";
    @DatabaseField(columnName = RECURRING)
    private boolean recurring;
    
    public static final String RECURRING_ACTIVITY_ID = "recurring_activity_id";
    @DatabaseField(columnName = RECURRING_ACTIVITY_ID)
    private int recurringActivityId;

    /**
     * isRegistrationExpired dereferences this value, so it must be set before that method is
     * called.
     */
    public static final String REGISTRATION_CLOSING_DATE = "registration_closing_date";
    @DatabaseField(columnName = REGISTRATION_CLOSING_DATE)
    private Date registrationClosingDate;
    
    public static final String REGISTRATION_ENABLED = "registration_enabled";
    @DatabaseField(columnName = REGISTRATION_ENABLED)
    private boolean registrationEnabled;
    
    /**
     * getPreparedUpdate does not write this column, so a prepared update keeps the stored URL.
     */
    public static final String REGISTRATION_FORM_URL = "registration_form_url";
    @DatabaseField(columnName = REGISTRATION_FORM_URL)
    private String registrationFormUrl;
    
    public static final String REGISTRATION_REQUIRED = "registration_required";
    @DatabaseField(columnName = REGISTRATION_REQUIRED)
    private boolean registrationRequired;
    
    public static final String RESORT_ID = "resort_id";
	@DatabaseField(columnName = RESORT_ID)
    private int resortId;
	
	public static final String RESTAURANT_ID = "restaurant_id";
	@DatabaseField(columnName = RESTAURANT_ID)
    private int restaurantId;

	public static final String TITLE = "title";
    @DatabaseField(columnName = TITLE)
    private String title;
    
    /**
     * getPreparedUpdate writes this column only when the value is non-empty, so a null or empty
     * value keeps the HTML already stored.
     */
    public static final String DETAIL_PAGE_HTML = "detail_page_html";
    @DatabaseField(columnName = DETAIL_PAGE_HTML)
    private String detailPageHtml; 
    
    /**
     * The special query matches this column against the string argument "1", the same way as
     * favorite.
     */
    public static final String SPECIAL = "special";
    @DatabaseField(columnName = SPECIAL)
    private boolean special;

    /**
     * Implements the base accessor for the inherited last_modified column, which
     * SelviniaBaseModel.isExpired reads.
     */
    @Override
    public Date getLastModified() {
    	return lastModified;
    }
    
    @Override
    public void setLastModified(Date lastModified) {
    	this.lastModified = lastModified;
    }
    
    /**
     * Implements the accessor for the inherited last_modified_html column, which isHtmlExpired
     * reads.
     */
    @Override
    public Date getLastModifiedHtml() {
    	return lastModifiedHtml;
    }
    
    @Override
    public void setLastModifiedHtml(Date lastModifiedHtml) {
    	this.lastModifiedHtml = lastModifiedHtml;
    }
    
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
    public int getCategoryBitmask() {
		return categoryBitmask;
	}
	public void setCategoryBitmask(int categoryBitmask) {
		this.categoryBitmask = categoryBitmask;
	}
	
	public String getDisplayDate() {
		return displayDate;
	}
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
	
	public Date getEventDate() {
		return eventDate;
	}
	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getMapLocationId() {
		return mapLocationId;
	}
	public void setMapLocationId(int mapLocationId) {
		this.mapLocationId = mapLocationId;
	}

	public int getParticipantsMax() {
		return participantsMax;
	}
	public void setParticipantsMax(int participantsMax) {
		this.participantsMax = participantsMax;
	}
	
	public boolean isRecurring() {
		return recurring;
	}
	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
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
	
	public boolean isRegistrationEnabled() {
		return registrationEnabled;
	}
	public void setRegistrationEnabled(boolean registrationEnabled) {
		this.registrationEnabled = registrationEnabled;
	}
	
	public String getRegistrationFormUrl() {
		return registrationFormUrl;
	}
	public void setRegistrationFormUrl(String registrationFormUrl) {
		this.registrationFormUrl = registrationFormUrl;
	}
	
	public boolean isRegistrationRequired() {
		return registrationRequired;
	}
	public void setRegistrationRequired(boolean registrationRequired) {
		this.registrationRequired = registrationRequired;
	}
	
	public int getResortId() {
		return resortId;
	}
	public void setResortId(int resortId) {
		this.resortId = resortId;
	}
	
	public int getRestaurantId() {
		return restaurantId;
	}
	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDetailPageHtml() {
		return detailPageHtml;
	}
	public void setDetailPageHtml(String detailPageHtml) {
		this.detailPageHtml = detailPageHtml;
	}
	
	public boolean isSpecial() {
		return special;
	}
	public void setSpecial(boolean special) {
		this.special = special;
	}
	
	/**
	 * Looks up the image of type "activity_list_image" for this activity's resort and id.
	 */
	public SelviniaImage queryForListImage(DatabaseHelper dbHelper) {
		return queryForImage(dbHelper, "activity_list_image");
	}
	
	/**
	 * Same lookup as the list image, with the type "activity_detail_image".
	 */
	public SelviniaImage queryForDetailImage(DatabaseHelper dbHelper) {
		return queryForImage(dbHelper, "activity_detail_image");
	}
    
    /**
     * Returns the first image whose resort_id, activity_id and type all match, taking the first
     * two from this object. It returns null when nothing matches, and also when building the query
     * throws SQLException, because the exception is swallowed.
     */
    private SelviniaImage queryForImage(DatabaseHelper dbHelper, String imageType) {
		RuntimeExceptionDao<SelviniaImage, String> imagesDao = dbHelper.getSelviniaImageRuntimeDao();
    	QueryBuilder<SelviniaImage, String> qb = imagesDao.queryBuilder();
    	SelviniaImage image = null;
    	try {
			qb.where()
				.eq("resort_id", getResortId())
				.and()
				.eq("activity_id", getId())
				.and()
				.eq("type", imageType);
			// queryForFirst returns only one row even if several images share the same resort,
			// activity and type.
			image = imagesDao.queryForFirst(qb.prepare());
		} catch (SQLException e) {}
    	return image;
    }

	/**
	 * Static form of the same lookup for callers that have ids but no SelviniaActivity; it also
	 * returns null when nothing matches or SQLException is caught.
	 */
	public static SelviniaImage queryForImage(
			DatabaseHelper dbHelper,
			Integer resortId,
			Integer activityId,
			String type)
	{
		RuntimeExceptionDao<SelviniaImage, String> imagesDao = dbHelper.getSelviniaImageRuntimeDao();
    	QueryBuilder<SelviniaImage, String> qb = imagesDao.queryBuilder();
    	SelviniaImage image = null;
    	try {
			qb.where()
				.eq("resort_id", resortId)
				.and()
				.eq("activity_id", activityId)
				.and()
				.eq("type", type);
			image = imagesDao.queryForFirst(qb.prepare());
		} catch (SQLException e) {}
    	return image;
	}
	
	/**
	 * The {@link ContentQuerySettings} that are needed to query the SQLite
	 * DB with the {@link ContentResolver}.
	 */
	public static ContentQuerySettings getActivityContentQuerySettings(
			Context context,
			DatabaseHelper helper,
			Integer resortId)
	{
		// When context or resortId is null, this object is returned with none of the fields below
		// set.
		ContentQuerySettings result = new ContentQuerySettings();
		if(context != null && resortId != null)
		{
			result.uri = SelviniaActivityContract.CONTENT_URI;
			result.projection = SelviniaActivityCursorAdapter.PROJECTION;
			// Rows come back ordered by the event_date column.
			result.sortOrder = SelviniaActivity.EVENT_DATE;
			result.filterIsActive = false;
			ArrayList<String> selectionAppend = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			StringBuilder selection = new StringBuilder();
			// Fragments are concatenated directly with these resource strings, so any spacing
			// around the connectors must come from the resources.
			String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
			String and = context.getString(R.string.content_resolver_and);
			String or = context.getString(R.string.content_resolver_or);
			// The resort condition is always first, so selectionArgs[0] is always the resort id.
			selectionAppend.add(SelviniaActivity.RESORT_ID + argumentPlaceholder);
			selectionArgs.add(resortId.toString());
			
			/* CATEGORIES */
			ArrayList<Category> selectedCategories = 
					Category.selectedActivityCategories(helper);
			// The selected categories are OR'd inside one pair of parentheses so that the whole
			// group is AND'ed as a single condition with the other fragments.
			if(selectedCategories.size() > 0)
			{
				result.filterIsActive = true;
				StringBuilder builder = new StringBuilder();
				builder.append("(");
				for(Category selectedCategory : selectedCategories)
				{
					// The mask is written into the SQL as a number rather than as an argument, so
					// categories add nothing to selectionArgs. With masks 2 and 8 the fragment is
					// "((category_bitmask & 2 = 2)<or>(category_bitmask & 8 = 8))".
					String bitmask = Integer.valueOf(selectedCategory.getBitmask()).toString();
					builder.append(String.format(
							"(%s & %s = %s)", 
							SelviniaActivity.CATEGORY_BITMASK,
							bitmask,
							bitmask));
					// An "or" goes after every category except the last. indexOf returns the first
					// equal element's position, so this holds only while the list has no duplicate
					// entries.
					if(selectedCategories.indexOf(selectedCategory) < selectedCategories.size() - 1)
					{
						builder.append(or);
					}
				}
				builder.append(")");
				selectionAppend.add(builder.toString());
			}
			
			/* DATEFILTER */
			Commons.DateFilterType dateFilterType = SettingsManager.getDateFilterType(context);
			// Any filter type other than ALL adds the SQL fragment from Helper, which brings no
			// entry in selectionArgs.
			if(dateFilterType != Commons.DateFilterType.DATE_FILTER_TYPE_ALL)
			{
				result.filterIsActive = true;
				selectionAppend.add(Helper.sqlDateArgumentForDateFilterType(context, dateFilterType));
			}
			
			/* EVENT TITLE */
			String searchQueryTitle = SettingsManager.getActivityFilterQueryString(context);
			// An empty stored search adds no condition. Otherwise "yoga" becomes the argument
			// "%yoga%", which matches the text anywhere in the title; a % or _ typed by the user
			// also acts as a LIKE wildcard.
			if(searchQueryTitle != null && TextUtils.isEmpty(searchQueryTitle) == false)
			{
				result.filterIsActive = true;
				selectionAppend.add(SelviniaActivity.TITLE + " LIKE ?");
				selectionArgs.add("%" + searchQueryTitle + "%");
			}
			
			// Puts the "and" connector before every fragment except the first. For example, resort
			// plus title gives "resort_id<placeholder><and>title LIKE ?" with the arguments
			// [resortId, "%yoga%"].
			for(String s : selectionAppend)
			{
				if(selectionAppend.indexOf(s) > 0)
				{
					selection.append(and);
				}
				selection.append(s);
			}
			result.selection = selection.toString();
			// The order of the arguments matches the order of the placeholders: the resort id
			// first, then the title pattern last, because the category and date fragments add no
			// arguments.
			result.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
		return result;
	}
	
	/**
	 * The {@link ContentQuerySettings} that are needed to query all 
	 * {@link SelviniaActivity} entities, that are marked as favorite,
	 * for the full resort program.
	 */
	public static ContentQuerySettings getFavoriteActivityContentQuerySettings(
			Context context,
			DatabaseHelper helper,
			Integer resortId)
	{
		// Same structure as the activity query, but without user filters, so filterIsActive stays
		// false.
		ContentQuerySettings result = new ContentQuerySettings();
		if(context != null && resortId != null)
		{
			result.uri = SelviniaActivityContract.CONTENT_URI;
			result.projection = SelviniaActivityCursorAdapter.PROJECTION;
			result.sortOrder = SelviniaActivity.EVENT_DATE;
			result.filterIsActive = false;
			ArrayList<String> selectionAppend = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			StringBuilder selection = new StringBuilder();
			String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
			String and = context.getString(R.string.content_resolver_and);
			
			/* RESORT ID */
			selectionAppend.add(SelviniaActivity.RESORT_ID + argumentPlaceholder);
			selectionArgs.add(resortId.toString());
			
			/* FAVORITE */
			selectionAppend.add(SelviniaActivity.FAVORITE + argumentPlaceholder);
			// The string "1" is compared with the stored favorite flag.
			selectionArgs.add("1");
			
			// The two conditions are joined with one "and"; their arguments are the resort id and
			// then "1".
			for(String s : selectionAppend)
			{
				if(selectionAppend.indexOf(s) > 0)
				{
					selection.append(and);
				}
				selection.append(s);
			}
			result.selection = selection.toString();
			result.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
		return result;
	}
	
	/**
	 * The {@link ContentQuerySettings} that are needed to query all 
	 * {@link SelviniaActivity} entities, that are marked as special 
	 * for the full resort program.
	 */
	public static ContentQuerySettings getSpecialActivityContentQuerySettings(
			Context context,
			DatabaseHelper helper,
			Integer resortId)
	{
		// Same filters as getActivityContentQuerySettings, with an extra condition special = "1"
		// placed right after the resort condition.
		ContentQuerySettings result = new ContentQuerySettings();
		if(context != null && resortId != null)
		{
			result.uri = SelviniaActivityContract.CONTENT_URI;
			result.projection = SelviniaActivityCursorAdapter.PROJECTION;
			result.sortOrder = SelviniaActivity.EVENT_DATE;
			result.filterIsActive = false;
			ArrayList<String> selectionAppend = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			StringBuilder selection = new StringBuilder();
			String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
			String and = context.getString(R.string.content_resolver_and);
			String or = context.getString(R.string.content_resolver_or);

			/* RESORT ID */
			selectionAppend.add(SelviniaActivity.RESORT_ID + argumentPlaceholder);
			selectionArgs.add(resortId.toString());
			
			/* SPECIAL */
			selectionAppend.add(SelviniaActivity.SPECIAL + argumentPlaceholder);
			// The arguments are now ordered resort id, "1", and then the title pattern if a search
			// is set.
			selectionArgs.add("1");
			
			/* CATEGORIES */
			ArrayList<Category> selectedCategories = 
					Category.selectedActivityCategories(helper);
			if(selectedCategories.size() > 0)
			{
				result.filterIsActive = true;
				StringBuilder builder = new StringBuilder();
				builder.append("(");
				for(Category selectedCategory : selectedCategories)
				{
					String bitmask = Integer.valueOf(selectedCategory.getBitmask()).toString();
					builder.append(String.format(
							"(%s & %s = %s)", 
							SelviniaActivity.CATEGORY_BITMASK,
							bitmask,
							bitmask));
					if(selectedCategories.indexOf(selectedCategory) < selectedCategories.size() - 1)
					{
						builder.append(or);
					}
				}
				builder.append(")");
				selectionAppend.add(builder.toString());
			}
			
			/* DATEFILTER */
			Commons.DateFilterType dateFilterType = SettingsManager.getDateFilterType(context);
			if(dateFilterType != Commons.DateFilterType.DATE_FILTER_TYPE_ALL)
			{
				result.filterIsActive = true;
				selectionAppend.add(Helper.sqlDateArgumentForDateFilterType(context, dateFilterType));
			}
			
			/* EVENT TITLE */
			String searchQueryTitle = SettingsManager.getActivityFilterQueryString(context);
			if(searchQueryTitle != null && TextUtils.isEmpty(searchQueryTitle) == false)
			{
				result.filterIsActive = true;
				selectionAppend.add(SelviniaActivity.TITLE + " LIKE ?");
				selectionArgs.add("%" + searchQueryTitle + "%");
			}
			
			for(String s : selectionAppend)
			{
				if(selectionAppend.indexOf(s) > 0)
				{
					selection.append(and);
				}
				selection.append(s);
			}
			result.selection = selection.toString();
			result.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
		return result;
	}
	
	/**
	 * The {@link ContentQuerySettings} with a selection on _id = -1,
	 * which matches no {@link SelviniaActivity} entity.
	 */
	public static ContentQuerySettings getFavoriteSpecialActivityContentQuerySettings(
			Context context,
			DatabaseHelper helper,
			Integer resortId)
	{
		// The selection compares _id with "-1", so the cursor is empty; filterIsActive stays
		// false.
		ContentQuerySettings result = new ContentQuerySettings();
		if(context != null && resortId != null)
		{
			result.uri = SelviniaActivityContract.CONTENT_URI;
			result.projection = SelviniaActivityCursorAdapter.PROJECTION;
			result.sortOrder = SelviniaActivity.EVENT_DATE;
			result.filterIsActive = false;
			ArrayList<String> selectionAppend = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			StringBuilder selection = new StringBuilder();
			String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
			String and = context.getString(R.string.content_resolver_and);
			
			/* _id */
			selectionAppend.add(SelviniaActivity.ID + argumentPlaceholder);
			// With one fragment the join loop adds no connector, and the selection is just the _id
			// condition.
			selectionArgs.add("-1");
			
			for(String s : selectionAppend)
			{
				if(selectionAppend.indexOf(s) > 0)
				{
					selection.append(and);
				}
				selection.append(s);
			}
			result.selection = selection.toString();
			result.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
		return result;
	}

    /**
     * Create {@link PreparedUpdate} for {@link SelviniaActivity}.
     */
	public PreparedUpdate<SelviniaActivity> getPreparedUpdate(DatabaseHelper helper) {
		// Builds an update of the row whose _id equals this id, setting each listed column from
		// this object. It returns null when any builder call throws SQLException.
		RuntimeExceptionDao<SelviniaActivity, Integer> dao = helper.getSelviniaActivityRuntimeDao();
    	UpdateBuilder<SelviniaActivity, Integer> ub = dao.updateBuilder();
    	PreparedUpdate<SelviniaActivity> result = null;
    	try {
			ub.where().eq(ID, getId());
	    	ub.updateColumnValue(CATEGORY_BITMASK, getCategoryBitmask());
	    	ub.updateColumnValue(EVENT_DATE, getEventDate());
	    	ub.updateColumnValue(LATITUDE, getLatitude());
	    	ub.updateColumnValue(LONGITUDE, getLongitude());
	    	// The two timestamps from the base classes are written too, so isExpired and
	    	// isHtmlExpired see the new values after the update runs.
	    	ub.updateColumnValue(LAST_MODIFIED, getLastModified());
	    	ub.updateColumnValue(LAST_MODIFIED_HTML, getLastModifiedHtml());
	    	ub.updateColumnValue(MAP_LOCATION_ID, getMapLocationId());
	    	ub.updateColumnValue(PARTICIPANTS_MAX, getParticipantsMax());
	    	ub.updateColumnValue(RECURRING, isRecurring());
	    	ub.updateColumnValue(RECURRING_ACTIVITY_ID, getRecurringActivityId());
	    	ub.updateColumnValue(REGISTRATION_CLOSING_DATE, getRegistrationClosingDate());
	    	ub.updateColumnValue(REGISTRATION_ENABLED, isRegistrationEnabled());
	    	ub.updateColumnValue(REGISTRATION_REQUIRED, isRegistrationRequired());
	    	ub.updateColumnValue(RESORT_ID, getResortId());
	    	ub.updateColumnValue(RESTAURANT_ID, getRestaurantId());
	    	ub.updateColumnValue(SPECIAL, isSpecial());
	    	
	    	// The text columns are passed as SelectArg, so ORMLite binds them as arguments instead
	    	// of writing the strings into the SQL. A new SelectArg is needed for each column
	    	// because each one holds a single value.
	    	SelectArg arg = new SelectArg();
	    	arg.setValue(getDisplayDate());
	    	ub.updateColumnValue(DISPLAY_DATE, arg);
	    	arg = new SelectArg();
	    	arg.setValue(getTitle());
	    	ub.updateColumnValue(TITLE, arg);
	    	// A null or empty HTML value leaves detail_page_html out of the update, so the stored
	    	// HTML survives.
	    	if(TextUtils.isEmpty(getDetailPageHtml()) == false) {
	    		arg = new SelectArg();
	        	arg.setValue(getDetailPageHtml());
	        	ub.updateColumnValue(DETAIL_PAGE_HTML, arg);
	    	}
	    	result = ub.prepare();
		} 
    	catch (SQLException e) {}
    	return result;
	}

	/**
	 * Returns true when the closing date is strictly earlier than the current time; a closing date
	 * equal to now still counts as open.
	 */
	public boolean isRegistrationExpired() {
		return getRegistrationClosingDate().before(new Date());
	}
}
