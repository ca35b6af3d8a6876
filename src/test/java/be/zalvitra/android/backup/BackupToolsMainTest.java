/*
 * Robolectric tests of BackupToolsMain, the app's start screen. They cover the licence dialog, the
 * list of tools, the sync account prompt, launching each tool, and the ad in three tools. start
 * launches the activity and answers the licence dialog, which every test except the last needs
 * first. Preferences last for the whole test, so a second setupActivity sees what the first one
 * stored; the licence and account tests rely on that.
 */
package be.zalvitra.android.backup;

import static be.zalvitra.android.backup.Phone.app;
import static be.zalvitra.android.backup.Phone.idle;
import static be.zalvitra.android.backup.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import be.zalvitra.android.backup.tools.AppsBackupRestore;
import be.zalvitra.android.backup.tools.BookmarksBackupRestore;
import be.zalvitra.android.backup.tools.CallLogBackupRestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does: this is also how the app is run here. */
@RunWith(RobolectricTestRunner.class)
public class BackupToolsMainTest {

	/** Starts BackupToolsMain and answers its licence dialog, the first that it shows. */
	static BackupToolsMain start(int eulaButton) {
		BackupToolsMain main = Robolectric.setupActivity(BackupToolsMain.class);
		// The licence must be the first dialog shown in this test, at index 0. Any earlier dialog
		// would break the cast or the title check.
		AlertDialog eula = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("License Agreement", shadowOf(eula).getTitle());
		eula.getButton(eulaButton).performClick();
		// Idling the main looper lets work queued by the click, such as finishing or the next
		// dialog, run before the caller checks.
		idle();
		return main;
	}

	@Test
	public void acceptingTheLicenceShowsTheToolsAndRefusingCloses() {
		BackupToolsMain main = start(DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.isFinishing());
		ListAdapter tools = ((ListView) main.findViewById(R.id.ListViewTools)).getAdapter();
		// Six entries, one for each tool name that tappingALabelStartsTheToolOfThatName walks
		// through.
		assertEquals(6, tools.getCount());

		// accepted once, the licence is not shown again
		int shown = ShadowDialog.getShownDialogs().size();
		// A new instance reads the stored acceptance. Only dialogs shown after index shown are
		// searched, so the first licence dialog doesn't count.
		Robolectric.setupActivity(BackupToolsMain.class);
		assertFalse(ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())
				.stream().anyMatch(d -> d instanceof AlertDialog
						&& "License Agreement".equals(shadowOf((AlertDialog) d).getTitle())));
	}

	@Test
	public void refusingTheLicenceFinishes() {
		assertTrue(start(DialogInterface.BUTTON_NEGATIVE).isFinishing());
	}

	@Test
	public void syncAccountIsPrefilledSavedOrAskedAgainAfterDismiss() {
		AccountManager accounts = AccountManager.get(app());
		shadowOf(accounts).addAccount(new Account("other@mail.example", "com.other"));
		shadowOf(accounts).addAccount(new Account("first@gmail.example", "com.google"));
		shadowOf(accounts).addAccount(new Account("second@gmail.example", "com.google"));

		start(DialogInterface.BUTTON_POSITIVE);
		Dialog prompt = ShadowDialog.getLatestDialog();
		EditText input = (EditText) prompt.findViewById(R.id.EditTextExtraComment);
		assertEquals("first@gmail.example", input.getText().toString());
		// Dismiss closes the prompt without saving, so the pref stays null and the next start asks
		// again.
		prompt.findViewById(R.id.ButtonDismiss).performClick();
		assertFalse(prompt.isShowing());
		assertNull(prefs().getString("prop-sync-account", null));

		Robolectric.setupActivity(BackupToolsMain.class);
		prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		((EditText) prompt.findViewById(R.id.EditTextExtraComment)).setText("me@gmail.example");
		// Saving stores the edited text, not the prefilled account.
		prompt.findViewById(R.id.ButtonAdComment).performClick();
		assertFalse(prompt.isShowing());
		assertEquals("me@gmail.example", prefs().getString("prop-sync-account", null));
	}

	@Test
	public void tappingALabelStartsTheToolOfThatName() {
		BackupToolsMain main = start(DialogInterface.BUTTON_POSITIVE);
		ListView list = (ListView) main.findViewById(R.id.ListViewTools);
		String[] tools = { "OnTheFlyLogging2Calendar", "SMSBackupRestore", "CallLogBackupRestore",
				"BookmarksBackupRestore", "AppsBackupRestore", "RequestMoreToolsFeedback" };
		for (int i = 0; i < tools.length; i++) {
			// Each row is clicked with position and id i. getNextStartedActivity removes the
			// intent it returns, so each pass checks only its own launch.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals("be.zalvitra.android.backup.tools." + tools[i],
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void underConstructionToolsOpenWithTheAd() {
		// These tools are started directly, without the licence step, and each must load the ad
		// page into its wbv_ad WebView.
		for (Class<? extends Activity> tool : java.util.List.of(CallLogBackupRestore.class,
				BookmarksBackupRestore.class, AppsBackupRestore.class)) {
			Activity activity = Robolectric.setupActivity(tool);
			assertEquals("http://www.ads.example/android/aar/show-ad.php",
					shadowOf((WebView) activity.findViewById(R.id.wbv_ad)).getLastLoadedUrl());
		}
	}
}
