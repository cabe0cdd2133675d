/*
 * Runs ORMLite queries through the DatabaseHelper DAOs for three jobs. It decides whether cached
 * rows are older than the cache window. It clears cache timestamps and stored HTML so localized
 * objects reload. It fetches forecasts, the selected resort id and image lists. The expiry checks
 * read last_modified, and resetCacheForAllLocalizedObjects nulls that same column, which makes
 * later checks report expired. SQLException is caught in every method, and most return a fallback
 * of "expired", null or an empty list instead of an error.
 */
package com.selvinia.resortapp.utilities;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.models.FaqCategory;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaBaseModel;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class QueryHelper implements Commons {

    /**
     * Picks the DAO for modelClass and reads the single row with the oldest last_modified
     * (ascending order, limit 1), optionally for one resort only. Returns false only if that
     * timestamp is within OBJECT_CACHE_DURATION_MILLIS of now. An unlisted class, no rows, a null
     * timestamp or an SQLException all give true.
     */
    public static boolean isListDataExpired(DatabaseHelper dbHelper, Class modelClass, Integer resortId) {

        RuntimeExceptionDao dao = null;

        if (modelClass.equals(Resort.class)) {
            dao = dbHelper.getResortRuntimeDao();
        } else if (modelClass.equals(CurrentMessage.class)) {
            dao = dbHelper.getCurrentMessageRuntimeDao();
        } else if (modelClass.equals(SelviniaActivity.class)) {
            dao = dbHelper.getSelviniaActivityRuntimeDao();
        } else if (modelClass.equals(Recommendation.class)) {
            dao = dbHelper.getRecommendationRuntimeDao();
        } else if (modelClass.equals(Restaurant.class)) {
            dao = dbHelper.getRestaurantRuntimeDao();
        } else if (modelClass.equals(WeatherDayForecast.class)) {
            dao = dbHelper.getWeatherDayForecastRuntimeDao();
        } else if (modelClass.equals(FaqCategory.class)) {
            dao = dbHelper.getFaqCategoryRuntimeDao();
        } else if (modelClass.equals(LinkRecommendation.class)) {
            dao = dbHelper.getLinkRecommendationRuntimeDao();
        }

        if (dao != null) {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // Ascending order makes the oldest row decide, so a single stale row marks the whole
            // list stale.
            queryBuilder.orderBy("last_modified", true).limit(1L);
            try {
                // Without a resortId, the oldest row across all resorts decides.
                if (resortId != null) {
                    queryBuilder.where().eq("resort_id", resortId);
                }

                List results = queryBuilder.query();

                if (results != null && results.size() > 0) {
                    // Each listed model class is read through the SelviniaBaseModel cast to get
                    // getLastModified.
                    SelviniaBaseModel item = ((SelviniaBaseModel) results.get(0));

                    Date currentDate = new Date();

                    // data is still fresh if modified within the last 30 minutes
                    if (item.getLastModified() != null && item.getLastModified().getTime() > (currentDate.getTime() - OBJECT_CACHE_DURATION_MILLIS)) {
                        return false;
                    }
                }

            } catch (SQLException ex) {

            }
        }

        return true;
    }

    /**
     * Same 30-minute rule for slideshow images; for a restaurant, for its multimedia preview images,
     * since its detail answer brings the slideshow images too. If both ids are given, resortId
     * takes precedence.
     */
    public static boolean isImpressionDataExpired(DatabaseHelper dbHelper, Integer resortId, Integer restaurantId) {
        // Checks the oldest image row of the chosen kind against the same cutoff as
        // isListDataExpired. No matching rows, a null timestamp or an SQLException all report
        // expired.
        RuntimeExceptionDao dao = dbHelper.getSelviniaImageRuntimeDao();

        if (dao != null) {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // Oldest-first ordering again, so the stalest matching image decides.
            queryBuilder.orderBy("last_modified", true).limit(1L);

            try {

                Where whereClause = queryBuilder.where();
                if (resortId != null) {
                    whereClause.eq("resort_id", resortId).and().eq("type", "resort_slideshow_image");
                } else if (restaurantId != null) {
                    whereClause.eq("restaurant_id", restaurantId).and().eq("type", "restaurant_multimedia_content_preview_image");
                }

                List results = queryBuilder.query();

                if (results != null && results.size() > 0) {
                    SelviniaImage item = ((SelviniaImage) results.get(0));

                    Date currentDate = new Date();

                    if (item.getLastModified() != null && item.getLastModified().getTime() > (currentDate.getTime() - OBJECT_CACHE_DURATION_MILLIS)) {
                        // current date -30min still lower than last modify date
                        return false;
                    }
                }

            } catch (SQLException ex) {

            }
        }

        return true;
    }

    // reset the caches for localized objects by setting the modification dates and cached html fields to null.
    public static void resetCacheForAllLocalizedObjects(DatabaseHelper dbHelper) {

        // set "last_modified" to null
        {
            List<RuntimeExceptionDao> daoList = new ArrayList<RuntimeExceptionDao>();
            // Nulling last_modified makes isListDataExpired return true for these tables on its
            // next check, because a null timestamp counts as expired.
            daoList.add(dbHelper.getResortRuntimeDao());
            daoList.add(dbHelper.getSelviniaActivityRuntimeDao());
            daoList.add(dbHelper.getCategoryRuntimeDao());
            daoList.add(dbHelper.getClimateChartRuntimeDao());
            daoList.add(dbHelper.getContactRuntimeDao());
            daoList.add(dbHelper.getFaqCategoryRuntimeDao());
            daoList.add(dbHelper.getLinkRecommendationRuntimeDao());
            daoList.add(dbHelper.getMapRuntimeDao());
            daoList.add(dbHelper.getMapLocationRuntimeDao());
            daoList.add(dbHelper.getRestaurantRuntimeDao());
            daoList.add(dbHelper.getWeatherDayForecastRuntimeDao());
            daoList.add(dbHelper.getMultimediaContentRuntimeDao());
            daoList.add(dbHelper.getCurrentMessageRuntimeDao());
            daoList.add(dbHelper.getRecommendationRuntimeDao());

            for (RuntimeExceptionDao dao : daoList) {

                try {
                    UpdateBuilder updateBuilder = dao.updateBuilder();

                    updateBuilder.updateColumnValue("last_modified", null);
                    updateBuilder.update();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // set "last_modified_html" field to null
        {
            List<RuntimeExceptionDao> daoList = new ArrayList<RuntimeExceptionDao>();
            daoList.add(dbHelper.getResortRuntimeDao());
            daoList.add(dbHelper.getSelviniaActivityRuntimeDao());
            daoList.add(dbHelper.getRestaurantRuntimeDao());
            daoList.add(dbHelper.getCurrentMessageRuntimeDao());
            daoList.add(dbHelper.getRecommendationRuntimeDao());
            daoList.add(dbHelper.getFaqCategoryRuntimeDao());

            for (RuntimeExceptionDao dao : daoList) {

                try {
                    UpdateBuilder updateBuilder = dao.updateBuilder();

                    updateBuilder.updateColumnValue("last_modified_html", null);
                    updateBuilder.update();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // reset cached html of detail pages
        {
            // Clears the stored detail page HTML of these seven tables. Map locations and
            // forecasts are in this list but not in the last_modified_html pass.
            List<RuntimeExceptionDao> daoList = new ArrayList<RuntimeExceptionDao>();
            daoList.add(dbHelper.getResortRuntimeDao());
            daoList.add(dbHelper.getSelviniaActivityRuntimeDao());
            daoList.add(dbHelper.getMapLocationRuntimeDao());
            daoList.add(dbHelper.getRestaurantRuntimeDao());
            daoList.add(dbHelper.getWeatherDayForecastRuntimeDao());
            daoList.add(dbHelper.getCurrentMessageRuntimeDao());
            daoList.add(dbHelper.getRecommendationRuntimeDao());

            for (RuntimeExceptionDao dao : daoList) {

                try {
                    UpdateBuilder updateBuilder = dao.updateBuilder();

                    updateBuilder.updateColumnValue("detail_page_html", null);
                    updateBuilder.update();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // reset cached html of FAQ pages
        {
            // FAQ categories also keep their entries' HTML in faq_entries_html, which is cleared
            // in this separate step.
            RuntimeExceptionDao dao = dbHelper.getFaqCategoryRuntimeDao();

            UpdateBuilder updateBuilder = dao.updateBuilder();

            try {
                updateBuilder.updateColumnValue("faq_entries_html", null);
                updateBuilder.update();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the earliest forecast for the resort dated on or after today's UTC midnight. That is
     * today's entry when one exists, and otherwise the next future day. Returns null when none
     * exists or the query fails.
     */
    public static WeatherDayForecast getCurrentWeatherDayForecastForResortId(DatabaseHelper dbHelper, Integer resortId) {
        WeatherDayForecast returnForecast = null;

        // Same UTC midnight truncation as Helper.removeTimeFromDate: 14:35 UTC becomes 00:00 UTC,
        // so a forecast dated at the start of today still passes the ge test.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        RuntimeExceptionDao dao = dbHelper.getWeatherDayForecastRuntimeDao();
        QueryBuilder queryBuilder = dao.queryBuilder();
        // Ascending date order plus taking element 0 is what selects the nearest day.
        queryBuilder.orderBy("date", true);

        try {
            Where where = queryBuilder.where();
            where.eq("resort_id", resortId).and().ge("date", cal.getTime());
            List<WeatherDayForecast> results = queryBuilder.query();

            if (results.size() > 0) {
                returnForecast = results.get(0);
            }

        } catch (SQLException ex) {

        }

        return returnForecast;
    }

    public static Integer getSelectedResortId(DatabaseHelper dbHelper) {
        Integer selectedId = null;

        try {
            RuntimeExceptionDao resortDao = dbHelper.getResortRuntimeDao();
            // The raw query returns columns as strings, and the first row's first column is
            // parsed. If several rows are selected, the one SQLite happens to return first wins,
            // because there is no ORDER BY.
            GenericRawResults<String[]> results = resortDao.queryRaw("SELECT _id FROM `resorts` WHERE selected = 1");

            List<String[]> resultList = results.getResults();

            if (resultList.size() > 0 && resultList.get(0).length > 0) {
                String[] data = resultList.get(0);

                // A non-numeric value throws NumberFormatException, which the broad catch turns
                // into a null result.
                selectedId = Integer.parseInt(data[0]);
            }
        } catch (Exception ex) {
        }

        return selectedId;
    }

    /**
     * Returns the resort's images plus every category image regardless of resort, because the type
     * test is joined with OR. An SQLException leaves the list empty.
     */
    public static ArrayList<SelviniaImage> getAllImagesForResort(DatabaseHelper dbHelper, Integer resortId) {
        ArrayList<SelviniaImage> allImages = new ArrayList<SelviniaImage>();

        RuntimeExceptionDao<SelviniaImage, String> imageDao = dbHelper.getSelviniaImageRuntimeDao();

        QueryBuilder<SelviniaImage, String> imageQuery = imageDao.queryBuilder();
        try {
            // ORMLite chains these conditions left to right, producing resort_id = ? OR type IN
            // (...).
            imageQuery.where().eq("resort_id", resortId).or().in("type", "category_image", "category_selected_image", "category_template_image");

            List<SelviniaImage> multimediaContentList = imageDao.query(imageQuery.prepare());
            if (multimediaContentList != null) {
                allImages.addAll(multimediaContentList);
            }

        } catch (SQLException ex) {

        }

        return allImages;
    }

    /**
     * Returns the resort's or restaurant's slideshow images sorted by position. Any other
     * SlideshowType returns an empty list without querying, and an SQLException also leaves it
     * empty.
     */
    public static ArrayList<SelviniaImage> queryForSlideshowImages(DatabaseHelper dbHelper, Integer entityId, SlideshowType slideshowType) {
        ArrayList<SelviniaImage> allImages = new ArrayList<SelviniaImage>();

        RuntimeExceptionDao<SelviniaImage, String> imageDao = dbHelper.getSelviniaImageRuntimeDao();

        QueryBuilder<SelviniaImage, String> imageQuery = imageDao.queryBuilder();
        imageQuery.orderBy("position", true);

        try {
            Where<SelviniaImage, String> imageQueryWhere = imageQuery.where();

            if (SlideshowType.SLIDESHOW_TYPE_RESORT == slideshowType) {

                imageQueryWhere.eq("resort_id", entityId).and().eq("type", "resort_slideshow_image");
            } else if (SlideshowType.SLIDESHOW_TYPE_RESTAURANT == slideshowType) {

                imageQueryWhere.eq("restaurant_id", entityId).and().eq("type", "restaurant_slideshow_image");
            } else {
                return allImages;
            }

            // Copies the query result into a new ArrayList, replacing the empty one created above.
            allImages = new ArrayList<SelviniaImage>(imageDao.query(imageQuery.prepare()));

        } catch (SQLException ex) {

        }

        return allImages;
    }
}
