package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import be.zalvitra.android.backup.model.People;

/**
 * Reads the legacy Contacts.People table.
 */
public class PeopleService {

	private Context context;

	public PeopleService(Context context) {
		this.context = context;
	}

	/**
	 * Returns the person with the highest _id, or null when there are none. The returned value is
	 * built from the display name and number columns, and the email and organization rows whose
	 * ids the primary_email and primary_organization columns hold.
	 */
	public People getLastElement() {
		People people = null;

		String[] projection = new String[] { "_id",
				"primary_email", "primary_organization",
				"number", "display_name" };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Contacts.People.CONTENT_URI, projection,
				null, null, "_id DESC");
		if (cursor.moveToFirst()) {
			String email = lookUp(Contacts.ContactMethods.CONTENT_URI, "data",
					cursor.getString(cursor.getColumnIndex("primary_email")));
			String organization = lookUp(Contacts.Organizations.CONTENT_URI, "company",
					cursor.getString(cursor.getColumnIndex("primary_organization")));
			String number = cursor.getString(cursor
					.getColumnIndex("number"));
			String name = cursor.getString(cursor
					.getColumnIndex("display_name"));

			people = new People(name, email, organization, number);
		}
		cursor.close();

		return people;
	}

	/** The column of the row with the given _id, or null when there is no such row. */
	private String lookUp(Uri uri, String column, String id) {
		String value = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column },
				"_id = ?", new String[] { String.valueOf(id) }, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}
}
