/*
 * Fills placeholder tokens in HTML detail templates: a detail image, event images, per-category
 * template images and a current temperature. Each image token becomes the image's cached file URL
 * when there is one, or its remote URL otherwise. The activity and recommendation variants load
 * the detail image and the matching categories through DatabaseHelper's DAOs, while the other
 * image variants take the images as arguments. replaceCurrentTemperature reads hourly forecasts
 * for the forecast's resort and date, and getTemplateBaseUrl returns the Android asset folder URL.
 */
package com.selvinia.resortapp.utilities;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.models.WeatherHourForecast;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.util.CollectionUtils;

public class TemplateHelper implements Commons {

    // Constants
    private static final String TAG = TemplateHelper.class.getSimpleName();

    /**
     * String.replace swaps every occurrence of the token. A null detail returns html unchanged,
     * but a non-null detail needs a non-null html.
     */
    public static String replaceDetailImage(SelviniaImage detail, String html) {
        if (detail != null) {

            // Replace detail image identifier with the actual image url or cached path if existing
            String detailUrl = detail.getCachedImageFileUrl();
            if (detailUrl != null) {
                return html.replace("_detail_image_", detailUrl);
            } else {
                return html.replace("_detail_image_", detail.getUrl());
            }

        } else {
            return html;
        }
    }

    public static String replaceImageIdentifiersForResortDetails(String html, SelviniaImage detail, SelviniaImage event) {
        // replace detail image
        html = replaceDetailImage(detail, html);

        // This method replaces the unnumbered event token, unlike the numbered tokens handled by
        // the list-based variant.
        if (event != null) {
            // replace event image
            String url = event.getCachedImageFileUrl();
            if (url != null) {
                html = html.replace("_event_image_", url);
            } else {
                html = html.replace("_event_image_", event.getUrl());
            }
        }

        return html;
    }

    public static String replaceImageIdentifiers(DatabaseHelper databaseHelper, SelviniaActivity activity) {

        // When the activity has no detail HTML, null is returned and no queries run.
        String html = activity.getDetailPageHtml();
        if (html != null) {

            // replace detail image
            SelviniaImage detail = activity.queryForDetailImage(databaseHelper);
            if (detail != null) {
                html = replaceDetailImage(detail, html);
            }


            // query categories for the activity
            final String whereBitMask = String.format(Locale.US, "((%s & %d) > 0)",
                    "bitmask",
                    activity.getCategoryBitmask());

            List<Category> categories = null;

            RuntimeExceptionDao<Category, Integer> simpleDao = databaseHelper.getCategoryRuntimeDao();
            try {
                // If the query throws, categories stays null and only the detail image has been
                // replaced.
                categories = simpleDao.queryBuilder().where().eq("activity_enabled", true).and().raw(whereBitMask).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (categories != null) {
                // iterate over categories
                for (Category category : categories) {
                    // replace category template images
                    String categoryImageName = String.format(Locale.US, "_category_template_image_%d_", category.getId());

                    SelviniaImage image = category.queryForTemplateImage(databaseHelper);
                    // Categories without a template image leave their token in the HTML.
                    if (image != null) {
                        String url = image.getCachedImageFileUrl();
                        if (url != null) {
                            html = html.replace(categoryImageName, url);
                        } else {
                            html = html.replace(categoryImageName, image.getUrl());
                        }
                    }
                }
            }
        }


        return html;
    }

    /**
     * Works like the activity variant, except that categories are filtered on
     * recommendation_enabled.
     */
    public static String replaceImageIdentifiers(DatabaseHelper databaseHelper, Recommendation recommendation) {

        String html = recommendation.getDetailPageHtml();
        if (html != null) {

            // replace detail image
            SelviniaImage detail = recommendation.queryForDetailImage(databaseHelper);
            if (detail != null) {
                html = replaceDetailImage(detail, html);
            }


            // query categories for the recommendation
            final String whereBitMask = String.format(Locale.US, "((%s & %d) > 0)",
                    "bitmask",
                    recommendation.getCategoryBitmask());

            List<Category> categories = null;

            RuntimeExceptionDao<Category, Integer> simpleDao = databaseHelper.getCategoryRuntimeDao();
            try {
                categories = simpleDao.queryBuilder().where().eq("recommendation_enabled", true).and().raw(whereBitMask).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (categories != null) {
                // iterate over categories
                for (Category category : categories) {
                    // replace category template images
                    String categoryImageName = String.format(Locale.US, "_category_template_image_%d_", category.getId());

                    SelviniaImage image = category.queryForTemplateImage(databaseHelper);
                    if (image != null) {
                        String url = image.getCachedImageFileUrl();
                        if (url != null) {
                            html = html.replace(categoryImageName, url);
                        } else {
                            html = html.replace(categoryImageName, image.getUrl());
                        }
                    }
                }
            }
        }


        return html;
    }

    /**
     * Event tokens are numbered by image position, so position 2 fills "_event_image_2_". The
     * events list must be non-null.
     */
    public static String replaceImageIdentifiers(String html, SelviniaImage detail, ArrayList<SelviniaImage> events) {

        // replace detail image
        html = replaceDetailImage(detail, html);
        for (SelviniaImage eventImage : events) {

            // replace event images
            String eventImageName = String.format(Locale.US, "_event_image_%d_", eventImage.getPosition());

            String url = eventImage.getCachedImageFileUrl();
            if (url != null) {
                html = html.replace(eventImageName, url);
            } else {
                html = html.replace(eventImageName, eventImage.getUrl());
            }
        }

        return html;
    }

    public static String replaceCurrentTemperature(DatabaseHelper databaseHelper, String html, Integer weatherDayForecastId) {

        // The "-" value stays when the day forecast is missing, when no hour comes before the
        // current time, or when the query fails.
        String currentTemperature = "-";
        WeatherDayForecast forecastDay = databaseHelper.getWeatherDayForecastRuntimeDao().queryForId(weatherDayForecastId);
        if (forecastDay != null) {

            // get current time
            Calendar cNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cNow.setTime(new Date());

            // merge forecast day with current time
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Combines the forecast's calendar date with the current UTC clock time, so the hours
            // are compared against "now" on that day.
            c.setTime(forecastDay.getDate());
            c.set(Calendar.HOUR_OF_DAY, cNow.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, cNow.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, cNow.get(Calendar.SECOND));
            Date todayTime = c.getTime();

            // prepare today date range
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            Date todayBegin = c.getTime();

            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            Date todayEnd = c.getTime();

            // prepare query
            QueryBuilder<WeatherHourForecast, Integer> hourForecastQueryBuilder = databaseHelper.getWeatherHourForecastRuntimeDao().queryBuilder();
            // Ascending order is required by the loop below, which stops at the first hour not
            // earlier than todayTime.
            hourForecastQueryBuilder.orderBy("date", true);

            try {
                // get hour forecasts for the forecast's resort for today
                hourForecastQueryBuilder.where().eq("resort_id", forecastDay.getResortId())
                        .and()
                        .ge("date", todayBegin)
                        .and()
                        .le("date", todayEnd);
                List<WeatherHourForecast> hours = hourForecastQueryBuilder.query();

                // filter current temperature
                WeatherHourForecast current = null;
                if (!CollectionUtils.isEmpty(hours)) {
                    for (WeatherHourForecast hour : hours) {
                        // Keeps the last hour strictly before now. With hours at 09:00, 12:00 and
                        // 15:00 and a time of 13:30, 12:00 is picked. At 08:00 none is picked and
                        // "-" stays.
                        if (todayTime.getTime() > hour.getDate().getTime()) {
                            current = hour;
                        } else {
                            break;
                        }
                    }
                }

                if (current != null) {
                    currentTemperature = Integer.valueOf(current.getTemperature()).toString();
                }

            } catch (SQLException e) {
            }
        }

        // html must be non-null, and every occurrence of the token is replaced.
        return html.replace("_current_temperature_", currentTemperature);
    }

    /**
     * Returns the URL of the app's bundled asset folder.
     */
    public static String getTemplateBaseUrl() {
        return "file:///android_asset/";
    }
}
