package be.zalvitra.android.backup.tools;

import android.app.Activity;
import android.os.Bundle;

import be.zalvitra.android.backup.R;
import be.zalvitra.android.utils.CommonUtils;
import be.zalvitra.android.utils.UtilDialog;

/**
 * Opened by the tool list: asks for feedback and wishes for more tools, with the same dialog as
 * the Feedback menu of OnTheFlyLogging2Calendar.
 */
public class RequestMoreToolsFeedback extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String name = getPackageName();
		String version = CommonUtils.getVersion(name, getPackageManager());

		UtilDialog.showFeedBackDialog(this,
				name, version, R.layout.feedback_dialog, R.string.feedback,
				R.id.btnSubmit, R.id.txtfeedback, R.id.txtEmail,
				R.string.err_input_incomplete,	R.string.feedback_send);
	}
}
