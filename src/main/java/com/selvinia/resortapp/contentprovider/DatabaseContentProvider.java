/*
 * Exposes the app's ORMLite tables through one content provider. onCreate registers two URI
 * patterns for each of eleven model classes, and the match codes come from each model's contract
 * class. Each model gets a directory pattern with an empty path and an item pattern with a numeric
 * id. getHelperClass tells the base which database helper to open. Because the parent refuses
 * insert, bulk insert and delete, only query and update requests reach the library's handling.
 */
package com.selvinia.resortapp.contentprovider;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.models.FaqCategory;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.RecurringActivityDate;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.CurrentMessageContract;
import com.selvinia.resortapp.models.FaqCategoryContract;
import com.selvinia.resortapp.models.LinkRecommendationContract;
import com.selvinia.resortapp.models.RecommendationContract;
import com.selvinia.resortapp.models.RecurringActivityDateContract;
import com.selvinia.resortapp.models.ResortContract;
import com.selvinia.resortapp.models.RestaurantContract;
import com.selvinia.resortapp.models.SelviniaActivityContract;
import com.selvinia.resortapp.models.SelviniaImageContract;
import com.selvinia.resortapp.models.WeatherDayForecastContract;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd;

/**
 * Extends the read-update base, so query and update are handled by OrmLiteSimpleContentProvider,
 * and insert, bulk insert and delete return null or 0.
 */
public class DatabaseContentProvider extends OrmLiteReadUpdateContentProvider<DatabaseHelper>{

	@Override
	protected Class<DatabaseHelper> getHelperClass() {
		// The base uses this class to create the helper that gives access to the models registered
		// below.
		return DatabaseHelper.class;
	}


	/**
	 * Registers the full URI table in one chained call on a new MatcherController. To serve a new
	 * model through this provider, add both a directory entry and an item entry to this chain.
	 */
	@Override
	public boolean onCreate() {
		
		
	// Each model gets a collection entry (empty path) and a single-row entry, where "#" takes a
	// numeric id. The last argument is the match code and must be unique across all entries, or two
	// entries could not be told apart.
	setMatcherController(new MatcherController()
			.add(Resort.class, MimeTypeVnd.SubType.DIRECTORY, "", ResortContract.CONTENT_URI_PATTERN_MANY)
			.add(Resort.class, MimeTypeVnd.SubType.ITEM     , "#", ResortContract.CONTENT_URI_PATTERN_ONE)
			.add(CurrentMessage.class, MimeTypeVnd.SubType.DIRECTORY, "", CurrentMessageContract.CONTENT_URI_PATTERN_MANY)
			.add(CurrentMessage.class, MimeTypeVnd.SubType.ITEM     , "#", CurrentMessageContract.CONTENT_URI_PATTERN_ONE)
			.add(SelviniaActivity.class, MimeTypeVnd.SubType.DIRECTORY, "", SelviniaActivityContract.CONTENT_URI_PATTERN_MANY)
			.add(SelviniaActivity.class, MimeTypeVnd.SubType.ITEM     , "#", SelviniaActivityContract.CONTENT_URI_PATTERN_ONE)
			.add(Recommendation.class, MimeTypeVnd.SubType.DIRECTORY, "", RecommendationContract.CONTENT_URI_PATTERN_MANY)
			.add(Recommendation.class, MimeTypeVnd.SubType.ITEM     , "#", RecommendationContract.CONTENT_URI_PATTERN_ONE)
			.add(Restaurant.class, MimeTypeVnd.SubType.DIRECTORY, "", RestaurantContract.CONTENT_URI_PATTERN_MANY)
			.add(Restaurant.class, MimeTypeVnd.SubType.ITEM     , "#", RestaurantContract.CONTENT_URI_PATTERN_ONE)
			.add(WeatherDayForecast.class, MimeTypeVnd.SubType.DIRECTORY, "", WeatherDayForecastContract.CONTENT_URI_PATTERN_MANY)
			.add(WeatherDayForecast.class, MimeTypeVnd.SubType.ITEM     , "#", WeatherDayForecastContract.CONTENT_URI_PATTERN_ONE)
			.add(FaqCategory.class, MimeTypeVnd.SubType.DIRECTORY, "", FaqCategoryContract.CONTENT_URI_PATTERN_MANY)
			.add(FaqCategory.class, MimeTypeVnd.SubType.ITEM     , "#", FaqCategoryContract.CONTENT_URI_PATTERN_ONE)
			.add(LinkRecommendation.class, MimeTypeVnd.SubType.DIRECTORY, "", LinkRecommendationContract.CONTENT_URI_PATTERN_MANY)
			.add(LinkRecommendation.class, MimeTypeVnd.SubType.ITEM     , "#", LinkRecommendationContract.CONTENT_URI_PATTERN_ONE)
			.add(Category.class, MimeTypeVnd.SubType.DIRECTORY, "", CategoryContract.CONTENT_URI_PATTERN_MANY)
			.add(Category.class, MimeTypeVnd.SubType.ITEM, "#", CategoryContract.CONTENT_URI_PATTERN_ONE)
			.add(SelviniaImage.class, MimeTypeVnd.SubType.DIRECTORY, "", SelviniaImageContract.CONTENT_URI_PATTERN_MANY)
			.add(SelviniaImage.class, MimeTypeVnd.SubType.ITEM, "#", SelviniaImageContract.CONTENT_URI_PATTERN_ONE)
			.add(RecurringActivityDate.class, MimeTypeVnd.SubType.DIRECTORY, "", RecurringActivityDateContract.CONTENT_URI_PATTERN_MANY)
			.add(RecurringActivityDate.class, MimeTypeVnd.SubType.ITEM,  "#", RecurringActivityDateContract.CONTENT_URI_PATTERN_ONE)
	);
		
		// Returning true reports that the provider loaded.
		return true;
	}

}
