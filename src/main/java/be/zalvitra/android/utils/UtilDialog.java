package be.zalvitra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UtilDialog {

	/**
	 * A dialog with the title and the whole text of the stream (About, Help).
	 */
	public static void showDialog(Activity activity, String title, InputStream text) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(readText(text))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the feedback layout under the title. Submit refuses an empty email or feedback with
	 * the errIncompleteId toast and keeps the dialog; otherwise it sends app name, version, email
	 * and feedback to the maker, shows the sentId toast and closes.
	 */
	public static void showFeedBackDialog(final Activity activity, final String appName,
			final String version, int layoutId, int titleId, int submitId, int feedbackId,
			int emailId, final int errIncompleteId, final int sentId) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(layoutId);
		dialog.setTitle(titleId);
		final TextView feedback = (TextView) dialog.findViewById(feedbackId);
		final TextView email = (TextView) dialog.findViewById(emailId);
		dialog.findViewById(submitId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailText = email.getText().toString();
				String feedbackText = feedback.getText().toString();
				if (emailText.length() < 1 || feedbackText.length() < 1) {
					Toast.makeText(activity, errIncompleteId, Toast.LENGTH_SHORT).show();
					return;
				}
				CommonUtils.send("app", appName, "version", version, "email", emailText,
						"feedback", feedbackText);
				Toast.makeText(activity, sentId, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static String readText(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
