/*
 * Fetches one resort's contact record over REST and caches it: the resort's old contact rows are
 * deleted, the fetched contact is stamped with the current time and stored, and the fetched object
 * is returned whether or not storing succeeds.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.models.Contact;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.Date;

public class ContactDetailRequest extends
		SelviniaSpringAndroidSpiceRequest<Contact> {
	private int resortId;

	public ContactDetailRequest(int resortId) {
		super(Contact.class);
		this.resortId = resortId;
	}

	@Override
	public Contact loadDataFromNetwork() throws Exception {
		Contact contact = getRestTemplate().getForObject(
				SelviniaUrlGenerator.getContactDetailUrl(resortId),
				Contact.class);
		try {
			RuntimeExceptionDao<Contact, Integer> dao = getSpiceService()
					.getHelper().getContactRuntimeDao();
			DeleteBuilder<Contact, Integer> delete = dao.deleteBuilder();
			Where<Contact, Integer> where = delete.where();
			where.eq("resort_id", resortId);
			// Deleting by resort_id before storing leaves the fetched contact as the only one kept
			// for the resort, even if its id changed.
			delete.delete();
			contact.setLastModified(new Date());
			dao.createOrUpdate(contact);
		} catch (Exception e) {
		}
		return contact;
	}
}
