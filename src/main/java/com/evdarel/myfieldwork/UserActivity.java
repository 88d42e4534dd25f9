/*
 * Main screen for the employee whose id is held in the session. On creation it checks
 * connectivity, reads the device IMEI and registers the device for GCM push messages, or registers
 * with the app server through Controller when GCM already holds an id. It then posts stored
 * location data to a web service and wires the toolbar and five buttons. Four buttons and two menu
 * items swap fragments into one container through StartFragment, each adding a back-stack entry;
 * the checkout button opens a confirmation dialog. The receiver registered in onCreate is
 * unregistered in onDestroy, which also cancels a pending registration task.
 */
package com.evdarel.myfieldwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import bean.BackgroundService;
import bean.DatabaseHelper;
import bean.SessionManager;

import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UserActivity extends ActionBarActivity {

	ImageButton home, note, todo, expenses, checkout;
	String user_id;
	SessionManager session;
	/**
	 * Static so other classes can read them; both are set in onCreate, and only when the
	 * connectivity check passes.
	 */
	public static String emp_id, imei;
	/**
	 * Holds the server-registration task while it runs; onPostExecute sets it back to null, so
	 * onDestroy cancels only a task that has not finished.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	Controller aController;
	DatabaseHelper help;
	BackgroundService bs  = new BackgroundService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		session = new SessionManager(this);
		aController = (Controller) getApplicationContext();
		help = new DatabaseHelper(getApplicationContext(), "mfw_database.db", null, 1);
		// When the connectivity check below fails, onCreate returns at once: no receiver is
		// registered, no buttons are wired and no fragment is shown.
		help.getExpense();
		// Check if Internet present
		if (!aController.isConnectingToInternet()) {

			// Internet Connection is not present
			aController.showAlertDialog(UserActivity.this,
					"Internet Connection Error",
					"Please connect to Internet connection", false);
			// stop executing code by return
			return;
		}

		// Read the device IMEI
		TelephonyManager tManager = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is sent with the employee id and GCM id in the background server registration
		// below.
		imei = tManager.getDeviceId();
		getIntent();

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// Registered before registration starts so broadcasts sent during it reach this activity;
		// onDestroy unregisters it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.androidexample.gcm.DISPLAY_REGISTRATION_MESSAGE"));

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Read before the branch because the background task passes it to Controller.register.
		emp_id = session.getUserDetails().get("emp_id");
		// Check if regid already presents
		if (regId.equals("")) {

			// Registration is not present, register now with GCM
			Log.i("GCM K", "--- Regid = ''" + regId);
			// An empty id means GCM has no registration for this app yet; register starts it and
			// returns without an id.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {

			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(this)) {

				// Skips registration.
				Toast.makeText(getApplicationContext(),
						"Already registered with GCM Server", Toast.LENGTH_LONG)
						.show();
				Log.i("GCM K", "Already registered with GCM Server");
			} else {

				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				Log.i("GCM K", "-- gO for registration--");
				// The activity is captured here because the anonymous task's own this is the task,
				// not a Context.
				final Context context = this;
				// Server registration runs off the UI thread.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						// Register on our server
						aController.register(context, emp_id, regId, imei);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared on completion so onDestroy does not cancel a task that has
						// already finished.
						mRegisterTask = null;
					}

				};

				// execute AsyncTask
				mRegisterTask.execute(null, null, null);
			}
		}
		user_id = session.getUserDetails().get("emp_id");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
		toolbar.setPadding(10, 4, 0, 4);
		toolbar.setTitleTextColor(Color.WHITE);
		// help is reassigned here with the activity as context; SyncNow and the checkout dialog
		// use this instance.
		help = new DatabaseHelper(UserActivity.this, "mfw_database.db", null, 1);
		Log.e("TimeLogJson", ""+help.getTimelog());
		// The location rows are turned into text with toString and posted off the UI thread;
		// SyncNow deletes local rows only when the server replies with its success text.
		new SyncNow().execute(help.getLocationData().toString());
		// Called after the toolbar is styled so it serves as the action bar and shows the menu
		// from onCreateOptionsMenu.
		setSupportActionBar(toolbar);
		
		home = (ImageButton) findViewById(R.id.User_Home);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment f = new HomeFragment();
				StartFragment(f);
				
			}
		});
		
		note = (ImageButton) findViewById(R.id.User_addNotes);
		note.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Fragment f = new AddNoteFragment();
				 Bundle b = new Bundle();
				 // This fragment gets its date under the key "Date", while the task and expense
				 // screens read "date".
				 b.putString("Date", getCurrentTime(0));
				 b.putString("dateshow", getCurrentTime(2));
				 f.setArguments(b);
				 StartFragment(f);
				
			}
		});
		
		todo = (ImageButton) findViewById(R.id.User_Todo);
		todo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Fragment f = new TodaysTaskFragment();
				 Bundle b = new Bundle();
				 b.putString("date", getCurrentTime(0));
				 b.putString("dateshow", getCurrentTime(2));
				 f.setArguments(b);
				 StartFragment(f);
				
			}
		});
		
		expenses = (ImageButton) findViewById(R.id.User_Expenses);
		expenses.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment f = new Expenses();
				Bundle b = new Bundle();
				b.putString("date", getCurrentTime(0));
				b.putString("dateshow", getCurrentTime(2));
				f.setArguments(b);
				StartFragment(f);
				
			}
		});
		
		checkout = (ImageButton) findViewById(R.id.CheckOut);
		// Handler builds a listener that opens the checkout dialog through ShowAlert.
		checkout.setOnClickListener(Handler());
		// By default launch Home
		Fragment f = new HomeFragment();
		// Home is committed first, so it is the first back-stack entry; onBackPressed finishes the
		// activity when only that entry remains.
		StartFragment(f);
	}
	
	/**
	 * Takes the "message" extra, holds a wake lock so the screen wakes, shows the text as a toast,
	 * then releases the lock.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(
					"message");

			// Waking up mobile if it is sleeping
			aController.acquireWakeLock(getApplicationContext());

			// Display message on the screen
			Toast.makeText(getApplicationContext(),
					"Got Message: " + newMessage, Toast.LENGTH_LONG).show();
			aController.releaseWakeLock();
		}
	};

	/**
	 * Formats the current moment by code: 0 gives "yyyy-MM-dd", 1 gives day, full month name and
	 * year, 2 gives "dd MMM yyyy" followed by a space and the full weekday name from "EEEE"; any
	 * other code returns null.
	 */
	public String getCurrentTime(int i) {
		String date = null;
		if (i == 0) {
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		} else if (i == 1) {
			date = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
		} else if (i == 2) {
			date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
			String day = (String) DateFormat.format("EEEE", new Date());
			date = date + " " + day;
		}
		return date;
	}

	/**
	 * replace plus addToBackStack pushes one entry per call, even for the same fragment type, so
	 * Back returns to the previous screen; the class name serves as the entry's tag.
	 */
	public void StartFragment(Fragment frag) {
		String tag = frag.getClass().getName();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.Sub_container, frag);

		ft.addToBackStack(tag);
		ft.commit();
	}
	
	/**
	 * Instance form used by the checkout button, passing this activity's session and database
	 * helper.
	 */
	public void ShowAlert() {
		ShowAlert(this, session, help);
	}

	/** The check-out dialog, shared with ManagerActivity. */
	public static void ShowAlert(final Activity activity, final SessionManager session, final DatabaseHelper help) {
		// "Yes" either hands checkout to CameraActivity, passing a status and the employee id,
		// when the session's checkbox flag is set, or records it directly; "No" only closes the
		// dialog.
		AlertDialog.Builder build  = new AlertDialog.Builder(activity);
		
		build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(session.getCheckedBox()){
					Intent i = new Intent(activity, CameraActivity.class);
					i.putExtra("Status", "CheckOut");
					i.putExtra("Emp_id", session.getUserDetails().get("emp_id"));
					activity.startActivity(i);
				}
				else{
				help.SetCheckout(new SimpleDateFormat("HH:mm:ss").format(new Date()));
				// Writes the checkout into the time log with the date as "dd-MM-yyyy" and the time
				// as "HH:mm:ss", unlike the "yyyy-MM-dd" form of getCurrentTime(0).
				help.UpdateTimeLog(help.getEmpid(), new SimpleDateFormat("dd-MM-yyyy").format(new Date()),"","", new SimpleDateFormat("dd-MM-yyyy").format(new Date()),new SimpleDateFormat("HH:mm:ss").format(new Date()),"",false);
				session.SetSession(false);
				// finish only schedules the activity's end, so the service is still stopped on the
				// next lines.
				activity.finish();
				Intent i = new Intent(activity, BackgroundService.class);
				activity.stopService(i);
				}
			}
		});
		build.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		build.setMessage("Are you sure want to checkout");
		build.create().show();
	}
	
	public View.OnClickListener Handler() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlert();
            }
        };	
    }
	
	/**
	 * Posts one JSON string as the form field "Json" and returns the response body; any exception
	 * is logged and an empty string is returned.
	 */
	public class SyncNow extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Success is judged by this exact response text; any other reply, including the empty
			// string after a failure, is logged and the local rows are kept.
			if (result.equals("Employee Location Has Save Successfully")) {
				int re = help.DeleteRow();
				Log.e("contbackground", ""+re);
				Log.e("BAckground", "dataSync");
			}
			else{
				Log.e("Msg", result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String responce = "";
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				URLEncoder.encode(params[0], "UTF-8");
				String url = "https://www.tracker.example/mfwservices.php?action=Location";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("Json", params[0]));
				HttpPost post = new HttpPost(url);
				// UrlEncodedFormEntity form-encodes the pair itself, so the raw JSON is passed as
				// the value.
				post.setEntity(new UrlEncodedFormEntity(list));
				HttpResponse hres = client.execute(post);
				HttpEntity entity = hres.getEntity();
				responce = EntityUtils.toString(entity);
			} catch (Exception e) {
				Log.e("do in background", e.toString());
			}
			return responce;
		}
	}
	
	 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user, menu);
        return true;
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_myprofile) {
        	Fragment f = new MyProfile();
        	StartFragment(f);
        }
        else if(id == R.id.action_changepassword){
        	Fragment f = new ChangePassword();
        	StartFragment(f);
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		Log.e("Total", "" + count);
		// With only the first Home entry left, popping it would leave the container empty, so the
		// activity is finished; super still runs afterwards.
		if(count == 1) {
			finish();
		}
			super.onBackPressed();
	}
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		// Stops a pending server registration when the activity is destroyed.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// When onCreate returned early while offline the receiver was never registered and
		// unregisterReceiver throws; the catch logs it so super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
}
