/*
 * Shows either the directions page or the special considerations page of the selected resort's
 * contact in the WebView inherited from SelviniaWebViewFragment, and sets the matching detail
 * title. The page type arrives as an enum ordinal in the arguments and is turned back into the
 * enum in onCreateView. getOrientationJs and shouldSetOrientation tell the base class to apply an
 * orientation script: the landscape one on tablets and the portrait one on phones.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.Contact;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.TemplateHelper;

public class ContactStaticHtmlFragment extends SelviniaWebViewFragment implements Commons {

    /**
     * Bundle key for the ordinal of the requested page type.
     */
    private static final String TYPE = "TYPE";
    private DetailFragmentType type;

    private Contact contact;

    /**
     * A null type leaves the fragment with no arguments, so type stays null.
     */
    public static ContactStaticHtmlFragment newInstance(Integer type) {
        ContactStaticHtmlFragment fragment = new ContactStaticHtmlFragment();
        if (type != null) {
            Bundle args = new Bundle();
            args.putInt(TYPE, type);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The stored integer indexes the enum, so an ordinal of 3 selects values()[3]. A value
            // outside the enum's range throws ArrayIndexOutOfBoundsException.
            type = DetailFragmentType.values()[arguments.getInt(TYPE)];
        }

        // The resort is the one currently selected in the database. The fragment's arguments carry
        // no resort id.
        Integer resortId = QueryHelper.getSelectedResortId(getDatabaseHelper());
        if (resortId != null) {
            contact = Contact.getContactForResortId(getDatabaseHelper(), resortId);
            // Without a type there is nothing to choose, so nothing is loaded.
            if (contact != null && type != null) {
                String html = null;
                String title = null;
                // Types other than the two handled leave html and title null, so nothing is loaded
                // and the title is left unchanged.
                switch (type) {
                    case DETAIL_FRAGMENT_TYPE_CONTACT_DIRECTIONS:
                        html = contact.getDirectionsHtml();
                        title = getString(R.string.contact_directions_fragment);
                        break;

                    case DETAIL_FRAGMENT_TYPE_CONTACT_SPECIAL_CONSIDERATIONS:
                        html = contact.getSpecialConsiderationsHtml();
                        title = getString(R.string.contact_special_considerations);
                        break;
                }
                if (html != null) {
                    webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
                }
                if (title != null) {
                    getBaseActivity().setDetailFragmentTitle(title);
                }
            }
        }

        return view;
    }

    @Override
    protected String getOrientationJs() {
        if (isTablet()) {
            return getResources().getString(R.string.detail_landscape_orientation_js);
        } else {
            return getResources().getString(R.string.detail_portrait_orientation_js);
        }
    }

    @Override
    protected boolean shouldSetOrientation() {
        // Always true, so the base class applies the orientation script for every page this
        // fragment shows.
        return true;
    }

}
