/*
 * Fetches the link-recommendation list for one resort over REST, caches it in the local database
 * through the wrapper's persist, and returns the wrapper.
 */
package com.selvinia.resortapp.net;

public class LinkRecommendationListRequest extends SelviniaSpringAndroidSpiceRequest<LinkRecommendationResponseWrapper> {
    private int resortId;

    public LinkRecommendationListRequest(int resortId) {
        super(LinkRecommendationResponseWrapper.class);
        this.resortId = resortId;
    }

    @Override
    public LinkRecommendationResponseWrapper loadDataFromNetwork() throws Exception {
        LinkRecommendationResponseWrapper linkRecommendationResponseWrapper = getRestTemplate().getForObject(SelviniaUrlGenerator.getLinkRecommendationListUrl(resortId), LinkRecommendationResponseWrapper.class);
        try {
            // Saving runs inside a catch-all, so a database failure still returns the fetched
            // wrapper; errors from getForObject, outside the try, reach the caller.
            linkRecommendationResponseWrapper.persist(getSpiceService().getHelper(), resortId);
        } catch(Exception e) {

        }
        return linkRecommendationResponseWrapper;
    }

}
