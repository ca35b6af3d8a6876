package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import be.zalvitra.android.backup.model.Sms;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the system text messages.
 */
public class SmsService {

	private static final Uri SMS_URI = Uri.parse("content://sms");

	private Context context;

	public SmsService(Context context) {
		this.context = context;
	}

	/**
	 * Returns the most recent message by date, or null when there are none.
	 */
	public Sms getLastElement() {
		Sms sms = null;

		String[] projection = new String[] { "_id", "address", "body",
				"type", "date" };

		ContentResolver contentResolver = context.getContentResolver();

		// Sorting by date descending lets moveToFirst land on the latest message. With no
		// selection every type is considered, so a sent message can be the result.
		Cursor cursor = contentResolver.query(SMS_URI, projection,
				null, null, "date DESC");

		// An empty provider makes moveToFirst false, which leaves sms null for the caller.
		if (cursor.moveToFirst()) {
			String address = cursor.getString(cursor
					.getColumnIndex("address"));
			String body = cursor.getString(cursor
					.getColumnIndex("body"));
			int type = cursor.getInt(cursor
					.getColumnIndex("type"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));

			sms = new Sms(address, body, type, date);
		}

		cursor.close();

		return sms;
	}

	/**
	 * Only messages of the given type (1 received, 2 sent), newest first. Each Sms gets the passed
	 * type.
	 */
	public List<Sms> listAllForType(int type) {
		List<Sms> list = new ArrayList<Sms>();

		// The type column isn't read back, because the selection already fixes it to the
		// parameter.
		String[] projection = new String[] { "_id", "address", "body",
				"date" };

		ContentResolver contentResolver = context.getContentResolver();

		// The int is bound as a string argument; for example, 2 becomes "2" and selects only sent
		// messages.
		Cursor cursor = contentResolver.query(SMS_URI, projection,
				"type=?", new String[] { String.valueOf(type) },
				"date DESC");

		// A new cursor sits before the first row, so moveToNext visits every row. An empty result
		// gives an empty list, never null.
		while (cursor.moveToNext()) {
			String address = cursor.getString(cursor
					.getColumnIndex("address"));
			String body = cursor.getString(cursor
					.getColumnIndex("body"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			list.add(new Sms(address, body, type, date));
		}

		cursor.close();

		return list;
	}

}
