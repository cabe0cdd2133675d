/*
 * Maps one map_locations row, and its JSON, onto an ORMLite entity and adds the database work for
 * a location. Two image lookups read the images table, filtered by this location's resort and id.
 * One returns the first map_location_detail_image; the other returns every activity or
 * recommendation image. getPreparedUpdate builds an UPDATE for this row's _id from the object's
 * current values, and leaves detail_page_html untouched when the object holds no HTML. Each of
 * these three methods catches SQLException and falls back to null or to an empty list.
 */
package com.selvinia.resortapp.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@DatabaseTable(tableName = "map_locations")
public class MapLocation extends SelviniaBaseModel implements Commons {
    public static final String ID = "_id";
    public static final String DETAIL_PAGE_HTML = "detail_page_html";
    public static final String NAME = "name";
    public static final String RESORT_ID = "resort_id";
    public static final String IS_RESTAURANT = "is_restaurant";
    public static final String RESTAURANT_ID = "restaurant_id";
    public static final String SVG_ELEMENT_ID = "svg_element_id";

    @DatabaseField(columnName = ID, id = true)
    private int id;
    @DatabaseField(columnName = DETAIL_PAGE_HTML)
    private String detailPageHtml;
    @DatabaseField(columnName = NAME)
    private String name;
    @DatabaseField(columnName = RESORT_ID)
    private int resortId;
    /**
     * Binds the JSON key is_restaurant to this field, since the accessor names isRestaurant and
     * setRestaurant do not spell that key.
     */
    @JsonProperty("is_restaurant")
    @DatabaseField(columnName = IS_RESTAURANT)
    private boolean isRestaurant;
    @DatabaseField(columnName = RESTAURANT_ID)
    private int restaurantId;
    @DatabaseField(columnName = SVG_ELEMENT_ID)
    private String svgElementId;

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

    public String getDetailPageHtml() {
        return detailPageHtml;
    }

    public void setDetailPageHtml(String detailPageHtml) {
        this.detailPageHtml = detailPageHtml;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getSvgElementId() {
        return svgElementId;
    }

    public void setSvgElementId(String svgElementId) {
        this.svgElementId = svgElementId;
    }

    public boolean isRestaurant() {
        return isRestaurant;
    }

    public void setRestaurant(boolean restaurant) {
        isRestaurant = restaurant;
    }

    /**
     * Returns the first images row for this resort and location with type
     * map_location_detail_image, or null when none matches or building the query throws.
     */
    public SelviniaImage queryForDetailImage(DatabaseHelper dbHelper) {
        SelviniaImage image = null;
        RuntimeExceptionDao<SelviniaImage, String> dao;
        dao = dbHelper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = dao.queryBuilder();
        try {
            Where<SelviniaImage, String> where = queryBuilder.where();
            where.eq(SelviniaImage.RESORT_ID, getResortId());
            where.and();
            where.eq(SelviniaImage.MAP_LOCATION_ID, getId());
            where.and();
            where.eq(SelviniaImage.TYPE, "map_location_detail_image");
            // get the detail image for this MapLocation!
            image = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
        }
        return image;
    }

    /**
     * Starts as an empty list, so callers get an empty list rather than null when the query finds
     * nothing or throws SQLException.
     */
    public ArrayList<SelviniaImage> queryForEventImages(DatabaseHelper dbHelper) {
        ArrayList<SelviniaImage> eventImages = new ArrayList<SelviniaImage>();
        RuntimeExceptionDao<SelviniaImage, String> dao;
        dao = dbHelper.getSelviniaImageRuntimeDao();
        QueryBuilder<SelviniaImage, String> queryBuilder = dao.queryBuilder();
        try {
            // The type filter uses IN, so either of the two listed types matches. For example,
            // location 4 in resort 2 collects both its activity and its recommendation images in
            // one query.
            Where<SelviniaImage, String> where = queryBuilder.where();
            where.eq(SelviniaImage.RESORT_ID, getResortId());
            where.and();
            where.eq(SelviniaImage.MAP_LOCATION_ID, getId());
            where.and();
            where.in(SelviniaImage.TYPE, "map_location_activity_image", "map_location_recommendation_image");
            // The builder's own query() throws SQLException directly, so a failure here lands in
            // the catch and the empty list is returned.
            List<SelviniaImage> allEventImages = queryBuilder.query();
            // The result is copied into a new ArrayList to fit the method's return type.
            if(allEventImages != null)
                eventImages = new ArrayList<SelviniaImage>(allEventImages);
        } catch (SQLException e) {
        }
        return eventImages;
    }

    /**
     * Returns null when building the statement fails, so callers must check the result before
     * running it.
     */
    public PreparedUpdate<MapLocation> getPreparedUpdate(DatabaseHelper dbHelper) {
        PreparedUpdate<MapLocation> preparedUpdate = null;
        RuntimeExceptionDao<MapLocation, Integer> dao;
        dao = dbHelper.getMapLocationRuntimeDao();
        UpdateBuilder<MapLocation, Integer> updateBuilder = dao.updateBuilder();
        try {
            // Targets only the row whose _id equals this object's id.
            updateBuilder.where().eq(ID, getId());
            // The column name is written as a literal because lastModified comes from
            // SelviniaBaseModel, and this class has no constant for it.
            updateBuilder.updateColumnValue("last_modified", getLastModified());
            updateBuilder.updateColumnValue(IS_RESTAURANT, isRestaurant());
            updateBuilder.updateColumnValue(RESORT_ID, getResortId());
            updateBuilder.updateColumnValue(RESTAURANT_ID, getRestaurantId());
            updateBuilder.updateColumnValue(SVG_ELEMENT_ID, getSvgElementId());
            // The name and the detail HTML go through SelectArg, so they are bound as arguments
            // rather than written into the SQL text, and quotes in free text cannot break the
            // statement.
            SelectArg nameSelectArg = new SelectArg();
            nameSelectArg.setValue(getName());
            updateBuilder.updateColumnValue(NAME, nameSelectArg);
            // Null or empty HTML leaves the stored detail_page_html as it is instead of clearing
            // it.
            if (!TextUtils.isEmpty(getDetailPageHtml())) {
                SelectArg detailPageHtmlSelectArg = new SelectArg();
                detailPageHtmlSelectArg.setValue(getDetailPageHtml());
                updateBuilder.updateColumnValue(DETAIL_PAGE_HTML, detailPageHtmlSelectArg);
            }
            preparedUpdate = updateBuilder.prepare();
        } catch (SQLException e) {
        }
        return preparedUpdate;
    }
}
