/*
 * Maps one recommendation row to ORMLite and Jackson and builds the queries other code runs
 * against it. Instance fields are persisted columns named by the constants at the top, and the
 * JSON mapping ignores unknown properties. The image lookups read the matching SelviniaImage row
 * for a resort and recommendation. The three static builders fill a ContentQuerySettings with URI,
 * projection, title sort order and a selection with bind arguments. getPreparedUpdate turns the
 * current field values into an ORMLite update for the row with this id.
 */
package com.selvinia.resortapp.models;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.RecommendationCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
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
 * Authority and path here match RecommendationContract.AUTHORITY and CONTENT_URI_PATH, so the
 * annotation and the contract's CONTENT_URI name the same recommendations URI.
 */
@DatabaseTable(tableName = "recommendations")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "recommendations")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "recommendations")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendation extends SelviniaHtmlBaseModel implements Commons {

    /**
     * Column names used both by the ORMLite field mappings below and by the selection strings
     * built in this class.
     */
    public static final String CATEGORY_BITMASK = "category_bitmask";
    public static final String DETAIL_PAGE_HTML = "detail_page_html";
    public static final String FAVORITE = "favorite";
    public static final String ID = "_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String MAP_LOCATION_ID = "map_location_id";
    public static final String RESORT_ID = "resort_id";
    public static final String RESTAURANT_ID = "restaurant_id";
    public static final String TITLE = "title";
    public static final String VALID_FROM = "valid_from";
    public static final String VALID_UNTIL = "valid_until";
	
	/**
	 * Primary key stored in the _id column; getPreparedUpdate uses it as the only WHERE condition
	 * and the image lookups use it as recommendation_id.
	 */
	@DatabaseField(columnName = ID, id = true)
	private int id;

	/**
	 * Each set bit marks a category; a row matches a selected category when every bit of that
	 * category's bitmask is also set here.
	 */
	@DatabaseField(columnName = CATEGORY_BITMASK)
	private int categoryBitmask;

	/**
	 * A latitude or longitude of 0 keeps the row out of the map query built by
	 * getRecommendationMapContentQuerySettings.
	 */
	@DatabaseField(columnName = LATITUDE)
	private double latitude;

	@DatabaseField(columnName = LONGITUDE)
	private double longitude;

	@DatabaseField(columnName = MAP_LOCATION_ID)
	private int mapLocationId;
	
	@DatabaseField(columnName = VALID_FROM)
	private Date validFrom;
	
	@DatabaseField(columnName = VALID_UNTIL)
	private Date validUntil;
	
	@DatabaseField(columnName = RESORT_ID)
	private int resortId;
	
	@DatabaseField(columnName = RESTAURANT_ID)
	private int restaurantId;
	
	@DatabaseField(columnName = TITLE)
	private String title;

	@DatabaseField(columnName = DETAIL_PAGE_HTML)
	private String detailPageHtml;
	
	/**
	 * Read by the favorites query; getPreparedUpdate never writes this column, so an update leaves
	 * the stored favorite value as it was.
	 */
	@DatabaseField(columnName = FAVORITE)
	private boolean favorite;
	
    /**
     * lastModified and lastModifiedHtml are not declared in this class; these overrides read and
     * write the inherited fields.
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

	public String getDetailPageHtml() {
		return detailPageHtml;
	}

	public void setDetailPageHtml(String detailPageHtml) {
		this.detailPageHtml = detailPageHtml;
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

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

    /**
     * List and detail images are the same SelviniaImage lookup with a different fixed type string.
     */
    public SelviniaImage queryForListImage(DatabaseHelper helper) {
        return queryForImage(helper, "recommendation_list_image");
    }

    public SelviniaImage queryForDetailImage(DatabaseHelper helper) {
        return queryForImage(helper, "recommendation_detail_image");
    }

    /**
     * Matches on this object's resort id and id plus the given type and returns the first
     * SelviniaImage found. Returns null when nothing matches or when preparing the query throws
     * SQLException, which is swallowed.
     */
    private SelviniaImage queryForImage(DatabaseHelper helper, String type) {
        RuntimeExceptionDao<SelviniaImage, String> imageDao = helper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = imageDao.queryBuilder();
        SelviniaImage imageElement = null;

        try {
            queryBuilder.where()
                    .eq("resort_id", getResortId())
                    .and()
                    .eq("recommendation_id", getId())
                    .and()
                    .eq("type", type);
            PreparedQuery<SelviniaImage> preparedQuery = queryBuilder.prepare();
            imageElement = imageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            // do nothing
        }
        return imageElement;
    }

    /**
     * Same lookup as the instance version but with caller-supplied ids, so an image can be found
     * without loading the Recommendation; it also returns null on no match or SQLException.
     */
    public static SelviniaImage queryForImage(DatabaseHelper helper, Integer resortId, Integer recommendationId, String type) {
        RuntimeExceptionDao<SelviniaImage, String> imageDao = helper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = imageDao.queryBuilder();
        SelviniaImage imageElement = null;

        try {
            queryBuilder.where()
                    .eq("resort_id", resortId)
                    .and()
                    .eq("recommendation_id", recommendationId)
                    .and()
                    .eq("type", type);
            PreparedQuery<SelviniaImage> preparedQuery = queryBuilder.prepare();
            imageElement = imageDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            // do nothing
        }
        return imageElement;
    }

    /**
     * Builds the list query for one resort. When context or resortId is null the settings come
     * back with only what the ContentQuerySettings constructor sets. filterIsActive becomes true
     * only when a category or title filter is added, so the resort condition alone does not count
     * as filtering.
     */
    public static ContentQuerySettings getRecommendationContentQuerySettings(Context context, DatabaseHelper helper, Integer resortId) {
        ContentQuerySettings settings = new ContentQuerySettings();
        if (context != null && resortId != null) {
            settings.uri = RecommendationContract.CONTENT_URI;
            settings.projection = RecommendationCursorAdapter.PROJECTION;
            settings.sortOrder = Recommendation.TITLE;
            settings.filterIsActive = false;

            // selectionItems collects the terms to be ANDed; argumentValues holds one bind value
            // for each term that needs one, in the same order as those terms.
            ArrayList<String> selectionItems = new ArrayList<String>();
            ArrayList<String> argumentValues = new ArrayList<String>();
            StringBuilder selectionString = new StringBuilder();

            // The placeholder, AND and OR fragments come from string resources and are appended
            // verbatim, so each must carry its own spacing and operator text.
            String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            String contentResolverAnd = context.getString(R.string.content_resolver_and);
            String contentResolverOr = context.getString(R.string.content_resolver_or);

            selectionItems.add(Recommendation.RESORT_ID + argumentPlaceholder);
            argumentValues.add(resortId.toString());

            // Category clause: with selected bitmasks 4 and 8 it becomes (category_bitmask & 4 =
            // 4) and (category_bitmask & 8 = 8) joined by the OR resource inside one pair of
            // parentheses. A row mask of 6 passes on 4; a mask of 3 passes neither. The outer
            // parentheses keep the ORs together once the clause is joined with AND, and an empty
            // category selection adds no clause at all.
            ArrayList<Category> recommendationCategories = Category.selectedRecommendationCategories(helper);
            if (recommendationCategories.size() > 0) {
                settings.filterIsActive = true;
                StringBuilder categories = new StringBuilder();
                categories.append("(");

                for (Category recommendationCategory : recommendationCategories) {
                    // The bitmask is an int written straight into the SQL text, so it needs no
                    // bind argument and argumentValues is left untouched.
                    String bitmask = Integer.valueOf(recommendationCategory.getBitmask()).toString();
                    categories.append(String.format("(%s & %s = %s)", Recommendation.CATEGORY_BITMASK, bitmask, bitmask));
                    // The OR separator goes after every term but the last, found by comparing the
                    // element's index with size - 1.
                    if (recommendationCategories.indexOf(recommendationCategory) < recommendationCategories.size() - 1) {
                        categories.append(contentResolverOr);
                    }
                }
                categories.append(")");
                String queryPart = categories.toString();
                selectionItems.add(queryPart);
            }

            // Title filter: the stored filter text is wrapped in % wildcards and bound to the ? in
            // title LIKE ?, so spa matches any title containing spa. It adds exactly one argument
            // to match its one ?.
            String filterQueryString = SettingsManager.getRecommendationFilterQueryString(context);
            if (filterQueryString != null && !TextUtils.isEmpty(filterQueryString)) {
                settings.filterIsActive = true;
                String filterTitles = String.format("%s LIKE ?", RecommendationContract.TITLE);
                selectionItems.add(filterTitles);
                argumentValues.add("%" + filterQueryString + "%");
            }

            // Joins the terms in insertion order, putting the AND resource before every term after
            // the first; the resort term is always first, so its argument lines up with
            // argumentValues[0].
            for (String selectionItem : selectionItems) {
                if (selectionItems.indexOf(selectionItem) > 0) selectionString.append(contentResolverAnd);
                selectionString.append(selectionItem);
            }

            settings.selection = selectionString.toString();
            // The array order must match the order of the placeholders in the selection string:
            // resort id first, then the title pattern if present.
            settings.selectionArgs = argumentValues.toArray(new String[argumentValues.size()]);

        }
        return settings;
    }

    /**
     * Favorites for one resort: the resort_id term AND the favorite term, with arguments resortId
     * and "1". No category or title filter is applied here, so filterIsActive stays false.
     */
    public static ContentQuerySettings getFavoriteRecommendationContentQuerySettings(Context context, DatabaseHelper helper, Integer resortId) {
        ContentQuerySettings settings = new ContentQuerySettings();
        if (context != null && resortId != null) {
            settings.uri = RecommendationContract.CONTENT_URI;
            settings.projection = RecommendationCursorAdapter.PROJECTION;
            settings.sortOrder = Recommendation.TITLE;
            settings.filterIsActive = false;

            ArrayList<String> selectionItems = new ArrayList<String>();
            ArrayList<String> argumentValues = new ArrayList<String>();
            StringBuilder selectionString = new StringBuilder();

            String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            String contentResolverAnd = context.getString(R.string.content_resolver_and);

            selectionItems.add(Recommendation.RESORT_ID + argumentPlaceholder);
            argumentValues.add(resortId.toString());

            selectionItems.add(Recommendation.FAVORITE + argumentPlaceholder);
            argumentValues.add("1");

            for (String selectionItem : selectionItems) {
                if (selectionItems.indexOf(selectionItem) > 0) selectionString.append(contentResolverAnd);
                selectionString.append(selectionItem);
            }

            settings.selection = selectionString.toString();
            settings.selectionArgs = argumentValues.toArray(new String[argumentValues.size()]);

        }
        return settings;
    }

    /**
     * Map variant of the list query. It adds (latitude != 0) and (longitude != 0) after the resort
     * term, so only rows with both coordinates nonzero are returned. It then applies the same
     * category and title filters.
     */
    public static ContentQuerySettings getRecommendationMapContentQuerySettings(Context context, DatabaseHelper helper, Integer resortId) {
        ContentQuerySettings settings = new ContentQuerySettings();
        if (context != null && resortId != null) {
            settings.uri = RecommendationContract.CONTENT_URI;
            settings.projection = RecommendationCursorAdapter.PROJECTION;
            settings.sortOrder = Recommendation.TITLE;
            settings.filterIsActive = false;

            ArrayList<String> selectionItems = new ArrayList<String>();
            ArrayList<String> argumentValues = new ArrayList<String>();
            StringBuilder selectionString = new StringBuilder();

            String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            String contentResolverAnd = context.getString(R.string.content_resolver_and);
            String contentResolverOr = context.getString(R.string.content_resolver_or);

            selectionItems.add(Recommendation.RESORT_ID + argumentPlaceholder);
            argumentValues.add(resortId.toString());

            // These two terms carry no placeholder, so they add nothing to argumentValues and the
            // title pattern stays the second argument.
            String queryPart = String.format("(%s != 0)", RecommendationContract.LATITUDE);
            selectionItems.add(queryPart);

            queryPart = String.format("(%s != 0)", RecommendationContract.LONGITUDE);
            selectionItems.add(queryPart);

            ArrayList<Category> recommendationCategories = Category.selectedRecommendationCategories(helper);
            if (recommendationCategories.size() > 0) {
                settings.filterIsActive = true;
                StringBuilder categories = new StringBuilder();
                categories.append("(");

                for (Category recommendationCategory : recommendationCategories) {
                    String bitmask = Integer.valueOf(recommendationCategory.getBitmask()).toString();
                    categories.append(String.format("(%s & %s = %s)", Recommendation.CATEGORY_BITMASK, bitmask, bitmask));
                    if (recommendationCategories.indexOf(recommendationCategory) < recommendationCategories.size() - 1) {
                        categories.append(contentResolverOr);
                    }
                }
                categories.append(")");
                queryPart = categories.toString();
                selectionItems.add(queryPart);
            }

            String filterQueryString = SettingsManager.getRecommendationFilterQueryString(context);
            if (filterQueryString != null && !TextUtils.isEmpty(filterQueryString)) {
                settings.filterIsActive = true;
                String filterTitles = String.format("%s LIKE ?", RecommendationContract.TITLE);
                selectionItems.add(filterTitles);
                argumentValues.add("%" + filterQueryString + "%");
            }

            for (String selectionItem : selectionItems) {
                if (selectionItems.indexOf(selectionItem) > 0) selectionString.append(contentResolverAnd);
                selectionString.append(selectionItem);
            }

            settings.selection = selectionString.toString();
            settings.selectionArgs = argumentValues.toArray(new String[argumentValues.size()]);

        }
        return settings;
    }

    /**
     * Builds an UPDATE for the row whose _id equals getId(), setting every mapped column except
     * _id and favorite from this object's current values. Returns null if any builder step throws
     * SQLException, so callers must check before executing.
     */
    public PreparedUpdate<Recommendation> getPreparedUpdate(DatabaseHelper helper) {
        RuntimeExceptionDao<Recommendation, Integer> recommendationDao = helper.getRecommendationRuntimeDao();
        UpdateBuilder<Recommendation, Integer> recommendationUpdateBuilder = recommendationDao.updateBuilder();
        PreparedUpdate<Recommendation> preparedUpdate = null;
        try {

            recommendationUpdateBuilder.where().eq(Recommendation.ID, getId());

            recommendationUpdateBuilder.updateColumnValue(Recommendation.CATEGORY_BITMASK, getCategoryBitmask());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.LATITUDE, getLatitude());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.LONGITUDE, getLongitude());
            // The two modification timestamps are named by string literals because no column
            // constant for them exists in this class.
            recommendationUpdateBuilder.updateColumnValue("last_modified", getLastModified());
            recommendationUpdateBuilder.updateColumnValue("last_modified_html", getLastModifiedHtml());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.MAP_LOCATION_ID, getMapLocationId());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.VALID_FROM, getValidFrom());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.VALID_UNTIL, getValidUntil());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.RESORT_ID, getResortId());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.RESTAURANT_ID, getRestaurantId());

            // Title and detail HTML go through SelectArg, so ORMLite binds them as arguments
            // instead of placing the text inside the SQL; quotes or markup in them cannot break
            // the statement.
            SelectArg title = new SelectArg();
            title.setValue(getTitle());
            recommendationUpdateBuilder.updateColumnValue(Recommendation.TITLE, title);

            // Detail HTML is written only when non-empty; a null or empty value leaves the stored
            // HTML unchanged instead of clearing it.
            if (!TextUtils.isEmpty(getDetailPageHtml())) {
                SelectArg detailPageHtml = new SelectArg();
                detailPageHtml.setValue(getDetailPageHtml());
                recommendationUpdateBuilder.updateColumnValue(Recommendation.DETAIL_PAGE_HTML, detailPageHtml);
            }
            preparedUpdate = recommendationUpdateBuilder.prepare();

        } catch (SQLException e) {
            // do nothing
        }
        return preparedUpdate;
    }

}
