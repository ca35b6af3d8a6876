/*
 * Reads the newest entry of the Android user dictionary through the context's content resolver and
 * returns its word, locale and frequency as a Word, or null when the dictionary has no rows.
 */
package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

import be.zalvitra.android.backup.model.Word;

public class WordService {

	private Context context;
	
	//
	// CONSTRUCTOR 
	//
	public WordService(Context context){
		this.context = context;
	}
	
	//
	// PUBLIC METHODS 
	//
	public Word getLastElement() {

		Word word = null;

		String[] projection = new String[] { UserDictionary.Words.WORD,
				UserDictionary.Words.LOCALE, UserDictionary.Words.FREQUENCY };

		ContentResolver resolver = context.getContentResolver();
		// Sorting by _ID descending puts the row with the highest id first, so moveToFirst lands
		// on it.
		Cursor cursor = resolver.query(UserDictionary.Words.CONTENT_URI,
				projection, null, null, UserDictionary.Words._ID + " DESC");

		if (cursor.moveToFirst()) {

			String stringWord = cursor.getString(cursor
					.getColumnIndex(UserDictionary.Words.WORD));
			// Frequency is fetched as text and parsed, so a non-numeric value throws
			// NumberFormatException.
			int frequency = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(UserDictionary.Words.FREQUENCY)));
			String locale = cursor.getString(cursor
					.getColumnIndex(UserDictionary.Words.LOCALE));

			word = new Word(stringWord, locale, frequency);
		}

		cursor.close();

		return word;
	}
}
