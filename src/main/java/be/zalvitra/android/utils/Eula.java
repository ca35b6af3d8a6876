package be.zalvitra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.InputStream;

/**
 * The app's licence check: until the user has accepted the licence, it is shown in a dialog that
 * can't be cancelled. Accepting is remembered; refusing finishes the activity.
 */
public class Eula {

	private static final String PREFERENCES = "eula";

	private static final String ACCEPTED = "eula.accepted";

	public static void showEula(final Activity activity, String title, InputStream text,
			String accept, String refuse) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES,
				Activity.MODE_PRIVATE);
		if (prefs.getBoolean(ACCEPTED, false)) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(UtilDialog.readText(text))
				.setCancelable(false)
				.setPositiveButton(accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(ACCEPTED, true).commit();
					}
				})
				.setNegativeButton(refuse, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
