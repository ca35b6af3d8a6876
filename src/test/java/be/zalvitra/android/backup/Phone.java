package be.zalvitra.android.backup;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: rows in the stand-in providers, the app's preferences, waiting for the worker. */
public final class Phone {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences("be.zalvitra.android.backup.EasyBackup", Context.MODE_PRIVATE);
	}

	/** Inserts one row: uri, then column and value pairs. */
	public static Uri insert(String uri, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			values.put((String) columnsAndValues[i], value == null ? null : String.valueOf(value));
		}
		return app().getContentResolver().insert(Uri.parse(uri), values);
	}

	/** The column's values of all rows, in _id order. */
	public static List<String> column(String uri, String column, String selection, String... args) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = app().getContentResolver().query(Uri.parse(uri), new String[] { column },
				selection, args, "_id");
		while (cursor.moveToNext()) {
			result.add(cursor.getString(0));
		}
		cursor.close();
		return result;
	}

	public static List<String> titles(String calendarId) {
		return column("content://calendar/events", "title", "calendar_id=?", calendarId);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the worker's progress dialog has closed (10 s at most). */
	public static void waitUntilClosed(Dialog dialog) throws InterruptedException {
		for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse("progress dialog still open", dialog.isShowing());
	}
}
