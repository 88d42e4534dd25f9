/*
 * A manager's home screen that shows the current date and time, an autocomplete box over a fixed
 * name list, counts of logged-in and total employees, and a list of logged-in employees.
 * onCreateView creates the session and starts getEmpCount. When getEmpCount finishes, it fills the
 * counts and then starts DownloadJSON, so the two requests run one after the other. DownloadJSON
 * refills emploginarray, which LocationAdapter reads directly and binds row by row through
 * ViewHolder. Both tasks read emp_id from the session in the background and share the
 * mProgressDialog field.
 */
package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bean.SessionManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager_Home extends Fragment 
{ 
	TextView tv,tv1,tot_login,total_emp;

	/**
	 * The backing list for every LocationAdapter. DownloadJSON clears and refills it, and getView
	 * reads it by position.
	 */
	ArrayList<Emp_login> emploginarray = new ArrayList<Emp_login>();
	static ArrayList<String> resultrow;
	JSONArray jsonarray;
	JSONObject jsonobject;
	ListView listview,elist;
	LocationAdapter la = null;
	TextView mname;
	SessionManager session;
	Button show;

	String emp_id;
	private ArrayAdapter<String> adapter;


	AutoCompleteTextView textView = null;
	/**
	 * The fixed suggestions offered by the autocomplete box.
	 */
	String[] item = new String[] { "Sample User", "Demo","Demo1","Demo2"  };

	ProgressDialog mProgressDialog;

	static String RANK = "rank";
	static String COUNTRY = "country";
	static String POPULATION = "population";
	static String FLAG = "flag";


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_manager, container, false);

		tv = (TextView)view.findViewById(R.id.Calender_dateText);
		elist = (ListView)view.findViewById(R.id.emp_login_list);
		textView = (AutoCompleteTextView) view.findViewById(R.id.auto_user_list);
		tot_login = (TextView)view.findViewById(R.id.totalLoggedIn_text);
		total_emp = (TextView)view.findViewById(R.id.totalEmp_text);

		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, item);


		// With threshold 1, suggestions appear after one typed character: typing "D" offers Demo,
		// Demo1 and Demo2.
		textView.setThreshold(1);
		textView.setAdapter(adapter);

		textView.setThreshold(1);

		tv.setText(getCurrentTime());

		// Must exist before getEmpCount runs, because both tasks call session.getUserDetails in
		// doInBackground.
		session = new SessionManager(getActivity());

		new getEmpCount().execute();


		return view;


	}

	/**
	 * Joins three formats into "dd MMMM yyyy, EEE hh:mm a", for example a full month name, a short
	 * weekday and a zero-padded 12-hour time such as 09:05 PM.
	 */
	public String getCurrentTime() {
		String date = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
		String time = new SimpleDateFormat("hh:mm a").format(new Date());
		String day = (String) DateFormat.format("EEE", new Date());
		return date+", "+day+" "+time;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onStart()
	{
		getActivity().setTitle("");
		super.onStart();
	}

	@Override
	public void onResume()
	{
		getActivity().setTitle("");
		super.onResume();
	}
	// DownloadJSON AsyncTask
	private class DownloadJSON extends AsyncTask<String, Void, String> {

		String message, status, data, method;
		private String URL = "";
		String resultStr = "";
		String Url = "www.service-host.example/mfwservices.php?action=Get_Loggedin_Emp_List&id="+emp_id+"";
		HttpGet hget = new HttpGet(Url);
		DefaultHttpClient hclient = new DefaultHttpClient();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressdialog
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressdialog title
			mProgressDialog.setTitle("Android JSON Parse Tutorial");
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		protected String doInBackground(String... params) 
		{
			String response = null;
			DefaultHttpClient client = new DefaultHttpClient();


			// Reads the logged-in user's id from the session map under the "emp_id" key.
			String id = session.getUserDetails().get("emp_id");	
			HttpGet hget = new HttpGet(
					"http://www.service-host.example/mfwservices.php?action=Get_Loggedin_Emp_List&id="+id);

			try 
			{
				HttpResponse res = client.execute(hget);
				response = EntityUtils.toString(res.getEntity());
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

			return response;
		}
		

		protected void onPostExecute(String result)
		{
			if (!isAdded()) return;
			if (result != null)
			{
				// The fragment instance outlives its view, so drop rows from an earlier load
				emploginarray.clear();
				try
				{
					JSONObject jobj = new JSONObject(result);
					status = jobj.getString("Status");
					message = jobj.getString("Message");
					
					// Rows are added only when Status is "true". Otherwise the list stays empty
					// after the clear above, and an empty adapter is set.
					if(status.equals("true"))
					{
						data = jobj.getString("Data");
						
						JSONArray values = jobj.getJSONArray("Data");
						
		                        for(int i=0; i< values.length();i++)
		                        {
		                          // Each array element must have name, address and check_in_time,
		                          // or getString throws and the loop stops with the rows added so
		                          // far.
		                          JSONObject jbb = values.getJSONObject(i);
		                          Emp_login resultrow = new Emp_login();
								resultrow.emp_name = jbb.getString("name");
								resultrow.emp_location = jbb.getString("address");
								resultrow.loc_date_time = jbb.getString("check_in_time");
								
								emploginarray.add(resultrow);
		                        }
						
					}
					}
				 catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Show the results in the list
				la = new LocationAdapter();
				elist.setAdapter(la);
				
			}
			// Close the progressdialog
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}

	}
	class Emp_login {
		public String emp_name;
		public String emp_location; 
		public String loc_date_time;
	}
	/**
	 * getView is overridden, so the simple_list_item_1 resource passed to super is never inflated;
	 * each row uses location_list_item instead.
	 */
	class LocationAdapter extends ArrayAdapter<Emp_login> 
	{

		public LocationAdapter() 
		{
			super(getActivity(), android.R.layout.simple_list_item_1, emploginarray);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;

			// A row view is inflated only when the list has none to recycle, and its ViewHolder is
			// kept in the view's tag for reuse.
			if (convertView == null)
			{
				convertView = Manager_Home.this.getLayoutInflater(
						Manager_Home.this.getArguments()).inflate(R.layout.location_list_item,
								null);

				holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Alternate background color
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.LTGRAY);
			}

			holder.populateForm(emploginarray.get(position));

			return convertView;
		}

	}
	/**
	 * Holds the three text views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder 
	{
		public TextView e_name = null;
		public TextView e_location = null;
		public TextView e_time = null;

		ViewHolder(View row) {

			e_name = (TextView) row.findViewById(R.id.get_name);
			e_location = (TextView) row.findViewById(R.id.get_location);
			e_time = (TextView) row.findViewById(R.id.get_date);
		}

		void populateForm(Emp_login e) 
		{
			
			e_name.setText(e.emp_name);
			e_location.setText(e.emp_location);
			e_time.setText(e.loc_date_time);
		}

	}
	/**
	 * Fetches the two counts for the session's employee id, then starts the logged-in list load.
	 */
	private class getEmpCount extends AsyncTask<String, Void, String> {

		String message, status, data, totlog, totemp;
		private String URL = "";
		String resultStr = "";
		String Url = "http://www.service-host.example/mfwservices.php?action=Get_Manager_Emp_Count&id=1";
		HttpGet hget = new HttpGet(Url);
		DefaultHttpClient hclient = new DefaultHttpClient();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressdialog
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressdialog title
			mProgressDialog.setTitle("Please Wait");
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}
		
		protected String doInBackground(String... params) 
		{
			String response = null;
			DefaultHttpClient client = new DefaultHttpClient();
		
			String id = session.getUserDetails().get("emp_id");	
			HttpGet hget = new HttpGet(
					"http://www.service-host.example/mfwservices.php?action=Get_Manager_Emp_Count&id="+id);
	
			try 
			{
				HttpResponse res = client.execute(hget);
				response = EntityUtils.toString(res.getEntity());
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
	
			return response;
		}
		
		protected void onPostExecute(String result)
		{
			if (!isAdded()) return;
			if (result != null)
			{
				try
				{
					JSONObject jobj = new JSONObject(result);
					status = jobj.getString("Status");
					message = jobj.getString("Message");
					
					if(status.equals("true"))
					{
						data = jobj.getString("Data");
						
						// "Data" is read as text and parsed again; it must be an object with
						// totalLoggedIn and totalEmp.
						JSONObject jobjt = new JSONObject(data);
												
						totlog = jobjt.getString("totalLoggedIn");
						totemp = jobjt.getString("totalEmp");
					
						tot_login.setText(totlog);
						total_emp.setText(totemp);
					}
				}
				 catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Show the results in the list
				la = new LocationAdapter();
				elist.setAdapter(la);
				
			}
			// Close the progressdialog
			mProgressDialog.dismiss();
			super.onPostExecute(result);
			// Starts after this task's dialog is dismissed, so DownloadJSON's onPreExecute can
			// reuse mProgressDialog. It starts even when result is null, but not when the fragment
			// is detached.
			new DownloadJSON().execute();
		}

	}
}
