/*
 * Maps one row of the link_recommendations table, and its JSON form, onto an ORMLite entity, and
 * adds the lookups that tie a recommendation to images and to content-provider queries. The two
 * queryForListImage methods look in the images table for the first row of type
 * link_recommendation_list_image whose link_recommendation_id matches. The instance method also
 * requires the same resort, and both return null when a SQLException is caught.
 * getLinkRecommendationContentQuerySettings builds the uri, projection, selection and arguments
 * that select one resort's recommendations in position order. The listImage field only carries a
 * looked-up image for display and is not stored.
 */
package com.selvinia.resortapp.models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.LinkRecommendationCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Unknown JSON keys are dropped when reading. The MIME type and URI annotations name the same
 * authority and path that LinkRecommendationContract spells out by hand, so changing one leaves
 * the other out of step.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@DatabaseTable(tableName = "link_recommendations")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "link_recommendations")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "link_recommendations")
public class LinkRecommendation extends SelviniaBaseModel implements Commons {
    /**
     * These column names are shared by the field annotations and by the queries. ID is _id, the
     * row-key name that Android cursor adapters expect.
     */
    public static final String ID = "_id";
    public static final String POSITION = "position";
    public static final String RESORT_ID = "resort_id";
    public static final String TITLE = "title";
    public static final String RECOMMENDATION_TYPE = "recommendation_type";
    public static final String LINK_URL = "link_url";

    /**
     * With id=true this is the primary key, taken from the incoming value rather than generated by
     * the database.
     */
    @DatabaseField(columnName=ID, id=true)
    private int id;
    @DatabaseField(columnName=POSITION)
    private int position;
    @DatabaseField(columnName=RESORT_ID)
    private int resortId;
    @DatabaseField(columnName=TITLE)
    private String title;
    @DatabaseField(columnName=RECOMMENDATION_TYPE)
    private String recommendationType;
    @DatabaseField(columnName=LINK_URL)
    private String linkUrl;
    /* used only for display, no table connection */
    public SelviniaImage listImage;

    /**
     * lastModified is inherited from SelviniaBaseModel; these accessors only expose it.
     */
    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getResortId() {
        return resortId;
    }

    public void setResortId(int resortId) {
        this.resortId = resortId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecommendationType() {
        return recommendationType;
    }

    public void setRecommendationType(String recommendationType) {
        this.recommendationType = recommendationType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Matches an image of type link_recommendation_list_image in this resort whose
     * link_recommendation_id is this recommendation's id. It returns null when no row matches or the
     * query fails.
     */
    public SelviniaImage queryForListImage(DatabaseHelper dbHelper) {
        // Stays null unless a row matches; the catch below leaves it null when building the where
        // clause or preparing the query throws.
        SelviniaImage image = null;
        RuntimeExceptionDao<SelviniaImage, String> dao;
        // A RuntimeExceptionDao reports failures as RuntimeException, so an error inside
        // queryForFirst is not stopped by the SQLException catch; only the where and prepare steps
        // throw the checked exception.
        dao = dbHelper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = dao.queryBuilder();
        try {
            // The explicit and() calls join the three conditions. Example: a recommendation with
            // id 12 in resort 3 matches an image row with resort_id 3, this type and
            // link_recommendation_id 12, and only the first such row is returned.
            Where<SelviniaImage, String> where = queryBuilder.where();
            where.eq(SelviniaImage.RESORT_ID, getResortId());
            where.and();
            where.eq(SelviniaImage.TYPE, "link_recommendation_list_image");
            where.and();
            where.eq(SelviniaImage.LINK_RECOMMENDATION_ID, getId());
            // get the list image for this LinkRecommendation
            image = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
        }
        return image;
    }

    /**
     * Unlike the instance method, this has no resort filter.
     * It returns null when nothing matches or the query fails.
     */
    public static SelviniaImage queryForListImage(DatabaseHelper dbHelper, Integer id) {
        // Takes the recommendation id directly, so it works without a loaded LinkRecommendation,
        // but an image with that id and type from any resort can match.
        SelviniaImage image = null;
        RuntimeExceptionDao<SelviniaImage, String> dao;
        dao = dbHelper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = dao.queryBuilder();
        try {
            // Filters only on link_recommendation_id and type; queryForFirst returns the first
            // matching row.
            Where<SelviniaImage, String> where = queryBuilder.where();
            where.eq(SelviniaImage.LINK_RECOMMENDATION_ID, id);
            where.and();
            where.eq(SelviniaImage.TYPE, "link_recommendation_list_image");
            // get the list image for this LinkRecommendation
            image = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
        }
        return image;
    }

    /**
     * Creates the db query settings that specify the rows that are queried by the content provider.
     *
     * @param context context - used for string keys
     * @param resortId id of the resort whose link recommendations are queried
     * @return link recommendation query settings, left empty if context or resortId is null
     */
    public static ContentQuerySettings getLinkRecommendationContentQuerySettings(Context context, Integer resortId) {
        // The settings object is returned in every case; when context or resortId is null, its
        // fields keep whatever defaults ContentQuerySettings gives them.
        final ContentQuerySettings settings = new ContentQuerySettings();
        if(context != null && resortId != null) {
            settings.uri = LinkRecommendationContract.CONTENT_URI;
            settings.projection = LinkRecommendationCursorAdapter.PROJECTION;
            // Sorting on the position column lists the recommendations in their stored order.
            settings.sortOrder = LinkRecommendation.POSITION;
            final ArrayList<String> selection = new ArrayList<>();
            final ArrayList<String> selectionArgs = new ArrayList<>();
            final StringBuilder selectionExpression = new StringBuilder();
            // The placeholder and the AND joiner come from string resources, which is why a
            // Context is needed.
            final String placeholder = context.getString(R.string.content_resolver_argument_placeholder);
            final String and = context.getString(R.string.content_resolver_and);
            // Each selection entry is a column name followed by the placeholder. Its value goes
            // into selectionArgs at the same index, so the resolver binds the values in order.
            selection.add(LinkRecommendation.RESORT_ID + placeholder);
            selectionArgs.add(resortId.toString());
            // Puts the AND string before every entry except the first. With the single resort
            // entry here, the expression is just resort_id followed by the placeholder, and for
            // resortId 7 the arguments are the one string "7".
            for (final String field : selection) {
                if (selection.indexOf(field) > 0) {
                    selectionExpression.append(and);
                }
                selectionExpression.append(field);
            }
            settings.selection = selectionExpression.toString();
            // Converting to an array keeps the argument order that matches the placeholders.
            settings.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
        }
        return settings;
    }
}
