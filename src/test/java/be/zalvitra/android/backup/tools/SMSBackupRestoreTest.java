/*
 * Checks the SMS backup screen's round trip and the XML restore of GenericXmlBackupService against
 * an in-memory provider that each test registers fresh. messages() reads every SMS row into one
 * sorted string per row, so comparisons ignore row order and _id. One test backs up, deletes every
 * message and restores them. Another restores before any backup, and a third feeds restore a
 * hand-written XML document to check row ids and null text.
 */
package be.zalvitra.android.backup.tools;

import static be.zalvitra.android.backup.Phone.app;
import static be.zalvitra.android.backup.Phone.column;
import static be.zalvitra.android.backup.Phone.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import be.zalvitra.android.backup.R;
import be.zalvitra.android.backup.service.GenericXmlBackupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class SMSBackupRestoreTest {

	@Before
	public void setUp() {
		PhoneProvider.register();
	}

	/** Each message as "address|body|type|date", sorted. */
	private static List<String> messages() {
		// Each row becomes address|body|type|date, with type read as an int and date as a long, so
		// "1" and "1000" match the values inserted.
		List<String> rows = new ArrayList<String>();
		Cursor cursor = app().getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "address", "body", "type", "date" }, null, null, null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2) + "|"
					+ cursor.getLong(3));
		}
		cursor.close();
		// Sorting makes the result independent of the order the provider returns rows.
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void backupThenRestoreBringsTheMessagesBack() {
		// The body holds a comma and angle brackets, which must come back unchanged after passing
		// through the backup file.
		insert("content://sms", "address", "0123", "body", "hi, <you>", "type", 1, "date", 1000);
		insert("content://sms", "address", "0456", "body", "yo", "type", 2, "date", 2000);
		Activity screen = Robolectric.setupActivity(SMSBackupRestore.class);

		screen.findViewById(R.id.ButtonBackupSMS).performClick();
		// Only the start of the path is checked, since the full backup location depends on the
		// environment.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Messages backed up to /"));
		// A null selection deletes every SMS row, so the restore step starts from an empty table.
		app().getContentResolver().delete(Uri.parse("content://sms"), null, null);
		assertTrue(messages().isEmpty());

		screen.findViewById(R.id.ButtonRestoreSMS).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Messages restored from /"));
		assertEquals(Arrays.asList("0123|hi, <you>|1|1000", "0456|yo|2|2000"), messages());
	}

	@Test
	public void restoreBeforeAnyBackupSaysThereIsNone() {
		Activity screen = Robolectric.setupActivity(SMSBackupRestore.class);
		screen.findViewById(R.id.ButtonRestoreSMS).performClick();
		// With nothing backed up in this test, restore reports that there is no backup and inserts
		// no rows.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no backup at /"));
		assertTrue(messages().isEmpty());
	}

	@Test
	public void restoreLeavesTheRowIdToTheProviderAndTurnsNullTextIntoNull() {
		// This row takes _id 1 in the fresh table.
		insert("content://sms", "address", "0123");
		// The item also carries _id 1. The expected ids 1 and 2 show that restore leaves _id out
		// and lets AUTOINCREMENT assign 2. The text null in address must be stored as SQL NULL,
		// while body keeps its text.
		String xml = "<items uri=\"content://sms\"><item><_id><![CDATA[1]]></_id>"
				+ "<address><![CDATA[null]]></address><body><![CDATA[text]]></body></item></items>";
		GenericXmlBackupService.restoreContentFromXml(app(), xml);
		assertEquals(Arrays.asList("1", "2"), column("content://sms", "_id", null));
		assertEquals(Arrays.asList("0123", null), column("content://sms", "address", null));
		assertEquals("text", column("content://sms", "body", null).get(1));
	}
}
