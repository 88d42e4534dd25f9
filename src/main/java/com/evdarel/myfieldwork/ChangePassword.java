/*
 * Lets the signed-in user change their password. onCreateView loads the stored password and
 * employee id from SessionManager and attaches the Handler listener to the button. A click
 * requires all three fields to be non-blank, then compares the current entry with the stored
 * password and the new entry with its confirmation. Only when both match does it start
 * PasswordLog, which sends a GET request carrying emp_id and the new password and shows the
 * server's reply as a toast.
 */
package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bean.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChangePassword extends Fragment {
	EditText current, new_enter, confirm;	
	String Password,emp_id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.changepassword, container, false);
	
		current = (EditText) root.findViewById(R.id.ChangePassword_current);
		new_enter = (EditText) root.findViewById(R.id.ChangePassword_new);
		confirm = (EditText) root.findViewById(R.id.ChangePassword_Reenter);
		Button button = (Button) root.findViewById(R.id.ChangePassword_button);
		
		button.setOnClickListener(Handler());
		SessionManager session = new SessionManager(getActivity());
		Password = session.getPassword();
		emp_id = session.getUserDetails().get(SessionManager.KEY_emp_id);
			
		return root;

	}

	public View.OnClickListener Handler() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				if (isEmpty(current) || isEmpty(confirm) || isEmpty(new_enter)) {
					Toast.makeText(getActivity(),"Please insert all fields ", Toast.LENGTH_LONG).show();
				} else {
					try {
						// Spaces are stripped from the current-password entry only, and all three
						// entries are URL-encoded before any comparison. A typed "a&b" is
						// therefore compared as "a%26b".
						String enter=URLEncoder.encode(current.getText().toString().replace(" ", ""),"UTF-8");
						String New=URLEncoder.encode(new_enter.getText().toString(),"UTF-8");
						String Confirm=URLEncoder.encode(confirm.getText().toString(),"UTF-8");
							boolean f1 = check(enter , Password);
							boolean f2 = check(New,Confirm);
							if (!f1 || !f2) {
								Toast.makeText(getActivity(),
										"You entered wrong password",
										Toast.LENGTH_LONG).show();
							} else {
								// New is already URL-encoded, so it is appended to the query
								// unchanged.
								new PasswordLog().execute("http://www.tracker-service.example/mfwservices.php?action=Change_Password&emp_id="
										+ emp_id + "&password=" + New);
							}
						
					} catch (UnsupportedEncodingException e) {
						
						e.printStackTrace();
					}
				}
			}
		};

	}

	public void Submit_password(View view) {
		
	
		
	}
	public boolean isEmpty(EditText etText) {
		// trim() makes whitespace-only input count as empty.
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

	public Boolean check(String c1, String c2) {
		Boolean matched = false;
		// Matches only on exact, case-sensitive equality.
		if (c2.equals(c1)) {
			matched = true;
		}
		return matched;
	}

	public class PasswordLog extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(getActivity());
			pd.setTitle("Updating...");
			pd.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips the UI updates when the fragment was detached while the request was running.
			if (!isAdded()) return;

			pd.dismiss();
			// Any non-null reply, including the "Error" string from a failed request, clears all
			// three fields and is shown as a toast.
			if (result != null) {
				current.setText("");
				confirm.setText("");
				new_enter.setText("");
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			String s;
			DefaultHttpClient hclient = new DefaultHttpClient();
			HttpGet hget = new HttpGet(params[0]);
			try {
				HttpResponse res = hclient.execute(hget);
				HttpEntity ent = res.getEntity();
				s = EntityUtils.toString(ent);

			} catch (Exception e) {
				pd.dismiss();
				s = "Error";
				Log.e("error", e.toString());
			}
			return s;

		}

	}
	@Override
	public void onStart() {
		// The title is set in both onStart and onResume, so it is restored whenever the fragment
		// becomes visible again.
		getActivity().setTitle("Change Password");
		super.onStart();
	}
	@Override
	public void onResume() {
	getActivity().setTitle("Change Password");
		super.onResume();
	}
}
