/*
 * Base for list-based master fragments. It saves the list's scroll position as an "index,top"
 * string in the instance state and can restore it from a bundle on request. On handsets it clears
 * the checked row on resume, except for the resort and settings masters.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvinia.resortapp.utilities.Commons;

import org.apache.commons.lang3.StringUtils;

/**
 * Selvinia base class for list fragments.
 */
public abstract class SelviniaListViewFragment extends SelviniaMasterFragment implements Commons {

	protected ListView listView;
	protected Button filterButton;
	protected RelativeLayout filter;
	protected RelativeLayout filterRelativeLayout;
	protected LinearLayout filterActiveLinearLayout;
	protected TextView filterTextView;
	protected ImageButton filterResetButton;
	protected Button filterActiveButton;

	public SelviniaListViewFragment() {
		super();
	}

	/**
	 * Parses "index,top"; for example "12,-40" puts row 12 with its top edge 40 px above the
	 * list's top. A malformed or short string is caught and ignored.
	 */
	public void restoreScrollPosition(Bundle bundle) {

		if ((listView != null) && (bundle != null)) {
			try {
				String result = bundle.getString(FRAGMENT_LIST_VIEW_SCROLL_POSITION_BUNDLE_KEY, null);
				if (result != null) {
					String[] results = StringUtils.split(result, ",");
					listView.setSelectionFromTop(Integer.parseInt(results[0]), Integer.parseInt(results[1]));
				}
			}
			catch (Exception e) {
				// nothing
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// Save the listview's scroll position
		if (listView != null) {
			try {
				int listViewIndex = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				// The first visible child's top keeps the partial scroll within that row; it is 0
				// when the list has no children.
				int top = (v == null) ? 0 : v.getTop();
				savedInstanceState.putString(FRAGMENT_LIST_VIEW_SCROLL_POSITION_BUNDLE_KEY, StringUtils.join(new Integer[] { listViewIndex, top }, ","));
			}
			catch (Exception e) {
				// nothing to do, this is no deal-breaker
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if ((listView != null) && (isTablet() == false)) {

			// Handset layout keeps its selection only in the resort master
			// and settings master fragments
			if (!((getClass().equals(ResortMasterFragment.class)) || (getClass().equals(SettingsMasterFragment.class)))) {
				// Checking position -1 leaves no real row checked, so a handset list shows no
				// leftover selection after navigating back.
				listView.setItemChecked(-1, true);
			}
		}
	}
}
