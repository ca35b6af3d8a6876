/*
 * Reads the most recent browser search from the searches provider and returns it as a Search built
 * from its text and date.
 */
package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;

import be.zalvitra.android.backup.model.Search;

public class SearchService {

	private Context context;

	public SearchService(Context context) {
		this.context = context;
	}

	/**
	 * Newest by highest _id rather than by date. Returns null when no search is stored.
	 */
	public Search getLastElement() {
		Search element = null;
		String[] projection = new String[] { "_id", "search",
				"date" };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Browser.SEARCHES_URI, projection,
				null, null, "_id DESC");
		if (cursor.moveToFirst()) {
			String search = cursor.getString(cursor
					.getColumnIndex("search"));
			long date = cursor.getLong(cursor
					.getColumnIndex("date"));

			element = new Search(search, date);
		}
		cursor.close();

		return element;
	}

}
