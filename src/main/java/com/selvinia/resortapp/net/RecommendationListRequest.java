/*
 * Fetches the recommendation list of one resort over REST, hands it with the resort id to the
 * wrapper's persist for caching, and returns the wrapper.
 */
package com.selvinia.resortapp.net;

public class RecommendationListRequest extends SelviniaSpringAndroidSpiceRequest<RecommendationsListResponseWrapper> {
    private int resortId;

    public RecommendationListRequest(int resortId) {
        super(RecommendationsListResponseWrapper.class);
        this.resortId = resortId;
    }

    @Override
    public RecommendationsListResponseWrapper loadDataFromNetwork() throws Exception {
        RecommendationsListResponseWrapper recommendationsListResponseWrapper = getRestTemplate().getForObject(SelviniaUrlGenerator.getRecommendationListUrl(resortId), RecommendationsListResponseWrapper.class);
        try {
            // The resort id is passed along because the wrapper needs it to scope its database
            // writes. Exceptions from saving are caught, so a parsed response is returned
            // regardless.
            recommendationsListResponseWrapper.persist(getSpiceService().getHelper(), resortId);
        } catch (Exception e) {
        }
        return recommendationsListResponseWrapper;
    }
}
