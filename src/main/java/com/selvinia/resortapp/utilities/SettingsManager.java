/*
 * Static helpers that keep app settings in private SharedPreferences files and apply the chosen
 * language. Each getter returns a stored value or a default, and each setter writes with a
 * synchronous commit and skips null input. The files are split by topic: language, GPS, filters
 * (country code, date period, and query/display string pairs for resorts, activities and
 * recommendations), API versions and GCM resort ids. setupLanguage ties the language helpers
 * together: it reads the saved language, falls back to the device locale or resource defaults,
 * then passes the result to setAppLanguage, which saves it and switches the locale.
 */
package com.selvinia.resortapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class SettingsManager implements Commons
{
    /**
     * Preferences file for the language; APP_LANGUAGE_IDENTIFIER is the key of the saved language
     * code inside it, and only that code is saved, never the country or title.
     */
    private static final String LANGUAGE_PREF_KEY = "LANGUAGE_PREF_KEY";
    private static final String APP_LANGUAGE_IDENTIFIER = "APP_LANGUAGE_IDENTIFIER";

    /**
     * GPS preference file and its boolean key; a key that was never written reads as enabled.
     */
    private static final String GPS_PREF_KEY = "GPS_PREF_KEY";
    private static final String GPS_ENABLED = "GPS_ENABLED";

    /**
     * One filter file holds the country code, the date period ordinal and all three query/display
     * string pairs declared below.
     */
    private static final String FILTER_PREF_KEY = "FILTER_PREF_KEY";
    private static final String FILTER_COUNTRY_CODE_KEY = "FILTER_COUNTRY_CODE_KEY";
    private static final String FILTER_TIMEPERIOD_KEY = "FILTER_TIMEPERIOD_KEY";

    private static final String RESORT_FILTER_QUERY_STRING_KEY = "RESORT_FILTER_QUERY_STRING_KEY";
    private static final String RESORT_FILTER_DISPLAY_STRING_KEY = "RESORT_FILTER_DISPLAY_STRING_KEY";

    private static final String ACTIVITY_FILTER_QUERY_STRING_KEY = "ACTIVITY_FILTER_QUERY_STRING_KEY";
    private static final String ACTIVITY_FILTER_DISPLAY_STRING_KEY = "ACTIVITY_FILTER_DISPLAY_STRING_KEY";

    private static final String RECOMMENDATION_FILTER_QUERY_STRING_KEY = "RECOMMENDATION_FILTER_QUERY_STRING_KEY";
    private static final String RECOMMENDATION_FILTER_DISPLAY_STRING_KEY = "RECOMMENDATION_FILTER_DISPLAY_STRING_KEY";

    /**
     * Used both as the preferences file name and as the key of the comma-joined version list
     * inside that file.
     */
    private static final String API_VERSIONS_KEY = "API_VERSIONS_KEY";

    /**
     * GCM preference file and the key of the resort ids, which are stored as a set of strings.
     */
    private static final String GCM_PREF_KEY = "GCM_PREF_KEY";
    private static final String GCM_RESORT_IDS = "GCM_RESORT_IDS";

    /**
     * Picks the language to apply: the saved one if its code is still listed, otherwise the listed
     * language whose identifier equals the device locale's language code, otherwise one built from
     * the default_language_identifier and default_country_identifier strings. A device locale of
     * de_AT, for example, matches a listed "de" because only getLanguage() is compared. The result
     * always goes through setAppLanguage, so a saved language is re-applied to the resources on
     * every call.
     */
    public static void setupLanguage(Context context)
    {
        Boolean isFound;
        Language language;
        Locale currentLocale;
        String defaultLanguageIdentifier, defaultCountryIdentifier;

        language = SettingsManager.getAppLanguage(context);
        if (language == null)
        {
            isFound = false;
            currentLocale = Locale.getDefault();
            // check for language
            for (Language currentLanguage : SettingsManager.getLanguages(context))
            {
                // The loop does not stop at a match, so if several listed languages share the
                // locale's code the last one wins.
                if (currentLocale.getLanguage().equals(currentLanguage.getLanguageIdentifier()))
                {
                    language = currentLanguage;
                    isFound = true;
                }
            }
            if (!isFound)
            {
                // set default language
                defaultLanguageIdentifier = context.getString(R.string.default_language_identifier);
                defaultCountryIdentifier = context.getString(R.string.default_country_identifier);
                // The default is not checked against the list here and gets no title;
                // setAppLanguage saves and applies it only if its identifier is in
                // language_identifiers, otherwise nothing changes.
                language = new Language();
                language.setLanguageIdentifier(defaultLanguageIdentifier);
                language.setCountryIdentifier(defaultCountryIdentifier);
            }
        }

        SettingsManager.setAppLanguage(context, language);
    }


    /**
     * Builds one Language per entry of language_identifiers, pairing it by index with
     * country_identifiers and language_titles; those two arrays need at least as many entries, or
     * the indexing throws. A new list is built on each call, so setupLanguage, getAppLanguage and
     * every other caller get fresh objects.
     */
    public static ArrayList<Language> getLanguages(Context context)
    {
        ArrayList<Language> result;
        String[] languageIdentifiers, countryIdentifiers, languageTitles;

        result = new ArrayList<Language>();
        languageIdentifiers = context.getResources().getStringArray(R.array.language_identifiers);
        countryIdentifiers = context.getResources().getStringArray(R.array.country_identifiers);
        languageTitles = context.getResources().getStringArray(R.array.language_titles);

        for (int i=0; i<languageIdentifiers.length; i++)
        {
            Language language;

            language = new Language();
            language.setLanguageIdentifier(languageIdentifiers[i]);
            language.setCountryIdentifier(countryIdentifiers[i]);
            language.setTitle(languageTitles[i]);
            result.add(language);
        }

        return result;	
    }

    /**
     * Returns the listed Language whose identifier equals the saved code, or null when nothing is
     * saved or the saved code is no longer listed, which setupLanguage treats as no choice made.
     * Because the object comes from getLanguages, its country and title are read from resources,
     * not from preferences; with duplicate identifiers the last one wins.
     */
    public static Language getAppLanguage(Context context) 
    {
        SharedPreferences languagePreferences;
        String appLanguageIdentifier;
        Language result = null;

        languagePreferences = context.getSharedPreferences(LANGUAGE_PREF_KEY, Context.MODE_PRIVATE);
        appLanguageIdentifier = languagePreferences.getString(APP_LANGUAGE_IDENTIFIER, null);
        if (appLanguageIdentifier != null)
        {
            for (Language language : SettingsManager.getLanguages(context))
            {
                if (language.getLanguageIdentifier().equals(appLanguageIdentifier))
                {
                    result = language;
                }
            }
        }

        return result;
    }

    /**
     * Saves and applies a language only when it is non-null and its identifier is one of
     * language_identifiers; any other input is ignored without an error.
     */
    public static void setAppLanguage(Context context, Language language) 
    {
        String[] languageIdentifiersArray;
        ArrayList<String> languageIdentifiers;
        SharedPreferences languagePreferences;
        Editor editor;
        DisplayMetrics displayMetrics;
        Configuration configuration;
        Locale locale;

        languageIdentifiersArray = context.getResources().getStringArray(R.array.language_identifiers);
        languageIdentifiers = new ArrayList<String>(Arrays.asList(languageIdentifiersArray));

        if (language != null && languageIdentifiers.contains(language.getLanguageIdentifier()))
        {
            languagePreferences = context.getSharedPreferences(LANGUAGE_PREF_KEY, Context.MODE_PRIVATE);
            editor = languagePreferences.edit();
            editor.putString(APP_LANGUAGE_IDENTIFIER, language.getLanguageIdentifier()); 
            editor.commit();

            // The locale joins language and country, for example "fr" and "CH" give fr_CH; it
            // becomes the JVM default and is written into this context's resource configuration so
            // later resource lookups through it use the new language.
            locale = new Locale(language.getLanguageIdentifier(), language.getCountryIdentifier());
            Locale.setDefault(locale);
            displayMetrics = context.getResources().getDisplayMetrics();
            configuration = context.getResources().getConfiguration();
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * Returns true when the GPS flag has never been saved.
     */
    public static Boolean getGpsEnabled(Context context) 
    {
        SharedPreferences gpsPreferences =context.getSharedPreferences(GPS_PREF_KEY, Context.MODE_PRIVATE);
        return gpsPreferences.getBoolean(GPS_ENABLED, true);
    }

    /**
     * A null argument leaves the stored flag unchanged, so the flag can be flipped but not reset
     * to its default through this method.
     */
    public static void setGpsEnabled(Context context, Boolean gpsEnabled) 
    {
        SharedPreferences gpsPreferences;
        Editor editor;

        if (gpsEnabled != null)
        {
            gpsPreferences = context.getSharedPreferences(GPS_PREF_KEY, Context.MODE_PRIVATE);
            editor = gpsPreferences.edit();
            editor.putBoolean(GPS_ENABLED, gpsEnabled); 
            editor.commit();
        }
    }

    /**
     * Returns null until a country code has been saved.
     */
    public static String getFilterCountryCode(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(FILTER_COUNTRY_CODE_KEY, null);
    }

    /**
     * Null is ignored, so once saved the country code can be replaced but not removed through this
     * method; an empty string is stored as is.
     */
    public static void setFilterCountryCode(Context context, String countryCode) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (countryCode != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(FILTER_COUNTRY_CODE_KEY, countryCode); 
            editor.commit();
        }
    }

    /**
     * The period is stored by enum ordinal, so the fallback 0 maps to the first DateFilterType
     * constant, and reordering that enum changes what saved values mean. A stored ordinal outside
     * the current constant range throws ArrayIndexOutOfBoundsException at the values() lookup.
     */
    public static DateFilterType getDateFilterType(Context context) 
    {
        SharedPreferences filterPreferences;
        int ordinal;

        filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        ordinal = filterPreferences.getInt(FILTER_TIMEPERIOD_KEY, 0);

        return DateFilterType.values()[ordinal];
    }

    /**
     * Writes the ordinal that getDateFilterType reads back; null is ignored and keeps the previous
     * period.
     */
    public static void setDateFilterType(Context context, DateFilterType dateFilterType) 
    {
        SharedPreferences filterPreferences;
        Editor editor;
        int ordinal;

        if (dateFilterType != null)
        {
            ordinal = dateFilterType.ordinal();
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putInt(FILTER_TIMEPERIOD_KEY, ordinal); 
            editor.commit();
        }
    }

    /**
     * The resort query string and its display string sit under separate keys in the filter file
     * and are read and written independently, so keeping them in step is up to the caller. Returns
     * null until saved.
     */
    public static String getResortFilterQueryString(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(RESORT_FILTER_QUERY_STRING_KEY, null);
    }

    /**
     * Null is ignored and keeps the previous query string; an empty string is stored as is.
     */
    public static void setResortFilterQueryString(Context context, String resortFilterQueryString) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (resortFilterQueryString != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(RESORT_FILTER_QUERY_STRING_KEY, resortFilterQueryString); 
            editor.commit();
        }
    }

    /**
     * Returns null until a resort display string has been saved.
     */
    public static String getResortFilterDisplayString(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(RESORT_FILTER_DISPLAY_STRING_KEY, null);
    }

    /**
     * Null is ignored, so the display text can be replaced but not removed here.
     */
    public static void setResortFilterDisplayString(Context context, String resortFilterDisplayString) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (resortFilterDisplayString != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(RESORT_FILTER_DISPLAY_STRING_KEY, resortFilterDisplayString); 
            editor.commit();
        }
    }


    /**
     * Activity counterpart of the resort query string, under its own key in the same filter file;
     * null until saved.
     */
    public static String getActivityFilterQueryString(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(ACTIVITY_FILTER_QUERY_STRING_KEY, null);
    }

    /**
     * Null is ignored and leaves the stored activity query unchanged.
     */
    public static void setActivityFilterQueryString(Context context, String activityFilterQueryString) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (activityFilterQueryString != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(ACTIVITY_FILTER_QUERY_STRING_KEY, activityFilterQueryString); 
            editor.commit();
        }
    }

    /**
     * Returns null until an activity display string has been saved.
     */
    public static String getActivityFilterDisplayString(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(ACTIVITY_FILTER_DISPLAY_STRING_KEY, null);
    }

    /**
     * Null is ignored and leaves the stored activity display text unchanged.
     */
    public static void setActivityFilterDisplayString(Context context, String activityFilterDisplayString) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (activityFilterDisplayString != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(ACTIVITY_FILTER_DISPLAY_STRING_KEY, activityFilterDisplayString); 
            editor.commit();
        }
    }


    /**
     * Recommendation counterpart of the resort query string, in the same filter file; null until
     * saved.
     */
    public static String getRecommendationFilterQueryString(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(RECOMMENDATION_FILTER_QUERY_STRING_KEY, null);
    }

    /**
     * Null is ignored and leaves the stored recommendation query unchanged.
     */
    public static void setRecommendationFilterQueryString(Context context, String recommendationFilterQueryString) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (recommendationFilterQueryString != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(RECOMMENDATION_FILTER_QUERY_STRING_KEY, recommendationFilterQueryString); 
            editor.commit();
        }
    }

    /**
     * Returns null until a recommendation display string has been saved.
     */
    public static String getRecommendationFilterDisplayString(Context context) 
    {
        SharedPreferences filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
        return filterPreferences.getString(RECOMMENDATION_FILTER_DISPLAY_STRING_KEY, null);
    }

    /**
     * Null is ignored and leaves the stored recommendation display text unchanged.
     */
    public static void setRecommendationFilterDisplayString(Context context, String recommendationFilterDisplayString) 
    {
        SharedPreferences filterPreferences;
        Editor editor;

        if (recommendationFilterDisplayString != null)
        {
            filterPreferences = context.getSharedPreferences(FILTER_PREF_KEY, Context.MODE_PRIVATE);
            editor = filterPreferences.edit();
            editor.putString(RECOMMENDATION_FILTER_DISPLAY_STRING_KEY, recommendationFilterDisplayString); 
            editor.commit();
        }
    }

    /**
     * Splits the comma-joined string written by setApiVersions back into a list, so "1.0,1.2"
     * becomes ["1.0", "1.2"]. Returns null, not an empty list, when nothing or an empty string is
     * stored, so callers need a null check.
     */
    public static ArrayList<String> getApiVersions(Context context) 
    {
        SharedPreferences apiVersionsPreferences;
        ArrayList<String> result;
        String[] apiVersionsArray;
        String apiVersionsString;

        apiVersionsPreferences = context.getSharedPreferences(API_VERSIONS_KEY, Context.MODE_PRIVATE);
        apiVersionsString = apiVersionsPreferences.getString(API_VERSIONS_KEY, null);

        result = null;
        if (!StringUtils.isEmpty(apiVersionsString))
        {
            // StringUtils.split treats adjacent commas as one separator and yields no empty
            // tokens, so ",1.0,,1.2," also gives two entries, and a version that itself contains a
            // comma comes back as two entries.
            apiVersionsArray = StringUtils.split(apiVersionsString, ",");
            if (apiVersionsArray != null && apiVersionsArray.length != 0)
            {
                result = new ArrayList<String>(Arrays.asList(apiVersionsArray));
            }
        }

        return result;	
    }

    /**
     * Null or empty lists are skipped, so the previous versions stay stored. Elements are joined
     * with commas by their string form; a null element joins as an empty string, which the reader
     * then drops.
     */
    public static void setApiVersions(Context context, ArrayList<String> apiVersions) 
    {
        SharedPreferences apiVersionsPreferences;
        Editor editor;

        if (!CollectionUtils.isEmpty(apiVersions))
        {
            apiVersionsPreferences = context.getSharedPreferences(API_VERSIONS_KEY, Context.MODE_PRIVATE);
            editor = apiVersionsPreferences.edit();
            editor.putString(API_VERSIONS_KEY, StringUtils.join(apiVersions, ",")); 
            editor.commit();
        }
    }

    /**
     * Returns an empty list, never null, when no ids are saved; the order follows the stored set's
     * iteration order, not the order given to setGcmResortIds.
     */
    public static ArrayList<Integer> getGcmResortIds(Context context) 
    {
        SharedPreferences prefs;
        Set<String> gcmResortIdStringSet;
        ArrayList<Integer> gcmResortIds;

        // restore data
        prefs = context.getSharedPreferences(GCM_PREF_KEY, Context.MODE_PRIVATE);

        // The returned set is only iterated and copied into a new list here, never modified.
        gcmResortIdStringSet = prefs.getStringSet(GCM_RESORT_IDS, null);
        gcmResortIds = new ArrayList<Integer>();
        if (gcmResortIdStringSet != null)
        {
            for (String gcmResortIdString : gcmResortIdStringSet)
            {
                // Each stored string is parsed back to an int; a non-numeric entry throws
                // NumberFormatException.
                gcmResortIds.add(Integer.parseInt(gcmResortIdString));
            }
        }

        return gcmResortIds;
    }

    /**
     * Stores the ids as a string set, so duplicates collapse: [5, 5, 9] is saved as {"5", "9"} and
     * read back as two ids. Unlike setApiVersions, an empty list is written and clears the saved
     * ids; only null is ignored.
     */
    public static void setGcmResortIds(Context context, ArrayList<Integer> gcmResortIds) 
    {
        Editor editor;
        SharedPreferences prefs;
        HashSet<String> gcmDestinationStringSet;

        if (gcmResortIds != null)
        {
            gcmDestinationStringSet = new HashSet<String>();
            for (Integer gcmResortId : gcmResortIds)
            {
                // A null element in the list throws NullPointerException on toString.
                gcmDestinationStringSet.add(gcmResortId.toString());
            }

            prefs = context.getSharedPreferences(GCM_PREF_KEY, Context.MODE_PRIVATE);
            editor = prefs.edit();

            editor.putStringSet(GCM_RESORT_IDS, gcmDestinationStringSet);

            editor.commit();
        }
    }


}
