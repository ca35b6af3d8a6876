/*
 * Mirrors SMS and call-log entries into a chosen calendar as events, and keeps every setting in
 * one private SharedPreferences file. Checkbox and spinner listeners write their preference the
 * moment they change, and onResume reads the preferences back into the widgets, so the preferences
 * hold the state between visits. The backup and wipe buttons show a progress dialog; preparing
 * that dialog starts a ProgressThread that runs performBackup or wipeBackup off the UI thread, and
 * the work reports through the handler, which closes the dialog once progress equals max. An
 * ignore list of strings is stored as one "//"-joined preference and redrawn after each add or
 * delete.
 */
package be.zalvitra.android.backup.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import be.zalvitra.android.backup.R;
import be.zalvitra.android.backup.model.Call;
import be.zalvitra.android.backup.model.Event;
import be.zalvitra.android.backup.model.Sms;
import be.zalvitra.android.backup.service.BackupService;
import be.zalvitra.android.backup.service.CalendarService;
import be.zalvitra.android.backup.service.CallService;
import be.zalvitra.android.backup.service.ContactService;
import be.zalvitra.android.backup.service.SmsService;
import be.zalvitra.android.utils.CommonUtils;
import be.zalvitra.android.utils.UtilDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnTheFlyLogging2Calendar extends Activity {
	
	/**
	 * Ids for the options menu, spaced from Menu.FIRST; onOptionsItemSelected switches on these
	 * values, so they must stay distinct.
	 */
	private static final int MENU_ABOUT = Menu.FIRST;
	private static final int MENU_QUIT = Menu.FIRST + 1;
	private static final int MENU_FEEDBACK = Menu.FIRST + 2;
	private static final int MENU_HELP = Menu.FIRST + 3;

	/**
	 * Dialog ids for showDialog, also passed to ProgressThread as its type, so the id of the shown
	 * dialog decides which task runs.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private static final int PROGRESS_WIPE_DIALOG = 1;

	/**
	 * Set in onCreate and read by every listener and by onResume; it is null before onCreate runs.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Loaded in onResume before loadCalendars, which is its only reader; other methods read
	 * "debug-enabled" from the preferences directly.
	 */
	private boolean debug;

	private CheckBox smsIn;

	private CheckBox smsOut;

	private CheckBox incoming;

	private CheckBox outgoing;

	private CheckBox missed;

	/**
	 * Points at whichever progress dialog is being shown; the handler writes progress into it, so
	 * it must be set before the worker sends its first message.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Replaced on every preparation of a progress dialog; the cancel listener interrupts the most
	 * recent one.
	 */
	private ProgressThread progressThread = null;

	private Spinner spinnerCalendars;

	/**
	 * Calendar id to display name, filled from CalendarService in loadCalendars on each resume.
	 */
	private Map<String, String> calendarsId2Name;

	/**
	 * Inverse of calendarsId2Name, used to turn the spinner's selected name back into an id; if
	 * two calendars share a name, whichever is put last keeps the name.
	 */
	private Map<String, String> calendarsName2Id;

	private CheckBox startOnBoot;

	private CheckBox debugEnabled;

	private CheckBox backupEnabled;

	private CheckBox bookmarksEnabled;

	private ListView ignoreList;

	/**
	 * Only wires views to listeners; the checkbox states and the spinner contents are filled in
	 * onResume, which runs after this on every visit.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log2calendar);

		// Loads a remote page into this WebView with JavaScript turned on; the rest of the screen
		// does not depend on it.
		WebView wv = (WebView) findViewById(R.id.wbv_ad);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("https://ads.example/android/aar/show-ad.php");

		this.prefs = getSharedPreferences(
				"be.zalvitra.android.backup.EasyBackup",
				MODE_PRIVATE);

		this.spinnerCalendars = (Spinner) findViewById(R.id.SpinnerSelectCalendar);
		this.spinnerCalendars
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the id of the selected name. This also fires when onResume calls
						// setSelection, rewriting the same id. A name missing from the map yields
						// null, and putString with null removes the key, so readers fall back to
						// their default "1".
						OnTheFlyLogging2Calendar.this.prefs
								.edit()
								.putString(
										"calendar-id",
										OnTheFlyLogging2Calendar.this.calendarsName2Id
												.get(OnTheFlyLogging2Calendar.this.spinnerCalendars
														.getSelectedItem()))
								.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Only a toast is shown here; the stored calendar id is left as it was.
						Toast.makeText(OnTheFlyLogging2Calendar.this.getApplicationContext(), R.string.err_no_calendar_selected, Toast.LENGTH_SHORT).show();
					}
				});
		this.backupEnabled = ((CheckBox) findViewById(R.id.CheckBoxBackupEnabled));
		this.backupEnabled
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						// This listener writes no preference. The box is restored from
						// "service-running", which this class never writes.
						if (isChecked) {
							BackupService.actionStart(OnTheFlyLogging2Calendar.this
											.getApplicationContext());
						} else {
							BackupService.actionStop(OnTheFlyLogging2Calendar.this
											.getApplicationContext());
						}
					}
				});

		this.startOnBoot = ((CheckBox) findViewById(R.id.CheckBoxStartOnBoot));
		this.startOnBoot
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						// Each toggle writes its own key with a synchronous commit; nothing here
						// reacts beyond storing the value.
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("start-on-boot", isChecked).commit();
					}
				});
		this.debugEnabled = ((CheckBox) findViewById(R.id.CheckBoxDebugEnabled));
		this.debugEnabled
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("debug-enabled", isChecked).commit();
					}
				});

		// The five message and call toggles are stored here, but performBackup reads the checkbox
		// states themselves rather than these keys.
		this.smsIn = ((CheckBox) findViewById(R.id.CheckBoxSmsIn));
		this.smsIn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("incoming-sms-enabled", isChecked)
								.commit();
					}
				});

		this.smsOut = ((CheckBox) findViewById(R.id.CheckBoxSmsOut));
		this.smsOut
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("outgoing-sms-enabled", isChecked)
								.commit();
					}
				});

		this.incoming = ((CheckBox) findViewById(R.id.CheckBoxIncoming));
		this.incoming
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("incoming-enabled", isChecked).commit();
					}
				});

		this.outgoing = ((CheckBox) findViewById(R.id.CheckBoxOutgoing));
		this.outgoing
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("outgoing-enabled", isChecked).commit();
					}
				});

		this.missed = ((CheckBox) findViewById(R.id.CheckBoxMissed));
		this.missed
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("missed-enabled", isChecked).commit();
					}
				});

		// "bookmark-enabled" is only stored and restored in this class; performBackup does not
		// consult it.
		this.bookmarksEnabled = ((CheckBox) findViewById(R.id.CheckBoxBookmarks));
		this.bookmarksEnabled
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
						OnTheFlyLogging2Calendar.this.prefs.edit()
								.putBoolean("bookmark-enabled", isChecked).commit();
					}
				});

		findViewById(R.id.ButtonAddIgnore)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String inputValue = ((TextView) OnTheFlyLogging2Calendar.this
								.findViewById(R.id.EditTextAddIgnore))
								.getText().toString();
						// An empty entry is rejected with a toast. An entry that itself contains
						// "//" will appear as several entries once the list is split on reload.
						if ((inputValue == null)
								|| (inputValue.length() < 1)) {
							Toast.makeText(OnTheFlyLogging2Calendar.this.getApplicationContext(), R.string.err_input_incomplete, Toast.LENGTH_SHORT).show();
						} else {
							String currentValue = OnTheFlyLogging2Calendar.this.prefs
									.getString("ignore-list", null);
							// The first entry is stored without a separator, so the joined string
							// never starts with "//".
							if (currentValue == null) {
								OnTheFlyLogging2Calendar.this.prefs
										.edit()
										.putString("ignore-list", inputValue)
										.commit();
							} else {
								// entries of the ignore list are stored in one string, separated by "//"
								OnTheFlyLogging2Calendar.this.prefs
										.edit()
										.putString("ignore-list", currentValue + "//" + inputValue)
										.commit();
							}
							// The list view is rebuilt from the stored string, not patched, so it
							// always matches what was committed.
							OnTheFlyLogging2Calendar.this.loadIgnoreList();
						}
					}
				});
		this.ignoreList = ((ListView) findViewById(R.id.ListViewIgnore));
		this.ignoreList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item text is what gets matched in deleteSelectedIgnore, so every
						// stored entry equal to it is removed.
						String selectedIgnore = (String) parent
								.getItemAtPosition(position);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								OnTheFlyLogging2Calendar.this);
						builder.setMessage(R.string.confirm_delete)
								.setCancelable(false)
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Delete commits first and the reload reads the
												// committed string, so this order keeps the view in
												// step with storage.
												OnTheFlyLogging2Calendar.this.deleteSelectedIgnore(selectedIgnore);
												OnTheFlyLogging2Calendar.this.loadIgnoreList();
											}
										})
								.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});

		findViewById(R.id.ButtonBackupExisting)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The first call creates the dialog through onCreateDialog; every call
						// then runs onPrepareDialog, which starts the backup thread, so this click
						// is what begins the backup.
						showDialog(PROGRESS_DIALOG);
					}
				});

		findViewById(R.id.ButtonWipeBackup)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								OnTheFlyLogging2Calendar.this);
						// Only the "Yes" answer shows the wipe dialog, and preparing that dialog
						// is what starts wipeBackup; "No" cancels without side effects.
						builder.setMessage(R.string.confirm_wipe_backup)
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												showDialog(PROGRESS_WIPE_DIALOG);
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
	}

	/**
	 * Runs on ProgressThread. It sends no final progress update itself, so the dialog closes only
	 * when progress reported through the passed handler reaches max. The calendar id defaults to
	 * "1" when none is stored.
	 */
	private void wipeBackup() {
		CalendarService calendarService = new CalendarService(getApplicationContext());
		calendarService.cleanUpEntries(this.prefs.getString("calendar-id", "1"),
				this.handler, Thread.currentThread());
	}

	/**
	 * Each enabled kind is handled as one section: list the entries, attach the contact found by
	 * number, build an Event for the stored calendar, and insert it unless existsForCalendar
	 * reports it already there. The checkbox states are read once at the start, from the worker
	 * thread.
	 */
	private void performBackup() {
		boolean doDebug = this.prefs.getBoolean("debug-enabled", false);
		boolean doSmsIn = this.smsIn.isChecked();
		boolean doSmsOut = this.smsOut.isChecked();
		boolean doCallIn = this.incoming.isChecked();
		boolean doCallOut = this.outgoing.isChecked();
		boolean doCallMiss = this.missed.isChecked();

		CalendarService calService = new CalendarService(getApplicationContext());
		ContactService contactService = new ContactService(getApplicationContext());
		SmsService smsService = new SmsService(getApplicationContext());
		CallService callService = new CallService(getApplicationContext());

		// progress restarts for every section; the last step completes the dialog
		int currentOp = 0;
		if (doSmsIn) {

			List<Sms> smsIn = smsService.listAllForType(1);
			currentOp = 0;
			// The extra 1 in max leaves room for the final step. For 3 messages, max is 4 and
			// progress goes 0, 1, 2, 3; if no later section runs, the final update sets 4 of 4 and
			// the dialog closes. An empty list gives max 1 and progress 0.
			updateProgress("handling incoming messages...", smsIn.size() + 1, currentOp);
			Event ev;
			for (Sms sms : smsIn) {
				// Interruption is only checked between items, so a cancel lets the current lookup
				// and insert finish before returning without the final update.
				if (!Thread.currentThread().isInterrupted()) {
					sms.setContact(contactService.lookUpByNumber(sms.getAddress()));
					// The calendar id is read from the preferences for every item, so a change
					// made during a run affects the items that follow.
					ev = new Event(this.prefs.getString("calendar-id", "1"), sms);
					// The existence check makes a rerun skip events already present, as
					// existsForCalendar judges them, instead of inserting duplicates.
					if (!calService.existsForCalendar(ev)) {
						calService.insert(ev);
						if (doDebug) {
							Log.d("Log2Calendar", "logged message: "
									+ ev);
						}

					} else {
						if (doDebug) {
							Log.d("Log2Calendar", "skipped existing message: "
									+ ev);
						}
					}
					currentOp++;
					updateProgress(null, 0, currentOp);
				} else {
					return;
				}
			}
		}
		// Same steps as the incoming section, over the list for the other message type, with its
		// own progress range.
		if (doSmsOut) {
			List<Sms> smsOut = smsService.listAllForType(2);
			currentOp = 0;
			updateProgress("handling outgoing messages...", smsOut.size() + 1, currentOp);
			Event ev;
			for (Sms sms : smsOut) {
				if (!Thread.currentThread().isInterrupted()) {
					sms.setContact(contactService.lookUpByNumber(sms.getAddress()));
					ev = new Event(this.prefs.getString("calendar-id", "1"), sms);
					if (!calService.existsForCalendar(ev)) {
						calService.insert(ev);
						if (doDebug) {
							Log.d("Log2Calendar", "logged message: "
									+ ev);
						}

					} else {
						if (doDebug) {
							Log
									.d("Log2Calendar", "skipped existing message: "
											+ ev);
						}
					}
					currentOp++;
					updateProgress(null, 0, currentOp);
				} else {
					return;
				}
			}
		}
		// Calls are matched to contacts by getNumber instead of getAddress; the insert, skip and
		// progress steps match the message sections.
		if (doCallIn) {
			List<Call> callIn = callService.listAllForType(CallLog.Calls.INCOMING_TYPE);
			currentOp = 0;
			updateProgress("handling incoming calls...", callIn.size() + 1, currentOp);
			Event ev;
			for (Call call : callIn) {
				if (!Thread.currentThread().isInterrupted()) {
					call.setContact(contactService.lookUpByNumber(call.getNumber()));
					ev = new Event(this.prefs.getString("calendar-id", "1"), call);
					if (!calService.existsForCalendar(ev)) {
						calService.insert(ev);
						if (doDebug) {
							Log.d("Log2Calendar", "logged call: "
									+ ev);
						}

					} else {
						if (doDebug) {
							Log
									.d("Log2Calendar", "skipped existing call: "
											+ ev);
						}
					}
					currentOp++;
					updateProgress(null, 0, currentOp);
				} else {
					return;
				}
			}
		}
		if (doCallOut) {
			List<Call> callOut = callService.listAllForType(CallLog.Calls.OUTGOING_TYPE);
			currentOp = 0;
			updateProgress("handling outgoing calls...", callOut.size() + 1, currentOp);
			Event ev;
			for (Call call : callOut) {
				if (!Thread.currentThread().isInterrupted()) {
					call.setContact(contactService.lookUpByNumber(call.getNumber()));
					ev = new Event(this.prefs.getString("calendar-id", "1"), call);
					if (!calService.existsForCalendar(ev)) {
						calService.insert(ev);
						if (doDebug) {
							Log.d("Log2Calendar", "logged call: "
									+ ev);
						}

					} else {
						if (doDebug) {
							Log
									.d("Log2Calendar", "skipped existing call: "
											+ ev);
						}
					}
					currentOp++;
					updateProgress(null, 0, currentOp);
				} else {
					return;
				}
			}
		}
		if (doCallMiss) {
			List<Call> callMiss = callService.listAllForType(CallLog.Calls.MISSED_TYPE);
			currentOp = 0;
			updateProgress("handling missed calls...", callMiss.size() + 1, currentOp);
			Event ev;
			for (Call call : callMiss) {
				if (!Thread.currentThread().isInterrupted()) {
					call.setContact(contactService.lookUpByNumber(call.getNumber()));
					ev = new Event(this.prefs.getString("calendar-id", "1"), call);
					if (!calService.existsForCalendar(ev)) {
						calService.insert(ev);
						if (doDebug) {
							Log.d("Log2Calendar", "logged call: "
									+ ev);
						}

					} else {
						if (doDebug) {
							Log
									.d("Log2Calendar", "skipped existing call: "
											+ ev);
						}
					}
					currentOp++;
					updateProgress(null, 0, currentOp);
				} else {
					return;
				}
			}
		}
		// This step pushes progress to the last section's max so the handler dismisses the dialog.
		// With no section run, it also sets that max. It is skipped on an early return.
		currentOp++;
		// max equals progress here, so the handler's equality check is met whatever the last
		// section's max was.
		updateProgress(null, currentOp, currentOp);
	}

	/**
	 * Passing null keeps the dialog's current message, and a total of 0 keeps its current max;
	 * per-item updates use both so they only move the bar.
	 */
	private void updateProgress(String message, int total, int progress) {
		Message msg = this.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("max", total);
		b.putInt("progress", progress);
		b.putString("message", message);
		msg.setData(b);
		this.handler.sendMessage(msg);
	}


	/**
	 * An inner class, so run can call the activity's private tasks; type holds the dialog id that
	 * created it.
	 */
	private class ProgressThread extends Thread {

		private int type;

		public ProgressThread(int type) {
			this.type = type;
		}

		public void run() {
			// Any type other than the two dialog ids makes the thread end at once without sending
			// a message.
			switch (this.type){
			case PROGRESS_DIALOG:
				performBackup();
				break;
			case PROGRESS_WIPE_DIALOG:
				wipeBackup();
				break;
			}
		}
	}

	// updates the progress dialog from the worker thread and closes it once complete
	final Handler handler = new Handler() {
		// The Handler is built with the no-argument constructor while the activity is constructed
		// on the main thread, so these messages are handled on the UI thread. Progress is applied
		// before max, and the check against max comes last.
		public void handleMessage(Message msg) {
			int progress = msg.getData().getInt("progress");
			OnTheFlyLogging2Calendar.this.progressDialog.setProgress(progress);
			String message = msg.getData().getString("message");
			if (message != null){
				OnTheFlyLogging2Calendar.this.progressDialog.setMessage(message);
			}
			int max = msg.getData().getInt("max");
			// A max of 0 marks an update that keeps the current range, so only positive values
			// replace it.
			if (max > 0){
				OnTheFlyLogging2Calendar.this.progressDialog.setMax(max);
			}
			// An exact equality check; a section's progress stays below its max because of the
			// extra 1, so only the final step closes the dialog.
			if (OnTheFlyLogging2Calendar.this.progressDialog.getProgress() == OnTheFlyLogging2Calendar.this.progressDialog
					.getMax()) {
				// dismissDialog throws for an id that was never shown, so each of the two dialogs
				// is closed on its own and the shown one is closed whichever it is.
				try {
					dismissDialog(PROGRESS_DIALOG);
				} catch (Exception e) {
				}
				try {
					dismissDialog(PROGRESS_WIPE_DIALOG);
				} catch (Exception e) {
				}
			}
		}
	};

	private void loadIgnoreList() {
		String[] entries = new String[0];
		// With no stored list the view gets an empty array; split drops trailing empty strings, so
		// a trailing "//" adds no blank row.
		String storedList = this.prefs.getString("ignore-list", null);
		if (storedList != null) {
			entries = storedList.split("//");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, entries);
		this.ignoreList.setAdapter(adapter);
	}

	/**
	 * Removes every entry equal to the selection, so duplicates go together. A "//" goes before
	 * every kept entry but the first, so "a//b//c" minus "c" becomes "a//b".
	 */
	private void deleteSelectedIgnore(String selectedIgnore) {
		String[] entries = new String[0];
		String storedList = this.prefs.getString("ignore-list", null);
		if (storedList != null) {
			entries = storedList.split("//");
		}
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < entries.length; i++) {
			if (!selectedIgnore.equals(entries[i])) {
				if (temp.length() > 0) {
					temp.append("//");
				}
				temp.append(entries[i]);
			}
		}
		if (temp.length() < 1) {
			// putString with null removes the key, so the next add takes the first-entry branch
			// and stores the value without a separator.
			this.prefs.edit().putString("ignore-list", null).commit();
		} else {
			this.prefs.edit().putString("ignore-list", temp.toString())
					.commit();
		}
	}

	/**
	 * Calendars are reloaded on every resume so the spinner reflects the current set. setChecked
	 * calls the listeners only when the state changes, so restoring "service-running" can start or
	 * stop BackupService through the backup checkbox listener.
	 */
	protected void onResume() {
		super.onResume();

		this.debug = this.prefs.getBoolean("debug-enabled", false);

		loadCalendars();

		this.backupEnabled.setChecked(this.prefs.getBoolean("service-running",	false));

		this.startOnBoot.setChecked(this.prefs.getBoolean("start-on-boot",	false));

		this.debugEnabled.setChecked(this.prefs.getBoolean("debug-enabled", false));

		// The message and call toggles default to checked when never stored; the boot, debug and
		// backup boxes default to unchecked.
		this.smsIn.setChecked(this.prefs.getBoolean("incoming-sms-enabled", true));

		this.smsOut.setChecked(this.prefs.getBoolean("outgoing-sms-enabled", true));

		this.incoming.setChecked(this.prefs.getBoolean("incoming-enabled", true));

		this.outgoing.setChecked(this.prefs.getBoolean("outgoing-enabled", true));

		this.missed.setChecked(this.prefs.getBoolean("missed-enabled", true));

		this.bookmarksEnabled.setChecked(this.prefs.getBoolean("bookmark-enabled", true));

		// The spinner shows the names in the order the map's values are iterated, so its positions
		// depend on that order and not on the ids.
		List<String> data = Arrays.asList(this.calendarsId2Name.values().toArray(new String[this.calendarsId2Name.size()]));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerCalendars.setAdapter(adapter);
		String currentValue = this.prefs.getString("calendar-id", "1");
		// The saved id is turned into its name and then into a position in the data list; with
		// nothing saved, id "1" is looked up.
		this.spinnerCalendars.setSelection(data.indexOf(this.calendarsId2Name.get(currentValue)));

		loadIgnoreList();
	}


	/**
	 * Both maps are replaced rather than cleared, so the spinner listener's lookups use the set
	 * loaded on the latest resume.
	 */
	private void loadCalendars() {
		this.calendarsName2Id = new HashMap<String, String>();
		CalendarService calendarService = new CalendarService(getApplicationContext());
		this.calendarsId2Name = calendarService.listAllCalendars();
		for (String calId: this.calendarsId2Name.keySet()) {
			this.calendarsName2Id.put(this.calendarsId2Name.get(calId), calId);
		}
		// When no calendar is found a toast is shown; the debug log depends on the debug flag that
		// onResume loads just before this call.
		if ((this.calendarsId2Name.size() < 1) && (this.calendarsName2Id.size() < 1)) {
			Toast.makeText(getApplicationContext(), R.string.err_no_calendars, Toast.LENGTH_SHORT).show();
			if (this.debug) {
				Log.d("Log2Calendar", getResources().getString(R.string.err_no_calendars)	);
			}
		}
	}

	/**
	 * The order of the add calls sets the display order; each item is identified by its MENU
	 * constant, not its position.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ABOUT, 0, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_HELP, 0, R.string.help).setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(0, MENU_FEEDBACK, 0, R.string.feedback).setIcon(
				android.R.drawable.ic_menu_send);
		menu.add(0, MENU_QUIT, 0, R.string.exit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		return true;
	}

	/**
	 * Returning false for an unknown id leaves the item unhandled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_ABOUT:
			UtilDialog.showDialog(this, getResources().getString(R.string.about), getResources().openRawResource(R.raw.about));
			break;
		case MENU_QUIT:
			finish();
			break;
		case MENU_FEEDBACK:
			showFeedbackDialog();
			break;
		case MENU_HELP:
			UtilDialog.showDialog(this, getResources().getString(R.string.help), getResources().openRawResource(R.raw.help));
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * A RuntimeException from building the dialog is shown as a toast; with debugging on it is
	 * also logged and passed to CommonUtils.sendErrorDetails.
	 */
	public void showFeedbackDialog() {
		try {
			showFeedbackDialog(this);
		} catch (RuntimeException e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			if (this.prefs.getBoolean("debug-enabled", false)) {
				Log.e("Log2Calendar", e.getMessage(), e.getCause());
				CommonUtils.sendErrorDetails(e, getPackageName(), getPackageManager());
			}
		}
	}

	/** The app's feedback dialog, over the given activity; RequestMoreToolsFeedback shows it too. */
	static void showFeedbackDialog(Activity activity) {
		// The package name and its version are passed to the dialog along with the layout, button
		// and field ids it needs.
		String name = activity.getPackageName();
		String version = CommonUtils.getVersion(name, activity.getPackageManager());

		UtilDialog.showFeedBackDialog(activity,
				name, version, R.layout.feedback_dialog, R.string.feedback,
				R.id.btnSubmit, R.id.txtfeedback, R.id.txtEmail,
				R.string.err_input_incomplete,	R.string.feedback_send);
	}

	/**
	 * Both ids get the same kind of dialog; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case (PROGRESS_DIALOG):
			result = createProgressDialogHelper(id);
			break;
		case (PROGRESS_WIPE_DIALOG):
			result = createProgressDialogHelper(id);
			break;
		}
		return result;
	}

	/**
	 * Runs on every showDialog, unlike onCreateDialog, so each show of a progress dialog starts a
	 * fresh worker thread.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The handler updates the dialog that is shown now.
		this.progressDialog = (ProgressDialog) dialog;
		switch (id) {
		case (PROGRESS_DIALOG):
			prepareProgressDialogHelper(id);
			break;
		case (PROGRESS_WIPE_DIALOG):
			prepareProgressDialogHelper(id);
			break;
		}
	}

	/**
	 * Called once per dialog id, on that id's first showDialog. onPrepareDialog then points the
	 * field at the dialog being shown, and the handler updates that one.
	 */
	private Dialog createProgressDialogHelper(final int id) {
		// Cancelable so Back stops the work: the cancel listener interrupts the worker and
		// dismisses this dialog by its id.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMessage(getResources().getString(R.string.please_wait));
		this.progressDialog.setCancelable(true);
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// interrupt only sets the flag; performBackup returns at its next per-item check.
				OnTheFlyLogging2Calendar.this.progressThread.interrupt();
				dismissDialog(id);
			}
		});
		return this.progressDialog;
	}
	
	private void prepareProgressDialogHelper(final int id) {
		this.progressThread = new ProgressThread(id);
		// Started only after the field points at the shown dialog, so the first handler message
		// updates the right one.
		this.progressThread.start();
	}
}
