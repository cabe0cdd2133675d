/*
 * Builds every endpoint URL the app requests. Each builder starts from getBaseUrl, usually through
 * getApiBaseUrl, which adds the versioned api prefix, then appends a fixed path. Most builders
 * also add device_type, language_identifier and the id the endpoint needs. The device type comes
 * from the screen-size bucket and display density, and the language from SettingsManager, both
 * read through SelviniaApplication's context, which must therefore be available. Every call
 * recomputes these values, since the class keeps no state between calls.
 */
package com.selvinia.resortapp.net;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;

public class SelviniaUrlGenerator implements Commons {

    @SuppressWarnings("unused")
    private static String TAG = "SelviniaUrlGenerator";

    /**
     * A base ending in a slash gets api/1.3/ appended, and every versioned endpoint below hangs
     * off that prefix. Changing the literal moves all of them except getApiVersionUrl.
     */
    public static String getApiBaseUrl() {
        Builder uriBuilder = Uri.parse(getBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("api/{api_version}/".replace("{api_version}", "1.3"));

        return uriBuilder.build().toString();
    }

    /**
     * Returns large, xlarge or normal to be used as display bucket
     *
     * @return display bucket identifier (large, xlarge or normal)
     */
    public static String getDisplayBucket() {
        // Starts at normal, so small and undefined screen layouts also report normal.
        String displayBucket = "normal";

        Resources res = SelviniaApplication.getAppContext().getResources();

        // screenLayout packs several flags, and masking with SCREENLAYOUT_SIZE_MASK isolates the
        // size bits; without the mask, other flags set in the same int would break the equality
        // test.
        if((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            displayBucket = "large";
        } else if((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            displayBucket = "xlarge";
        }

        return displayBucket;
    }

    /**
     * returns the device type
     *
     * @return the device type in the format <platform>_<display_bucket>_<dpi>
     */
    public static String getDeviceType() {
        // For example, a large screen at DENSITY_HIGH yields android_large_hdpi, and a normal one
        // at DENSITY_MEDIUM yields android_normal_mdpi.
        String deviceType = new String("android_" + SelviniaUrlGenerator.getDisplayBucket() + "_");

        WindowManager windowManager = (WindowManager) SelviniaApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        // densityDpi is the density bucket of the default display, read fresh on every call
        // through the window manager.
        int dpi = metrics.densityDpi;

        switch(dpi) {
            case DisplayMetrics.DENSITY_HIGH: {
                deviceType += "hdpi";
                break;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                deviceType += "mdpi";
                break;
            }
            // The xhigh case shares the default branch, so any density other than high or medium,
            // such as low or xxhigh, is reported as xhdpi.
            case DisplayMetrics.DENSITY_XHIGH:
            default: {
                deviceType += "xhdpi";
                break;
            }
        }

        return deviceType;
    }

    /**
     * Returns the device language identifier
     *
     * @return the device language identifier
     */
    public static String getLanguageIdentifier() {
        // Returns the identifier string of the language chosen in SettingsManager for the
        // application context.
        return SettingsManager.getAppLanguage(SelviniaApplication.getAppContext()).getLanguageIdentifier();
    }

    /**
     * Example:
     * ".../api/1.3/current_messages/detail/?device_type=android_normal_hdpi&language_identifier=...&current_message_id=7".
     * appendQueryParameter percent-encodes the values; appendEncodedPath adds the path text as
     * given.
     */
    public static String getCurrentMessageDetailUrl(int currentMessageId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("current_messages/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("current_message_id", Integer.valueOf(currentMessageId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * List builders send resort_id where detail builders send the item's own id; for example,
     * resort 12 gives
     * .../api/1.3/current_messages/?device_type=...&language_identifier=...&resort_id=12.
     */
    public static String getCurrentMessageListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("current_messages/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * Detail builders like this one send only the item's own id, with no resort_id; the value is
     * written in decimal, so negative ids keep their minus sign.
     */
    public static String getActivityDetailUrl(int activityId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("activities/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("activity_id", Integer.valueOf(activityId).toString());

        return uriBuilder.build().toString();
    }

    public static String getActivityListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("activities/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    public static String getRecommendationDetailUrl(int recommendationId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("recommendations/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("recommendation_id", Integer.valueOf(recommendationId).toString());

        return uriBuilder.build().toString();
    }

    public static String getRecommendationListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("recommendations/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * Built on getBaseUrl rather than getApiBaseUrl, so this path carries no api version and no
     * query parameters and stays the same whatever prefix the versioned endpoints use.
     */
    public static String getApiVersionUrl() {
        Builder uriBuilder = Uri.parse(getBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("frontend_api_versions");

        return uriBuilder.build().toString();
    }

    /**
     * Despite its detail path, this builder, like the map and resort detail builders, takes
     * resort_id as its only id.
     */
    public static String getContactDetailUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("contacts/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    public static String getFaqCategoryListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("faq_categories/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * The only builder here with two ids; resort_id is appended before faq_category_id, so both
     * appear in the query in that order.
     */
    public static String getFaqCategoryDetailUrl(int resortId, int faqCategoryId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("faq_categories/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());
        uriBuilder.appendQueryParameter("faq_category_id", Integer.valueOf(faqCategoryId).toString());

        return uriBuilder.build().toString();
    }

    public static String getLinkRecommendationListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("link_recommendations/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    public static String getMapDetailUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("maps/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());
        // Only the map detail URL adds android_api_level, which is taken from
        // Build.VERSION.SDK_INT at call time.
        uriBuilder.appendQueryParameter("android_api_level", Integer.valueOf(Build.VERSION.SDK_INT).toString());

        return uriBuilder.build().toString();
    }

    public static String getMapLocationDetailUrl(int mapLocationId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("map_locations/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("map_location_id", Integer.valueOf(mapLocationId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * This builder sends no device or language parameters, and its path has no trailing slash,
     * unlike the resort-scoped list and detail paths.
     */
    public static String getReservationCreateUrl() {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("reservations/create");

        return uriBuilder.build().toString();
    }

    public static String getResortDetailUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("resorts/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * Covers all resorts, so it adds no resort_id; only the device and language parameters follow
     * the path.
     */
    public static String getResortListUrl() {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("resorts/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());

        return uriBuilder.build().toString();
    }

    public static String getRestaurantDetailUrl(int restaurantId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("restaurants/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("restaurant_id", Integer.valueOf(restaurantId).toString());

        return uriBuilder.build().toString();
    }

    public static String getRestaurantListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("restaurants/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    public static String getWeatherForecastListUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("weather/forecasts/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * Resort and restaurant impressions share the impressions/detail/ path, and only the id
     * parameter name, resort_id here and restaurant_id below, tells them apart.
     */
    public static String getResortImpressionsUrl(int resortId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("impressions/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("resort_id", Integer.valueOf(resortId).toString());

        return uriBuilder.build().toString();
    }

    public static String getRestaurantImpressionsUrl(int restaurantId) {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("impressions/detail/");
        uriBuilder.appendQueryParameter("device_type", getDeviceType());
        uriBuilder.appendQueryParameter("language_identifier", getLanguageIdentifier());
        uriBuilder.appendQueryParameter("restaurant_id", Integer.valueOf(restaurantId).toString());

        return uriBuilder.build().toString();
    }

    /**
     * A bare versioned path with no device, language or id parameters.
     */
    public static String getGcmAddResortsUrl() {
        Builder uriBuilder = Uri.parse(getApiBaseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("push/gcm/add_resorts/");

        return uriBuilder.build().toString();
    }

    /**
     * Root of every URL in this class. Changing it moves all endpoints, including the unversioned
     * version check. The system property selvinia.baseUrl points it at another server.
     */
    public static String getBaseUrl() {
        // Falls back to the literal default when the property is unset. The property is read on
        // every call, so setting it later changes every URL built afterwards.
        return System.getProperty("selvinia.baseUrl", "https://resort-app.example/");
    }
}
