/*
 * Drives the calendar-logging settings screen against an in-memory phone provider. It covers the
 * calendar chosen, the feature checkboxes kept in preferences, starting and stopping the backup
 * service, the ignore list, copying existing messages and calls into the chosen calendar, and
 * wiping them. setUp registers a fresh provider, adds two calendars and stores calendar id 2
 * before the screen opens, so every test starts with Work selected. Clicks go through click(),
 * which runs pending tasks afterwards. Work that shows a progress dialog is awaited with
 * waitUntilClosed before any event titles are read.
 */
package be.zalvitra.android.backup.tools;

import static be.zalvitra.android.backup.Phone.app;
import static be.zalvitra.android.backup.Phone.idle;
import static be.zalvitra.android.backup.Phone.insert;
import static be.zalvitra.android.backup.Phone.prefs;
import static be.zalvitra.android.backup.Phone.titles;
import static be.zalvitra.android.backup.Phone.waitUntilClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import be.zalvitra.android.backup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class OnTheFlyLogging2CalendarTest {

	private OnTheFlyLogging2Calendar screen;

	@Before
	public void setUp() {
		PhoneProvider.register();
		// The calendars table uses AUTOINCREMENT, so in a fresh provider Home gets _id 1 and Work
		// gets _id 2.
		insert("content://calendar/calendars", "name", "Home");
		insert("content://calendar/calendars", "name", "Work");
		prefs().edit().putString("calendar-id", "2").commit();
		screen = Robolectric.setupActivity(OnTheFlyLogging2Calendar.class);
	}

	private void click(int id) {
		// idle() follows each click so that work the click posts has run before the test asserts.
		screen.findViewById(id).performClick();
		idle();
	}

	@Test
	public void calendarChoiceAndEachCheckboxAreStoredAndTheBoxStartsAndStopsTheService() {
		Spinner calendars = (Spinner) screen.findViewById(R.id.SpinnerSelectCalendar);
		assertEquals(2, calendars.getCount());
		assertEquals("Work", calendars.getSelectedItem());
		// The position of Home is looked up by name, so the test does not depend on the spinner's
		// order.
		for (int i = 0; i < 2; i++) {
			if ("Home".equals(calendars.getItemAtPosition(i))) {
				calendars.setSelection(i);
			}
		}
		idle();
		// Choosing Home stores its _id, "1".
		assertEquals("1", prefs().getString("calendar-id", null));

		// boxes and keys pair up by index, so a new checkbox needs an entry at the same position
		// in both arrays.
		int[] boxes = { R.id.CheckBoxStartOnBoot, R.id.CheckBoxDebugEnabled, R.id.CheckBoxSmsIn,
				R.id.CheckBoxSmsOut, R.id.CheckBoxIncoming, R.id.CheckBoxOutgoing,
				R.id.CheckBoxMissed, R.id.CheckBoxBookmarks };
		String[] keys = { "start-on-boot", "debug-enabled", "incoming-sms-enabled",
				"outgoing-sms-enabled", "incoming-enabled", "outgoing-enabled", "missed-enabled",
				"bookmark-enabled" };
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) screen.findViewById(boxes[i]);
			boolean before = box.isChecked();
			box.performClick();
			// The prior state is the default, so a key the click never wrote fails the check. For
			// example, an unchecked box reads false by default, while true is expected.
			assertEquals(keys[i], !before, prefs().getBoolean(keys[i], before));
		}

		// The first click turns backup on and starts the service with START. getNextStartedService
		// takes that intent away, so the next call sees the STOP sent by the second click.
		click(R.id.CheckBoxBackupEnabled);
		assertEquals("be.zalvitra.android.action.START", shadowOf(app()).getNextStartedService().getAction());
		click(R.id.CheckBoxBackupEnabled);
		assertEquals("be.zalvitra.android.action.STOP", shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void ignoreListRefusesEmptyAddsAndDeletesAfterYes() {
		EditText input = (EditText) screen.findViewById(R.id.EditTextAddIgnore);
		ListView list = (ListView) screen.findViewById(R.id.ListViewIgnore);
		// Adding with an empty field shows the incomplete-input toast and leaves the ignore-list
		// preference unset.
		click(R.id.ButtonAddIgnore);
		assertEquals(screen.getString(R.string.err_input_incomplete), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("ignore-list", null));

		for (String entry : Arrays.asList("0123", "Bob", "0456")) {
			input.setText(entry);
			click(R.id.ButtonAddIgnore);
		}
		// Entries are kept in the order added, joined by "//".
		assertEquals("0123//Bob//0456", prefs().getString("ignore-list", null));
		assertEquals(3, list.getAdapter().getCount());

		// Position 1 is "Bob". Clicking it only opens a confirmation, and the row goes once the
		// positive button is pressed, which moves "0456" up to position 1.
		list.performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("0456", list.getAdapter().getItem(1));
	}

	@Test
	public void backupExistingLogsMessagesAndCallsOnceAndWipeRemovesThem() throws Exception {
		// Ann's number makes 0123 a known contact, so its entries show as Ann(0123). Unknown
		// numbers appear on their own.
		insert("content://contacts/people", "display_name", "Ann", "number", "0123");
		// The expected titles map SMS type 1 to "SMS from" and type 2 to "SMS to". Call types 1, 2
		// and 3 map to Incoming, Outgoing and Missed.
		insert("content://sms", "address", "0123", "body", "hi", "type", 1, "date", 1000);
		insert("content://sms", "address", "0456", "body", "yo", "type", 2, "date", 2000);
		insert("content://call_log/calls", "number", "0123", "type", 1, "duration", 65, "date", 3000);
		insert("content://call_log/calls", "number", "0456", "type", 2, "duration", 5, "date", 4000);
		insert("content://call_log/calls", "number", "0789", "type", 3, "duration", 0, "date", 5000);
		List<String> logged = Arrays.asList("SMS from Ann(0123)", "SMS to 0456",
				"Incoming Call from Ann(0123)", "Outgoing Call to 0456", "Missed Call from 0789");

		// Robolectric's showDialog prepares a dialog (starting its worker) only when it creates
		// it, so the second press is made on the screen opened again.
		for (int run = 0; run < 2; run++) {
			// The second run expects the same five titles, which shows that copying again adds no
			// duplicates for entries already in the calendar.
			screen = Robolectric.setupActivity(OnTheFlyLogging2Calendar.class);
			click(R.id.ButtonBackupExisting);
			// The copy happens behind a progress dialog, so the titles are read only after it
			// closes.
			waitUntilClosed(ShadowDialog.getLatestDialog());
			assertEquals(logged, titles("2"));
		}

		// One extra event sits in calendar 2 under a title that is not a call or message entry,
		// and one message-style event sits in calendar 1. Wipe must remove only the call and
		// message entries of the chosen calendar, leaving both.
		insert("content://calendar/events", "calendar_id", 2, "title", "Bookmark: news");
		insert("content://calendar/events", "calendar_id", 1, "title", "SMS from 0999");
		click(R.id.ButtonWipeBackup);
		// Wiping asks for confirmation first, and only the positive button starts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitUntilClosed(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("Bookmark: news"), titles("2"));
		assertEquals(Arrays.asList("SMS from 0999"), titles("1"));
	}

	@Test
	public void wipeAloneClosesItsProgressDialog() throws Exception {
		// Here wipe runs with no earlier copy in the same test, and its progress dialog must still
		// close before the titles are checked.
		insert("content://calendar/events", "calendar_id", 2, "title", "Missed Call from 0789");
		click(R.id.ButtonWipeBackup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitUntilClosed(ShadowDialog.getLatestDialog());
		assertTrue(titles("2").isEmpty());
	}

	@Test
	public void menuShowsAboutAndHelpAndExits() {
		// Menu item 1 shows About, 4 shows Help and 2 finishes the screen.
		shadowOf(screen).clickMenuItem(1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("A set of tools to back up"));
		shadowOf(screen).clickMenuItem(4);
		ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Help", help.getTitle());
		assertTrue(help.getMessage().toString().contains("ignore list"));
		shadowOf(screen).clickMenuItem(2);
		assertTrue(screen.isFinishing());
	}
}
