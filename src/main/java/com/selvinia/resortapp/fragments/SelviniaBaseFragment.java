/*
 * Common base for the app's fragments. It gives each instance a string identifier and an integer
 * identifier that survive state saving, and it owns a spice manager that is started in onStart and
 * stopped in onStop. It also tracks whether the fragment is attached and whether it is a popover.
 * onResume drives the ApiFragment contract for subclasses that implement it: if content is not
 * visible yet, it checks expiry and then either attaches to a pending request or sets up from
 * cached data. onResume also logs a Firebase screen view when screenName is set. Most accessors
 * cast the host activity to SelviniaBaseActivity.
 */
package com.selvinia.resortapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.activities.SelviniaBaseActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.net.SelviniaSpiceManager;
import com.selvinia.resortapp.services.UncachedSpringAndroidSpiceService;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.UUID;

/**
 * Selvinia base class for fragments.
 */
public abstract class SelviniaBaseFragment extends Fragment implements Commons {

	private static final String UUID_BUNDLE_KEY = "UUID_BUNDLE_KEY";
	private static final String UNIQUE_IDENTIFIER_BUNDLE_KEY = "UNIQUE_IDENTIFIER_BUNDLE_KEY";
	private static final String POPOVER_BUNDLE_KEY = "POPOVER_BUNDLE_KEY";

	// Name for logging purposes
	protected String TAG;

	/**
	 * Used as the request cache key by ImprintDetailFragment, so it must stay stable across
	 * recreation.
	 */
	protected String uniqueStringIdentifier;
	/**
	 * This is the hash of a separate random UUID, so it is unrelated to the string identifier and
	 * can collide or be negative.
	 */
	protected Integer uniqueIntegerIdentifier;
	/**
	 * Read by web view callbacks so that they ignore events arriving after the fragment has
	 * detached.
	 */
	protected boolean isAttached;

	private boolean isPopover;
	/**
	 * Not saved in the bundle and reset in onDestroyView, so a new view is set up again on its
	 * next resume.
	 */
	protected boolean contentVisible;

	protected SelviniaSpiceManager spiceManager;

	protected String screenName;
	protected String screenClassExtra;

	public SelviniaBaseFragment() {
		TAG = getClass().getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for this fragment's options menu callbacks to be called.
		setHasOptionsMenu(true);
		if (savedInstanceState == null) {
			contentVisible = false;
			uniqueStringIdentifier = UUID.randomUUID().toString();
			uniqueIntegerIdentifier = UUID.randomUUID().hashCode();
		} else {
			isPopover = savedInstanceState.getBoolean(POPOVER_BUNDLE_KEY, false);
			// If a restored bundle lacks the keys, new random identifiers are made, which would
			// detach the fragment from earlier cache keys.
			uniqueStringIdentifier = savedInstanceState.getString(UUID_BUNDLE_KEY, UUID.randomUUID().toString());
			uniqueIntegerIdentifier = savedInstanceState.getInt(UNIQUE_IDENTIFIER_BUNDLE_KEY, UUID.randomUUID().hashCode());
		}
		// Create a spice manager which has a scoped life around the fragment
		spiceManager = new SelviniaSpiceManager(UncachedSpringAndroidSpiceService.class);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean(POPOVER_BUNDLE_KEY, isPopover);
		savedInstanceState.putString(UUID_BUNDLE_KEY, uniqueStringIdentifier);
		savedInstanceState.putInt(UNIQUE_IDENTIFIER_BUNDLE_KEY, uniqueIntegerIdentifier);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentVisible = false;
	}

	public boolean isTablet() {
		// This throws if the host is not a SelviniaBaseActivity or if there is no activity;
		// getRootActivity returns null in both of those cases instead.
		return ((SelviniaBaseActivity)getActivity()).isTablet();
	}

	public SelviniaBaseActivity getBaseActivity() {
		return (SelviniaBaseActivity)getActivity();
	}

	public RootActivity getRootActivity() {
		try {
			return (RootActivity)getActivity();
		}
		catch (ClassCastException e) {
			return null;
		}
		catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Returns null while the fragment is not attached to an activity.
	 */
	public DatabaseHelper getDatabaseHelper() {

		DatabaseHelper result = null;
		SelviniaBaseActivity activity = (SelviniaBaseActivity)getActivity();
		if (activity != null) {
			result = activity.getHelper();
		}
		return result;
	}

	@Override
	public void onResume() {

		super.onResume();

		// If our data has expired, request it again; otherwise set up
		// with the data cached in the database
		try {
			// Fragments that do not implement ApiFragment fail this cast and skip straight to
			// analytics.
			ApiFragment fragment = (ApiFragment)this;
			// only setup if our UI is not already there (already had been done - e.g. after orientation change)
			if (!fragment.isContentVisible()) {
				if (fragment.isDataExpired()) {
					// Passing true only attaches to a pending request; subclasses start the real
					// request from their not-found callback.
					fragment.startRequest(true);
				} else {
					fragment.setupWithCachedContent();
				}
			}
		}
		catch (ClassCastException e) {
			// ignore, not an ApiFragment
		}

		// Now our screen has become visible. Write an analytics entry for tracking
		if (screenName != null) {
			// Needs an attached SelviniaBaseActivity. This runs only when a subclass has set
			// screenName.
			Resort selectedResort = Resort.getSelectedResort(getBaseActivity().getHelper());
			FirebaseAnalytics mFirebaseAnalytics = ((SelviniaApplication) getActivity().getApplication()).getTracker();
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
			final Language currentAppLanguage = SettingsManager.getAppLanguage(getContext());
			String screenClassValue = ((SelviniaApplication) getActivity().getApplication()).getScreenClassForResort(selectedResort, currentAppLanguage);
			if (screenClassExtra != null) {
				bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, (screenClassValue + screenName + '/' + screenClassExtra).toLowerCase().replace(" ", ""));
			} else {
				bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassValue + screenName.toLowerCase());
			}
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}

	}

	/**
	 * A static version for callers that have no fragment. The value comes from the static
	 * SelviniaApplication lookup, and unlike onResume the extra branch lowercases the string but
	 * does not strip spaces.
	 */
	public static void trackWithClass(String screenName, String screenClassExtra, DatabaseHelper databaseHelper, FirebaseAnalytics mFirebaseAnalytics, Context context) {
		// Write an analytics entry for tracking
		if (screenName != null) {
			Resort selectedResort = Resort.getSelectedResort(databaseHelper);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
			String screenClassValue = SelviniaApplication.getScreenClassValueForResort(selectedResort, SettingsManager.getAppLanguage(context));
			if (screenClassExtra != null) {
				bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, (screenClassValue + screenName + '/' + screenClassExtra).toLowerCase());
			} else {
				bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassValue + screenName.toLowerCase());
			}
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

	public void onOfflineContentServiceCompletion(boolean success) {
		// to be overridden
	}

	public void onOfflineContentServiceProgress(int progress) {
		// to be overridden
	}

	@Override
	public void onStart() {

		// Start the spice manager
		spiceManager.start(getActivity());
		super.onStart();
	}

	@Override
	public void onStop() {

		// Stop the spice manager
		spiceManager.shouldStop();
		super.onStop();
	}

	public String getUniqueStringIdentifier() {
		return uniqueStringIdentifier;
	}

	public Integer getUniqueIntegerIdentifier() {
		return uniqueIntegerIdentifier;
	}

	public SelviniaSpiceManager getSpiceManager() {
		return spiceManager;
	}

	public boolean isPopover() {
		return isPopover;
	}

	public void setPopover(boolean isPopover) {
		this.isPopover = isPopover;
	}

	public boolean isContentVisible() {
		return contentVisible;
	}

	public void setContentVisible(boolean contentVisible) {
		this.contentVisible = contentVisible;
	}
}
