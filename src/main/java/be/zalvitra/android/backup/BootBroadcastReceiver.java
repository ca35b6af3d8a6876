package be.zalvitra.android.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import be.zalvitra.android.backup.service.BackupService;

/** Receive boot broadcast, if allowed by user, BackupService is started */
public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Both flags default to false, so the service starts at boot only after "start-on-boot" has
	 * been set to true. This reads the same preferences file as BackupToolsMain.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final SharedPreferences prefs = context.getSharedPreferences("be.zalvitra.android.backup.EasyBackup", Context.MODE_PRIVATE);
		final boolean debug = prefs.getBoolean("debug-enabled", false);
		// Start the service only if we've enabled it in the preferences
    	if (prefs.getBoolean("start-on-boot", false)){
			BackupService.actionStart(context);
			if (debug) {
				Log.d("Log2Calendar", getClass().getName() + " triggered with boot property ON");
			}
    	} else if (debug) {
			Log.d("Log2Calendar", getClass().getName() + " triggered with boot property OFF");
		}
	}

}
