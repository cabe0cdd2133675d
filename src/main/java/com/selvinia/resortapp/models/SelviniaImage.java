/*
 * Maps one images row, and its JSON, onto an ORMLite entity that can point at many kinds of owner
 * through separate id columns. It uses Universal Image Loader to fetch the image file. The type
 * string says what an image belongs to, and the lookups in the other model classes pair that type
 * with one id column, such as map_location_id or link_recommendation_id. loadImage asks the shared
 * ImageLoader to fetch url, and getCachedImageFileUrl looks the same url up in that loader's disk
 * cache. The two methods share only the url field and the ImageLoader singleton.
 */
package com.selvinia.resortapp.models;

import android.graphics.Bitmap;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.io.File;
import java.util.Date;

/**
 * These annotation values match the MIME name, type, authority and path in SelviniaImageContract.
 */
@DatabaseTable(tableName = "images")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.selvinia.resortapp.utilities", type = "images")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "images")
@JsonIgnoreProperties(ignoreUnknown=true)
public class SelviniaImage extends SelviniaBaseModel implements Commons {
    /*
     * columnNames for JSON and DB
     */
    public static final String ID = "_id";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String CAPTION = "caption";
    public static final String MAP_LOCATION_ID = "map_location_id";
    public static final String PREVIEW_URL = "preview_url";
    public static final String URL = "url";
    public static final String POSITION = "position";
    public static final String MAP_KEY_ID = "map_key_id";
    public static final String RESORT_ID = "resort_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String TYPE = "type";
    public static final String RESTAURANT_ID = "restaurant_id";
    public static final String MULTIMEDIA_CONTENT_ID = "multimedia_content_id";
    public static final String LINK_RECOMMENDATION_ID = "link_recommendation_id";
    public static final String CURRENT_MESSAGE_ID = "current_message_id";
    public static final String RECOMMENDATION_ID = "recommendation_id";

    /**
     * Unlike the other models, the key here is a String, which is why the DAOs for this table are
     * typed with a String id.
     */
    @DatabaseField(columnName=ID, id=true)
    private String id;
    /**
     * Each owner id is a primitive int, so an image not tied to that kind of owner reads 0, never
     * null. Each lookup shown pairs an id with a type filter.
     */
    @DatabaseField(columnName=ACTIVITY_ID)
    private int activityId;
    @DatabaseField(columnName=CAPTION)
    private String caption;
    @DatabaseField(columnName=MAP_LOCATION_ID)
    private int mapLocationId;
    @DatabaseField(columnName=PREVIEW_URL)
    private String previewUrl;
    @DatabaseField(columnName=URL)
    private String url;
    @DatabaseField(columnName=POSITION)
    private int position;
    @DatabaseField(columnName=MAP_KEY_ID)
    private int mapKeyId;
    @DatabaseField(columnName=RESORT_ID)
    private int resortId;
    @DatabaseField(columnName=CATEGORY_ID)
    private int categoryId;
    @DatabaseField(columnName=TYPE)
    private String type;
    @DatabaseField(columnName=RESTAURANT_ID)
    private int restaurantId;
    @DatabaseField(columnName=MULTIMEDIA_CONTENT_ID)
    private int multimediaContentId;
    @DatabaseField(columnName=LINK_RECOMMENDATION_ID)
    private int linkRecommendationId;
    @DatabaseField(columnName=CURRENT_MESSAGE_ID)
    private int currentMessageId;
    @DatabaseField(columnName=RECOMMENDATION_ID)
    private int recommendationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * lastModified is inherited from SelviniaBaseModel and is not declared here.
     */
    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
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

    public int getMapLocationId() {
        return mapLocationId;
    }

    public void setMapLocationId(int mapLocationId) {
        this.mapLocationId = mapLocationId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getMapKeyId() {
        return mapKeyId;
    }

    public void setMapKeyId(int mapKeyId) {
        this.mapKeyId = mapKeyId;
    }

    public int getLinkRecommendationId() {
        return linkRecommendationId;
    }

    public void setLinkRecommendationId(int linkRecommendationId) {
        this.linkRecommendationId = linkRecommendationId;
    }

    public int getMultimediaContentId() {
        return multimediaContentId;
    }

    public void setMultimediaContentId(int multimediaContentId) {
        this.multimediaContentId = multimediaContentId;
    }

    public int getCurrentMessageId() {
        return currentMessageId;
    }

    public void setCurrentMessageId(int currentMessageId) {
        this.currentMessageId = currentMessageId;
    }

    public int getRecommendationId() {
        return recommendationId;
    }

    public void setRecommendationId(int recommendationId) {
        this.recommendationId = recommendationId;
    }

    /* Load the Image into local cache. Bitmap not needed. */
    public void loadImage() {
        // Uses the process-wide ImageLoader singleton, which must be configured before this call
        // or it throws IllegalStateException.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Fetches url, not previewUrl, in the background. The listener ignores the bitmap, so
        // whether the image lands in the disk cache depends on the loader's configured display
        // options.
        imageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });
    }

    /**
     * Returns the absolute path of the disk-cache file for url. It returns null when url is null,
     * when nothing for that url is cached, or when the cached file is gone.
     */
    public String getCachedImageFileUrl() {
        String cachedImageFileUrl = null;
        if (url != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DiskCache discCache = imageLoader.getDiskCache();
            File imageDiskFile = DiskCacheUtils.findInCache(url, discCache);
            // A null or missing file leaves the result null, so callers must handle null before
            // using the path.
            if (imageDiskFile != null && imageDiskFile.exists()) {
                cachedImageFileUrl = imageDiskFile.getAbsolutePath();
            }
        }
        return cachedImageFileUrl;
    }
}
