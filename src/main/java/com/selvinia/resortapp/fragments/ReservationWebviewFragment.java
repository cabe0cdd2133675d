/*
 * Shows a reservation page from a given address in a data-bound WebView; newInstance stores the
 * address in the arguments and onCreateView loads it after setting the screen title and turning on
 * JavaScript.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.databinding.ReservationWebviewFragmentBinding;

public class ReservationWebviewFragment extends SelviniaBaseFragment {
    private static final String REGISTRATION_FORM_URL = "REGISTRATION_FORM_URL";
    private ReservationWebviewFragmentBinding binding;

    public static ReservationWebviewFragment newInstance(String url) {
        ReservationWebviewFragment fragment = new ReservationWebviewFragment();

        // A null address leaves the arguments unset, and onCreateView then loads nothing, leaving
        // the WebView empty.
        if (url != null) {
            Bundle args = new Bundle();
            args.putString(REGISTRATION_FORM_URL, url);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.reservation_webview_fragment, container, false);
        screenName = getString(R.string.screen_name_reservation);
        getBaseActivity().setDetailFragmentTitle(getResources().getString(R.string.reservation_fragment_title));
        // JavaScript is switched on before loadUrl so the page's scripts run from the first load.
        binding.fragmentReservationWebviewWebview.getSettings().setJavaScriptEnabled(true);
        if(getArguments() != null){
            String url = getArguments().getString(REGISTRATION_FORM_URL);
            if(url != null){
                binding.fragmentReservationWebviewWebview.loadUrl(url);
            }
        }
        return binding.getRoot();
    }
}
