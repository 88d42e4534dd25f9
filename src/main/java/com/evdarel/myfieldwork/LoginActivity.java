/*
 * Runs the login form and the first check-in of a session. The button posts the user name and
 * password off the main thread through LoginLog. On a "true" Status reply, the Data object fills
 * the session and CheckIn takes over. When the photo box was set, CheckIn hands over to
 * CameraActivity; otherwise it records the check-in here, starts BackgroundService and opens the
 * home screen for the user type.
 */
package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import bean.BackgroundService;
import bean.DatabaseHelper;
import bean.SessionManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs the user in against the server, fills the session and checks in, with a
 * photo (CameraActivity) when the box is set. A user still logged in goes straight home; an
 * intent with the extra "Exit" closes it.
 */
public class LoginActivity extends ActionBarActivity {
	EditText username, password;
	CheckBox photo;
	SessionManager session;
	DatabaseHelper help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check-out screens send an intent with this extra to close the app, so the screen
		// finishes before any layout is set.
		if (getIntent().getBooleanExtra("Exit", false)) {
			finish();
			return;
		}
		session = new SessionManager(this);
		if (session.isLoggedIn()) {
			Home();
			return;
		}
		setContentView(R.layout.activity_login);
		help = new DatabaseHelper(this, "mfw_database.db", null, 1);
		username = (EditText) findViewById(R.id.Login_username);
		password = (EditText) findViewById(R.id.Login_password);
		photo = (CheckBox) findViewById(R.id.Login_photo);
		findViewById(R.id.Login_button).setOnClickListener(Handler());
	}

	public View.OnClickListener Handler() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed for this check, so spaces alone count as empty; the user
				// name is then sent trimmed, but the password is sent as typed.
				if (isEmpty(username) || isEmpty(password)) {
					Toast.makeText(LoginActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
				} else {
					new LoginLog().execute(username.getText().toString().trim(), password.getText().toString());
				}
			}
		};
	}

	public boolean isEmpty(EditText etText) {
		return etText.getText().toString().trim().length() <= 0;
	}

	/** With the box set the check-in goes on in CameraActivity; else it is recorded here. */
	public void CheckIn() {
		String emp_id = session.getUserDetails().get(SessionManager.KEY_emp_id);
		if (session.getCheckedBox()) {
			Intent i = new Intent(this, CameraActivity.class);
			i.putExtra("Status", "checkIn");
			i.putExtra("Emp_id", emp_id);
			startActivity(i);
			// Finishing here keeps Back from returning to the login form.
			finish();
		} else {
			Date now = new Date();
			// The check-out fields are left empty; a later check-out fills them on this newest
			// row.
			help.UpdateTimeLog(emp_id, new SimpleDateFormat("dd-MM-yyyy").format(now), new SimpleDateFormat("HH:mm:ss").format(now), "", "", "", "", true);
			// The location service is started here only on the path without a photo.
			startService(new Intent(this, BackgroundService.class));
			Home();
		}
	}

	public void Home() {
		// Only the type "M" opens the manager home; any other value, null included, opens the user
		// home.
		boolean manager = "M".equals(session.getUserDetails().get(SessionManager.KEY_user_type));
		startActivity(new Intent(this, manager ? ManagerActivity.class : UserActivity.class));
		finish();
	}

	/** params[0] is the user name, params[1] the password; gives the server's reply or null. */
	public class LoginLog extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		String entered;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LoginActivity.this);
			pd.setTitle("Logging in...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept for onPostExecute, which stores the password in the session.
			entered = params[1];
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("username", params[0]));
			list.add(new BasicNameValuePair("password", params[1]));
			try {
				HttpPost post = new HttpPost("http://www.tracker-service.example/mfwservices.php?action=Login");
				post.setEntity(new UrlEncodedFormEntity(list));
				HttpResponse res = new DefaultHttpClient().execute(post);
				return EntityUtils.toString(res.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
				// onPostExecute reads a null result as a timeout.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result == null) {
				Toast.makeText(LoginActivity.this, "Connection timed out", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jobj = new JSONObject(result);
				// Status is compared as the string "true"; on any other value the server's Message
				// is shown and the session is left unchanged.
				if (!jobj.getString("Status").equals("true")) {
					Toast.makeText(LoginActivity.this, jobj.getString("Message"), Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject d = jobj.getJSONObject("Data");
				// getString throws when a key is missing. That shows the invalid-reply toast
				// before the session is written, because every argument is read first.
				session.createLoginSession(d.getString("id"), d.getString("emp_id"), d.getString("user_type"), d.getString("username"),
						d.getString("time_period"), photo.isChecked(), d.getString("name"), d.getString("emp_img"), d.getString("email"), d.getString("contact"));
				// ChangePassword compares the current password in this form
				session.setPassword(URLEncoder.encode(entered.replace(" ", ""), "UTF-8"));
				// CheckIn reads the employee id from the session, so it must come after
				// createLoginSession.
				CheckIn();
			} catch (JSONException | IOException e) {
				Toast.makeText(LoginActivity.this, "Invalid reply from the server", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
