package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import be.zalvitra.android.backup.model.Contact;

/**
 * Finds contacts in the legacy Contacts.People table, the one PeopleService reads.
 */
public class ContactService {

	private Context context;

	public ContactService(Context context) {
		this.context = context;
	}

	/**
	 * Returns the contact with exactly this number, or null when none has it.
	 */
	public Contact lookUpByNumber(String number) {
		Contact contact = null;

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Contacts.People.CONTENT_URI,
				new String[] { "display_name" }, "number=?",
				new String[] { number }, null);
		if (cursor.moveToFirst()) {
			contact = new Contact(cursor.getString(cursor
					.getColumnIndex("display_name")));
		}
		cursor.close();

		return contact;
	}
}
