/*
 * Shows a restaurant's impression media in the inherited impressions adapter, with videos first
 * and slideshow images after them. newInstance puts the restaurant ID into the arguments and
 * onCreateView reads it back. Both startRequest and setupContent do nothing while the ID is null.
 * Fresh data is fetched through the spice manager under this fragment's cache key. On success and
 * on failure alike, the listener rebuilds the list from the local database, so either outcome ends
 * with the stored rows on screen.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.ImpressionAdapterObject;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.net.RestaurantImpressionsRequest;
import com.selvinia.resortapp.net.RestaurantImpressionsResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class RestaurantImpressionsDetailFragment extends ImpressionsDetailFragment implements Commons, ApiFragment {

	/**
	 * Arguments are set only when an ID is given; without one the fragment gets no bundle and
	 * restaurantId stays unset.
	 */
	public static RestaurantImpressionsDetailFragment newInstance(Integer restaurantId) {
		RestaurantImpressionsDetailFragment f = new RestaurantImpressionsDetailFragment();
		Bundle args = new Bundle();
		if (restaurantId != null)
			args.putInt(RESTAURANT_ID, restaurantId);

		if (!args.isEmpty())
			f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		screenName = getString(R.string.screen_name_restaurant_impressions);

		// get restaurant ID from arguments
		Bundle args = getArguments();
		if (args != null)
			restaurantId = args.getInt(RESTAURANT_ID);

		return rootView;
	}

	/**
	 * Rebuilds the rows from the database, matching on restaurant_id: one row per restaurant-owned
	 * video, then one row per image of type RESTAURANT_SLIDESHOW_IMAGE_TYPE.
	 */
	private void setupContent() {

		if (restaurantId != null) {
			ArrayList<ImpressionAdapterObject> impressionAdapterObjects = new ArrayList<ImpressionAdapterObject>();

			RuntimeExceptionDao<MultimediaContent, Integer> multimediaContentDao = getDatabaseHelper().getMultimediaContentRuntimeDao();
			RuntimeExceptionDao<SelviniaImage, String> selviniaImageDao = getDatabaseHelper().getSelviniaImageRuntimeDao();

			// impression videos
			try {
				List<MultimediaContent> videos = multimediaContentDao.queryBuilder().where().eq("restaurant_id", restaurantId).and().eq("owner", MULTIMEDIA_CONTENT_OWNER_RESTAURANT).query();
				// Images follow the videos, so the adapter gets the video count as offset; e.g. 2
				// videos and 3 images give 5 rows with images at positions 2 to 4.
				// No videos, no offset, also when an earlier run had some.
				impressionsAdapter.setImageOffset(0);
				if (!CollectionUtils.isEmpty(videos)) {
					for (MultimediaContent video : videos) {
						ImpressionAdapterObject impression = new ImpressionAdapterObject();
						impression.setMultimediaContent(video);
						impressionAdapterObjects.add(impression);

					}
					// correct images offset for ViewTypes
					impressionsAdapter.setImageOffset(videos.size());
				}

			} catch (SQLException e) {
				// A failed video query is only logged, and the image query below still runs, so
				// the list can show images without videos.
				e.printStackTrace();
			}

			// impression images
			try {
				List<SelviniaImage> selviniaImages = selviniaImageDao.queryBuilder().where().eq("restaurant_id", restaurantId).and().eq("type", RESTAURANT_SLIDESHOW_IMAGE_TYPE).query();
				if (selviniaImages != null) {
					for (SelviniaImage selviniaImage : selviniaImages) {
						ImpressionAdapterObject impression = new ImpressionAdapterObject();
						impression.setImage(selviniaImage);
						impressionAdapterObjects.add(impression);
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

			// The old rows are replaced only after both queries have run; an empty result leaves
			// an empty list rather than the previous rows.
			impressionsAdapter.clear();
			impressionsAdapter.addAll(impressionAdapterObjects);
			impressionsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setupWithCachedContent() {
		// Content already on the device is shown straight from the database, with no request.
		setupContent();
	}

	@Override
	public void startRequest(boolean onlyAddListener) {
		if (restaurantId != null) {
			// attach to a running request with the same cache key or start a new one
			if (onlyAddListener)
				getSpiceManager().addListenerIfPending(RestaurantImpressionsResponseWrapper.class, getCacheKey(), new RestaurantImpressionsRequestListener());
			else
				getSpiceManager().execute(new RestaurantImpressionsRequest(restaurantId), getCacheKey(), -1L, new RestaurantImpressionsRequestListener());
		}
	}

	@Override
	public String getCacheKey() {
		return uniqueStringIdentifier;
	}

	@Override
	public boolean isDataExpired() {
		// Passes null and the restaurant ID; QueryHelper decides whether this restaurant's stored
		// impressions are too old.
		return QueryHelper.isImpressionDataExpired(getDatabaseHelper(), null, restaurantId);
	}

	private class RestaurantImpressionsRequestListener implements PendingRequestListener<RestaurantImpressionsResponseWrapper> {

		@Override
		public void onRequestNotFound() {
			// Reached when startRequest(true) finds no pending request under the cache key, so a
			// full request is started instead.
			startRequest(false);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// show whatever content is stored locally
			setupContent();
		}

		@Override
		public void onRequestSuccess(RestaurantImpressionsResponseWrapper result) {
			setupContent();
		}
	}
}
