package com.selvinia.resortapp.fragments;

import android.app.Activity;

import com.selvinia.resortapp.interfaces.MasterFragmentSelectionListener;

/**
 * Selvinia base class for master fragments.
 */
public abstract class SelviniaMasterFragment extends SelviniaBaseFragment {

	protected MasterFragmentSelectionListener masterFragmentSelectionListener;

	public SelviniaMasterFragment() {
		super();
	}

	/**
	 * The host activity must implement MasterFragmentSelectionListener. Otherwise attaching fails
	 * with a ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			masterFragmentSelectionListener = (MasterFragmentSelectionListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MasterFragmentSelectionListener");
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Whenever the fragment is resumed make sure to update the Action Bar's
		// title
		getBaseActivity().setMasterFragmentTitle(getMasterFragmentTitle());
	}

	/**
	 * Empty by default; subclasses return their own Action Bar title.
	 */
	protected String getMasterFragmentTitle() {
		return "";
	}
}
