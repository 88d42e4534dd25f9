/*
 * Lets a manager pick one of their employees and post a note for them to a web service.
 * onCreateView reads the "Date" and "dateshow" arguments, shows a progress dialog and starts
 * EmployeeList, which fetches the manager's employees and fills the spinner through setSpinner.
 * Choosing a spinner item stores the matching id in selected_empid. The submit button checks the
 * text box, copies it into the static notes field and runs ManagerAddNotelog, which sends the
 * employee id, note, current time and date to the service and shows the reply in a toast.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.DatabaseHelper;
import bean.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager_Notes extends Fragment {

	TextView selVersion;
	Spinner spinnerEmployees;

	JSONObject jsonobject;
	JSONArray jsonarray;

	ProgressDialog mProgressDialog;

	DatabaseHelper help;

	EditText et;
	/**
	 * Static, so every instance shares it; the click handler sets it just before starting
	 * ManagerAddNotelog, whose doInBackground reads it.
	 */
	public static String notes;
	SessionManager session;
	String date;
	String time;
	/**
	 * Stays empty until the spinner's listener reports a selection, and is then sent as is in the
	 * Emp_id parameter.
	 */
	String selected_empid = "";

	ArrayList<Emp_list> emp_list;
	ArrayList<String> emplist;
	static ArrayList<String> resultrow;
	ListView listview;
	/**
	 * Kept parallel to emplist: index i in both lists is the same employee, which lets a spinner
	 * position be turned into an id.
	 */
	ArrayList<String> _ids = new ArrayList<String>();
	private String[] employees = { "Select Employee", "Employee1", "Employee2", "Employee3", "Employee4", "Employee5", "Employee6", "Employee7", "Employee8" };

	public Manager_Notes() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.manager_notes, container, false);

		Button submit = (Button) view.findViewById(R.id.AddNotes_button);
		TextView tv = (TextView) view.findViewById(R.id.Add_notes_dateText);

		et = (EditText) view.findViewById(R.id.ManagerNotes_editText);
		selVersion = (TextView) view.findViewById(R.id.selVersion);
		spinnerEmployees = (Spinner) view.findViewById(R.id.osversions);

		ArrayAdapter<String> adapter_employees = new ArrayAdapter<String>(getActivity(), R.layout.spinner, employees);
		adapter_employees.setDropDownViewResource(R.layout.spinner);

		help = new DatabaseHelper(getActivity(), "mfw_database.db", null, 1);

		try {
			// Encoded once here so the value can be appended directly to the Add_Note query string
			// later; the arguments must carry a "Date" string.
			date = URLEncoder.encode(getArguments().getString("Date"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		tv.setText(getArguments().getString("dateshow"));

		submit.setOnClickListener(Handler());

		// session manager
		session = new SessionManager(getActivity());

		// The task's onPostExecute runs on the main thread only after onCreateView returns, so
		// mProgressDialog is already created by the time it is dismissed there.
		new EmployeeList().execute();

		// Create a progressdialog
		mProgressDialog = new ProgressDialog(getActivity());
		// Set progressdialog title
		mProgressDialog.setTitle("Android JSON Parse Tutorial");
		// Set progressdialog message
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setIndeterminate(false);
		// Show progressdialog
		mProgressDialog.show();

		return view;

	}

	public View.OnClickListener Handler() {

		return new View.OnClickListener() {
			public void onClick(View v) {

				// The check trims the text, but the note is stored untrimmed.
				if (!isEmpty(et)) {
					notes = et.getText().toString();
					new ManagerAddNotelog().execute();
				} else {
					Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_SHORT).show();
				}

			}

		};
	}

	/**
	 * True when nothing remains after trimming: "   " gives true, while " a " gives false.
	 */
	public boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

	@Override
	public void onStart() {
		getActivity().setTitle("");
		super.onStart();
	}

	@Override
	public void onResume() {
		getActivity().setTitle("");
		super.onResume();
	}

	/**
	 * The adapter's positions match the indices of emplist and therefore of _ids; callers ignore
	 * the returned value.
	 */
	public String setSpinner() {
		String id[] = new String[1];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, emplist);
		spinnerEmployees.setAdapter(adapter);
		spinnerEmployees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i picks the id at the same index, e.g. _ids ["7","9"] and i = 1 give
				// "9".
				selected_empid = _ids.get(i);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		return id[0];
	}

	class Emp_list {
		public String emp_id, emp_name;

		public Emp_list(String emp_id, String emp_name) {
			super();
			this.emp_id = emp_id;
			this.emp_name = emp_name;
		}

		public Emp_list(String emp_name) {
			super();
			this.emp_name = emp_name;
		}

		public Emp_list() {

		}

		public String getEmp_id() {
			return emp_id;
		}

		public void setEmp_id(String emp_id) {
			this.emp_id = emp_id;
		}

		public String getEmp_name() {
			return emp_name;
		}

		public void setEmp_name(String emp_name) {
			this.emp_name = emp_name;
		}

	}

	public class EmployeeList extends AsyncTask<String, Void, String> {
		private String URL = "";
		String resultStr = "";
		DefaultHttpClient hclient = new DefaultHttpClient();
		String status;
		String message;
		String data;
		String totlog;
		String totemp;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String response = null;
			DefaultHttpClient client = new DefaultHttpClient();
			// The manager's own id comes from the session and is appended to the URL without
			// encoding.
			String usr_id = session.getUserDetails().get("emp_id");
			HttpGet hget = new HttpGet("http://www.service-host.example/mfwservices.php?action=Get_Manager_Emp_List&id=" + usr_id);
			try {
				HttpResponse res = client.execute(hget);

				response = EntityUtils.toString(res.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null when the request threw; onPostExecute then skips parsing.
			return response;
		}

		protected void onPostExecute(String result) {
			// Stops before building adapters or views once the fragment is no longer attached to
			// an activity.
			if (!isAdded()) return;
			// The lists are rebuilt on each run so that spinner positions and _ids stay aligned.
			emplist = new ArrayList<String>();
			_ids.clear();
			emp_list = new ArrayList<Manager_Notes.Emp_list>();
			if (result != null) {
				try {

					JSONObject jobj = new JSONObject(result);
					status = jobj.getString("Status");
					message = jobj.getString("Message");
					// Only a "true" status fills the spinner; any other status leaves it without
					// an adapter.
					if (status.equals("true")) {
						data = jobj.getString("Data");
						JSONArray values = jobj.getJSONArray("Data");
						// For Data [{"id":"7","name":"A"},{"id":"9","name":"B"}], emplist becomes
						// [A, B] and _ids becomes [7, 9].
						for (int i = 0; i < values.length(); i++) {
							String b = values.getJSONObject(i).getString("name");
							String id = values.getJSONObject(i).getString("id");
							
							_ids.add(id);
							emplist.add(b);
						}
						setSpinner();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}

	}

	/**
	 * Uses a 24-hour clock, so 2:05 PM gives "14:05".
	 */
	public String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date());
	}

	public class ManagerAddNotelog extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading");
			pd.setCancelable(false);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isAdded()) return;
			if (result != null) {
				// Only this exact server text counts as success. The text box is cleared only in
				// that case, so a failed note can be sent again.
				if (result.equals("Note Added Successfully")) {
					et.setText("");
					Toast.makeText(getActivity(), "Note Added Succesfully", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
				Log.e("noteeeeeeeeeee", result);
			} else {
				// A null result means the request threw an exception. That case always gets this
				// message, whatever the actual cause was.
				Toast.makeText(getActivity(), "Connection timed out", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			String id = selected_empid;
			Log.e("idddddddddddddddddddddddddd", id);
			// The time is taken when the request is sent, not when the button is pressed.
			time = getCurrentTime();
			DefaultHttpClient client = new DefaultHttpClient();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			try {
				// Every value travels in the query string. Only the note is encoded here, since
				// date was already encoded in onCreateView. The posted form entity is empty
				// because nameValuePair is never filled.
				HttpPost httpPost = new HttpPost("https://www.service-host.example/mfwservices.php?action=Add_Note&Emp_id=" + id + "&Note=" + URLEncoder.encode(notes, "UTF-8") + "&NoteTime=" + time + "&NoteDate=" + date);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse res = client.execute(httpPost);
				response = EntityUtils.toString(res.getEntity());
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return response;
		}
	}
}
