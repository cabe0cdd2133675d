/*
 * Holds shared constants and enums, and classes implement this interface so they can use the names
 * without a Commons prefix. The fields are implicitly public static final. Primitive and String
 * fields set from literals are compile-time constants, copied into each class that uses them, so
 * changing a value means rebuilding those classes. For many String keys and identifiers, the text
 * of the value is what gets matched, not the field name. Enum constants carry ordinals fixed by
 * their declared order.
 */
package com.selvinia.resortapp.utilities;

/**
 * We use this file as a common place to put our string constants and settings.
 * This helps us keep track of the myriad number of settings.
 */
public interface Commons {

    /**
     * A compile-time switch, fixed when the code that reads it is compiled; createRestTemplate in
     * UncachedSpringAndroidSpiceService sets its snake_case naming strategy without reading this
     * flag.
     */
    static final boolean ENABLE_UNDERSCORE_TO_CAMEL_CASE_CONVERSION = true;

    static final boolean DESERIALIZE_EMPTY_STRING_AS_NULL = false;

    static final String API_VERSION   = "1.3";
    /**
     * Each server choice has a value equal to its field name; SERVER refers to one of these four
     * constants, so switching servers means pointing SERVER at another of them.
     */
    static final String PRODUCTION_SERVER = "PRODUCTION_SERVER";
    static final String DEV_BOX = "DEV_BOX";
    static final String EMULATOR = "EMULATOR";
    static final String TEST_SERVER = "TEST_SERVER";

    /** TODO: always make sure this is pointing to the production connection & always disable debug statements before release */
    static final String SERVER = PRODUCTION_SERVER;
    static final boolean DEBUG = false;

    /**
     * The number of threads used for network requests
     */
    static final int  NUMBER_OF_NETWORK_THREADS = 8;


    /**
     * Set by a method call, so unlike the literal Strings here it is not a compile-time constant:
     * it is computed once when the interface is initialized, and users read the field at run time.
     */
    static final String SMS_PROVIDER_NUMBER = buildSmsProviderNumber();
    /**
     * Static interface methods are not inherited, so implementing classes must call this as
     * Commons.buildSmsProviderNumber().
     */
    static String buildSmsProviderNumber() {
        return "+41000000000";
    }

    static final String GPS_PREF_KEY = "GPS_PREF_KEY";
    static final String GPS_ENABLED = "GPS_ENABLED";
    static final String GCM_PREF_KEY    = "GCM_PREF_KEY";
    static final String GCM_RESORT_IDS   = "GCM_RESORT_IDS";

    /****************************************************
     *
     *                         API
     *
     ***************************************************/

    static final String SVG_CACHE_FILENAME = "svgcachefile.svg";
    static final String MULTIMEDIA_CONTENT_ID = "MULTIMEDIA_CONTENT_ID";

    /** The expiration time for cached objects. */
    static final int OBJECT_CACHE_DURATION_MILLIS   = 30 * 60 * 1000;

    /** The amount of time (in milliseconds) it takes to fade from the loading view to the content */
    static final int LOADING_VIEW_FADE_DURATION_MILLIS = 1000;

    /**
     * The distance the user needs to move before they are located again, after moving from the
     * previous location
     */
    static final int GEO_LOCATION_THRESHOLD_METERS = 5000;

    /** The logging level */
    final static int LOGLEVEL = 0;
    /**
     * Derived from LOGLEVEL: at 0 both flags are false, at 1 only INFO is true, and at 2 or more
     * WARN and INFO are both true.
     */
    final static boolean WARN  = LOGLEVEL > 1;
    final static boolean INFO  = LOGLEVEL > 0;


    /****************************************************
     *
     *                 URL Schemes
     *
     ***************************************************/

    final static String ACTIVITY_URL_SCHEME  = "activity";
    /**
     * The values are short lower-case words that need not match the field name, for example
     * MAP_URL_SCHEME is "showmap", so match on the value.
     */
    final static String RECOMMENDATION_URL_SCHEME = "recommendation";
    final static String CONSIDERATIONS_URL_SCHEME = "considerations";
    final static String DIRECTIONS_URL_SCHEME = "directions";
    final static String MAP_URL_SCHEME = "showmap";
    final static String MAP_LOCATION_URL_SCHEME = "maplocation";
    final static String SHOW_DATES_URL_SCHEME = "showdates";
    final static String CALENDAR_ADD_URL_SCHEME = "calendaradd";
    final static String CONTACT_ADD_URL_SCHEME = "contactadd";
    final static String IMPRESSIONS_URL_SCHEME = "impressions";


    /****************************************************
     *
     *               Slideshow
     *
     ***************************************************/

    final static String SLIDESHOW_TYPE_INTENT_EXTRA_KEY   = "SLIDESHOW_TYPE_INTENT_EXTRA_KEY";
    /**
     * Interface fields are public anyway, so the explicit modifier changes nothing; the value of
     * every slideshow extra key equals its field name.
     */
    public final static String SLIDESHOW_OBJECT_ID_INTENT_EXTRA_KEY   = "SLIDESHOW_OBJECT_ID_INTENT_EXTRA_KEY";
    final static String SLIDESHOW_INITIAL_IMAGE_POSITION_INTENT_EXTRA_KEY   = "SLIDESHOW_INITIAL_IMAGE_POSITION_INTENT_EXTRA_KEY";

    /**
     * Nested enums in an interface are implicitly public and static, so this is usable as
     * Commons.SlideshowType, or as plain SlideshowType in implementors.
     */
    public static enum SlideshowType {
        SLIDESHOW_TYPE_RESORT,
        SLIDESHOW_TYPE_RESTAURANT
    }


    /****************************************************
     *
     *                 App State
     *
     ***************************************************/

    final static String LANGUAGE_PREF_KEY        = "LANGUAGE_PREF_KEY";
    final static String APP_LANGUAGE_IDENTIFIER  = "APP_LANGUAGE_IDENTIFIER";
    /**
     * Owner type names for multimedia content; they are plain lower-case words, unlike the
     * upper-case key strings around them.
     */
    final static String MULTIMEDIA_CONTENT_OWNER_RESORT  = "resort";
    final static String MULTIMEDIA_CONTENT_OWNER_RESTAURANT  = "restaurant";
    final static String FILTER_PREF_KEY        = "FILTER_PREF_KEY";
    final static String FILTER_COUNTRY_CODE_KEY ="FILTER_COUNTRY_CODE_KEY";
    /**
     * The value is "FILTER_TIMEPERIOD_KEY", not the field name; renaming the field is harmless,
     * but changing the text breaks the link to anything already keyed by it.
     */
    final static String FILTER_DATE_FILTER_TYPE_KEY ="FILTER_TIMEPERIOD_KEY";
    final static String API_VERSIONS_KEY = "API_VERSIONS_KEY";


    /****************************************************
     *
     *                 Links
     *
     ***************************************************/

    final static String LINK_RECOMMENDATION_TYPE_WEB = "web_link";
    /**
     * Link type names in snake_case, one each for web, iOS app and Android app targets.
     */
    final static String LINK_RECOMMENDATION_TYPE_IOS_APP = "ios_app";
    final static String LINK_RECOMMENDATION_TYPE_ANDROID_APP = "android_app";


    /****************************************************
     *
     *                 Filtering
     *
     ***************************************************/

    final static String RESORT_FILTER_DISPLAY_STRING_KEY    = "RESORT_FILTER_DISPLAY_STRING_KEY";
    /**
     * Each filterable list has a pair of keys, one for the display string and one for the query
     * string; the resort, activity and recommendation filters all follow this pattern.
     */
    final static String RESORT_FILTER_QUERY_STRING_KEY  = "RESORT_FILTER_QUERY_STRING_KEY";

    final static String ACTIVITY_FILTER_DISPLAY_STRING_KEY    = "ACTIVITY_FILTER_DISPLAY_STRING_KEY";
    final static String ACTIVITY_FILTER_QUERY_STRING_KEY  = "ACTIVITY_FILTER_QUERY_STRING_KEY";

    final static String RECOMMENDATION_FILTER_DISPLAY_STRING_KEY    = "RECOMMENDATION_FILTER_DISPLAY_STRING_KEY";
    final static String RECOMMENDATION_FILTER_QUERY_STRING_KEY  = "RECOMMENDATION_FILTER_QUERY_STRING_KEY";


    /****************************************************
     *
     *              MasterDetail Settings
     *
     ***************************************************/
    final static String FRAGMENT_LIST_VIEW_SCROLL_POSITION_BUNDLE_KEY   = "FRAGMENT_LIST_VIEW_SCROLL_POSITION_BUNDLE_KEY";

    /**
     * One general selection key, plus integer and string variants for a selection carried as a
     * number or as text.
     */
    final static String DETAIL_FRAGMENT_SELECTION_KEY        = "DETAIL_FRAGMENT_SELECTION_KEY";
    final static String DETAIL_FRAGMENT_SELECTION_INTEGER_KEY        = "DETAIL_FRAGMENT_SELECTION_INTEGER_KEY";
    final static String DETAIL_FRAGMENT_SELECTION_STRING_KEY        = "DETAIL_FRAGMENT_SELECTION_STRING_KEY";

    final static String SIDE_MENU_SELECTION_KEY = "SIDE_MENU_SELECTION_KEY";

    /**
     * 16 constants whose ordinals follow declaration order, so inserting one in the middle shifts
     * every later ordinal and changes any stored or compared ordinal value.
     */
    public static enum MasterFragmentType {
        MASTER_FRAGMENT_TYPE_RESORT_LIST,
        MASTER_FRAGMENT_TYPE_RESORT_DETAIL,
        MASTER_FRAGMENT_TYPE_RESORT_FILTER,
        MASTER_FRAGMENT_TYPE_CURRENT_MESSAGE,
        MASTER_FRAGMENT_TYPE_ACTIVITY,
        MASTER_FRAGMENT_TYPE_ACTIVITY_FILTER,
        MASTER_FRAGMENT_TYPE_RECOMMENDATION,
        MASTER_FRAGMENT_TYPE_RECOMMENDATION_FILTER,
        MASTER_FRAGMENT_TYPE_RESTAURANT,
        MASTER_FRAGMENT_TYPE_MAP,
        MASTER_FRAGMENT_TYPE_WEATHER,
        MASTER_FRAGMENT_TYPE_CONTACT,
        MASTER_FRAGMENT_TYPE_FAQ,
        MASTER_FRAGMENT_TYPE_LINKS,
        MASTER_FRAGMENT_TYPE_SETTINGS,
        MASTER_FRAGMENT_TYPE_IMPRESSIONS
    }

    /**
     * 17 constants; the semicolon after the closing brace is an empty declaration and has no
     * effect.
     */
    public static enum DetailFragmentType {

        DETAIL_FRAGMENT_TYPE_RESORT,
        DETAIL_FRAGMENT_TYPE_CURRENT_MESSAGE,
        DETAIL_FRAGMENT_TYPE_ACTIVITY,
        DETAIL_FRAGMENT_TYPE_RECOMMENDATION,
        DETAIL_FRAGMENT_TYPE_RESTAURANT,
        DETAIL_FRAGMENT_TYPE_MAP,
        DETAIL_FRAGMENT_TYPE_WEATHER,
        DETAIL_FRAGMENT_TYPE_CONTACT,
        DETAIL_FRAGMENT_TYPE_FAQ,
        DETAIL_FRAGMENT_TYPE_PLACEHOLDER,
        DETAIL_FRAGMENT_TYPE_CONTACT_DIRECTIONS,
        DETAIL_FRAGMENT_TYPE_CONTACT_SPECIAL_CONSIDERATIONS,
        DETAIL_FRAGMENT_TYPE_SETTINGS_IMPRINT,
        DETAIL_FRAGMENT_TYPE_SETTINGS_ABOUT,
        DETAIL_FRAGMENT_TYPE_RESORT_IMPRESSIONS,
        DETAIL_FRAGMENT_TYPE_RESTAURANT_IMPRESSIONS,
        DETAIL_FRAGMENT_TYPE_RECOMMENDATION_MAP

    };


    /**
     * Extra keys for a popover (a string, a fragment class, an object id and a count), plus a key
     * for a browser URL.
     */
    final static String POPOVER_STRING_INTENT_EXTRA_KEY   = "POPOVER_STRING_INTENT_EXTRA_KEY";
    final static String POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY   = "POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY";
    final static String POPOVER_OBJECT_ID_INTENT_EXTRA_KEY   = "POPOVER_OBJECT_ID_INTENT_EXTRA_KEY";
    final static String POPOVER_COUNT_INTENT_EXTRA_KEY   = "POPOVER_COUNT_INTENT_EXTRA_KEY";
    final static String BROWSER_URL_INTENT_EXTRA_KEY   = "BROWSER_URL_INTENT_EXTRA_KEY";

    /**
     * 15 constants, not one per MasterFragmentType: booking portal, offline content and search
     * resort have no master type of the same name, so mapping between the two enums cannot use
     * ordinals.
     */
    public static enum SideMenuSelectionType {
        SIDEMENU_SELECTION_TYPE_RESORT_DETAIL,
        SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES,
        SIDEMENU_SELECTION_TYPE_ACTIVITIES,
        SIDEMENU_SELECTION_TYPE_RECOMMENDATIONS,
        SIDEMENU_SELECTION_TYPE_RESTAURANTS,
        SIDEMENU_SELECTION_TYPE_MAP,
        SIDEMENU_SELECTION_TYPE_WEATHER,
        SIDEMENU_SELECTION_TYPE_CONTACT,
        SIDEMENU_SELECTION_TYPE_FAQ,
        SIDEMENU_SELECTION_TYPE_LINKS,
        SIDEMENU_SELECTION_TYPE_SEARCH_RESORT,
        SIDEMENU_SELECTION_TYPE_SETTINGS,
        SIDEMENU_SELECTION_TYPE_BOOKING_PORTAL,
        SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT,
        SIDEMENU_SELECTION_TYPE_IMPRESSIONS
    }

    /**
     * Kinds of cell in the side menu list, kept separate from the selection types above.
     */
    public static enum SidemenuCellType {
        SIDEMENU_CELL_TYPE_CHANGE_RESORT,
        SIDEMENU_CELL_TYPE_HEADER,
        SIDEMENU_CELL_TYPE_RESORT,
        SIDEMENU_CELL_TYPE_WEATHER,
        SIDEMENU_CELL_TYPE_SETTINGS

    };


    /**
     * Tells the first weather row apart from all the others.
     */
    public static enum WeatherRowType {
        WEATHER_ROW_TYPE_FIRST,
        WEATHER_ROW_TYPE_REGULAR
    };

    /**
     * Request codes must differ so a result can be matched to its caller; the values here are 4001
     * to 4004, 4006 and 4007, declared out of numeric order, and 4005 is not taken.
     */
    final static int BROWSER_ACTIVITY_REQUEST_CODE = 4002;
    final static int SLIDESHOW_ACTIVITY_REQUEST_CODE = 4001;
    final static int POPOVER_ACTIVITY_REQUEST_CODE = 4003;
    final static int PANORAMA_ACTIVITY_REQUEST_CODE = 4004;


    /**
     * Four outcomes of a reservation: API success, or SMS success, SMS failure, or SMS not
     * available.
     */
    public static enum ReservationEndType {

        RESERVATION_END_TYPE_API_SUCCESS,
        RESERVATION_END_TYPE_SMS_SUCCESS,
        RESERVATION_END_TYPE_SMS_FAILURE,
        RESERVATION_END_TYPE_SMS_NOT_AVAILABLE
    };


    final static int ADD_TO_CALENDAR_ACTIVITY_REQUEST_CODE     = 4006;
    final static int SHOW_ON_MAP_ACTIVITY_REQUEST_CODE     = 4007;



    /****************************************************
     *
     *                 Settings
     *
     ***************************************************/


    public static enum SettingsRowType {
        /**
         * Row kinds for the settings list.
         */
        SETTINGS_ROW_TYPE_SETTING,
        SETTINGS_ROW_TYPE_CONTENT,
        SETTINGS_ROW_TYPE_SECTION,
        SETTINGS_ROW_TYPE_SEPERATOR
    };


    /**
     * One constant per settings action: language, GPS, notifications, imprint and about.
     */
    public static enum SettingsActionType {
        SETTINGS_ACTION_TYPE_LANGUAGE,
        SETTINGS_ACTION_TYPE_GPS,
        SETTINGS_ACTION_TYPE_NOTIFICATIONS,
        SETTINGS_ACTION_TYPE_IMPRINT,
        SETTINGS_ACTION_TYPE_ABOUT
    };


    /**
     * 10 constants with ordinals 0 to 9; DATE_FILTER_TYPE_ALL is 0, and the six MONTH constants
     * take 4 to 9.
     */
    public static enum DateFilterType {
        DATE_FILTER_TYPE_ALL,
        DATE_FILTER_TYPE_TODAY,
        DATE_FILTER_TYPE_TOMORROW,
        DATE_FILTER_TYPE_NEXT_10DAYS,
        DATE_FILTER_TYPE_MONTH1,
        DATE_FILTER_TYPE_MONTH2,
        DATE_FILTER_TYPE_MONTH3,
        DATE_FILTER_TYPE_MONTH4,
        DATE_FILTER_TYPE_MONTH5,
        DATE_FILTER_TYPE_MONTH6
    };


    /****************************************************
     *
     *                 Image Types
     *
     ***************************************************/

    final static String CATEGORY_IMAGE_TYPE                          = "category_image";
    final static String CATEGORY_SELECTED_IMAGE_TYPE                 = "category_selected_image";
    final static String CATEGORY_TEMPLATE_IMAGE_TYPE                 = "category_template_image";
    /**
     * Placeholder values are wrapped in underscores, which keeps them from equalling any plain
     * type name such as "category_template_image"; the event and detail placeholders below take
     * the same form.
     */
    final static String CATEGORY_IMAGE_PLACEHOLDER                   = "_category_template_image_";

    final static String EVENT_IMAGE_PLACEHOLDER                   = "_event_image_";

    /**
     * Every image type value here is its field name in lower case with the _TYPE suffix dropped,
     * for example RESORT_LIST_IMAGE_TYPE is "resort_list_image".
     */
    final static String RESORT_LIST_IMAGE_TYPE                       = "resort_list_image";
    final static String RESORT_DETAIL_IMAGE_TYPE                     = "resort_detail_image";
    final static String RESORT_SLIDESHOW_IMAGE_TYPE                   = "resort_slideshow_image";
    final static String RESORT_HIGHLIGHT_RECOMMENDATION_IMAGE_TYPE   = "resort_highlight_recommendation_image";
    final static String RESORT_HIGHLIGHT_ACTIVITY_IMAGE_TYPE         = "resort_highlight_activity_image";
    final static String RESORT_MULTIMEDIA_CONTENT_PREVIEW_IMAGE_TYPE = "resort_multimedia_content_preview_image";


    final static String ACTIVITY_LIST_IMAGE_TYPE                     = "activity_list_image";
    final static String ACTIVITY_DETAIL_IMAGE_TYPE                   = "activity_detail_image";

    final static String RECOMMENDATION_LIST_IMAGE_TYPE               = "recommendation_list_image";
    final static String RECOMMENDATION_DETAIL_IMAGE_TYPE             = "recommendation_detail_image";
    final static String DETAIL_IMAGE_PLACEHOLDER                   = "_detail_image_";


    final static String RESTAURANT_LIST_IMAGE_TYPE                   = "restaurant_list_image";
    final static String RESTAURANT_DETAIL_IMAGE_TYPE                 = "restaurant_detail_image";
    final static String RESTAURANT_SLIDESHOW_IMAGE_TYPE              = "restaurant_slideshow_image";
    final static String RESTAURANT_MULTIMEDIA_CONTENT_PREVIEW_IMAGE_TYPE = "restaurant_multimedia_content_preview_image";
    final static String RESTAURANT_RECOMMENDATION_IMAGE_TYPE         = "restaurant_recommendation_image";
    final static String RESTAURANT_ACTIVITY_IMAGE_TYPE         = "restaurant_activity_image";

    final static String CURRENT_MESSAGE_LIST_IMAGE_TYPE               = "current_message_list_image";
    final static String CURRENT_MESSAGE_DETAIL_IMAGE_TYPE             = "current_message_detail_image";

    final static String LINK_RECOMMENDATION_LIST_IMAGE_TYPE          = "link_recommendation_list_image";

    /**
     * Image types for the map locations of recommendations, activities and detail views.
     */
    final static String MAP_LOCATION_RECOMMENDATION_IMAGE_TYPE       = "map_location_recommendation_image";
    final static String MAP_LOCATION_ACTIVITY_IMAGE_TYPE             = "map_location_activity_image";
    final static String MAP_LOCATION_DETAIL_IMAGE_TYPE               = "map_location_detail_image";
}
