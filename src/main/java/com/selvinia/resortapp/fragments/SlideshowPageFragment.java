/*
 * Shows one slideshow image, chosen by its position in the image list held by the hosting
 * SlideshowActivity. newInstance stores the position in the arguments. onCreateView looks the
 * image up and hands its URL to the shared ImageLoader. The loading callbacks show the progress
 * bar while the image loads and hide it again on completion, failure or cancellation.
 */
package com.selvinia.resortapp.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.SlideshowActivity;
import com.selvinia.resortapp.models.SelviniaImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SlideshowPageFragment extends Fragment{
	private static final String POSITION = "POSITION";
	private SelviniaImage image;
	private Integer position;
	private ProgressBar progressBar;
	
	public static SlideshowPageFragment newInstance(Integer position) {
		SlideshowPageFragment f = new SlideshowPageFragment();

		Bundle args = new Bundle();
		// putInt unboxes the Integer, so the position passed in must not be null.
		args.putInt(POSITION, position);
		
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.slideshow_page_fragment, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		
		Bundle args = getArguments();
		if (args != null) {
			position = args.getInt(POSITION);
		}

		ImageView imageView = (ImageView) rootView.findViewById(R.id.slideshow_page_image_view);
		
		// A null entry at this position leaves the image view empty and the progress bar
		// untouched.
		image = getImages().get(position);
		
		if (image != null) {
			ImageLoader.getInstance().displayImage(image.getUrl(), imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (progressBar != null)
						progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}
			});
		}

		return rootView;
	}
	
	/**
	 * Casts the hosting activity, so this fragment can only be used inside a SlideshowActivity.
	 */
	private ArrayList<SelviniaImage> getImages() {
		return ((SlideshowActivity) getActivity()).getImages();
	}
}
