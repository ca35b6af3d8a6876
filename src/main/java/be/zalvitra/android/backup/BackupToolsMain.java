/*
 * Shows the EULA and then the tool list, and asks for a sync account until one has been saved.
 * onCreate reads the private preferences, then calls initAccountPreference, which calls showDialog
 * when no account is stored; the Activity then asks onCreateDialog to build the dialog. The
 * dialog's buttons either save the typed account and close it, or just close it. Tapping a list
 * row turns its label into a class name and starts that activity.
 */
package be.zalvitra.android.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.zalvitra.android.utils.Eula;

/**
 * Entry list of backup tools. Each list label is turned into an activity class name, so a label
 * and its class in be.zalvitra.android.backup.tools must be renamed together.
 */
public class BackupToolsMain extends Activity {
	/** Show sync account dialog box */
	private static final int DIALOG_SYNC_ACCOUNT = 1;
	
	/**
	 * Holds the dialog last built by onCreateDialog, so the button handlers can check that it is
	 * showing before dismissing it.
	 */
	private Dialog dialog;
	/** Our shared properties */
	private SharedPreferences prefs = null;
	
	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Show EULA
		Eula.showEula(this, getResources().getString(R.string.eula_title), getResources().openRawResource(R.raw.eula), getResources().getString(R.string.eula_accept), getResources().getString(R.string.eula_refuse));
		
		// Initialize properties
		prefs = getSharedPreferences("be.zalvitra.android.backup.EasyBackup", MODE_PRIVATE);
		
		// Must run after prefs is assigned, because it reads the stored account from prefs.
		initAccountPreference();
        
        setContentView(R.layout.mainlist);
        
        WebView adWebView = (WebView) findViewById(R.id.wbv_ad);
		// Turns on JavaScript for the page loaded into this view.
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.loadUrl("https://ads.example/android/aar/show-ad.php");
        
        ListView list = (ListView) findViewById(R.id.ListViewTools);
        // Each label must match a class in the tools package once its spaces and '&' are removed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, 
        		new String[] {
        				"On The Fly Logging 2 Calendar",
        				"SMS Backup & Restore",
        				"Call Log Backup & Restore",
        				"Bookmarks Backup & Restore",
        				"Apps Backup & Restore",
        				"Request More Tools & Feedback"
        				});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				// The label loses its spaces and '&', so "SMS Backup & Restore" starts
				// be.zalvitra.android.backup.tools.SMSBackupRestore. A label with no matching class
				// only prints a stack trace and opens nothing.
				try {
					// call activity by name without spaces or special characters (&)
					Intent i = new Intent(getApplicationContext(), 
							Class.forName("be.zalvitra.android.backup.tools." 
									+ ((TextView) view).getText().toString().replaceAll(" ", "").replaceAll("&", "")));
					startActivity(i);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
			}
        	
        });
    }
    
    private void initAccountPreference() {
		// Null means no account was ever saved. An empty string saved by the add button counts as
		// set, so the dialog does not appear again.
		String syncAccount = prefs.getString("prop-sync-account", null);
		if (syncAccount == null) {
			// The dismiss button saves nothing, so the prompt returns the next time the activity
			// is created.
			showDialog(DIALOG_SYNC_ACCOUNT);
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case DIALOG_SYNC_ACCOUNT:
    		// Inflates the dialog body, and the code below looks up its text, field and buttons by
    		// id.
    		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View layout = inflater.inflate(R.layout.input_dialog, (ViewGroup) findViewById(R.id.layout_root));
    		TextView tview = (TextView) layout.findViewById(R.id.TextViewInfoComment);
    		tview.setText("For synchronisation with your online Google Calendar we need a synchronisation account to be set. This is your main gmail account. Is this correct? If not please correct or live without synchronisation.");
    		
    		final EditText input = (EditText) layout.findViewById(R.id.EditTextExtraComment);
    		
    		// Fills the field with the name of the first account whose type is "com.google". If
    		// there is none, the field stays empty.
    		Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				if(account != null) {
					if("com.google".equals(account.type)) {
						input.setText(account.name);
						break;
					}
				}
			}
    		
    		Button add = (Button) layout.findViewById(R.id.ButtonAdComment);
    		add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// commit writes the value synchronously, before the dialog is dismissed.
					prefs.edit().putString("prop-sync-account", input.getText().toString()).commit();
					if (dialog != null && dialog.isShowing()) {
						dismissDialog(DIALOG_SYNC_ACCOUNT);
					}
				}
    			
    		});
    		Button dismiss = (Button) layout.findViewById(R.id.ButtonDismiss);
    		dismiss.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dismissDialog(DIALOG_SYNC_ACCOUNT);
					}
				}
    			
    		});
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setView(layout);
    		dialog = builder.create();
    		break;
    	// An unknown id returns null and also clears the dialog field, so the handlers will not
    	// dismiss a stale dialog.
    	default:
    		dialog = null;
    		break;
    	}
    	return dialog;
    }
}
