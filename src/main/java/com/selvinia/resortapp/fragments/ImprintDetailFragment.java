/*
 * Shows the selected resort's legal information HTML in the inherited web view. onCreateView sets
 * the detail title and reads the selected resort id, which isDataExpired and startRequest need
 * later. The base onResume then either renders the stored contact through setupWithCachedContent
 * or calls startRequest(true). The request listener renders from the database after both success
 * and failure. Requests are keyed by the fragment's unique string identifier, so a recreated
 * fragment can reattach to its own pending request.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Contact;
import com.selvinia.resortapp.net.ContactDetailRequest;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class ImprintDetailFragment extends SelviniaWebViewFragment implements ApiFragment {

	// data members
	private Integer resortId;

	public ImprintDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// change title to Imprint
		getBaseActivity().setDetailFragmentTitle(getString(R.string.settings_item_title_imprint));
		// This must run before onResume, because the expiry check and the request both use
		// resortId.
		resortId = QueryHelper.getSelectedResortId(getDatabaseHelper());

		return view;
	}

	private void setupContent() {
		// The database helper is null while the fragment is detached, so nothing is rendered then.
		if (resortId != null && getDatabaseHelper() != null) {
			Contact contact = Contact.getContactForResortId(getDatabaseHelper(), resortId);
			// A missing contact or empty HTML leaves the web view unchanged, so any earlier
			// content stays visible.
			if ((contact != null) && (TextUtils.isEmpty(contact.getLegalInformationHtml()) == false)) {
				webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), contact.getLegalInformationHtml(), "text/html", "UTF-8", null);
			}
		}
	}

	// API fragment

	@Override
	public void setupWithCachedContent() {
		setupContent();
	}

	@Override
	public void startRequest(boolean onlyAddListener) {
		if (onlyAddListener) {
			// This only reattaches to a request still pending under this cache key, for example
			// after rotation; if none exists, onRequestNotFound starts a fresh one.
			getSpiceManager().addListenerIfPending(Contact.class, getCacheKey(), new ContactDetailRequestListener());
		}
		else {
			getSpiceManager().execute(new ContactDetailRequest(resortId), getCacheKey(), -1L, new ContactDetailRequestListener());
		}
	}

	@Override
	public String getCacheKey() {
		return uniqueStringIdentifier;
	}

	@Override
	public boolean isDataExpired() {
		Contact contact = Contact.getContactForResortId(getDatabaseHelper(), resortId);
		if (contact != null) {
			return contact.isExpired();
		}
		// If no contact is stored yet, the data counts as expired, so a request is made.
		return true;
	}

	// request listener

	private class ContactDetailRequestListener implements PendingRequestListener<Contact> {

		@Override
		public void onRequestNotFound() {
			// The base onResume first only looks for a pending request; this is where the actual
			// network request is started.
			ImprintDetailFragment.this.startRequest(false);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure, whatever contact is already stored is still shown.
			setupContent();
		}

		@Override
		public void onRequestSuccess(Contact contact) {
			// The delivered contact is ignored; content is read back from the database, like the
			// cached path.
			setupContent();
		}
	}
}
