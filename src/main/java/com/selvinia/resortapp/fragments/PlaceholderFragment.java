/*
 * Shows a fixed layout and nothing else: no listeners, data or state, and the view is not attached
 * to the container at inflation.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;

public class PlaceholderFragment extends SelviniaBaseFragment {
	
	/*
	 * Lifecycle
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.placeholder_fragment, container, false);
	}

}
