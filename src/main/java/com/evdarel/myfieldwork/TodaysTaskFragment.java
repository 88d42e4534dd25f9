/*
 * Shows the to-do items for one date, passed in the fragment arguments as date (yyyy-MM-dd) and
 * dateshow (display text). When online, the tasklog task fetches the list as JSON from the web
 * service, caches it under the date key in StorageCache and renders it. When offline, the cached
 * list for that date is read and rendered instead. The add-notes button opens AddNoteFragment for
 * the same date, and the layout holding it is hidden for dates before today.
 */
package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bean.CheckInternet;
import bean.SessionManager;
import bean.StorageCache;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysTaskFragment extends Fragment{
	
	TableLayout tbllayout ; 
	String defdate ; 
	SessionManager session  ;
	Button Submit ;  
	Button addNotes ;  
	LinearLayout layout ;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.todaystask, container, false); 
		TextView tv = (TextView) view.findViewById(R.id.Todays_task_dateText); 
		addNotes = (Button) view.findViewById(R.id.TodaysTask_addNotes_button); 
		tbllayout = (TableLayout) view.findViewById(R.id.TodaysTask_tablelayout);  
		layout = (LinearLayout) view.findViewById(R.id.TodaysTask_layout); 
		// The same string is the server query parameter and the cache key, and it must stay in
		// yyyy-MM-dd form for dateCompare to parse it.
		defdate = getArguments().getString("date") ; 
		addNotes.setOnClickListener(Handler());
		session = new SessionManager(getActivity()); 
		tv.setText(getArguments().getString("dateshow"));
		// Online is detected only by an exact "Connected" result; any other value takes the cache
		// path.
		if(new CheckInternet(getActivity()).CheckConnection().equals("Connected"))
		{
		new tasklog().execute() ; 
		}
		else 
		{
			// Offline: show the cached list for this date
			try {
				// The cache entry for a date is written only after a successful online load for
				// that date, so this path depends on an earlier fetch.
				List<HashMap<String, String>> list = ((List<HashMap<String, String>>) StorageCache.readObject(getActivity(), defdate));
				SetUpTable(list) ; 
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after starting the fetch or rendering the cache, so the visibility rule does not
		// depend on whether loading succeeded.
		dateCompare(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), defdate);  
		return view ; 
	}
	 
	 public void dateCompare(String d1 , String d2)
	 {
		 SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		 try {
			Date s1 = sd.parse(d1);
			Date s2 = sd.parse(d2);
			// If the shown date is one day before today, compareTo is negative and the layout
			// becomes invisible. Today or a later date gives zero or a positive value and leaves
			// it visible.
			int compare = s2.compareTo(s1);
			if(compare < 0) 
			{
				layout.setVisibility(View.INVISIBLE); 
			}
		} catch (ParseException e) {
			// An unparseable string only prints the stack trace, leaving the layout visible.
			e.printStackTrace();
		} 
	 }
	
	public View.OnClickListener Handler()
	{
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Fragment f = new AddNoteFragment();  
				Bundle b = new Bundle(); 
				b.putString("Date", defdate) ; 
				b.putString("dateshow", getArguments().getString("dateshow")); 
				f.setArguments(b);
				FragmentTransaction ft = getFragmentManager().beginTransaction(); 
				// Added to the back stack so Back removes AddNoteFragment from Sub_container and
				// shows this list again.
				ft.addToBackStack(null); 
				ft.replace(R.id.Sub_container, f); 
				ft.commit(); 
			}
		}; 
	}
	
	 public String getCurrentTime() {
			String date = (new SimpleDateFormat("dd MMMM yyyy")).format(new Date());
			String time = (new SimpleDateFormat("hh:mm a")).format(new Date());
			String day = (String) DateFormat.format("EEE", new Date());
			return (date + ", " + day + " " + time);
		}
	 
	 public void SetUpTable(List<HashMap<String, String>> list ) {
		 // Each map becomes one row with Time in the first cell and Title in the second. An empty
		 // list adds no rows, and rows are appended to whatever the table already holds.
		 for(int i=0;i<list.size();i++)
		 {
			 HashMap<String, String> map =  list.get(i); 
			 TableRow row = new TableRow(getActivity());
			 row.setWeightSum(3);
			 TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
					    TableLayout.LayoutParams.WRAP_CONTENT);
			 TableRow.LayoutParams params1 = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
			 // Both cells share params1 with weight 1, so each takes one of the row's three weight
			 // units.
			 params1.weight = 1;
			 row.setLayoutParams(params);
			 final TextView tv = new TextView(getActivity());  
			 tv.setText(map.get("Time")); 
			 tv.setGravity(Gravity.CENTER_HORIZONTAL);
			 tv.setPadding(5, 5, 5, 5);
			 tv.setLayoutParams(params1);
			 tv.setTextColor(Color.BLACK);
			 final TextView tv2 = new TextView(getActivity());  
			 tv2.setText(map.get("Title")); 
			 tv2.setLayoutParams(params1); 
			 tv2.setPadding(5, 5, 5, 5);
			 tv2.setGravity(Gravity.CENTER_HORIZONTAL); 
			 tv2.setTextColor(Color.BLACK); 
			 tv2.setMaxWidth(30);  
			 tv2.setMinWidth(30);  
			 TableRow.LayoutParams pa = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);
			 pa.gravity = Gravity.RIGHT;
			 row.addView(tv);  
			 row.addView(tv2); 
			 tbllayout.addView(row);
		}
	 }
	 
	 public class tasklog extends AsyncTask<String, Void, String>{ 
		 
		 ProgressDialog pd ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			pd = new ProgressDialog(getActivity()); 
			pd.setTitle("Loading"); 
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false); 
			pd.show();
		}
		@Override
		protected void onPostExecute(String result) {
			// If the fragment is no longer attached, getActivity and the views cannot be used, so
			// the result is dropped.
			if (!isAdded()) return;
			super.onPostExecute(result);  
			pd.dismiss(); 
			
			List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();  
			 // A null result means the request failed in doInBackground. The dialog is dismissed,
			 // but the table stays empty and the cache is left untouched.
			 if(result!=null)
			 {
			 try {
				JSONArray array = new JSONArray(result);
				for(int i=0;i<array.length();i++)
				{
					HashMap<String , String> map = new HashMap<String, String>(); 
					JSONObject obj = array.getJSONObject(i);
					String title = obj.getString("todo_title"); 
					Log.e("title", title);
					String time = obj.getString("time"); 
					map.put("Title", ""+title);
					map.put("Time", ""+time); 
					list.add(map);
				}  
				// Cache the list so it can be shown offline
				StorageCache.writeObject(getActivity(), defdate, list);
				 // The table is built only after the cache write succeeds; an IOException from the
				 // write also leaves it empty.
				 SetUpTable(list); 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			 }
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null ; 
			HttpResponse res; 
			DefaultHttpClient client = new DefaultHttpClient();
			// The employee id comes from the stored session and is concatenated, along with the
			// date, into the query string without encoding.
			String id = session.getUserDetails().get("emp_id"); 
			HttpGet hget = new HttpGet("http://www.mobileapp.example/mfwservices.php?action=Todo&emp_id="+id+"&date="+""+defdate+"");
			try {
				res = client.execute(hget);
				response = EntityUtils.toString(res.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Protocol and I/O errors are only printed, so the caller receives null.
			return response;
		}  
		
	 } 
	 
	 @Override
	public void onStart() { 
		// The title is set on both start and resume, so it is applied again each time the fragment
		// becomes visible.
		getActivity().setTitle("To Do's"); 
		super.onStart();
	} 
	
	@Override
	public void onResume() { 
		getActivity().setTitle("To Do's"); 
		super.onResume();
	}
}
