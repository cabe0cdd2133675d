/*
 * Fetches the weather forecast list for one resort, stores it through the wrapper with the resort
 * id, and returns it even if storing failed.
 */
package com.selvinia.resortapp.net;

public class WeatherForecastListRequest extends SelviniaSpringAndroidSpiceRequest<WeatherForecastListResponseWrapper> {

    private int resortId;

    public WeatherForecastListRequest(int resortId) {
        super(WeatherForecastListResponseWrapper.class);
        this.resortId = resortId;
    }

    @Override
    public WeatherForecastListResponseWrapper loadDataFromNetwork() throws Exception {
        WeatherForecastListResponseWrapper weatherForecastListResponseWrapper = getRestTemplate()
                .getForObject(SelviniaUrlGenerator.getWeatherForecastListUrl(resortId),
                        WeatherForecastListResponseWrapper.class);
        // Persist exceptions are swallowed; a null body throws inside persist, the exception is
        // caught, and null is returned.
        try {
            weatherForecastListResponseWrapper.persist(getSpiceService().getHelper(), resortId);
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return weatherForecastListResponseWrapper;
    }
}
