/*
 * Shows a grid of impression items for a resort or a restaurant and opens a slideshow, video or
 * panorama screen when one is tapped. onCreateView inflates the grid, attaches an empty adapter
 * and registers a global layout listener that runs once, as soon as the grid has a width. That
 * listener picks the column count closest to a target width and passes the resulting column width
 * to both the grid and the adapter. onItemClick reads the tapped item's multimedia content to
 * choose the screen, and uses resortId or restaurantId to describe which slideshow to show.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.PanoramaActivity;
import com.selvinia.resortapp.activities.SlideshowActivity;
import com.selvinia.resortapp.activities.VideoActivity;
import com.selvinia.resortapp.adapters.ImpressionsAdapter;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.utilities.Commons;

import java.util.ArrayList;

public abstract class ImpressionsDetailFragment extends SelviniaBaseFragment implements AdapterView.OnItemClickListener {

	protected static final String RESORT_ID = "RESORT_ID";
	protected static final String RESTAURANT_ID = "RESTAURANT_ID";

	protected GridView impressionsGridView;
	protected ImpressionsAdapter impressionsAdapter;
	/**
	 * In onItemClick resortId takes priority when both ids are set; when both are null, tapping an
	 * image does nothing.
	 */
	protected Integer resortId;
	protected Integer restaurantId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.impressions_detail_fragment, container, false);

		impressionsGridView = (GridView) view.findViewById(R.id.impressions_detail_fragment_gridview);
		impressionsGridView.setOnItemClickListener(this);

		// The adapter starts with an empty list so that the grid has an adapter before any items
		// exist.
		impressionsAdapter = new ImpressionsAdapter(getActivity(), getDatabaseHelper(), new ArrayList<>());
		impressionsGridView.setAdapter(impressionsAdapter);

		ViewTreeObserver viewTreeObserver = impressionsGridView.getViewTreeObserver();
		// A dead observer throws when a listener is added, so registration happens only while it
		// is alive.
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {

					// The observer is fetched again because the one captured in onCreateView may
					// no longer be alive; removing the listener here makes the width calculation
					// run only on the first layout pass.
					ViewTreeObserver viewTreeObserver = impressionsGridView.getViewTreeObserver();
					if (viewTreeObserver.isAlive()) {
						// Before Jelly Bean only the older removeGlobalOnLayoutListener name
						// exists.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							viewTreeObserver.removeGlobalOnLayoutListener(this);
						}
						else {
							viewTreeObserver.removeOnGlobalLayoutListener(this);
						}
					}
				
					// proceed with calculating new column width
					int gridViewWidth = impressionsGridView.getWidth();
					// A width of 0 would give 0 columns and a 0/0 width, so nothing is applied
					// until the grid is measured. For example, a width of 1080 px with a 300 px
					// target gives round(3.6) = 4 columns of floor(270.0) = 270 px.
					if (gridViewWidth > 0) {
						float targetColumnWidth = getResources().getDimension(R.dimen.impressions_target_column_width);
						// determine number of columns matching closest to target width
						int columnCount = Math.round(gridViewWidth / targetColumnWidth);
						// calculate column width based on determined column count and total width available
						int columnWidth = (int) Math.floor((float) gridViewWidth / columnCount);
						// apply width
						impressionsGridView.setColumnWidth(columnWidth);
						// The adapter gets the same width so it can size its cells, and
						// notifyDataSetChanged rebinds the visible cells with it.
						impressionsAdapter.setColumnWidth(columnWidth);
						impressionsAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getBaseActivity().setMasterFragmentTitle(getString(R.string.impressions_master_fragment));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		MultimediaContent multimediaContent = impressionsAdapter.getItem(position).getMultimediaContent();
		if (multimediaContent == null) {
			// no multimedia content corresponds to an image, show slideshow
			Intent intent = new Intent(getActivity(), SlideshowActivity.class);
			// Grid positions include the items that come before the images, so the image offset is
			// subtracted; position 5 with an offset of 2 opens the slideshow at image 3.
			intent.putExtra(SLIDESHOW_INITIAL_IMAGE_POSITION_INTENT_EXTRA_KEY, position - impressionsAdapter.getImageOffset());
			if (resortId != null) {
				intent.putExtra(SLIDESHOW_TYPE_INTENT_EXTRA_KEY, Commons.SlideshowType.SLIDESHOW_TYPE_RESORT);
				intent.putExtra(SLIDESHOW_OBJECT_ID_INTENT_EXTRA_KEY, resortId);
			}
			else if (restaurantId != null) {
				intent.putExtra(SLIDESHOW_TYPE_INTENT_EXTRA_KEY, Commons.SlideshowType.SLIDESHOW_TYPE_RESTAURANT);
				intent.putExtra(SLIDESHOW_OBJECT_ID_INTENT_EXTRA_KEY, restaurantId);
			}
			// Without a resort or restaurant id the slideshow would have no object to load, so it
			// is not started.
			if ((resortId != null) || (restaurantId != null)) {
				startActivityForResult(intent, SLIDESHOW_ACTIVITY_REQUEST_CODE);
			}
		}
		else if (multimediaContent.getType().equals(MultimediaContent.MULTIMEDIA_CONTENT_TYPE_FLIGHT)) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra(MULTIMEDIA_CONTENT_ID, multimediaContent.getId());
			// The video is started through the activity with no result expected, while the
			// slideshow and the panorama go through the fragment's startActivityForResult so that
			// results come back to this fragment.
			getActivity().startActivity(intent);
		}
		else if (multimediaContent.getType().equals(MultimediaContent.MULTIMEDIA_CONTENT_TYPE_TOUR) ||
				multimediaContent.getType().equals(MultimediaContent.MULTIMEDIA_CONTENT_TYPE_PANORAMA)) {
			// Tours and panoramas both open PanoramaActivity and are told apart only by the
			// content id.
			Intent intent = new Intent(getActivity(), PanoramaActivity.class);
			intent.putExtra(MULTIMEDIA_CONTENT_ID, multimediaContent.getId());
			startActivityForResult(intent, PANORAMA_ACTIVITY_REQUEST_CODE);
		}
	}
}
