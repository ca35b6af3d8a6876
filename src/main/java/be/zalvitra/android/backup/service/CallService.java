/*
 * Reads the phone call log through the Calls provider and turns its rows into Call objects: the
 * newest call, all calls, or all calls of one type, each ordered newest first by date.
 */
package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import be.zalvitra.android.backup.model.Call;

import java.util.ArrayList;
import java.util.List;

public class CallService {

	private Context context;

	public CallService(Context context) {
		this.context = context;
	}

	/**
	 * Newest by the DATE column rather than by _id, so the result is the call with the latest
	 * timestamp. Returns null when the log is empty.
	 */
	public Call getLastElement() {
		Call call = null;

		String[] projection = new String[] { Calls._ID, Calls.NUMBER,
				Calls.TYPE, Calls.DURATION, Calls.DATE };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Calls.CONTENT_URI, projection,
				null, null, Calls.DATE + " DESC");

		if (cursor.moveToFirst()) {
			String number = cursor.getString(cursor
					.getColumnIndex(Calls.NUMBER));
			// The type is read as text and parsed, so a value that is not numeric throws
			// NumberFormatException.
			int type = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(Calls.TYPE)));
			int duration = cursor.getInt(cursor
					.getColumnIndex(Calls.DURATION));
			long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));

			call = new Call(number, type, duration, date);
		}

		cursor.close();

		return call;
	}

	public List<Call> listAll() {
		List<Call> list = new ArrayList<Call>();

		String[] projection = new String[] { Calls._ID, Calls.NUMBER,
				Calls.TYPE, Calls.DURATION, Calls.DATE };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Calls.CONTENT_URI, projection,
				null, null, Calls.DATE + " DESC");

		// A fresh cursor sits before the first row, so moveToNext visits every row, and an empty
		// log gives an empty list.
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor
					.getColumnIndex(Calls.NUMBER));
			int type = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(Calls.TYPE)));
			int duration = cursor.getInt(cursor
					.getColumnIndex(Calls.DURATION));
			long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));

			list.add(new Call(number, type, duration, date));
		}

		cursor.close();

		return list;
	}

	/**
	 * TYPE is left out of the projection because the selection fixes it, and each Call gets the
	 * requested type back.
	 */
	public List<Call> listAllForType(int type) {
		List<Call> list = new ArrayList<Call>();

		String[] projection = new String[] { Calls._ID, Calls.NUMBER,
				Calls.DURATION, Calls.DATE };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Calls.CONTENT_URI, projection,
				Calls.TYPE + "=?", new String[] { String.valueOf(type) },
				Calls.DATE + " DESC");

		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor
					.getColumnIndex(Calls.NUMBER));
			int duration = cursor.getInt(cursor
					.getColumnIndex(Calls.DURATION));
			long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
			list.add(new Call(number, type, duration, date));
		}

		cursor.close();
		return list;
	}

}
