package com.selvinia.resortapp.models;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.ActivityCategoryCursorAdapter;
import com.selvinia.resortapp.adapters.RecommendationCategoryCursorAdapter;
import com.selvinia.resortapp.adapters.ResortCategoryCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.QueryHelper;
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
import java.util.List;

/**
 * Represents a category coming from the API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "categories")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "categories")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "categories")
public class Category extends SelviniaBaseModel implements Commons {

    /**
     * Database field name for the id.
     */
    public static final String ID = "_id";
    /**
     * Category id.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;
    /**
     * Whether an activity category should be enabled.
     */
    public static final String ACTIVITY_ENABLED = "activity_enabled";
    /**
     * Database field name for the name.
     */
    public static final String NAME = "name";
    /**
     * Name of the category.
     */
    @DatabaseField(columnName = NAME)
    private String name;
    /**
     * Whether a resort category should be enabled.
     */
    public static final String RESORT_ENABLED = "resort_enabled";
    /**
     * Whether an activity category was selected by the user.
     */
    public static final String SELECTED_ACTIVITY = "selected_activity";
    /**
     * Whether a category was selected by the user.
     */
    public static final String SELECTED_RESORT = "selected_resort";
    /**
     * Whether a category was selected by the user.
     */
    public static final String SELECTED_RECOMMENDATION = "selected_recommendation";
    /**
     * Used to determine if this is a special category.
     */
    public static final String SPECIAL = "special";
    /**
     * Whether an recommendation category should be enabled.
     */
    public static final String RECOMMENDATION_ENABLED = "recommendation_enabled";
    /**
     * Bitmask value, for matching with activities and recommendations.
     */
    public static final String BITMASK = "bitmask";
    /**
     * Whether this is a special category.
     */
    @DatabaseField(columnName = SPECIAL)
    private boolean special;
    /**
     * Bitmask value, for matching with activities and recommendations.
     */
    @DatabaseField(columnName = BITMASK)
    private int bitmask;
    /**
     * Whether an recommendation category should be enabled.
     */
    @DatabaseField(columnName = RECOMMENDATION_ENABLED)
    private boolean recommendationEnabled;
    /**
     * Whether an activity category should be enabled.
     */
    @DatabaseField(columnName = ACTIVITY_ENABLED)
    private boolean activityEnabled;
    /**
     * Whether a resort category should be enabled.
     */
    @DatabaseField(columnName = RESORT_ENABLED)
    private boolean resortEnabled;
    /**
     * Whether an activity category was selected by the user.
     */
    @DatabaseField(columnName = SELECTED_ACTIVITY)
    private boolean selectedActivity;
    /**
     * Whether a category was selected by the user.
     */
    @DatabaseField(columnName = SELECTED_RESORT)
    private boolean selectedResort;
    /**
     * Whether a category was selected by the user.
     */
    @DatabaseField(columnName = SELECTED_RECOMMENDATION)
    private boolean selectedRecommendation;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActivityEnabled() {
        return activityEnabled;
    }

    public void setActivityEnabled(boolean activityEnabled) {
        this.activityEnabled = activityEnabled;
    }


    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public boolean isResortEnabled() {
        return resortEnabled;
    }

    public void setResortEnabled(boolean resortEnabled) {
        this.resortEnabled = resortEnabled;
    }


    public boolean isSelectedActivity() {
        return selectedActivity;
    }

    public void setSelectedActivity(boolean selectedActivity) {
        this.selectedActivity = selectedActivity;
    }

    public boolean isSelectedRecommendation() {
        return selectedRecommendation;
    }

    public void setSelectedRecommendation(boolean selectedRecommendation) {
        this.selectedRecommendation = selectedRecommendation;
    }

    public int getBitmask() {
        return bitmask;
    }

    public void setBitmask(int bitmask) {
        this.bitmask = bitmask;
    }

    public boolean isSelectedResort() {
        return selectedResort;
    }

    public void setSelectedResort(boolean selectedResort) {
        this.selectedResort = selectedResort;
    }

    public boolean isRecommendationEnabled() {
        return recommendationEnabled;
    }

    public void setRecommendationEnabled(boolean recommendationEnabled) {
        this.recommendationEnabled = recommendationEnabled;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }


    /**
     * Queries for the {@link SelviniaImage} of this category.
     *
     * @param helper the database helper for db access
     * @return the {@link SelviniaImage} of this category
     */
    public SelviniaImage queryForImage(final DatabaseHelper helper) {
        return queryForImage(helper, "category_image");
    }

    /**
     * Queries for the selected {@link SelviniaImage} of this category.
     *
     * @param helper the database helper for db access
     * @return the selected {@link SelviniaImage} of this category
     */
    public SelviniaImage queryForSelectedImage(final DatabaseHelper helper) {
        return queryForImage(helper, "category_selected_image");
    }

    /**
     * Queries for the image template of this category.
     *
     * @param helper the database helper for db access
     * @return the image template of this category
     */
    public SelviniaImage queryForTemplateImage(final DatabaseHelper helper) {
        return queryForImage(helper, "category_template_image");
    }

    /**
     * Returns the first image whose category_id is this category's id and whose type equals the
     * given string. Returns null if none matches or the query throws. No order is set, so with
     * several matches the database decides which comes first.
     */
    private SelviniaImage queryForImage(final DatabaseHelper helper, final String type) {
        final RuntimeExceptionDao<SelviniaImage, String> dao = helper.getSelviniaImageRuntimeDao();
        final QueryBuilder<SelviniaImage, String> builder = dao.queryBuilder();
        SelviniaImage image = null;
        try {
            // The type string must equal the stored type value exactly; any other string simply
            // yields null.
            builder.where().eq("category_id", getId()).and().eq("type", type);
            image = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            // Do nothing, just return null
        }

        return image;
    }

    /**
     * Queries for a {@link SelviniaImage} of a category specified by an id.
     *
     * @param helper the database helper for db access
     * @param id     the id of the category to query for
     * @param type   the type of the image
     * @return the queried image or null, if not found
     */
    public static SelviniaImage queryForImage(final DatabaseHelper helper, final Integer id, final String type) {
        final RuntimeExceptionDao<SelviniaImage, String> dao = helper.getSelviniaImageRuntimeDao();
        final QueryBuilder<SelviniaImage, String> builder = dao.queryBuilder();
        SelviniaImage image = null;
        try {
            builder.where().eq("category_id", id).and().eq("type", type);
            image = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            // Do nothing, just return null
        }

        return image;
    }

    /**
     * Queries for all selected categories of a resort.
     * @param helper the databasehelper for db access
     * @return a list of category objects
     */
    public static ArrayList<Category> selectedResortCategories(final DatabaseHelper helper) {
        ArrayList<Category> resultList = new ArrayList<>();

        final RuntimeExceptionDao<Category, Integer> dao = helper.getCategoryRuntimeDao();
        final QueryBuilder<Category, Integer> builder = dao.queryBuilder();
        try {
            // Matches only rows whose selected_resort flag is true; the enabled flags are not
            // checked here.
            builder.where().eq(SELECTED_RESORT, true);
            List<Category> result = builder.query();
            if(result != null) {
                resultList = new ArrayList<>(result);
            }
        } catch (SQLException e) {
            // it's okay. return an empty list
        }

        return resultList;
    }

    /**
     * Queries for all selected categories of an activity
     * @param helper the databasehelper for db access
     * @return a list of category objects
     */
    public static ArrayList<Category> selectedActivityCategories(final DatabaseHelper helper) {
        ArrayList<Category> resultList = new ArrayList<>();

        final RuntimeExceptionDao<Category, Integer> dao = helper.getCategoryRuntimeDao();
        final QueryBuilder<Category, Integer> builder = dao.queryBuilder();
        try {
            builder.where().eq(SELECTED_ACTIVITY, true);
            List<Category> result = builder.query();
            if(result != null) {
                resultList = new ArrayList<>(result);
            }
        } catch (SQLException e) {
            // it's okay. return an empty list
        }
        return resultList;
    }

    /**
     * Queries for all selected categories of a recommendation
     * @param helper the databasehelper for db access
     * @return a list of category objects
     */
    public static ArrayList<Category> selectedRecommendationCategories(final DatabaseHelper helper) {
        ArrayList<Category> resultList = new ArrayList<>();

        final RuntimeExceptionDao<Category, Integer> dao = helper.getCategoryRuntimeDao();
        final QueryBuilder<Category, Integer> builder = dao.queryBuilder();
        try {
            builder.where().eq(SELECTED_RECOMMENDATION, true);
            List<Category> result = builder.query();
            if(result != null) {
                resultList = new ArrayList<>(result);
            }
        } catch (SQLException e) {
            // it's okay. return an empty list
        }

        return resultList;
    }

    /**
     * Assembles and returns the ContentQuerySettings that can be used for a query to fetch all the
     * categories relevant and specific for a resort listing.
     *
     * @param context the context this method is called in.
     * @return ContentQuerySettings instance preset and ready to be used in a query to fetch all
     * relevant categories
     */
    public static ContentQuerySettings getResortCategoryContentQuerySettings(final Context context) {
        final ContentQuerySettings querySettings = new ContentQuerySettings();

        if (context != null) {
            querySettings.uri = CategoryContract.CONTENT_URI;
            querySettings.projection = ResortCategoryCursorAdapter.PROJECTION;
            querySettings.sortOrder = Category.NAME;

            final ArrayList<String> arrSelectionArgument = new ArrayList<>();
            final ArrayList<String> arrSelectionValue = new ArrayList<>();

            final StringBuilder sbSelection = new StringBuilder();

            // fill the array with string resources
            final String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            final String and = context.getString(R.string.content_resolver_and);

            // The column name plus the placeholder resource forms one condition. Its value is
            // bound from arrSelectionValue, so both lists must stay in the same order.
            arrSelectionArgument.add(Category.RESORT_ENABLED + argumentPlaceholder);// flag for categories to be activated
            arrSelectionValue.add("1");// only categories that match the flag, are part of the listing of resort

            // assemble the selection statement
            for (String argument : arrSelectionArgument) {
                // if not the 1st argument, prefix with the AND string resource
                if (arrSelectionArgument.indexOf(argument) > 0) {
                    // The AND prefix depends on the position indexOf reports, which is the first
                    // occurrence, so each argument string must be distinct.
                    sbSelection.append(and);
                }

                sbSelection.append(argument);
            }

            // set the assembled selection for the database query
            querySettings.selection = sbSelection.toString();
            // One placeholder and one value, so selectionArgs is ["1"].
            querySettings.selectionArgs = arrSelectionValue.toArray(new String[arrSelectionValue.size()]);
        }

        return querySettings;
    }

    /**
     * Assembles and returns the ContentQuerySettings that can be used for a query to fetch all the
     * categories relevant and specific for a activity listing.
     *
     * @param context the context this method is called in.
     * @param helper db helper for db access
     * @return ContentQuerySettings instance preset and ready to be used in a query to fetch all
     * relevant categories
     */
    public static ContentQuerySettings getActivityCategoryContentQuerySettings(final Context context, final DatabaseHelper helper) {
        final ContentQuerySettings querySettings = new ContentQuerySettings();

        if (context != null) {
            querySettings.uri = CategoryContract.CONTENT_URI;
            querySettings.projection = ActivityCategoryCursorAdapter.PROJECTION;
            querySettings.sortOrder = Category.NAME;

            final ArrayList<String> arrSelectionArgument = new ArrayList<>();
            final ArrayList<String> arrSelectionValue = new ArrayList<>();

            final StringBuilder sbSelection = new StringBuilder();

            // fill the array with string resources
            final String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            final String and = context.getString(R.string.content_resolver_and);

            arrSelectionArgument.add(ACTIVITY_ENABLED + argumentPlaceholder);// flag for categories to be activated
            arrSelectionValue.add("1");// only categories that match the flag, are part of the listing of activity

            final RuntimeExceptionDao<Category, Integer> categoryRuntimeDao = helper.getCategoryRuntimeDao();
            final RuntimeExceptionDao<SelviniaActivity, Integer> activityDao = helper.getSelviniaActivityRuntimeDao();

            // With no selected resort, no enabled categories, or no category matching any
            // activity, no IN condition is added. The selection then falls back to the enabled
            // flag alone.
            final Integer selectedResortId = QueryHelper.getSelectedResortId(helper);
            final ArrayList<String> matchingIds = new ArrayList<>();
            final List<Category> categoryList = categoryRuntimeDao.queryForEq(Category.ACTIVITY_ENABLED, true);
            if (selectedResortId != null && categoryList != null) {
                for (final Category category : categoryList) {
                    // The bitmask is an int, so the raw SQL fragment holds only digits and
                    // possibly a minus sign.
                    final String bitmaskValue = Integer.valueOf(category.getBitmask()).toString();
                    // An activity matches when every bit of the category's bitmask is set in its
                    // category_bitmask. Example: bitmask 4 against 13 gives 13 & 4 = 4, a match;
                    // against 10 it gives 10 & 4 = 0, no match. A bitmask of 0 gives 0 = 0 and
                    // matches any activity of the resort.
                    final String sqlBitWiseAnd = String.format("(%s & %s = %s)", "category_bitmask", bitmaskValue, bitmaskValue);
                    try {
                        // A failing query leaves this category out of the IN list without stopping
                        // the loop.
                        final List<SelviniaActivity> selviniaActivities = activityDao.queryBuilder()
                                .where().eq("resort_id", selectedResortId)
                                .and().raw(sqlBitWiseAnd).query();
                        // One matching activity is enough; each category id is added at most once.
                        if (selviniaActivities != null && !selviniaActivities.isEmpty()) {
                            matchingIds.add(Integer.valueOf(category.getId()).toString());
                        }
                    } catch (SQLException e) {
                        // Do nothing
                    }
                }

                if (!matchingIds.isEmpty()) {
                    // The ids are ints read from the database. They are written into the SQL as
                    // literals rather than bound, so they add nothing to selectionArgs and the
                    // placeholder count still matches.
                    arrSelectionArgument.add(String.format("(%s IN (%s))", Category.ID, TextUtils.join(",", matchingIds)));
                }
            }

            // assemble the selection statement
            for (String argument : arrSelectionArgument) {
                // if not the 1st argument, prefix with the AND string resource
                if (arrSelectionArgument.indexOf(argument) > 0) {
                    sbSelection.append(and);
                }

                sbSelection.append(argument);
            }

            // set the assembled selection for the database query
            querySettings.selection = sbSelection.toString();
            querySettings.selectionArgs = arrSelectionValue.toArray(new String[arrSelectionValue.size()]);
        }

        return querySettings;
    }

    /**
     * Assembles and returns the ContentQuerySettings that can be used for a query to fetch all the
     * categories relevant and specific for a recommendation listing.
     *
     * @param context the context this method is called in.
     * @return ContentQuerySettings instance preset and ready to be used in a query to fetch all
     * relevant categories
     */
    public static ContentQuerySettings getRecommendationCategoryContentQuerySettings(final Context context, final DatabaseHelper helper) {
        final ContentQuerySettings querySettings = new ContentQuerySettings();

        if (context != null) {
            querySettings.uri = CategoryContract.CONTENT_URI;
            querySettings.projection = RecommendationCategoryCursorAdapter.PROJECTION;
            querySettings.sortOrder = Category.NAME;

            final ArrayList<String> arrSelectionArgument = new ArrayList<>();
            final ArrayList<String> arrSelectionValue = new ArrayList<>();

            final StringBuilder sbSelection = new StringBuilder();

            // fill the array with string resources
            final String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            final String and = context.getString(R.string.content_resolver_and);

            arrSelectionArgument.add(Category.RECOMMENDATION_ENABLED + argumentPlaceholder);// flag for categories to be activated
            arrSelectionValue.add("1");// only categories that match the flag, are part of the listing of recommendations

            final RuntimeExceptionDao<Category, Integer> categoryRuntimeDao = helper.getCategoryRuntimeDao();
            final RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = helper.getRecommendationRuntimeDao();

            final Integer selectedResortId = QueryHelper.getSelectedResortId(helper);
            final ArrayList<String> matchingIds = new ArrayList<>();
            final List<Category> categoryList = categoryRuntimeDao.queryForEq(Category.RECOMMENDATION_ENABLED, true);
            if (selectedResortId != null && categoryList != null) {
                for (final Category category : categoryList) {
                    final String bitmaskValue = Integer.valueOf(category.getBitmask()).toString();
                    // Same bit test as for activities: all of the category's bits must be set in
                    // the recommendation's category_bitmask.
                    final String sqlBitWiseAnd = String.format("(%s & %s = %s)", "category_bitmask", bitmaskValue, bitmaskValue);
                    try {
                        final List<Recommendation> recommendations = recommendationRuntimeDao.queryBuilder()
                                .where().eq("resort_id", selectedResortId)
                                .and().raw(sqlBitWiseAnd).query();
                        if (recommendations != null && !recommendations.isEmpty()) {
                            matchingIds.add(Integer.valueOf(category.getId()).toString());
                        }
                    } catch (SQLException e) {
                        // Do nothing
                    }
                }

                if (!matchingIds.isEmpty()) {
                    arrSelectionArgument.add(String.format("(%s IN (%s))", Category.ID, TextUtils.join(",", matchingIds)));
                }
            }

            // assemble the selection statement
            for (String argument : arrSelectionArgument) {
                // if not the 1st argument, prefix with the AND string resource
                if (arrSelectionArgument.indexOf(argument) > 0) {
                    sbSelection.append(and);
                }

                sbSelection.append(argument);
            }

            // set the assembled selection for the database query
            querySettings.selection = sbSelection.toString();
            querySettings.selectionArgs = arrSelectionValue.toArray(new String[arrSelectionValue.size()]);
        }
        return querySettings;
    }

    /**
     * Assembles and returns the ContentQuerySettings that can be used for a query to fetch all the
     * categories relevant and specific for a recommendation map, i.e. only categories of
     * recommendations that have a location.
     *
     * @param context the context this method is called in.
     * @return ContentQuerySettings instance preset and ready to be used in a query to fetch all
     * relevant categories
     */
    public static ContentQuerySettings getRecommendationMapCategoryContentQuerySettings(final Context context, final DatabaseHelper helper) {
        final ContentQuerySettings querySettings = new ContentQuerySettings();

        if (context != null) {
            querySettings.uri = CategoryContract.CONTENT_URI;
            querySettings.projection = RecommendationCategoryCursorAdapter.PROJECTION;
            querySettings.sortOrder = Category.NAME;

            final ArrayList<String> arrSelectionArgument = new ArrayList<>();
            final ArrayList<String> arrSelectionValue = new ArrayList<>();

            final StringBuilder sbSelection = new StringBuilder();

            // fill the array with string resources
            final String argumentPlaceholder = context.getString(R.string.content_resolver_argument_placeholder);
            final String and = context.getString(R.string.content_resolver_and);

            arrSelectionArgument.add(Category.RECOMMENDATION_ENABLED + argumentPlaceholder);// flag for categories to be activated
            arrSelectionValue.add("1");// only categories that match the flag, are part of the listing of recommendations

            final RuntimeExceptionDao<Category, Integer> categoryRuntimeDao = helper.getCategoryRuntimeDao();
            final RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = helper.getRecommendationRuntimeDao();

            final Integer selectedResortId = QueryHelper.getSelectedResortId(helper);
            final ArrayList<String> matchingIds = new ArrayList<>();
            final List<Category> categoryList = categoryRuntimeDao.queryForEq(Category.RECOMMENDATION_ENABLED, true);
            if (selectedResortId != null && categoryList != null) {
                for (final Category category : categoryList) {
                    final String bitmaskValue = Integer.valueOf(category.getBitmask()).toString();
                    final String sqlBitWiseAnd = String.format("(%s & %s = %s)", "category_bitmask", bitmaskValue, bitmaskValue);
                    try {
                        // A recommendation is skipped if either latitude or longitude is exactly
                        // 0. A point on the equator or the prime meridian therefore also counts as
                        // having no location.
                        final List<Recommendation> recommendations = recommendationRuntimeDao.queryBuilder()
                                .where().ne("latitude", 0)
                                .and().ne("longitude", 0)
                                .and().eq("resort_id", selectedResortId)
                                .and().raw(sqlBitWiseAnd).query();
                        if (recommendations != null && !recommendations.isEmpty()) {
                            matchingIds.add(Integer.valueOf(category.getId()).toString());
                        }
                    } catch (SQLException e) {
                        // Do nothing
                    }
                }

                if (!matchingIds.isEmpty()) {
                    arrSelectionArgument.add(String.format("(%s IN (%s))", Category.ID, TextUtils.join(",", matchingIds)));
                }
            }

            // assemble the selection statement
            for (String argument : arrSelectionArgument) {
                // if not the 1st argument, prefix with the AND string resource
                if (arrSelectionArgument.indexOf(argument) > 0) {
                    sbSelection.append(and);
                }

                sbSelection.append(argument);
            }

            // set the assembled selection for the database query
            querySettings.selection = sbSelection.toString();
            querySettings.selectionArgs = arrSelectionValue.toArray(new String[arrSelectionValue.size()]);
        }
        return querySettings;
    }

    /**
     * Builds an update of this category's row keyed by id, or returns null if preparing fails.
     * Only the listed columns are written; the selected_* flags and special keep their stored
     * values.
     */
    public PreparedUpdate<Category> getPreparedUpdate(final DatabaseHelper helper) {
        final RuntimeExceptionDao<Category, Integer> categoryRuntimeDao = helper.getCategoryRuntimeDao();
        final UpdateBuilder<Category, Integer> updateBuilder = categoryRuntimeDao.updateBuilder();
        PreparedUpdate<Category> preparedUpdate = null;
        try {
            updateBuilder.where().eq(ID, getId());
            updateBuilder.updateColumnValue(ACTIVITY_ENABLED, isActivityEnabled());
            updateBuilder.updateColumnValue(RECOMMENDATION_ENABLED, isRecommendationEnabled());
            updateBuilder.updateColumnValue(RESORT_ENABLED, isResortEnabled());
            // The column name is written literally and must match the last-modified column of the
            // base model.
            updateBuilder.updateColumnValue("last_modified", getLastModified());
            updateBuilder.updateColumnValue(BITMASK, getBitmask());

            // The name is bound through a SelectArg, so it is passed as a parameter rather than
            // spliced into the SQL. Quotes in a name cannot break the statement.
            final SelectArg selectArg = new SelectArg();
            selectArg.setValue(getName());
            updateBuilder.updateColumnValue(NAME, selectArg);

            preparedUpdate = updateBuilder.prepare();
        } catch (SQLException e) {

        }

        return preparedUpdate;
    }

}
