package be.zalvitra.android.backup.tools;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the tool list: asks for feedback and wishes for more tools, with the same dialog as
 * the Feedback menu of OnTheFlyLogging2Calendar.
 */
public class RequestMoreToolsFeedback extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnTheFlyLogging2Calendar.showFeedbackDialog(this);
	}
}
