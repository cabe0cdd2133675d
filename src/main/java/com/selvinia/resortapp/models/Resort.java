/*
 * Maps one resort row between JSON, an ORMLite table and a content provider URI, and holds the
 * static and instance helpers that read and write that row. Static lookups use the Resort DAO from
 * DatabaseHelper to fetch all resorts, one resort by id, or the single selected resort. Instance
 * helpers find this resort's images in the image table by its id and a type string. Two builders
 * turn stored filter settings and selected categories into ContentQuerySettings (URI, projection,
 * selection, arguments, sort order) for loading lists through the provider. getPreparedUpdate
 * turns the fields into one UPDATE for this row's id, and the helpers that catch SQLException
 * return an empty list or null instead of throwing.
 */
package com.selvinia.resortapp.models;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.ResortCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content URI and MIME annotations, filled from ResortContract, let the com.tojc ORMLite
 * content provider library serve this table at ResortContract.CONTENT_URI. ignoreUnknown makes
 * Jackson drop JSON keys that match no field instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@AdditionalAnnotation.DefaultContentUri(
		authority = ResortContract.AUTHORITY,
		path = ResortContract.CONTENT_URI_PATH)
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
		name = ResortContract.MIMETYPE_NAME,
		type = ResortContract.MIMETYPE_TYPE)
@DatabaseTable(tableName = ResortContract.TABLE_NAME)
public class Resort extends SelviniaHtmlBaseModel implements Commons {

	// --------------------------------------------------------------------
	// CONSTANTS
	// --------------------------------------------------------------------
	public static final String ACTIVITIES_AVAILABLE = "activities_available";
	/**
	 * Each constant is both the column name in a DatabaseField annotation below and the name used
	 * in raw selections and update calls, so changing one renames the column and every query built
	 * from it at once.
	 */
	public static final String BOOKING_URL = "booking_url";
	public static final String CATEGORY_BITMASK = "category_bitmask";
	public static final String CITY = "city";
	public static final String CLAIM = "claim";
	public static final String COUNTRY_CODE = "country_code";
	public static final String COUNTRY_NAME = "country_name";
	public static final String CURRENT_MESSAGES_AVAILABLE = "current_messages_available";
	public static final String DETAIL_PAGE_HTML = "detail_page_html";
	public static final String DOMINANT_COLOR = "dominant_color";
	public static final String EMAIL = "email";
	public static final String FAQ_AVAILABLE = "faq_available";
	public static final String FAVORITE = "favorite";
	public static final String FAX_NUMBER = "fax_number";
	public static final String INTERNAL_PHONE = "internal_phone";
	public static final String LATITUDE = "latitude";
	public static final String LINKS_AVAILABLE = "links_available";
	public static final String LONGITUDE = "longitude";
	public static final String MAP_AVAILABLE = "map_available";
	public static final String NAME = "name";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String RECOMMENDATIONS_AVAILABLE = "recommendations_available";
	public static final String RESTAURANTS_AVAILABLE = "restaurants_available";
	public static final String SELECTED = "selected";
	public static final String SOCIAL_SHARE_URL = "social_share_url";
	public static final String STREET = "street";
	public static final String WEBSITE_URL = "website_url";
	public static final String ZIP_CODE = "zip_code";

	// --------------------------------------------------------------------
	// MEMBER VARIABLES
	// --------------------------------------------------------------------
	public static final String ID = "_id";
	/**
	 * "_id" equals BaseColumns._ID, so ResortContract._ID in getPreparedUpdate and Android cursor
	 * adapters, which require an _id column, address this field. id = true makes it the primary
	 * key, taken from the data rather than generated.
	 */
	@DatabaseField(columnName = ID, id = true)
	private int id;
	@DatabaseField(columnName = ACTIVITIES_AVAILABLE)
	private boolean activitiesAvailable;
	@DatabaseField(columnName = BOOKING_URL)
	private String bookingUrl;
	@DatabaseField(columnName = CATEGORY_BITMASK)
	private int categoryBitmask;
	@DatabaseField(columnName = CITY)
	private String city;
	@DatabaseField(columnName = CLAIM)
	private String claim;
	@DatabaseField(columnName = COUNTRY_CODE)
	private String countryCode;
	@DatabaseField(columnName = COUNTRY_NAME)
	private String countryName;
	@DatabaseField(columnName = CURRENT_MESSAGES_AVAILABLE)
	private boolean currentMessagesAvailable;
	@DatabaseField(columnName = DETAIL_PAGE_HTML)
	private String detailPageHtml;
	@DatabaseField(columnName = DOMINANT_COLOR)
	private String dominantColor;
	@DatabaseField(columnName = EMAIL)
	private String email;
	@DatabaseField(columnName = FAQ_AVAILABLE)
	private boolean faqAvailable;
	/**
	 * getFavoriteResortContentQuerySettings filters on this column. getPreparedUpdate does not
	 * write it, so running that update leaves the stored flag as it is.
	 */
	@DatabaseField(columnName = FAVORITE)
	private boolean favorite;
	/**
	 * Jackson reads this from the JSON key "fax" while the table uses fax_number; phone number and
	 * zip code below are renamed the same way, to "phone" and "postal_code".
	 */
	@DatabaseField(columnName = FAX_NUMBER)
	@JsonProperty("fax")
	private String faxNumber;
	@DatabaseField(columnName = LATITUDE)
	private double latitude;
	@DatabaseField(columnName = LINKS_AVAILABLE)
	private boolean linksAvailable;
	@DatabaseField(columnName = LONGITUDE)
	private double longitude;
	@DatabaseField(columnName = MAP_AVAILABLE)
	private boolean mapAvailable;
	@DatabaseField(columnName = NAME)
	private String name;
	@DatabaseField(columnName = PHONE_NUMBER)
	@JsonProperty("phone")
	private String phoneNumber;
	@DatabaseField(columnName = RECOMMENDATIONS_AVAILABLE)
	private boolean recommendationsAvailable;
	@DatabaseField(columnName = RESTAURANTS_AVAILABLE)
	private boolean restaurantsAvailable;
	/**
	 * getSelectedResort returns a resort only when exactly one row has this flag set. Like
	 * favorite, this column is left out of getPreparedUpdate.
	 */
	@DatabaseField(columnName = SELECTED)
	private boolean selected;
	@DatabaseField(columnName = SOCIAL_SHARE_URL)
	private String socialShareUrl;
	@DatabaseField(columnName = STREET)
	private String street;
	@DatabaseField(columnName = ZIP_CODE)
	@JsonProperty("postal_code")
	private String zipCode;
	@DatabaseField(columnName = WEBSITE_URL)
	private String websiteUrl;
	@DatabaseField(columnName = INTERNAL_PHONE)
	private String internalPhone;

	// --------------------------------------------------------------------
	// GETTER AND SETTER
	// --------------------------------------------------------------------
	public int getId() {
		return id;
	}

	/**
	 * The id drives the image lookups and the WHERE clause of getPreparedUpdate, so set it before
	 * calling those.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public boolean isActivitiesAvailable() {
		return activitiesAvailable;
	}

	public void setActivitiesAvailable(boolean activitiesAvailable) {
		this.activitiesAvailable = activitiesAvailable;
	}

	public String getBookingUrl() {
		return bookingUrl;
	}

	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}

	public int getCategoryBitmask() {
		return this.categoryBitmask;
	}

	public void setCategoryBitmask(int categoryBitmask) {
		this.categoryBitmask = categoryBitmask;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public boolean isCurrentMessagesAvailable() {
		return currentMessagesAvailable;
	}

	public void setCurrentMessagesAvailable(boolean currentMessagesAvailable) {
		this.currentMessagesAvailable = currentMessagesAvailable;
	}

	public String getDetailPageHtml() {
		return detailPageHtml;
	}

	public void setDetailPageHtml(String detailPageHtml) {
		this.detailPageHtml = detailPageHtml;
	}

	public String getDominantColor() {
		return dominantColor;
	}

	public void setDominantColor(String dominantColor) {
		this.dominantColor = dominantColor;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isFaqAvailable() {
		return faqAvailable;
	}

	public void setFaqAvailable(boolean faqAvailable) {
		this.faqAvailable = faqAvailable;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	/**
	 * lastModified and lastModifiedHtml are inherited fields; getPreparedUpdate writes them under
	 * the literal column names last_modified and last_modified_html.
	 */
	@Override
	public Date getLastModified() {
		return lastModified;
	}

	@Override
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public Date getLastModifiedHtml() {
		return lastModifiedHtml;
	}

	@Override
	public void setLastModifiedHtml(Date lastModifiedHtml) {
		this.lastModifiedHtml = lastModifiedHtml;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public boolean isLinksAvailable() {
		return linksAvailable;
	}

	public void setLinksAvailable(boolean linksAvailable) {
		this.linksAvailable = linksAvailable;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isMapAvailable() {
		return mapAvailable;
	}

	public void setMapAvailable(boolean mapAvailable) {
		this.mapAvailable = mapAvailable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isRecommendationsAvailable() {
		return recommendationsAvailable;
	}

	public void setRecommendationsAvailable(boolean recommendationsAvailable) {
		this.recommendationsAvailable = recommendationsAvailable;
	}

	public boolean isRestaurantsAvailable() {
		return restaurantsAvailable;
	}

	public void setRestaurantsAvailable(boolean restaurantsAvailable) {
		this.restaurantsAvailable = restaurantsAvailable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSocialShareUrl() {
		return socialShareUrl;
	}

	public void setSocialShareUrl(String socialShareUrl) {
		this.socialShareUrl = socialShareUrl;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getInternalPhone() {
		return internalPhone;
	}

	public void setInternalPhone(String internalPhone) {
		this.internalPhone = internalPhone;
	}

	// --------------------------------------------------------------------
	// DELEGATES
	// --------------------------------------------------------------------
	/**
	 * Convenience method to get all resorts from the database.
	 * 
	 * @param databaseHelper The database helper instance, which is used by the {@code QueryBuilder} object.
	 * @return A list with all resorts or an empty list if no entry was found.
	 */
	public static ArrayList<Resort> getAllResorts(DatabaseHelper databaseHelper, String sortByColumn,
			boolean sortAscending) {

		// Starts empty so that a failed prepare or a null result still returns a usable list
		// rather than null.
		ArrayList<Resort> resorts = new ArrayList<Resort>();

		RuntimeExceptionDao<Resort, Integer> resortExceptionDao = databaseHelper.getResortRuntimeDao();
		QueryBuilder<Resort, Integer> resortQuery = resortExceptionDao.queryBuilder();
		// sortByColumn is used as a column name in ORDER BY, so pass one of the column constants,
		// e.g. NAME with true for names in ascending order.
		resortQuery.orderBy(sortByColumn, sortAscending);

		try {

			// Only prepare() declares SQLException here; the RuntimeExceptionDao query reports its
			// own errors as runtime exceptions, which this catch does not handle.
			List<Resort> resortEntries = resortExceptionDao.query(resortQuery.prepare());

			if (resortEntries != null) {
				resorts = new ArrayList<Resort>(resortEntries);
			}

		} catch (SQLException e) {
			// TODO: What do we want to do with this exception?
		}

		return resorts;
	}

	/**
	 *  Convenience method to get a resort by it's id.
	 * 
	 * @param databaseHelper The database helper instance, which is used by the {@code QueryBuilder} object.
	 * @param resortId The Resort id property used to identify the {@code Resort} in the database.
	 * @return A resort with the given resort id, {@code null} if no entry was found.
	 */
	public static Resort getResortForId(DatabaseHelper databaseHelper, Integer resortId) {
		RuntimeExceptionDao<Resort, Integer> resortExceptionDao = databaseHelper.getResortRuntimeDao();
		// Returns null when no row has this id. Nothing is caught here, so DAO errors reach the
		// caller as runtime exceptions.
		return resortExceptionDao.queryForId(resortId);
	}

	/**
	 *  Convenience method to get the selected resort.
	 * 
	 * @param databaseHelper The database helper instance, which is used by the {@code QueryBuilder} object.
	 * @return The selected resort instance or {@code null} if no entry could be found.
	 */
	public static Resort getSelectedResort(DatabaseHelper databaseHelper) {
		RuntimeExceptionDao<Resort, Integer> resortExceptionDao = databaseHelper.getResortRuntimeDao();
		QueryBuilder<Resort, Integer> resortQuery = resortExceptionDao.queryBuilder();

		Resort selectedResort = null;

		try {
			Where<Resort, Integer> resortWhere = resortQuery.where();
			// Matches rows whose selected column is true.
			resortWhere.eq(ResortContract.SELECTED, true);

			List<Resort> resortFindings = resortExceptionDao.query(resortQuery.prepare());

			if (resortFindings != null) {
				ArrayList<Resort> resortList = new ArrayList<Resort>(resortFindings);
				// Only a single match counts. With zero rows or with two or more selected rows the
				// method returns null, and callers cannot tell these cases apart.
				if (resortList.size() == 1) {
					selectedResort = resortList.get(0);
				}
			}

		} catch (SQLException e) {
			// TODO: What do we want to do with this exception?
		}

		return selectedResort;
	}

	/**
	 * Get the list image for the given resort.
	 * 
	 * @param databaseHelper The database helper instance, which is used by the {@code QueryBuilder} object.
	 * @return The list image or {@code null} if it could not be found.
	 */
	public SelviniaImage queryForListImage(DatabaseHelper databaseHelper) {

		// The type strings passed to queryForImage must equal the values stored in the image
		// table's type column.
		return queryForImage(databaseHelper, "resort_list_image");
	}

	/**
	 * Get the detail image for the given resort.
	 * 
	 * @param databaseHelper The database helper instance, which is used by the {@code QueryBuilder} object.
	 * @return The detail image or {@code null} if it could not be found.
	 */
	public SelviniaImage queryForDetailImage(DatabaseHelper databaseHelper) {

		return queryForImage(databaseHelper, "resort_detail_image");
	}

	/**
	 * Get the highlight image for the given resort from one of the resort events (prioritised by activity -> recommendation)
	 * 
	 * @param databaseHelper The database helper instance, which is used by the {@code QueryBuilder} object.
	 * @return The highlight image or {@code null} if it could not be found.
	 */
	public SelviniaImage queryForHighlightEventImage(DatabaseHelper databaseHelper) {
		// Tries the activity image first and only then the recommendation image, so when both
		// exist the activity image wins. Null means neither was found.
		SelviniaImage eventImage = null;

		// Look for the highlight image from an activity
		eventImage = queryForImage(databaseHelper, "resort_highlight_activity_image");
		if (eventImage != null) {
			return eventImage;
		}

		// Look for the highlight image from a recommendation
		eventImage = queryForImage(databaseHelper, "resort_highlight_recommendation_image");
		if (eventImage != null) {
			return eventImage;
		}

		return null;
	}

	/**
	 * Selects images whose resort_id equals this resort's id and whose type equals imageType.
	 * queryForFirst returns the first matching row or null when none match, and a SQLException
	 * while building the clause also leaves null. If id was never set, the search runs for resort
	 * id 0.
	 */
	private SelviniaImage queryForImage(DatabaseHelper databaseHelper, String imageType) {

		SelviniaImage image = null;

		RuntimeExceptionDao<SelviniaImage, String> imageExceptionDao = databaseHelper.getSelviniaImageRuntimeDao();
		QueryBuilder<SelviniaImage, String> imageQueryBuilder = imageExceptionDao.queryBuilder();

		try {
			Where<SelviniaImage, String> imageWhere = imageQueryBuilder.where();
			imageWhere.eq("resort_id", getId());
			// and() between the two eq calls makes both conditions required, so an image of the
			// right type but for another resort is never returned.
			imageWhere.and();
			imageWhere.eq("type", imageType);

			image = imageExceptionDao.queryForFirst(imageQueryBuilder.prepare());

		} catch (SQLException e) {
			// TODO: What do we want to do with this exception?
		}

		return image;
	}

	/**
	 * Static form of queryForListImage for callers that have a resort id but no Resort object,
	 * with the same null cases.
	 */
	public static SelviniaImage queryForListImageWithResortId(DatabaseHelper databaseHelper, Integer resortId) {

		SelviniaImage image = null;

		RuntimeExceptionDao<SelviniaImage, String> imageExceptionDao = databaseHelper.getSelviniaImageRuntimeDao();
		QueryBuilder<SelviniaImage, String> imageQueryBuilder = imageExceptionDao.queryBuilder();

		try {
			Where<SelviniaImage, String> imageWhere = imageQueryBuilder.where();
			imageWhere.eq("resort_id", resortId);
			imageWhere.and();
			imageWhere.eq("type", "resort_list_image");

			image = imageExceptionDao.queryForFirst(imageQueryBuilder.prepare());

		} catch (SQLException e) {
			// TODO: What do we want to do with this exception?
		}

		return image;
	}

	/**
	 * Convenience method to get the content query settings for filtering and sorting the database.
	 * @param context application context
	 * @param databaseHelper database helper
	 * @return content query settings
	 */
	public static ContentQuerySettings getResortContentQuerySettings(Context context, DatabaseHelper databaseHelper) {

		// Returned unchanged when context is null, because every resource string and stored
		// setting below needs a context.
		ContentQuerySettings contentQuerySettings = new ContentQuerySettings();

		if (context != null) {
			contentQuerySettings.uri = ResortContract.CONTENT_URI;
			contentQuerySettings.projection = ResortCursorAdapter.PROJECTION;
			// Lists are sorted by name unless a caller changes sortOrder afterwards.
			contentQuerySettings.sortOrder = ResortContract.NAME;
			// Starts false, and each filter that adds a clause sets it to true, so callers can
			// tell whether any filter applies.
			contentQuerySettings.filterIsActive = false;

			ArrayList<String> selectionArray = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			StringBuilder selectionString = new StringBuilder();

			// These resource strings go verbatim into the selection text. Each clause built with
			// the placeholder gets exactly one value appended to selectionArgs at the same moment,
			// so the arguments stay in the order their clauses appear.
			String selectionArgumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
			String logicAND = context.getString(R.string.content_resolver_and);
			String logicOR = context.getString(R.string.content_resolver_or);

			// Country code filter
			String countryCode = SettingsManager.getFilterCountryCode(context);
			// Adds no clause when no country code is stored or when it equals the all-countries
			// code resource.
			if (countryCode != null && !countryCode.equals(context.getString(R.string.all_countries_code))) {
				contentQuerySettings.filterIsActive = true;
				selectionArray.add(COUNTRY_CODE + selectionArgumentPlaceholder);
				selectionArgs.add(countryCode);
			}

			// Category filter
			ArrayList<Category> categoryFilter = Category.selectedResortCategories(databaseHelper);
			// Category masks are written into the SQL text as numbers, not arguments, so this
			// clause adds nothing to selectionArgs. With selected masks 2 and 8 it yields
			// ((category_bitmask & 2 = 2), then the OR string, then (category_bitmask & 8 = 8)); a
			// resort with mask 10 passes, and one with mask 4 does not.
			if (categoryFilter.size() > 0) {
				contentQuerySettings.filterIsActive = true;
				StringBuilder categoryFilterString = new StringBuilder();
				categoryFilterString.append("(");
				for (Category category : categoryFilter) {
					String categoryBitmask = Integer.valueOf(category.getBitmask()).toString();
					categoryFilterString.append(String.format("(%s & %s = %s)", CATEGORY_BITMASK, categoryBitmask, categoryBitmask));
					// append OR if we are not at the end of the list
					if (categoryFilter.indexOf(category) < categoryFilter.size() - 1) {
						categoryFilterString.append(logicOR);
					}
				}
				categoryFilterString.append(")");
				selectionArray.add(categoryFilterString.toString());
			}

			// Query filter, passed as a selection argument
			String queryString = SettingsManager.getResortFilterQueryString(context);
			// The name search uses a plain ? and wraps the text in % wildcards, e.g. alp becomes
			// %alp%, matching any name that contains it. SQLite LIKE ignores case for ASCII
			// letters.
			if (queryString != null && !TextUtils.isEmpty(queryString)) {
				contentQuerySettings.filterIsActive = true;
				selectionArray.add(String.format("%s LIKE ?", ResortContract.NAME));
				selectionArgs.add("%" + queryString + "%");
			}

			// Add the selection parameters to the result
			for (String selectionParameter : selectionArray) {
				// The AND string goes between consecutive clauses. With a country and a name
				// filter the result is the country clause, the AND string, then the name LIKE
				// clause, with arguments [countryCode, %text%] in the same order.
				if (selectionArray.indexOf(selectionParameter) > 0) {
					selectionString.append(logicAND);
				}
				selectionString.append(selectionParameter);
			}
			// selection and selectionArgs are set only when something was added, so with no filter
			// both keep whatever ContentQuerySettings starts with.
			if (selectionString.length() > 0) {
				contentQuerySettings.selection = selectionString.toString();
			}

			if (selectionArgs.size() > 0) {
				String[] strings = new String[selectionArgs.size()];
				contentQuerySettings.selectionArgs = selectionArgs.toArray(strings);
			}
		}

		return contentQuerySettings;
	}

	/**
	 * Same settings shape as getResortContentQuerySettings but always limited to favorites,
	 * ignoring the country, category and name filters. A null context again returns the settings
	 * untouched.
	 */
	public static ContentQuerySettings getFavoriteResortContentQuerySettings(Context context) {
		ContentQuerySettings contentQuerySettings = new ContentQuerySettings();

		if (context != null) {
			contentQuerySettings.uri = ResortContract.CONTENT_URI;
			contentQuerySettings.projection = ResortCursorAdapter.PROJECTION;
			contentQuerySettings.sortOrder = ResortContract.NAME;

			ArrayList<String> selectionArray = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			StringBuilder selectionString = new StringBuilder();

			String selectionArgumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
			String logicAND = context.getString(R.string.content_resolver_and);

			// Favorite filter
			selectionArray.add(ResortContract.FAVORITE + selectionArgumentPlaceholder);
			// The single argument is the string 1, compared against the favorite column.
			selectionArgs.add("1");

			// Add the selection parameters to the result
			for (String selectionParameter : selectionArray) {
				// With only one clause the AND string is never added; the loop has the same form
				// as in the general builder.
				if (selectionArray.indexOf(selectionParameter) > 0) {
					selectionString.append(logicAND);
				}
				selectionString.append(selectionParameter);
			}
			contentQuerySettings.selection = selectionString.toString();

			String[] strings = new String[selectionArgs.size()];
			contentQuerySettings.selectionArgs = selectionArgs.toArray(strings);
		}

		return contentQuerySettings;
	}

	/**
	 * Builds one UPDATE restricted to this resort's _id that sets the columns listed below, or
	 * returns null when preparing fails. The favorite, selected and dominant_color columns are not
	 * listed, so running this update keeps the stored values of those three.
	 */
	public PreparedUpdate<Resort> getPreparedUpdate(DatabaseHelper databaseHelper) {

		UpdateBuilder<Resort, Integer> updateBuilder = databaseHelper.getResortRuntimeDao().updateBuilder();

		PreparedUpdate<Resort> preparedUpdate = null;

		try {

			updateBuilder.where().eq(ResortContract._ID, getId());

			// Booleans, coordinates, dates, the bitmask, the country code and the internal phone
			// are passed straight as column values.
			updateBuilder.updateColumnValue(CURRENT_MESSAGES_AVAILABLE, isCurrentMessagesAvailable());
			updateBuilder.updateColumnValue(ACTIVITIES_AVAILABLE, isActivitiesAvailable());
			updateBuilder.updateColumnValue(FAQ_AVAILABLE, isFaqAvailable());
			updateBuilder.updateColumnValue(RECOMMENDATIONS_AVAILABLE, isRecommendationsAvailable());
			updateBuilder.updateColumnValue(RESTAURANTS_AVAILABLE, isRestaurantsAvailable());
			updateBuilder.updateColumnValue(LINKS_AVAILABLE, isLinksAvailable());
			updateBuilder.updateColumnValue(MAP_AVAILABLE, isMapAvailable());
			updateBuilder.updateColumnValue(COUNTRY_CODE, getCountryCode());
			updateBuilder.updateColumnValue(LATITUDE, getLatitude());
			updateBuilder.updateColumnValue(LONGITUDE, getLongitude());
			updateBuilder.updateColumnValue("last_modified", getLastModified());
			updateBuilder.updateColumnValue("last_modified_html", getLastModifiedHtml());
			updateBuilder.updateColumnValue(CATEGORY_BITMASK, getCategoryBitmask());
			updateBuilder.updateColumnValue(INTERNAL_PHONE, getInternalPhone());

			// The remaining strings are wrapped in SelectArg so ORMLite binds each as a ? argument
			// when the statement runs, rather than writing it into the SQL text. Every column gets
			// its own SelectArg because one SelectArg holds a single value.
			SelectArg arg = new SelectArg();
			arg.setValue(getBookingUrl());
			updateBuilder.updateColumnValue(BOOKING_URL, arg);
			SelectArg arg1 = new SelectArg();
			arg1.setValue(getCity());
			updateBuilder.updateColumnValue(CITY, arg1);
			SelectArg arg2 = new SelectArg();
			arg2.setValue(getClaim());
			updateBuilder.updateColumnValue(CLAIM, arg2);
			SelectArg arg3 = new SelectArg();
			arg3.setValue(getCountryName());
			updateBuilder.updateColumnValue(COUNTRY_NAME, arg3);
			SelectArg arg4 = new SelectArg();
			arg4.setValue(getEmail());
			updateBuilder.updateColumnValue(EMAIL, arg4);
			SelectArg arg5 = new SelectArg();
			arg5.setValue(getFaxNumber());
			updateBuilder.updateColumnValue(FAX_NUMBER, arg5);
			SelectArg arg6 = new SelectArg();
			arg6.setValue(getName());
			updateBuilder.updateColumnValue(NAME, arg6);
			SelectArg arg7 = new SelectArg();
			arg7.setValue(getPhoneNumber());
			updateBuilder.updateColumnValue(PHONE_NUMBER, arg7);
			SelectArg arg8 = new SelectArg();
			arg8.setValue(getSocialShareUrl());
			updateBuilder.updateColumnValue(SOCIAL_SHARE_URL, arg8);
			SelectArg arg9 = new SelectArg();
			arg9.setValue(getStreet());
			updateBuilder.updateColumnValue(STREET, arg9);
			SelectArg arg10 = new SelectArg();
			arg10.setValue(getZipCode());
			updateBuilder.updateColumnValue(ZIP_CODE, arg10);

			// Detail HTML is written only when non-empty, so an update built from a resort without
			// HTML keeps the HTML already stored.
			if (!TextUtils.isEmpty(getDetailPageHtml())) {
				SelectArg arg11 = new SelectArg();
				arg11.setValue(getDetailPageHtml());
				updateBuilder.updateColumnValue(DETAIL_PAGE_HTML, arg11);
			}
			SelectArg arg12 = new SelectArg();
			arg12.setValue(getWebsiteUrl());
			updateBuilder.updateColumnValue(WEBSITE_URL, arg12);

			// prepare() is the step that can throw, and on failure the method returns null, which
			// callers must check before executing the update.
			preparedUpdate = updateBuilder.prepare();

		} catch (SQLException e) {
			// TODO: What do we want to do with this exception?
		}

		return preparedUpdate;
	}

	/**
	 * Create a concatenated string with all address informations of the resort (street, city, zip code and country)
	 * @return concatenated address string or an empty string if any of the address informations is not set
	 */
	public String getPostalAddress() {
		// Stays empty unless street, city, zip code and country name are all non-empty. For
		// example S, C, Z and N give "S, C, Z, N", while a missing city gives "" rather than a
		// partial address.
		String postalAddress = "";

		if (!TextUtils.isEmpty(getStreet()) && !TextUtils.isEmpty(getCity()) && !TextUtils.isEmpty(getZipCode())
				&& !TextUtils.isEmpty(getCountryName())) {
			postalAddress += getStreet();
			postalAddress += ", ";
			postalAddress += getCity();
			postalAddress += ", ";
			postalAddress += getZipCode();
			postalAddress += ", ";
			postalAddress += getCountryName();
		}

		return postalAddress;
	}

}
