package com.selvinia.resortapp.interfaces;

/**
 * Implemented by Fragments that need to populate with data through a network request.
 */
public interface ApiFragment {

    /**
     * @return Returns the key used by the CacheManager to cache the data of this request
     */
    String getCacheKey();

    /**
     * Called, when we have cached content to display while the actual request is running
     */
    void setupWithCachedContent();

    /**
     * Called to kick of the actual request, if onlyAddListener is true, only a request still pending under the cache key is listened to
     * @param onlyAddListener true, if a pending request should be rejoined instead of a new one being started
     */
    void startRequest(boolean onlyAddListener);

    /**
     * @return true, if content is currently being displayed/shown
     */
    boolean isContentVisible();

    /**
     * @return true, if data is expired
     */
    boolean isDataExpired();
}
