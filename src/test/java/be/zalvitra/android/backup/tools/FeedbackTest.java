/*
 * Checks that user feedback and error reports reach the feedback server as one form-encoded post
 * each, holding the app package, version 1.0 and the sent fields. setUp starts a FeedbackServer on
 * a free loopback port before every test and publishes its address in the feedback.url system
 * property. tearDown clears the property and stops the server. Feedback tests fill the latest
 * dialog through submit and read the toast it leaves. server.next(10) waits up to ten seconds for
 * the decoded body and gives null if nothing arrives, so a post that never came fails as a
 * mismatch against null.
 */
package be.zalvitra.android.backup.tools;

import static be.zalvitra.android.backup.Phone.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import be.zalvitra.android.backup.R;
import be.zalvitra.android.utils.CommonUtils;

import feedback.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private FeedbackServer server;

	@Before
	public void setUp() throws Exception {
		server = new FeedbackServer(0, null);
		System.setProperty("feedback.url", server.url());
	}

	@After
	public void tearDown() {
		// System properties are global to the JVM, so clearing it keeps this address from leaking
		// into later test classes.
		System.clearProperty("feedback.url");
		server.stop();
	}

	/** Fills the shown feedback dialog and submits it; returns the dialog. */
	private static Dialog submit(String email, String feedback) {
		// Works on whatever dialog was shown last, so the caller must already have opened the
		// feedback dialog. A dialog that stays open after a refused submit is filled again by the
		// next call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.txtEmail)).setText(email);
		((TextView) dialog.findViewById(R.id.txtfeedback)).setText(feedback);
		dialog.findViewById(R.id.btnSubmit).performClick();
		// Returned so callers can test isShowing: still showing means the input was refused,
		// closed means it was sent.
		return dialog;
	}

	private static void assertToast(Activity activity, int id) {
		// The expected text comes from the activity's resources, so the check follows the string
		// resource rather than a copied literal.
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuFeedbackRefusesEmptyFieldsAndSendsFilledOnes() throws Exception {
		PhoneProvider.register();
		OnTheFlyLogging2Calendar screen = Robolectric.setupActivity(OnTheFlyLogging2Calendar.class);
		// Menu item 3 opens the feedback dialog that submit then finds as the latest dialog.
		shadowOf(screen).clickMenuItem(3);
		assertTrue(submit("", "More tools please").isShowing());
		assertToast(screen, R.string.err_input_incomplete);
		// An empty feedback text is refused just like an empty email.
		assertTrue(submit("me@mail.example", "").isShowing());

		assertFalse(submit("me@mail.example", "More tools please").isShowing());
		assertToast(screen, R.string.feedback_send);
		// The server URL-decodes the body, so the expected text is plain, with its space and @
		// unescaped. The fields come in the order app, version, email, feedback.
		assertEquals("app=be.zalvitra.android.backup&version=1.0&email=me@mail.example"
				+ "&feedback=More tools please", server.next(10));
	}

	@Test
	public void theListsFeedbackToolSendsTheSameDialog() throws Exception {
		// No menu click is made: submit runs right away, so this screen must show the feedback
		// dialog as soon as it is created.
		Activity tool = Robolectric.setupActivity(RequestMoreToolsFeedback.class);
		assertFalse(submit("you@mail.example", "A contacts backup").isShowing());
		assertToast(tool, R.string.feedback_send);
		assertEquals("app=be.zalvitra.android.backup&version=1.0&email=you@mail.example"
				+ "&feedback=A contacts backup", server.next(10));
	}

	@Test
	public void errorDetailsSendTheStackTrace() throws Exception {
		CommonUtils.sendErrorDetails(new IllegalStateException("broken"), app().getPackageName(),
				app().getPackageManager());
		String message = server.next(10);
		// The whole message is passed as the assertion text, so a failure prints the body that was
		// received.
		assertTrue(message, message.startsWith("app=be.zalvitra.android.backup&version=1.0&error="
				+ "java.lang.IllegalStateException: broken"));
		// The exception is built inside this test method, so its stack trace has a frame from this
		// class. The check shows the frames are sent and not only the first line.
		assertTrue(message, message.contains("at " + FeedbackTest.class.getName()));
	}
}
