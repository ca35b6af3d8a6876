package be.zalvitra.android.backup.tools;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import be.zalvitra.android.backup.R;
import be.zalvitra.android.backup.service.GenericXmlBackupService;
import be.zalvitra.android.utils.UtilDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Backs the text messages up to an XML file on the phone and restores them from it.
 */
public class SMSBackupRestore extends Activity {

	/**
	 * Set once in onCreate and shared by both click handlers, so backup and restore always use the
	 * same path.
	 */
	private File backupFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_backup_restore);

		WebView wbv_ad = (WebView)findViewById(R.id.wbv_ad);
		wbv_ad.getSettings().setJavaScriptEnabled(true);
		wbv_ad.loadUrl("http://www.ads.example/android/aar/show-ad.php");

		// getExternalFilesDir(null) is the app's own directory on external storage. Each backup
		// overwrites sms_backup.xml.
		this.backupFile = new File(getExternalFilesDir(null), "sms_backup.xml");

		findViewById(R.id.ButtonBackupSMS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String xml = GenericXmlBackupService.getContentAsXml(getApplicationContext(),
						Uri.parse("content://sms"));
				try {
					OutputStream out = new FileOutputStream(backupFile);
					// Written as UTF-8 to match readText, which decodes the file as UTF-8 on
					// restore.
					out.write(xml.getBytes("UTF-8"));
					out.close();
				} catch (IOException e) {
					Toast.makeText(SMSBackupRestore.this, e.getMessage(), Toast.LENGTH_LONG).show();
					// Returning here keeps the done toast from appearing after a failed write.
					return;
				}
				Toast.makeText(SMSBackupRestore.this, getString(R.string.sms_backup_done, backupFile),
						Toast.LENGTH_LONG).show();
			}
		});

		findViewById(R.id.ButtonRestoreSMS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an earlier backup there is nothing to read, so the toast names the
				// expected path instead.
				if (!backupFile.exists()) {
					Toast.makeText(SMSBackupRestore.this, getString(R.string.sms_no_backup, backupFile),
							Toast.LENGTH_LONG).show();
					return;
				}
				try {
					GenericXmlBackupService.restoreContentFromXml(getApplicationContext(),
							UtilDialog.readText(new FileInputStream(backupFile)));
				} catch (IOException e) {
					Toast.makeText(SMSBackupRestore.this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(SMSBackupRestore.this, getString(R.string.sms_restore_done, backupFile),
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
