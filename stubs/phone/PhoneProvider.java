/*
 * STAND-IN for the phone's system content providers, which Robolectric (the app's host here)
 * doesn't have: SMS, call log, calendar (content://calendar and content://com.android.calendar,
 * one store), browser bookmarks and searches, user dictionary and the legacy contacts.
 * One provider on an in-memory SQLite database, one table per URI path (content://sms is table
 * sms), with the columns that the app reads and writes. No rows are canned: tests and runs insert
 * their own through the ContentResolver. Every change notifies the uri, so ContentObservers fire.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {

	public static final String AUTHORITIES =
			"sms;call_log;calendar;com.android.calendar;browser;user_dictionary;contacts";

	private static final String[] TABLES = {
			"sms(address TEXT, body TEXT, type INTEGER, date INTEGER)",
			"calls(number TEXT, type INTEGER, duration INTEGER, date INTEGER)",
			"calendars(name TEXT)",
			"events(calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER,"
					+ " dtend INTEGER, eventStatus INTEGER, visibility INTEGER,"
					+ " transparency INTEGER, hasAlarm INTEGER, _sync_account TEXT)",
			"bookmarks(title TEXT, url TEXT, created INTEGER, description TEXT, bookmark INTEGER)",
			"searches(search TEXT, date INTEGER)",
			"words(word TEXT, locale TEXT, frequency INTEGER)",
			"people(display_name TEXT, primary_email INTEGER, primary_organization INTEGER, number TEXT)",
			"contact_methods(data TEXT)",
			"organizations(company TEXT)" };

	private SQLiteDatabase db;

	/** Registers one new, empty instance in Robolectric under every authority. */
	public static PhoneProvider register() {
		return Robolectric.buildContentProvider(PhoneProvider.class).create(AUTHORITIES).get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table.replaceFirst("\\(",
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "));
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> args = new ArrayList<String>();
		return db.query(table(uri), projection, where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		int count = db.update(table(uri), values, where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]));
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		int count = db.delete(table(uri), where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]));
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/** The first path segment, or the authority when the uri has none (content://sms/5). */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return segments.isEmpty() || rowId(segments.get(0)) ? uri.getAuthority() : segments.get(0);
	}

	/** A row uri (content://sms/5, content://calendar/events/5) adds _id=? to the selection. */
	private static String where(Uri uri, String selection, String[] selectionArgs,
			List<String> args) {
		String last = uri.getLastPathSegment();
		boolean row = last != null && rowId(last);
		if (row) {
			args.add(last);
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		if (!row) {
			return selection;
		}
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static boolean rowId(String segment) {
		return segment.matches("\\d+");
	}
}
