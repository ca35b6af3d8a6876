package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import be.zalvitra.android.backup.model.Event;

import java.util.HashMap;

public class CalendarService {

	private Context context;

	private boolean debug = false;

	private String syncAccount;

	public CalendarService(Context context) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(
				"be.zalvitra.android.backup.EasyBackup", Context.MODE_PRIVATE);
		this.debug = prefs.getBoolean("debug-enabled", false);
		// Defaults to an empty string when no account was chosen. setSyncAccount can override it
		// for this instance only.
		this.syncAccount = prefs.getString("prop-sync-account", "");
	}

	/**
	 * @param syncAccount
	 *            the syncAccount to set
	 */
	public void setSyncAccount(String syncAccount) {
		this.syncAccount = syncAccount;
	}

	/**
	 * Fills the event columns from the Event plus fixed values for status, visibility,
	 * transparency and alarm, all stamped with syncAccount. The insert result is not read.
	 */
	public void insert(Event event) {
		ContentValues cv = new ContentValues();
		cv.put("calendar_id", event.getCalendarId());
		cv.put("title", event.getTitle());
		cv.put("description", event.getDescription());
		cv.put("dtstart", event.getStart());
		cv.put("dtend", event.getEnd());
		cv.put("eventStatus", 1);
		cv.put("visibility", 2);
		cv.put("transparency", 1);
		cv.put("hasAlarm", 0);
		cv.put("_sync_account", syncAccount);

		Uri calendarUri = Uri.parse("content://calendar/events");
		
		ContentResolver resolver = context.getContentResolver();
		
		// The first authority is tried, and if it throws, the same values go to the second. An
		// exception from the second insert reaches the caller.
		try {
			resolver.insert(calendarUri, cv);
		} catch (Exception e) {
			calendarUri = Uri.parse("content://com.android.calendar/events");
			resolver.insert(calendarUri, cv);
		}
	}

	public boolean exists(Event event) {
		boolean exists = false;
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		Uri calendarUri = Uri.parse("content://calendar/events");
		// Start and end are passed as text, so they match only when the stored values equal the
		// decimal form of the longs.
		cursor = resolver.query(calendarUri, null,
				"title=? and description=? and dtstart=? and dtend=?",
				new String[] { event.getTitle(), event.getDescription(),
						event.getStart() + "", event.getEnd() + "" }, null);
		// Here the fallback is chosen by a null cursor rather than by an exception, because query
		// returns null when no provider answers the authority.
		if(cursor == null){
			calendarUri = Uri.parse("content://com.android.calendar/events");
			cursor = resolver.query(calendarUri, null,
					"title=? and description=? and dtstart=? and dtend=?",
					new String[] { event.getTitle(), event.getDescription(),
							event.getStart() + "", event.getEnd() + "" }, null);
		}

		if (debug) {
			Log.d("Log2Calendar",
					"sql: title=" + event.getTitle() + " and description="
							+ event.getDescription() + " and dtstart="
							+ event.getStart() + " and dtend=" + event.getEnd());
		}

		// Any matching row gives true; the row count is not checked.
		if (cursor != null && cursor.moveToFirst()) {
			exists = true;
			if (debug) {
				Log.d("Log2Calendar",
						"exists => fetched: title: "
								+ cursor.getString(cursor
										.getColumnIndex("title"))
								+ ",description:"
								+ cursor.getString(cursor
										.getColumnIndex("description"))
								+ ",dtstart: "
								+ cursor.getString(cursor
										.getColumnIndex("dtstart")));
			}
		} else {
			if (debug) {
				Log.d("Log2Calendar", "not exists => " + event);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return exists;
	}

	/**
	 * Same lookup as exists, narrowed to the event's calendar id, so an equal event in another
	 * calendar gives false here.
	 */
	public boolean existsForCalendar(Event event) {
		boolean exists = false;
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		Uri calendarUri = Uri.parse("content://calendar/events");
		cursor = resolver
				.query(calendarUri, null,
						"calendar_id=? and title=? and description=? and dtstart=? and dtend=?",
						new String[] { event.getCalendarId(),
								event.getTitle(), event.getDescription(),
								event.getStart() + "", event.getEnd() + "" },
						null);
		if(cursor == null) {
			calendarUri = Uri.parse("content://com.android.calendar/events");
			cursor = resolver
					.query(calendarUri, null,
							"calendar_id=? and title=? and description=? and dtstart=? and dtend=?",
							new String[] { event.getCalendarId(),
									event.getTitle(), event.getDescription(),
									event.getStart() + "", event.getEnd() + "" },
							null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			exists = true;
			if (debug) {
				Log.d("Log2Calendar",
						"exists => title: "
								+ cursor.getString(cursor
										.getColumnIndex("title"))
								+ ",description:"
								+ cursor.getString(cursor
										.getColumnIndex("description"))
								+ ",dtstart: "
								+ cursor.getString(cursor
										.getColumnIndex("dtstart")));
			}
		} else {
			if (debug) {
				Log.d("Log2Calendar", "not exists => " + event);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return exists;
	}

	/**
	 * Returns an empty map when neither authority answers or no calendars exist.
	 */
	public HashMap<String, String> listAllCalendars() {
		HashMap<String, String> calendarsId2Name = new HashMap<String, String>();

		Cursor cursor = null;
		String[] projection = { "_id", "name" };

		Uri calendarsUri = Uri.parse("content://calendar/calendars");
		cursor = context.getContentResolver().query(calendarsUri, projection, null,
				null, null);
		
		if(cursor == null) {
			calendarsUri = Uri.parse("content://com.android.calendar/calendars");
			cursor = context.getContentResolver().query(calendarsUri, projection, null,
					null, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			String calName;
			String calId;
			int nameColumn = cursor.getColumnIndex("name");
			int idColumn = cursor.getColumnIndex("_id");
			do {
				calName = cursor.getString(nameColumn);
				calId = cursor.getString(idColumn);

				if (debug) {
					Log.d("Log2Calendar", "Calendar found: name=" + calName
							+ ", id=" + calId);
				}

				// Calendars without a name are left out, and a repeated id keeps the last name
				// read.
				if (calName != null) {
					calendarsId2Name.put(calId, calName);
				}

			} while (cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}

		return calendarsId2Name;
	}

	/**
	 * Deletes events of the given calendar whose title starts with one of the prefixes below. The
	 * Handler first gets one message with max set to the row count and progress 0, then one
	 * message per successful deletion with progress 1, 2 and so on. A failed deletion is skipped
	 * and does not advance the count, so progress can end below max. The loop checks
	 * progressThread for interruption after each row, so the first row is always handled.
	 */
	public void cleanUpEntries(String calendarId, Handler progressHandler,
			Thread progressThread) {
		ContentResolver resolver = context.getContentResolver();
		int i = 1;
		StringBuilder sb = new StringBuilder();
		// Only the calendar id is bound as an argument; the title patterns are fixed literals.
		sb.append("calendar_id=?");
		sb.append(" and (");
		sb.append("title like '").append("Call with ").append("%'");
		sb.append(" or ");
		sb.append("title like '").append("Outgoing Call to ").append("%'");
		sb.append(" or ");
		sb.append("title like '").append("Incoming Call from ").append("%'");
		sb.append(" or ");
		sb.append("title like '").append("Missed Call from ").append("%'");
		sb.append(" or ");
		sb.append("title like '").append("SMS to ").append("%'");
		sb.append(" or ");
		sb.append("title like '").append("SMS from ").append("%'");
		sb.append(" or ");
		sb.append("title like '").append("SMS with ").append("%'");
		sb.append(")");
		Cursor cursor = null;
		
		Uri eventsUri = Uri.parse("content://calendar/events");
		cursor = resolver.query(eventsUri,
				new String[] { "_id", "title" }, sb.toString(),
				new String[] { calendarId }, null);

		if(cursor == null) {
			eventsUri = Uri.parse("content://com.android.calendar/events");
			cursor = resolver.query(eventsUri, null, sb.toString(),
					new String[] { calendarId }, null);
		}

		if (cursor != null && cursor.moveToFirst()) {

			Message msg = progressHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("max", cursor.getCount());
			b.putInt("progress", 0);
			b.putString("message", "wiping backup in progress...");
			msg.setData(b);
			progressHandler.sendMessage(msg);
			if (debug) {
				Log.d("Log2Calendar", "found items to be removed: "
						+ cursor.getCount());
			}
			do {

				int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
				String itemTitle = cursor.getString(cursor.getColumnIndex("title"));

				try {
					// Each event is deleted by its own uri, built from the events uri of whichever
					// authority answered plus the row id.
					Uri uri = Uri.parse(eventsUri + "/" + itemId);
					resolver.delete(uri, null, null);
					msg = progressHandler.obtainMessage();
					b = new Bundle();
					b.putInt("progress", i++);
					b.putString("message", null);
					msg.setData(b);
					progressHandler.sendMessage(msg);
					if (debug) {
						Log.d("Log2Calendar", "removed item: (" + itemId + ") "
								+ itemTitle);
					}
				} catch (Exception e) {
					if (debug) {
						Log.d("Log2Calendar", "failed to remove item: (" + itemId + ") "
								+ itemTitle);
					}
				}

			} while (cursor.moveToNext() && !progressThread.isInterrupted());
		}

		if (cursor != null) {
			cursor.close();
		}
	}

}
