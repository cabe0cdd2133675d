/*
 * Application subclass that runs at process start. It keeps the application context and a Firebase
 * Analytics instance in static fields, registers activity lifecycle callbacks and sets up the
 * global image loader. The static accessors let code without a Context reach these values, but
 * they hold null until onCreate has run. The remaining methods build lower-case screen-class path
 * strings from a language and an optional resort.
 */
package com.selvinia.resortapp.utilities;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SelviniaApplication extends Application {

    private static Context context;
    private static FirebaseAnalytics firebaseAnalytics;

    public void onCreate() {
        super.onCreate();
        // Stored statically so getAppContext can return it from anywhere; the application context
        // lives as long as the process.
        SelviniaApplication.context = getApplicationContext();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        registerActivityLifecycleCallbacks(AppStateInformation.getDefault());

        File cacheDirectory = StorageUtils.getCacheDirectory(context);
        // These default options cache every loaded image both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // UnlimitedDiskCache puts no size cap on files in the app cache directory. ImageLoader has
        // to be initialised like this before any display call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCache(new UnlimitedDiskCache(cacheDirectory))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return SelviniaApplication.context;
    }

    /**
     * Both tracker accessors re-enable collection on every call before returning the shared
     * instance. Calling either one before onCreate throws NullPointerException.
     */
    public synchronized FirebaseAnalytics getTracker() {

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        return firebaseAnalytics;
    }

    public static synchronized FirebaseAnalytics tracker() {

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        return firebaseAnalytics;
    }

    /**
     * Builds "/lang-country/resort/" in lower case with all spaces removed, skipping any null
     * part; language must not be null. For example, identifiers DE and AT with resort name " Aa Bb
     * " give "/de-at/aabb/", and with a null country the result is "/de-aabb/". The output is
     * identical to the static getScreenClassValueForResort.
     */
    public String getScreenClassForResort(final Resort resort, final Language language) {

        StringBuilder classBuilder = new StringBuilder();
        classBuilder.append('/');

        if (language.getLanguageIdentifier() != null) {
            classBuilder.append(language.getLanguageIdentifier().toLowerCase());
            classBuilder.append('-');
        }

        if (language.getCountryIdentifier() != null) {
            classBuilder.append(language.getCountryIdentifier().toLowerCase());
            classBuilder.append('/');
        }

        if (resort != null && resort.getName() != null) {
            classBuilder.append(resort.getName().trim().toLowerCase());
            classBuilder.append('/');
        }

        return classBuilder.toString().replace(" ", "");
    }

    public static String getScreenClassValueForResort(final Resort resort, final Language language) {

        StringBuilder classBuilder = new StringBuilder();
        classBuilder.append('/');

        if (language.getLanguageIdentifier() != null) {
            classBuilder.append(language.getLanguageIdentifier().toLowerCase());
            classBuilder.append('-');
        }

        if (language.getCountryIdentifier() != null) {
            classBuilder.append(language.getCountryIdentifier().toLowerCase());
            classBuilder.append('/');
        }

        if (resort != null && resort.getName() != null) {
            classBuilder.append(resort.getName().trim().toLowerCase());
            classBuilder.append('/');
        }

        return classBuilder.toString().replace(" ", "");
    }

    /**
     * Same as the resort variant without the resort segment, giving for example "/de-at/".
     */
    public static String getScreenClassValueForLanguage(final Language language) {

        StringBuilder classBuilder = new StringBuilder();
        classBuilder.append('/');

        if (language.getLanguageIdentifier() != null) {
            classBuilder.append(language.getLanguageIdentifier().toLowerCase());
            classBuilder.append('-');
        }

        if (language.getCountryIdentifier() != null) {
            classBuilder.append(language.getCountryIdentifier().toLowerCase());
            classBuilder.append('/');
        }

        return classBuilder.toString().replace(" ", "");
    }
}
