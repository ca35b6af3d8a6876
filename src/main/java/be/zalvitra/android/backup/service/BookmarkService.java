package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;

import be.zalvitra.android.backup.model.Bookmark;

/**
 * Reads the browser bookmarks table.
 */
public class BookmarkService {

	private Context context;

	public BookmarkService(Context context) {
		this.context = context;
	}

	/**
	 * Returns the bookmark with the highest _id, or null when there are no bookmarks or no
	 * bookmarks provider. Rows of the table that are only history are skipped. The "created"
	 * column is read as a long.
	 */
	public Bookmark getLastElement() {
		Bookmark element = null;

		String[] projection = new String[] { "_id", "title",
				"url", "created", "description" };

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(Browser.BOOKMARKS_URI,
				projection, "bookmark = 1", null, "_id DESC");
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst()) {
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String url = cursor.getString(cursor
					.getColumnIndex("url"));
			long created = cursor.getLong(cursor
					.getColumnIndex("created"));
			String description = cursor.getString(cursor
					.getColumnIndex("description"));

			element = new Bookmark(title, url, description, created);
		}
		cursor.close();

		return element;
	}
}
