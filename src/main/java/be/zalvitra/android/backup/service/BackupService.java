/*
 * Keeps three content observers registered while the service is marked running, and copies each
 * new SMS, call and bookmark into a calendar as an Event. actionStart and actionStop send intents
 * that onStart turns into start and stop. start saves the running flag and registers the
 * observers, and stop clears the flag and unregisters them. Each observer reads the newest row
 * through SmsService, CallService or BookmarkService, filters it by preferences and the ignore
 * list, and inserts it through CalendarService unless it equals or predates the last event it
 * logged. The last events and the running flag live in shared preferences, so onCreate can restore
 * them and resume after the process is restarted.
 */
package be.zalvitra.android.backup.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Browser;
import android.provider.CallLog;
import android.util.Log;

import be.zalvitra.android.backup.model.Bookmark;
import be.zalvitra.android.backup.model.Call;
import be.zalvitra.android.backup.model.Contact;
import be.zalvitra.android.backup.model.Event;
import be.zalvitra.android.backup.model.Sms;

public class BackupService extends Service {

	private static final String ACTION_START = "be.zalvitra.android.action.START";

	private static final String ACTION_STOP = "be.zalvitra.android.action.STOP";

	private SharedPreferences prefs;

	/**
	 * Read once in onCreate, so a later change to debug-enabled takes effect only when the service
	 * is created again.
	 */
	private boolean debug = false;

	private ContentObserver smsObserver;

	private ContentObserver callObserver;

	private ContentObserver bookmarkObserver;

	/**
	 * In-memory running flag that start and stop check so the observers are registered at most
	 * once. The saved copy, service-running, is what survives a restart.
	 */
	private boolean started;

	/**
	 * Last event each observer inserted, used to skip repeats. It is restored from preferences in
	 * onCreate and stays null until something is logged or restored.
	 */
	private Event lastCall = null;

	private Event lastSms = null;

	private Event lastBookmark = null;

	/**
	 * Both helpers go through startService, so even a stop request is delivered to onStart, and
	 * the service is created first if it is not running.
	 */
	public static void actionStart(Context ctx) {
		Intent intent = new Intent(ctx, BackupService.class);
		intent.setAction(ACTION_START);
		ctx.startService(intent);
	}

	public static void actionStop(Context ctx) {
		Intent intent = new Intent(ctx, BackupService.class);
		intent.setAction(ACTION_STOP);
		ctx.startService(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences must be loaded before handleCrashedService, which reads the last events and
		// the running flag from them.
		this.prefs = getSharedPreferences("be.zalvitra.android.backup.EasyBackup",
				MODE_PRIVATE);
		this.debug = prefs.getBoolean("debug-enabled", false);
		handleCrashedService();
	}

	/**
	 * Parses the strings the observers stored with Event.toString back into lastCall, lastSms and
	 * lastBookmark. An entry that fails to parse is logged and leaves its field null, which turns
	 * off the older-than check for that kind until the next insert. If service-running is still
	 * true, watching resumes without any start intent.
	 */
	private void handleCrashedService() {

		// get last item logged

		String lastCallString = prefs.getString("last-call", null);
		if (lastCallString != null) {
			try {
				lastCall = Event.valueOf(lastCallString);
			} catch (Exception e) {
				Log.e("Log2Calendar", e.getMessage(), e);
			}
		}

		String lastSmsString = prefs.getString("last-sms", null);
		if (lastSmsString != null) {
			try {
				lastSms = Event.valueOf(lastSmsString);
			} catch (Exception e) {
				Log.e("Log2Calendar", e.getMessage(), e);
			}
		}

		String lastBookmarkString = prefs.getString("last-bookmark", null);
		if (lastBookmarkString != null) {
			try {
				lastBookmark = Event.valueOf(lastBookmarkString);
			} catch (Exception e) {
				Log.e("Log2Calendar", e.getMessage(), e);
			}
		}

		if (wasStarted()) {
			start();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (debug) {
			Log.d("Log2Calendar", "Service destroyed (started=" + started + ")");
		}
		// After ACTION_STOP, started is already false here, so the observers are not unregistered
		// a second time.
		if (started) {
			stop();
		}
	}

	private boolean wasStarted() {
		return prefs.getBoolean("service-running", false);
	}

	private void setStarted(boolean started) {
		// The flag is committed before the field changes, so a service created later sees the same
		// state through wasStarted.
		prefs.edit().putBoolean("service-running", started).commit();
		this.started = started;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if (debug) {
			Log.d("Log2Calendar", "Service started with intent=" + intent);
		}
		super.onStart(intent, startId);
		// Actions other than START and STOP are ignored, and so is the null intent of a restart,
		// after which onCreate has already resumed watching.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_STOP.equals(action)) {
			stop();
			// stop runs first so the observers are gone and service-running is false before the
			// service ends. Otherwise onCreate of a later instance would resume watching.
			stopSelf();
		} else if (ACTION_START.equals(action)) {
			start();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Synchronized with stop and guarded by started. A second registerObservers would overwrite
	 * the observer fields and leave the earlier observers registered with no reference left to
	 * unregister them.
	 */
	private synchronized void start() {
		if (started) {
			if (debug) {
				Log.d("Log2Calendar",
						"Attempt to start connection that is already active");
			}
		} else {
			setStarted(true);
			registerObservers();
		}
	}

	private synchronized void stop() {
		if (!started) {
			if (debug) {
				Log.d("Log2Calendar",
						"Attempt to stop connection not active.");
			}
		} else {
			setStarted(false);
			unregisterObservers();
		}
	}

	private void registerObservers() {
		ContentResolver resolver = getContentResolver();

		smsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Context ctx = BackupService.this.getApplicationContext();

				SmsService srv = new SmsService(ctx);
				Sms sms = srv.getLastElement();

				// only incoming (1) and outgoing (2) messages are logged; none is left after a delete
				if (sms == null || (sms.getType() != 1
						&& sms.getType() != 2)) {
					return;
				}

				boolean isSmsIncomingEnabled = prefs.getBoolean(
						"incoming-sms-enabled", true);

				boolean isSmsOutgoingEnabled = prefs.getBoolean(
						"outgoing-sms-enabled", true);

				if ((sms.getType() == 1 && !isSmsIncomingEnabled)
						|| (sms.getType() == 2 && !isSmsOutgoingEnabled)) {
					return;
				}

				ContactService contactService = new ContactService(ctx);
				sms.setContact(contactService.lookUpByNumber(sms.getAddress()));

				if (checkAgainstIgnoreList(sms.getAddress(), sms.getContact())) {
					if (debug) {
						Log.d("Log2Calendar",
								"SMS ignored because user is blacklisted");
					}
					return;
				}

				// The calendar id is read from preferences at each change, defaulting to "1", so
				// switching calendars takes effect for the next item without a restart.
				Event event = new Event(prefs.getString("calendar-id", "1"),
						sms);

				CalendarService cSrv = new CalendarService(ctx);
				// Repeated notifications for the same newest message build an equal event and are
				// skipped, and so is an older message that became the newest by a delete.
				if (!event.equals(lastSms)
						&& (lastSms == null || event.getStart() >= lastSms.getStart())) {
					if (debug) {
						Log.d("Log2Calendar",
								"SMS observer triggered and logged item: "
										+ event);
					}
					cSrv.insert(event);
					lastSms = event;
					// Committed right away so handleCrashedService can restore the value if the
					// process dies.
					prefs.edit().putString("last-sms", lastSms.toString())
							.commit();
				} else {
					if (debug) {
						Log.d("Log2Calendar",
								"SMS observer triggered but cancelled since item allready logged: "
										+ event);
					}
				}
			}
		};
		resolver.registerContentObserver(Uri.parse("content://sms"), true,
				smsObserver);

		callObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Context ctx = BackupService.this.getApplicationContext();

				CallService srv = new CallService(ctx);
				Call call = srv.getLastElement();
				if (call == null) {
					return;
				}

				boolean incoming = prefs.getBoolean(
						"incoming-enabled", true);

				boolean outgoing = prefs.getBoolean(
						"outgoing-enabled", true);
				
				boolean missed = prefs.getBoolean(
						"missed-enabled", true);
				
				// Call types other than these three pass through unfiltered.
				switch (call.getType()) {
				case CallLog.Calls.INCOMING_TYPE:
					if (!incoming) {
						return;
					}
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					if (!outgoing) {
						return;
					}
					break;
				case CallLog.Calls.MISSED_TYPE:
					if (!missed) {
						return;
					}
					break;
				}

				ContactService contactService = new ContactService(ctx);
				call.setContact(contactService.lookUpByNumber(call.getNumber()));

				if (checkAgainstIgnoreList(call.getNumber(), call.getContact())) {
					if (debug) {
						Log.d("Log2Calendar",
								"Call ignored because user is blacklisted");
					}
					return;
				}

				Event event = new Event(prefs.getString("calendar-id", "1"),
						call);

				CalendarService cSrv = new CalendarService(ctx);
				// Same rule as for SMS. With lastCall starting at 5000, a different call that also
				// starts at 5000 is logged, while one starting at 4999 is not.
				if (!event.equals(lastCall)
						&& (lastCall == null || event.getStart() >= lastCall.getStart())) {
					if (debug) {
						Log.d("Log2Calendar",
								"CALL observer triggered and logged item: "
										+ event);
					}
					cSrv.insert(event);
					lastCall = event;
					prefs.edit().putString("last-call", lastCall.toString())
							.commit();
				} else {
					if (debug) {
						Log.d("Log2Calendar",
								"CALL observer triggered but cancelled since item allready logged: "
										+ event);
					}
				}
			}
		};
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true,
				callObserver);

		// Bookmarks are filtered by one on/off preference only and are not checked against the
		// ignore list.
		bookmarkObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Context ctx = BackupService.this.getApplicationContext();

				BookmarkService srv = new BookmarkService(ctx);
				Bookmark bookmark = srv.getLastElement();
				if (bookmark == null) {
					return;
				}

				boolean isBookmarkEnabled = prefs.getBoolean(
						"bookmark-enabled", true);

				if (!isBookmarkEnabled) {
					return;
				}

				Event event = new Event(prefs.getString("calendar-id", "1"),
						bookmark);

				CalendarService cSrv = new CalendarService(ctx);
				if (!event.equals(lastBookmark)
						&& (lastBookmark == null || event.getStart() >= lastBookmark.getStart())) {
					if (debug) {
						Log.d("Log2Calendar",
								"BOOKMARK observer triggered and logged item: "
										+ event);
					}
					cSrv.insert(event);
					lastBookmark = event;
					prefs.edit()
							.putString("last-bookmark", lastBookmark.toString())
							.commit();
				} else {
					if (debug) {
						Log.d("Log2Calendar",
								"BOOKMARK observer triggered but cancelled since item allready logged: "
										+ event);
					}
				}
			}
		};
		resolver.registerContentObserver(Browser.BOOKMARKS_URI, true,
				bookmarkObserver);

	}

	private void unregisterObservers() {
		ContentResolver resolver = getContentResolver();
		// Precondition: registerObservers has run. stop ensures this through the started flag.
		resolver.unregisterContentObserver(smsObserver);
		resolver.unregisterContentObserver(callObserver);
		resolver.unregisterContentObserver(bookmarkObserver);
	}

	/**
	 * Plain substring match against the raw preference text. For example, number "123" matches a
	 * list holding "0123456", and a contact name matches anywhere in the text. An empty number, as
	 * from a hidden caller, matches nothing.
	 */
	private boolean checkAgainstIgnoreList(String number, Contact contact) {
		String storedList = prefs.getString("ignore-list", "");
		return (number.length() > 0 && storedList.indexOf(number) > -1)
				|| (contact != null && storedList.indexOf(contact.getName()) > -1);
	}
}
