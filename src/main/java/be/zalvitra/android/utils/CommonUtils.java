package be.zalvitra.android.utils;

import android.content.pm.PackageManager;
import android.util.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CommonUtils {

	/**
	 * The maker's feedback address, on the site of the ad pages. The system property
	 * "feedback.url" overrides it.
	 */
	public static final String FEEDBACK_URL = "https://ads.example/android/aar/feedback.php";

	/**
	 * Sends the package name, its version and the stack trace of the error to the maker.
	 */
	public static void sendErrorDetails(Throwable error, String packageName,
			PackageManager packageManager) {
		String version = getVersion(packageName, packageManager);
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		send("app", packageName, "version", version, "error", trace.toString());
	}

	/**
	 * The version name of the package, or "?" when the package manager doesn't know the package.
	 */
	public static String getVersion(String packageName, PackageManager packageManager) {
		try {
			return packageManager.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			return "?";
		}
	}

	/**
	 * Posts the name and value pairs, form encoded, to the feedback address, off the main thread.
	 */
	static void send(String... fields) {
		final StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							System.getProperty("feedback.url", FEEDBACK_URL)).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					Log.d("Feedback", "sent, answer " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.e("Feedback", "not sent: " + e.getMessage(), e);
				}
			}
		}.start();
	}
}
