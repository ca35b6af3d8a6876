/*
 * Activity that shows the shared construction layout and fills its WebView with a remote page.
 */
package be.zalvitra.android.backup.tools;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import be.zalvitra.android.backup.R;

public class AppsBackupRestore extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.construction);
		
		WebView wbv_ad = (WebView)findViewById(R.id.wbv_ad);
		// JavaScript is enabled before loadUrl so the page's scripts can run.
		wbv_ad.getSettings().setJavaScriptEnabled(true);
		wbv_ad.loadUrl("http://www.ads.example/android/aar/show-ad.php");
	}
}
