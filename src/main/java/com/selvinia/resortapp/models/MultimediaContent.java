/*
 * Maps one multimedia_contents row, and its JSON, onto an ORMLite entity and finds its preview
 * image. The owner string decides which preview type to look for: the owner "restaurant" uses
 * restaurant_multimedia_content_preview_image, and every other owner uses the resort variant. The
 * lookup then returns the first images row with that type and this content's id, or null.
 */
package com.selvinia.resortapp.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.sql.SQLException;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
@DatabaseTable(tableName = "multimedia_contents")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "multimedia_contents")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "multimedia_contents")
public class MultimediaContent extends SelviniaBaseModel implements Commons {
    public static final String ID = "_id";
    public static final String RESORT_ID = "resort_id";
    public static final String RESTAURANT_ID = "restaurant_id";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String OWNER = "owner";
    /**
     * Values for the type column naming three multimedia kinds; nothing in this class reads them.
     */
    public static final String MULTIMEDIA_CONTENT_TYPE_PANORAMA = "multimedia_panorama";
    public static final String MULTIMEDIA_CONTENT_TYPE_TOUR = "multimedia_tour";
    public static final String MULTIMEDIA_CONTENT_TYPE_FLIGHT = "multimedia_flight";

    @DatabaseField(columnName = ID, id = true)
    private int id;
    @DatabaseField(columnName = OWNER)
    private String owner;
    @DatabaseField(columnName = RESORT_ID)
    private int resortId;
    @DatabaseField(columnName = RESTAURANT_ID)
    private int restaurantId;
    @DatabaseField(columnName = TYPE)
    private String type;
    @DatabaseField(columnName = URL)
    private String url;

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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Matches on multimedia_content_id and type only, with no resort or restaurant filter.
     */
    public SelviniaImage queryForImage(DatabaseHelper dbHelper) {
        SelviniaImage image = null;
        RuntimeExceptionDao<SelviniaImage, String> dao;
        dao = dbHelper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = dao.queryBuilder();
        // owner must not be null, because equals is called on it; an object without an owner
        // throws NullPointerException here.
        String ownerString = getOwner();
        String imageType = "";
        // The match is exact and case-sensitive. "restaurant" selects the restaurant preview type,
        // while "resort", "Restaurant" or any other value falls to the resort type.
        if (ownerString.equals("restaurant")) {
            imageType = "restaurant_multimedia_content_preview_image";
        } else {
            imageType = "resort_multimedia_content_preview_image";
        }
        // Only the first match is returned; a SQLException while building the where clause or
        // preparing the query leaves image null.
        try {
            Where<SelviniaImage, String> where = queryBuilder.where();
            where.eq(SelviniaImage.MULTIMEDIA_CONTENT_ID, getId());
            where.and();
            where.eq(SelviniaImage.TYPE, imageType);
            // get the preview image for this MultimediaContent
            image = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
        }
        return image;
    }
}
