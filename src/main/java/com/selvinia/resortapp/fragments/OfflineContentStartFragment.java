/*
 * Shows the start screen for downloading offline content: it inflates a layout, gives the single
 * button the bold font and the description text the regular font, and sets the detail title on the
 * hosting base activity. Tapping the button asks that activity to open the download fragment as a
 * popover, passing 0 as the second argument.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.utilities.Helper;

public class OfflineContentStartFragment extends SelviniaBaseFragment {

	/*
	 * Lifecycle
	 */
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.offline_content_start_fragment, container, false);
		// screenName is a field inherited from the base fragment, filled from a string resource
		// each time the view is built.
		screenName = getString(R.string.screen_name_download_offline_content);
		Button button = (Button)view.findViewById(R.id.offline_content_start_button);
		button.setTypeface(Helper.latoBoldTypeface(getActivity()));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBaseActivity().showPopover(OfflineContentDownloadFragment.class, 
						0);
			}
		});
		
		TextView textView = (TextView)view.findViewById(R.id.offline_content_description_textview);
		textView.setTypeface(Helper.latoRegularTypeface(getActivity()));
		
		// The title is set while the view is created, so it is applied again whenever the view is
		// re-created.
		getBaseActivity().setDetailFragmentTitle(getString(R.string.offline_content_title));
		
		return view;
	}

}
