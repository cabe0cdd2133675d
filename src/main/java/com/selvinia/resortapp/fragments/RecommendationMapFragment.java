/*
 * Shows the selected resort's recommendations as pins on a Google map, under a filter header and
 * above a detail panel. Views are bound in onCreateView, and the map arrives later in onMapReady,
 * which hands it to configureMap. onResume and the reset button also reach configureMap through
 * setUpMapIfNeeded once the map is set. configureMap queries the database with the stored title
 * filter and selected categories, redraws every marker and fills markerRecommendations.
 * onMarkerClick reads that map to fill the detail panel, and a tap on the map hides the panel
 * again.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.RecommendationMapFilterActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the map's ready callback in onCreateView; the loaded, marker-click and map-click
 * listeners are attached in configureMap each time it runs.
 */
public class RecommendationMapFragment extends SelviniaBaseFragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener, OnMapReadyCallback {
	private RelativeLayout filter;
	private TextView filterTextView;
	private Button filterButton;
	/**
	 * This layout and filterRelativeLayout are toggled together by updateFilterHeader, so exactly
	 * one of them is visible.
	 */
	private LinearLayout filterActiveLinearLayout;
	private RelativeLayout filterRelativeLayout;
	private Button filterActiveButton;
	private ImageButton filterResetButton;

	// Map
	private SupportMapFragment mapView;
	private GoogleMap map;

	/**
	 * Hidden by onMapClick and shown by onMarkerClick for a recommendation pin.
	 */
	private RelativeLayout detailLayout;
	private ImageView detailImageView;
	private TextView detailTextView;
	private Button detailButton;

	/**
	 * Replaced on each configureMap run; it stays empty when no resort is selected or the query
	 * fails.
	 */
	private ArrayList<Recommendation> recommendations;
	/**
	 * Rebuilt together with the markers, so keys always belong to the markers currently on the
	 * map; the resort pin is never a key.
	 */
	private HashMap<Marker, Recommendation> markerRecommendations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Initializing the Maps API before the map is ready lets classes such as
		// BitmapDescriptorFactory be used.
		MapsInitializer.initialize(getActivity());

		screenName = getString(R.string.screen_name_recommendation_map);

		View rootView = inflater.inflate(R.layout.recommendation_map_fragment, container, false);

		filter = (RelativeLayout) rootView.findViewById(R.id.recommendation_map_filter);
		filterRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.recommendation_map_filter_relativelayout);
		filterActiveLinearLayout = (LinearLayout) rootView.findViewById(R.id.recommendation_map_filter_active_linearlayout);
		filterTextView = (TextView) rootView.findViewById(R.id.recommendation_map_filter_textview);
		filterTextView.setTypeface(Helper.latoBoldTypeface(getActivity()));
		filterButton = (Button) rootView.findViewById(R.id.recommendation_map_filter_button);
		filterButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		filterActiveButton = (Button) rootView.findViewById(R.id.recommendation_map_filter_active_button);
		filterResetButton = (ImageButton) rootView.findViewById(R.id.recommendation_map_filter_reset_button);

		mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.recommendation_map_fragment_mapview);

		detailLayout = (RelativeLayout) rootView.findViewById(R.id.recommendation_map_fragment_detail_layout);
		detailImageView = (ImageView) rootView.findViewById(R.id.recommendation_map_fragment_detail_imageview);
		detailTextView = (TextView) rootView.findViewById(R.id.recommendation_map_fragment_detail_textview);
		detailButton = (Button) rootView.findViewById(R.id.recommendation_map_fragment_detail_button);

		detailTextView.setTypeface(Helper.latoSemiBoldTypeface(getActivity()));

		// The child fragment manager runs the map fragment's lifecycle.
		mapView.getMapAsync(this);

		// Both filter buttons open the filter screen; its changes show up when onResume runs after
		// returning.
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecommendationMapFilterActivity.class);
				startActivity(intent);
			}
		});

		filterActiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecommendationMapFilterActivity.class);
				startActivity(intent);
			}
		});

		// Reset stays on this screen, so no onResume follows, and the header and pins are
		// refreshed here directly.
		filterResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendationMapFilterActivity.resetAllFilter(getActivity());
				updateFilterHeader();
				setUpMapIfNeeded();
			}
		});

		getBaseActivity().setDetailFragmentTitle(getString(R.string.recommendation_master_fragment));

		return rootView;
	}

	private void updateFilterHeader() {
		String recommendationFilterDisplayString = SettingsManager.getRecommendationFilterDisplayString(getActivity());
		if (recommendationFilterDisplayString != null) {
			// Upper-casing uses the app's chosen language, not the device default, so case mapping
			// follows the displayed text.
			String upperFilter = recommendationFilterDisplayString.toUpperCase(SettingsManager.getAppLanguage(getActivity()).getLocale());
			filterActiveButton.setText(upperFilter);
		}

		Integer selectedResortId = QueryHelper.getSelectedResortId(getDatabaseHelper());
		// The filter settings for the selected resort decide which header is shown: the
		// active-filter bar with reset, or the plain filter button.
		if (Recommendation.getRecommendationMapContentQuerySettings(getActivity(), getDatabaseHelper(), selectedResortId).filterIsActive) {
			filterRelativeLayout.setVisibility(View.GONE);
			filterActiveLinearLayout.setVisibility(View.VISIBLE);
		} else {
			filterRelativeLayout.setVisibility(View.VISIBLE);
			filterActiveLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pins are redrawn only when Play Services is available and a map is already set; before
	 * onMapReady, map is null and nothing is configured here.
	 */
	private void setUpMapIfNeeded() {
		// Show the Play Services error dialog if the map cannot be used
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (statusCode != ConnectionResult.SUCCESS) {
			// When the status is not SUCCESS, only the error dialog is shown and the map is left
			// as it is.
			GooglePlayServicesUtil.getErrorDialog(statusCode, getActivity(), 1122).show();
		} else if (map == null) {
			if (map != null) {
				configureMap();
			}
		} else {
			configureMap();
		}
	}

	/**
	 * Every call rebuilds the full marker set from the database, so it can run repeatedly after
	 * filter changes.
	 */
	private void configureMap() {
		if (map != null) {
			map.setOnMapLoadedCallback(this);
			map.setOnMarkerClickListener(this);
			map.setOnMapClickListener(this);

			// Clearing first keeps repeated calls from stacking duplicate pins;
			// markerRecommendations is reset just below for the same reason.
			map.clear();

			map.setMyLocationEnabled(false);

			recommendations = new ArrayList<>();
			markerRecommendations = new HashMap<>();

			RuntimeExceptionDao<Recommendation, Integer> recommendationDao = getDatabaseHelper().getRecommendationRuntimeDao();
			Resort selectedResort = Resort.getSelectedResort(getDatabaseHelper());
			if (selectedResort != null) {
				QueryBuilder<Recommendation, Integer> recommendationBuilder = recommendationDao.queryBuilder();
				try {
					// Only rows of the selected resort are kept, and rows with latitude or
					// longitude exactly 0 are dropped, so they never draw a pin or stretch the
					// bounds.
					Where<Recommendation, Integer> where = recommendationBuilder.where();
					where.eq("resort_id", selectedResort.getId()).and().ne("latitude", 0).and()
							.ne("longitude", 0);
					String recommendationFilterQueryString = SettingsManager.getRecommendationFilterQueryString(getActivity());
					// The text is wrapped for a contains-match, e.g. "spa" becomes the pattern
					// "%spa%", matching any title with "spa" anywhere.
					if (recommendationFilterQueryString != null && !TextUtils.isEmpty(recommendationFilterQueryString)) {
						where.and().like("title", String.format("%%%s%%", recommendationFilterQueryString));
					}

					// Match any of the selected categories via their bitmask
					ArrayList<Category> selectedCategories = Category.selectedRecommendationCategories(getDatabaseHelper());
					if (!selectedCategories.isEmpty()) {
						// A separate builder is used only to render this OR group as SQL text,
						// which is then ANDed into the main condition as raw SQL.
						Where<Recommendation, Integer> subWhere = recommendationDao.queryBuilder().where();
						for (Category category : selectedCategories) {
							String bitmask = Integer.valueOf(category.getBitmask()).toString();
							// A row matches when all bits of the category's mask are set, e.g.
							// mask 4 against a stored value of 6 gives 6 & 4 = 4, a match.
							subWhere.raw(String.format("(%s & %s = %s)", "category_bitmask", bitmask, bitmask));
							// OR goes between terms but not after the last, so two categories give
							// "(a) OR (b)".
							if (selectedCategories.indexOf(category) < selectedCategories.size() - 1) {
								subWhere.or();
							}
						}
						where.and().raw(subWhere.getStatement());
					}

					List<Recommendation> recommendationList = recommendationBuilder.query();
					if (recommendationList != null) {
						recommendations = new ArrayList<>(recommendationList);
					}
				} catch (SQLException e) {
					// On a query error the list stays empty, so only the resort pin is drawn.
					e.printStackTrace();
				}
			}

			// With no resort there is nothing to centre on, and the map stays cleared.
			if (selectedResort == null) {
				return;
			}

			LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();

			Bitmap resortMarker = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.detail_map_pin_resort);
			LatLng position = new LatLng(selectedResort.getLatitude(), selectedResort.getLongitude());
			MarkerOptions options = new MarkerOptions().title(getString(R.string.selvinia_resort_prefix) + " " + selectedResort.getName()).position(position)
					.icon(BitmapDescriptorFactory.fromBitmap(resortMarker));
			map.addMarker(options);
			// The resort's position is always part of the bounds, so it stays in view with the
			// pins.
			latLngBoundsBuilder.include(position);

			if (recommendations.isEmpty()) {
				// With no pins only the centre moves to the resort; the zoom level is unchanged.
				map.moveCamera(CameraUpdateFactory.newLatLng(position));
			} else {
				Bitmap recommendationMarker = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.detail_map_pin);
				MarkerOptions recommendationOptions;
				Marker recommendationMapMarker;
				LatLng recommendationLatLng;
				int markerHeight = recommendationMarker.getHeight();
				for (Recommendation recommendation : recommendations) {
					recommendationLatLng = new LatLng(recommendation.getLatitude(), recommendation.getLongitude());
					recommendationOptions = new MarkerOptions().position(recommendationLatLng).icon(BitmapDescriptorFactory.fromBitmap(recommendationMarker));
					recommendationMapMarker = map.addMarker(recommendationOptions);
					markerRecommendations.put(recommendationMapMarker, recommendation);
					latLngBoundsBuilder.include(recommendationLatLng);
				}

				final DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Padding is the pin image height scaled by display density, e.g. a 40 px pin at
				// density 2.0 gives 80 px.
				int mapPadding = (int) (markerHeight * metrics.density);

				Point size = new Point();
				getActivity().getWindowManager().getDefaultDisplay().getSize(size);
				// This overload takes an explicit width and height, here the whole display size,
				// so the camera can be set even if the map view has not been laid out yet.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), size.x, size.y, mapPadding));
			}
		}
	}

	@Override
	public void onDestroy() {
		// The child fragment manager has already destroyed the map fragment.
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	/**
	 * Map lifecycle calls are forwarded after this fragment's own handling.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}

		// These run on every resume, so filter changes made in the filter screen are applied on
		// return.
		updateFilterHeader();
		setUpMapIfNeeded();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onMapLoaded() {

	}

	/**
	 * Taps on the resort pin find no entry here and leave the detail panel as it is.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		final Recommendation recommendation = markerRecommendations.get(marker);
		if (recommendation != null) {
			// The image view is only updated when a list image exists, so a recommendation without
			// one keeps the previously shown picture.
			SelviniaImage image = recommendation.queryForListImage(getDatabaseHelper());
			if (image != null) {
				ImageLoader.getInstance().displayImage(image.getUrl(), detailImageView);
			}
			detailTextView.setText(recommendation.getTitle());
			// The listener is replaced on each tap, so the button always opens the most recently
			// tapped recommendation.
			detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The detail screen receives the recommendation type as an ordinal plus the
					// recommendation id; the string key is explicitly null.
					bundle.putInt(DETAIL_FRAGMENT_SELECTION_KEY, Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RECOMMENDATION.ordinal());
					bundle.putInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY, recommendation.getId());
					bundle.putString(DETAIL_FRAGMENT_SELECTION_STRING_KEY, null);

					Intent intent = new Intent(getActivity(), FragmentHostingActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			detailLayout.setVisibility(View.VISIBLE);
		}
		// Returning false lets the map's default marker handling run as well as the detail panel.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (detailLayout.getVisibility() == View.VISIBLE) {
			detailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// While the navigation drawer is open, only the normal map-type item is hidden; the
		// satellite item stays visible.
		RootActivity activity = getRootActivity();
		if (activity != null) {
			boolean drawerOpen = activity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);

			MenuItem menuItem = menu.findItem(R.id.menu_action_map_type_normal);
			if (menuItem != null) {
				menuItem.setVisible(!drawerOpen);
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recommendation_map_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both map-type items count as handled even when the map is not ready yet.
		switch (item.getItemId()) {
			case R.id.menu_action_map_type_normal:
				if (map != null) {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				return true;
			case R.id.menu_action_map_type_satellite:
				if (map != null) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map is stored first so that configureMap and later setUpMapIfNeeded calls can use
		// it.
		map = googleMap;
		configureMap();
	}
}
