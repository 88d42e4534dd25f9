/*
 * Shows the current date and time above a Caldroid month calendar whose days are tinted from data
 * fetched for the logged-in user. SetUpCalender builds the calendar fragment and places it in the
 * calendar1 container, and SetCalenderColor then colours it, so the calendar must exist before
 * colouring runs. When online, two AsyncTasks add check-in dates (green) and to-do dates (orange)
 * to the shared calendermap, push it to the calendar and cache it in StorageCache under
 * "CalenderMap". When offline, the cached map is read back instead. Tapping a date opens
 * TodaysTaskFragment for that date.
 */
package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bean.CheckInternet;
import bean.DatabaseHelper;
import bean.SessionManager;
import bean.StorageCache;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment
{
	ListView lv;
	TextView tv;
	DatabaseHelper help;
	SessionManager session;
	Button show;

	CaldroidFragment caldroidFragment;
	/**
	 * Maps each coloured day to a drawable resource id. Both AsyncTasks write into this one map,
	 * so a date returned by both services ends up with the colour of whichever task finishes last.
	 * The map is never cleared, so entries from earlier loads stay.
	 */
	HashMap<Date, Integer> calendermap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_user, container, false);

		tv = (TextView) view.findViewById(R.id.Calender_dateText);

		// The header text uses day, full month name and year, then the short weekday, then 12-hour
		// time with AM/PM.
		tv.setText(getCurrentTime());
		session = new SessionManager(getActivity());
		calendermap = new HashMap<Date, Integer>();

		// Relies on caldroidFragment having been created by SetUpCalender in onCreate, which runs
		// before onCreateView.
		SetCalenderColor();

		return view;
	}

	public String getCurrentTime() 
	{
		java.util.Date date = new java.util.Date();
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMMM yyyy");

		String currentdate = sdfDate.format(date);

		SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
		String currentTime = sdfTime.format(date);

		String cureentday = (String) DateFormat.format("EEE", new java.util.Date());

		return currentdate + ", " + cureentday + " " + currentTime;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Runs before super.onCreate, but only creates the calendar and commits a fragment
		// transaction, so it does not depend on restored state.
		SetUpCalender();

		super.onCreate(savedInstanceState);
	}

	/** Caldroid takes drawables; the map keeps the colours' resource ids. */
	public HashMap<Date, Drawable> drawables(HashMap<Date, Integer> map)
	{
		HashMap<Date, Drawable> result = new HashMap<Date, Drawable>();
		for (Date d : map.keySet())
		{
			// Each stored resource id is resolved to a fresh Drawable through the fragment's
			// resources, so this needs the fragment to be attached.
			result.put(d, getResources().getDrawable(map.get(d)));
		}
		return result;
	}

	public CaldroidListener handler()
	{
		return new CaldroidListener()
		{
			@Override
			public void onSelectDate(java.util.Date date, View view)
			{
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				String  stringdate = dt.format(date);

				SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
				String  date1 = dt1.format(date);

				String  day = (String) DateFormat.format("EEEE", date);	

				String datestring = date1 + " " + day;

				Fragment f = new TodaysTaskFragment();

				Bundle b = new Bundle();
				// "date" carries the machine form, year-month-day, and "dateshow" carries the
				// display form, for example day, short month, year and full weekday.
				b.putString("date", stringdate);
				b.putString("dateshow", datestring);

				f.setArguments(b);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				String fragmentTag = f.getClass().getName();						
				// Adding to the back stack lets Back return from the task list to this calendar.
				ft.addToBackStack(fragmentTag);
				ft.replace(R.id.Sub_container, f);
				ft.commit();
			}
		};
	}

	public void SetUpCalender()
	{
		caldroidFragment = new CaldroidFragment();	
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based while Caldroid's "month" argument is one-based, so January
		// (0) is passed as 1.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		caldroidFragment.setArguments(args);	
		caldroidFragment.setCaldroidListener(handler());
		
		caldroidFragment.refreshView();

		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

	}

	public void SetCalenderColor()
	{
		CheckInternet ci = new CheckInternet(getActivity());
		String con = ci.CheckConnection();

		// Only the exact string "Connected" counts as online; any other value takes the cached
		// path.
		if (con.equals("Connected")) 
		{
			new CheckIndata().execute();
			new ToDodata().execute();		
		}
		else
		{
			// Offline: fall back to the last cached date colours
			HashMap<Date, Integer> map;
			try 
			{
				// If reading the cache throws, the exception is only printed and the calendar is
				// shown without colours.
				map = (HashMap<Date, Integer>) StorageCache.readObject(getActivity(),"CalenderMap");
				caldroidFragment.setBackgroundDrawableForDates(drawables(map));
			}
			catch (ClassNotFoundException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public class CheckIndata extends AsyncTask<String, Void, String>
	{

		ProgressDialog pd;

		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();

		}
		@Override
		protected void onPostExecute(String result)
		{
			// A task can finish after the fragment has been detached; returning here avoids
			// getActivity and getResources calls on a detached fragment.
			if (!isAdded()) return;
			pd.dismiss();

			JSONArray json;

			if (result != null)
			{
				try 
				{
					json = new JSONArray(result);

					int len = json.length();

					// A one-element array is treated as a plain string message, and it is only
					// logged.
					if (len == 1)
					{
						String re = (String) json.get(0);
						Log.e("one", re);
					}
					else
					{
						// The loop stops at len - 2, so the last array element is never read as a
						// date; for 4 elements, indices 0 to 2 are used.
						for (int i = 0; i <= len - 2; i++) 
						{
							JSONObject ins = json.getJSONObject(i);

							String date = ins.getString("cmp_date");


							// If one date fails to parse, the whole loop stops. Earlier entries
							// stay in calendermap but are not pushed to the calendar or cached.
							java.util.Date d = new SimpleDateFormat("dd-MM-yyyy").parse(date);

							int color = R.drawable.calender_green_bg; 

							calendermap.put(d, color);
						}
						caldroidFragment.setBackgroundDrawableForDates(drawables(calendermap));
						caldroidFragment.refreshView();
						StorageCache.writeObject(getActivity(),"CalenderMap",calendermap);
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("ParseException", e.toString());
				}
			}		
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String result = null;

			DefaultHttpClient client = new DefaultHttpClient();

			HashMap<String, String> user = session.getUserDetails();
			// The employee id from the session is added unencoded to the query string.
			String user_id = user.get("emp_id");

			HttpGet hget = new HttpGet("https://www.service-host.example/mfwservices.php?action=checkin_data&user_id=" + user_id);

			try 
			{
				HttpResponse res = client.execute(hget);
				// On any network exception, result stays null, and onPostExecute then skips
				// parsing.
				result = EntityUtils.toString(res.getEntity());
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}	

			return result;
		}	
	}

	public class ToDodata extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (!isAdded()) return;
			pd.dismiss();

			JSONArray json;

			if (result != null) 
			{
				try 
				{
					json = new JSONArray(result);

					int len = json.length();

					if (len == 1) 
					{
						String re = (String) json.get(0);
						Log.e("one",re);
					}
					else
					{
						// Same response layout as the check-in data: entries up to len - 2, dates
						// in day-month-year form, each tinted orange.
						for (int i = 0; i <= len -2; i++)
						{
							JSONObject ins = json.getJSONObject(i);
							
							String date = ins.getString("date");	


							java.util.Date d = new SimpleDateFormat("dd-MM-yyyy").parse(date);

							int color = R.drawable.calender_orange_bg; 

							calendermap.put(d, color);
							
							try 
							{
								// Rewrites the cache after each added date, so a later parse
								// failure still leaves the earlier entries saved.
								StorageCache.writeObject(getActivity(),"CalenderMap",calendermap);
							}
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
						// The map pushed here contains both the green and the orange entries.
						caldroidFragment.setBackgroundDrawableForDates(drawables(calendermap));
						caldroidFragment.refreshView();
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("ParseException", e.toString());
				}
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String result = null;
			
			DefaultHttpClient client = new DefaultHttpClient();
			
			HashMap<String, String> user = session.getUserDetails();
			String user_id = user.get("emp_id");
			
			HttpGet hget = new HttpGet("https://www.service-host.example/mfwservices.php?action=Dashboard_Todo_Data&user_id=" + user_id);
			
			try 
			{
				HttpResponse res = client.execute(hget);
				result = EntityUtils.toString(res.getEntity());
			}
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			return result;
		}
	}
	
	@Override
	public void onStart() 
	{
		// Sets the activity title each time this fragment becomes visible.
		getActivity().setTitle("My Field Work");
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
		getActivity().setTitle("My Field Work");
		
		// Each resume replaces the calendar with a new CaldroidFragment and re-fetches or reloads
		// the colours, because the new instance starts without any background drawables.
		SetUpCalender();
		SetCalenderColor();
		
		super.onResume();
	}
}
