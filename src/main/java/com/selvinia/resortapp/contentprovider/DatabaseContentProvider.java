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
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd;

/**
 * Exposes the app's tables for query and update. Inserts and deletes are dropped by the base
 * class.
 */
public class DatabaseContentProvider extends OrmLiteReadUpdateContentProvider<DatabaseHelper>{

	@Override
	protected Class<DatabaseHelper> getHelperClass() {
		// Tells the base class which helper to open for every operation.
		return DatabaseHelper.class;
	}


	@Override
	public boolean onCreate() {
		
		
	// Each model gets a collection entry (empty path) and a single-row entry, where "#" takes a
	// numeric id. The last number is the match code and must be unique across all entries, or two
	// entries could not be told apart.
	setMatcherController(new MatcherController()
			.add(Resort.class, MimeTypeVnd.SubType.DIRECTORY, "", 15)
			.add(Resort.class, MimeTypeVnd.SubType.ITEM     , "#", 16)
			.add(CurrentMessage.class, MimeTypeVnd.SubType.DIRECTORY, "", 9)
			.add(CurrentMessage.class, MimeTypeVnd.SubType.ITEM     , "#", 10)
			.add(SelviniaActivity.class, MimeTypeVnd.SubType.DIRECTORY, "", 3)
			.add(SelviniaActivity.class, MimeTypeVnd.SubType.ITEM     , "#", 4)
			.add(Recommendation.class, MimeTypeVnd.SubType.DIRECTORY, "", 11)
			.add(Recommendation.class, MimeTypeVnd.SubType.ITEM     , "#", 12)
			.add(Restaurant.class, MimeTypeVnd.SubType.DIRECTORY, "", 7)
			.add(Restaurant.class, MimeTypeVnd.SubType.ITEM     , "#", 8)
			.add(WeatherDayForecast.class, MimeTypeVnd.SubType.DIRECTORY, "", 13)
			.add(WeatherDayForecast.class, MimeTypeVnd.SubType.ITEM     , "#", 14)
			.add(FaqCategory.class, MimeTypeVnd.SubType.DIRECTORY, "", 1)
			.add(FaqCategory.class, MimeTypeVnd.SubType.ITEM     , "#", 2)
			.add(LinkRecommendation.class, MimeTypeVnd.SubType.DIRECTORY, "", 5)
			.add(LinkRecommendation.class, MimeTypeVnd.SubType.ITEM     , "#", 6)
			.add(Category.class, MimeTypeVnd.SubType.DIRECTORY, "", 19)
			.add(Category.class, MimeTypeVnd.SubType.ITEM, "#", 20)
			.add(SelviniaImage.class, MimeTypeVnd.SubType.DIRECTORY, "", 17)
			.add(SelviniaImage.class, MimeTypeVnd.SubType.ITEM, "#", 18)
			.add(RecurringActivityDate.class, MimeTypeVnd.SubType.DIRECTORY, "", 23)
			.add(RecurringActivityDate.class, MimeTypeVnd.SubType.ITEM,  "#", 24)
	);
		
		return true;
	}

}
