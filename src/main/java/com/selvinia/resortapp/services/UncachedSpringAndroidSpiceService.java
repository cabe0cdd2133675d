/*
 * A RoboSpice service that runs network requests on NUMBER_OF_NETWORK_THREADS threads at top
 * priority. It stores nothing in a cache and maps JSON with Jackson using snake_case keys. It
 * holds one ORMLite DatabaseHelper for its lifetime, opened in onCreate and released in onDestroy.
 * Before passing a request to the base class queue, addRequest gives each
 * SelviniaSpringAndroidSpiceRequest a reference to this service.
 */
package com.selvinia.resortapp.services;

import android.app.Application;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.net.SelviniaSpringAndroidSpiceRequest;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Set;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Uncached (for simplicity) SpringAndroid service. Every SelviNia request gets a reference to this service using setSpiceService(this).
 */
public class UncachedSpringAndroidSpiceService extends SpringAndroidSpiceService implements Commons {
    private String TAG = UncachedSpringAndroidSpiceService.class.getSimpleName();
    /**
     * Null until getHelper runs, and null again after releaseHelper; it is protected, so
     * subclasses may read it directly.
     */
    protected DatabaseHelper databaseHelper;


    @Override
    public void onCreate() {
        super.onCreate();
        getHelper();
    }


    @Override
    public void onDestroy() {
        releaseHelper();
        super.onDestroy();
    }

    /**
     * OpenHelperManager counts references, and the null check means this service takes at most one
     * of them, however often getHelper is called; releaseHelper gives back that one.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public void releaseHelper() {
        // Releasing only when the helper is non-null keeps one release per acquire, so a second
        // call does nothing.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }


    @Override
    public int getThreadCount() {
        return NUMBER_OF_NETWORK_THREADS;
    }

    @Override
    public int getThreadPriority() {
        // Thread.MAX_PRIORITY is 10, the highest Java thread priority.
        return Thread.MAX_PRIORITY;
    }

    /**
     * Cache manager that stores nothing and hands the data straight back.
     */
    @Override
    public CacheManager createCacheManager(Application application) {

        // Only the save hook is overridden and no persisters are added, so results pass through
        // unchanged and nothing is stored.
        return new CacheManager() {
            @Override
            public <T> T saveDataToCacheAndReturnData(T data, Object key) throws CacheSavingException,
                    CacheCreationException {
                return data;
            }
        };
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate t = new RestTemplate();

        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();

        // Maps a Java property such as resortIds to the JSON key resort_ids, in both directions.
        converter.getObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);

        List<HttpMessageConverter<?>> mcs = t.getMessageConverters();
        // new RestTemplate() of Spring for Android 1.0.x registers no converters, so this is the
        // only one, and every JSON request and answer goes through the naming strategy.
        mcs.add(converter);
        t.setMessageConverters(mcs);
        return t;
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        // Only SelviniaSpringAndroidSpiceRequest instances get this service set before queueing;
        // other requests pass through unchanged.
        if (request.getSpiceRequest() instanceof SelviniaSpringAndroidSpiceRequest) {
            ((SelviniaSpringAndroidSpiceRequest) request.getSpiceRequest()).setSpiceService(this);
        }
        super.addRequest(request, listRequestListener);
    }
}
