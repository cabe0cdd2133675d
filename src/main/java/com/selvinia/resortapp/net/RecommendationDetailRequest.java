package com.selvinia.resortapp.net;

/**
 * Fetches one recommendation by its own id over REST, stores it with its images through the
 * wrapper's persist, and returns the wrapper.
 */
public class RecommendationDetailRequest extends SelviniaSpringAndroidSpiceRequest<RecommendationDetailResponseWrapper> {
    private int recommendationId;

    public RecommendationDetailRequest(int recommendationId){
        super(RecommendationDetailResponseWrapper.class);
        this.recommendationId = recommendationId;
    }

    @Override
    public RecommendationDetailResponseWrapper loadDataFromNetwork() throws Exception {
        RecommendationDetailResponseWrapper recommendationDetailResponseWrapper = getRestTemplate().getForObject(SelviniaUrlGenerator.getRecommendationDetailUrl(recommendationId), RecommendationDetailResponseWrapper.class);
        try {
            // persist needs only the database helper, since the recommendation id comes from the
            // payload. Any exception it throws is caught, so the caller still gets the parsed
            // wrapper.
            recommendationDetailResponseWrapper.persist(getSpiceService().getHelper());
        } catch (Exception e) {
        }
        return recommendationDetailResponseWrapper;
    }

}
