/*
 * Robolectric tests of BackupService, which turns new messages, calls and bookmarks into events in
 * the calendar whose id is stored in the preferences. Each test registers the providers, adds the
 * contact Ann with number 0123, and selects calendar 2. It then starts the service the way the app
 * does and inserts rows, idling the main looper after each insert so the service handles it before
 * the events of calendar 2 are checked. The tests cover titles, the ignore list and switches,
 * repeats and deletes, stopping, a restart after a kill, and boot.
 */
package be.zalvitra.android.backup.service;

import static be.zalvitra.android.backup.Phone.app;
import static be.zalvitra.android.backup.Phone.idle;
import static be.zalvitra.android.backup.Phone.insert;
import static be.zalvitra.android.backup.Phone.prefs;
import static be.zalvitra.android.backup.Phone.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import be.zalvitra.android.backup.model.Contact;
import be.zalvitra.android.backup.model.Event;
import be.zalvitra.android.backup.model.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

	@Before
	public void setUp() {
		PhoneProvider.register();
		insert("content://contacts/people", "display_name", "Ann", "number", "0123");
		// Events land in calendar 2, which is what titles("2") reads back.
		prefs().edit().putString("calendar-id", "2").commit();
	}

	/** Starts the service with the intent that the app sends. */
	private ServiceController<BackupService> start() {
		// actionStart only records the start intent. Building the service from
		// getNextStartedService and calling startCommand delivers that same intent.
		BackupService.actionStart(app());
		return Robolectric.buildService(BackupService.class, shadowOf(app()).getNextStartedService())
				.create().startCommand(0, 1);
	}

	private static void sms(String address, String body, int type, long date) {
		insert("content://sms", "address", address, "body", body, "type", type, "date", date);
		// Idling after each insert lets the service handle the rows one at a time, in insertion
		// order.
		idle();
	}

	private static void call(String number, int type, int duration, long date) {
		insert("content://call_log/calls", "number", number, "type", type, "duration", duration, "date", date);
		idle();
	}

	@Test
	public void newSmsCallAndBookmarkEachBecomeOneEvent() {
		start();
		sms("0123", "hello", 1, 1000);
		call("0456", 2, 30, 2000);
		// A row with bookmark 0 is a history entry and must not become an event.
		insert("content://browser/bookmarks", "title", "Visited", "created", 2500, "bookmark", 0);
		idle(); // history only, no bookmark yet
		insert("content://browser/bookmarks", "title", "Docs", "url", "http://docs.example",
				"created", 3000, "description", "manual", "bookmark", 1);
		idle();
		// Ann is found by her number 0123, so her name appears in the title. The call to 0456
		// matches no contact, so only the number is shown.
		assertEquals(Arrays.asList("SMS from Ann(0123)", "Outgoing Call to 0456", "Bookmark: Docs"),
				titles("2"));
	}

	@Test
	public void ignoredNumbersAndNamesAndSwitchedOffKindsAddNothing() {
		// The ignore list holds a name and a number separated by //, and three kinds of entry are
		// switched off.
		prefs().edit().putString("ignore-list", "Ann//0999").putBoolean("outgoing-enabled", false)
				.putBoolean("incoming-sms-enabled", false).putBoolean("bookmark-enabled", false).commit();
		start();
		call("0123", 1, 5, 1000); // Ann, by name
		call("0999", 3, 0, 2000); // by number
		call("0456", 2, 5, 3000); // outgoing switched off
		sms("0456", "hi", 1, 4000); // incoming messages switched off
		insert("content://browser/bookmarks", "title", "Docs", "created", 5000, "bookmark", 1);
		idle();
		assertTrue(titles("2").isEmpty());
		// Sent messages have their own switch, which is left on, so this one is logged.
		sms("0456", "hi back", 2, 6000);
		assertEquals(Arrays.asList("SMS to 0456"), titles("2"));
	}

	@Test
	public void theNewestEntryIsLoggedOnceAlsoAfterDeletesAndStopEndsTheWatching() {
		ServiceController<BackupService> service = start();
		sms("0456", "once", 1, 1000);
		// A change notice with no new row must not log the newest message again.
		app().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		idle();
		assertEquals(1, titles("2").size());
		Uri newest = insert("content://sms", "address", "0456", "body", "deleted", "type", 1, "date", 1500);
		idle();
		app().getContentResolver().delete(newest, null, null);
		idle(); // "once" is the newest again
		app().getContentResolver().delete(Uri.parse("content://sms"), null, null);
		idle(); // no message left
		// The two events are "once" and the later message, which was logged before its delete.
		// Neither delete adds anything.
		assertEquals(2, titles("2").size());

		BackupService.actionStop(app());
		// The stop intent reaches the same service instance as its second start command. After it,
		// service-running is false and new rows add no events.
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		assertFalse(prefs().getBoolean("service-running", true));
		sms("0456", "later", 1, 2000);
		call("0456", 1, 5, 3000);
		assertEquals(2, titles("2").size());
	}

	@Test
	public void aServiceCreatedAgainWatchesWithoutLoggingTheLastEntryTwice() {
		Sms last = new Sms("0123", "logged, before", 1, 1000);
		last.setContact(new Contact("Ann"));
		// This presets a running service whose last logged message is stored under last-sms, in
		// Event's text form.
		prefs().edit().putBoolean("service-running", true)
				.putString("last-sms", new Event("2", last).toString()).commit();
		// the system restarts a killed service with a null intent
		Robolectric.buildService(BackupService.class).create().get().onStartCommand(null, 0, 1);
		sms("0123", "logged, before", 1, 1000);
		// The message matching last-sms is not logged again, but a newer one is.
		assertTrue(titles("2").isEmpty());
		sms("0123", "new", 1, 2000);
		assertEquals(Arrays.asList("SMS from Ann(0123)"), titles("2"));
	}

	@Test
	public void bootStartsTheServiceOnlyWhenStartOnBootIsSet() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Without start-on-boot, the boot broadcast starts no service.
		assertNull(shadowOf(app()).getNextStartedService());

		prefs().edit().putBoolean("start-on-boot", true).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(BackupService.class.getName(), started.getComponent().getClassName());
		// When start-on-boot is set, the started intent names BackupService and carries the START
		// action.
		assertEquals("be.zalvitra.android.action.START", started.getAction());
	}
}
