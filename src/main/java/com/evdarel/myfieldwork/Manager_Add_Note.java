/*
 * A fragment that shows one employee's details, fetched from the web service, and lets the manager
 * send a typed note for that employee. The arguments bundle supplies "id", "date" and "dateshow".
 * onCreateView starts GetEmpDetails, which fills the five detail views from the JSON reply. The
 * submit button copies the editor text into the shared notes field and then runs AddNotelog, which
 * sends notes and id as query parameters and shows the reply's status in a toast. Both tasks read
 * id, and AddNotelog reads notes, on a background thread, so those fields must be set before
 * execute is called.
 */
package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.DatabaseHelper;
import bean.SessionManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager_Add_Note extends Fragment {

	TextView e_name, e_contact, e_email, e_address,e_location,e_date;
	EditText et;
	SessionManager session;
	DatabaseHelper help;
	String id,date,defdate,notes;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.manager_add_note,container, false);
		
		 e_name=(TextView)view.findViewById(R.id.ti);
		 e_contact=(TextView)view.findViewById(R.id.ti2);
		 e_email=(TextView)view.findViewById(R.id.ti4);
		 e_address=(TextView)view.findViewById(R.id.ti6);
		 e_location=(TextView)view.findViewById(R.id.Calender_d);
		 e_date=(TextView)view.findViewById(R.id.Calender_dateTextnew);
		 
		 // getArguments returns null when no bundle was set, so this fragment must be created with
		 // arguments or this line throws.
		 defdate = this.getArguments().getString("date");
		 et = (EditText)view.findViewById(R.id.push_messagebox);
		 
		 Bundle b = this.getArguments();
		 String name = b.getString("name");
		 id = b.getString("id");
		
		// The current time is formatted and shown first, but the "dateshow" argument replaces it
		// further down, so the argument wins whenever the fragment opens.
		long date = System.currentTimeMillis();

		 SimpleDateFormat sdf = new SimpleDateFormat("MMM MM dd, yyyy h:mm a");
		 String dateString = sdf.format(date);
		 e_date.setText(dateString);
		

		 // Runs after id is read from the arguments, because doInBackground builds its request
		 // from that field.
		 new GetEmpDetails().execute();
		 

		 Button submit = (Button)view.findViewById(R.id.sendpush);
		
		 // Set after the task is started, so this value, not the formatted current time, is what
		 // the view keeps.
		 e_date.setText(getArguments().getString("dateshow"));
		 submit.setOnClickListener(Handler());
		 
        return view;
	
	}
        /**
         * Each click captures the editor text into notes on the UI thread before starting a fresh
         * AddNotelog, so the background request sends the text from that click.
         */
        public android.view.View.OnClickListener Handler() 
        		 {
        	 
         		return new android.view.View.OnClickListener() {
         		public void onClick(View v) {
         			
         			notes = et.getText().toString();
         			new AddNotelog().execute();
         			}
         		};
         	}
	
       
        
	 /**
	  * Returns true for empty or whitespace-only text: "   " trims to length 0, so it returns
	  * true, while " a " gives length 1 and returns false.
	  */
	 public boolean isEmpty(EditText etText) {
	        if (etText.getText().toString().trim().length() > 0)
	            return false;
	        else
	            return true;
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
		
		/**
		 * Both strings must match yyyy-MM-dd; a value that does not parse is caught, and its stack
		 * trace is printed.
		 */
		public void dateCompare(String d1, String d2)
		{
		    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		    try {
		         Date date1 = sd.parse(d1);
		       Date date2 = sd.parse(d2);
		        
		        date2.compareTo(date1);
		    }
		    catch (ParseException e) {
		        e.printStackTrace();
		    }

		}
		
		/**
		 * On the back key this starts ManagerActivity with the extra "Comingback" set to
		 * "CameBack". It returns false for every key, the back key included.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event){
	         switch( keyCode )
	         {
		           case KeyEvent.KEYCODE_BACK:
		        	    String cameback = "CameBack";
		                Intent intent2 = new Intent(getActivity(),ManagerActivity.class);
		                intent2.putExtra("Comingback", cameback);
		                startActivity(intent2);
		                break;
	         }
	         return false;
	         }
		
		/**
		 * Shows a non-cancelable dialog before the request and dismisses it at the end of
		 * onPostExecute.
		 */
		public class AddNotelog extends AsyncTask<String, Void, String> 
  	    {
  			String message, status, data, method;
  			ProgressDialog pd;
  			@Override
  			protected void onPreExecute() 
  			{
  				super.onPreExecute();
  				
  	
  				pd = new ProgressDialog(getActivity());
  				pd.setTitle("Loading");
  				pd.setCancelable(false);
  				pd.show();
  			}
  		
  			protected void onPostExecute(String result)
  			{
  				// Once the fragment is detached, getActivity is null, so the task returns before
  				// building any toast.
  				if (!isAdded()) return;
  				if (result != null)
  				{
  					try 
  					{
  						JSONObject jobj = new JSONObject(result);
  						// Status is compared as the string "true". A missing key throws a
  						// JSONException, which is only printed, so no toast appears.
  						if (jobj.getString("Status").equals("true"))
  						{
  							Toast.makeText(getActivity(), "GSM Todo Send Successfully",Toast.LENGTH_LONG).show();
  							et.setText("");
  						}
  						else
  							Toast.makeText(getActivity(), jobj.getString("Message"),Toast.LENGTH_LONG).show();
  					}
  					catch (JSONException e) 
  					{
  						e.printStackTrace();
  					}
  						
  					}
  				else
  					Toast.makeText(getActivity(), "Connection timed out",Toast.LENGTH_LONG).show();
  						
  				
  			
  				super.onPostExecute(result);
  				pd.dismiss();
  				
  			}
          	@Override
  			protected String doInBackground(String... params) 
  			{
  				// Stays null if either exception is caught, which onPostExecute reports as a
  				// connection timeout.
  				String response = null;
  				DefaultHttpClient client = new DefaultHttpClient();
  					
  				

  				// URL encoding turns a note such as "call back" into "call+back", so spaces and
  				// "&" cannot split the query string.
  				try 
  				{
  					// the note text is user input and must be encoded for the query string
  					HttpGet hget = new HttpGet(
  							"https://www.service-host.example/mfwservices.php?action=Send_GSM_Todo&emp_id="+id+"&title="+URLEncoder.encode(notes, "UTF-8"));

  					
  					HttpResponse res = client.execute(hget);
  					// Reads the whole response body whatever the HTTP status code is, so an error
  					// page also reaches the JSON parser.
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

        
  		}
		
		/**
		 * Loads the employee record for id and writes five of its fields into the header views.
		 */
		public class GetEmpDetails extends AsyncTask<String, Void, String> 
  	    {
  			String message, status, data, method;
  			ProgressDialog pd;
  			@Override
  			protected void onPreExecute() 
  			{
  				super.onPreExecute();
  				
  	
  				pd = new ProgressDialog(getActivity());
  				pd.setTitle("Loading");
  				pd.setCancelable(false);
  				pd.show();
  			}
  		
  			protected void onPostExecute(String result)
  			{
  				if (!isAdded()) return;
  				// A null result leaves the views unchanged and shows no message.
  				if (result != null)
  				{
  					try 
  					{
  						JSONObject jobj = new JSONObject(result);
  						// Status and Message are read but not checked; the views are filled
  						// whenever "Data" parses as an object.
  						status = jobj.getString("Status");
  						message = jobj.getString("Message");
  						
  						
  						JSONObject queryJSONOBject = jobj.getJSONObject("Data");

  						String emp_name = queryJSONOBject.getString("name");
  						String emp_contact = queryJSONOBject.getString("contact");
  						String emp_email = queryJSONOBject.getString("email");
  						// The reply's "address" key fills e_location, and "emp_address" fills
  						// e_address.
  						String emp_location = queryJSONOBject.getString("address");
  						String emp_address = queryJSONOBject.getString("emp_address");
  						
  						
  						
  						e_name.setText(emp_name);
  	  	  				e_contact.setText(emp_contact);
  	  	  				e_email.setText(emp_email);
  	  	  				e_address.setText(emp_address);
  	  	  				e_location.setText(emp_location);
  							
  						
  					}
  					catch (JSONException e) 
  					{
  						e.printStackTrace();
  					}
  				
  			}
  			
  				super.onPostExecute(result);
  				pd.dismiss();
  			}
          	@Override
  			protected String doInBackground(String... params) 
  			{
  				String response = null;
  				DefaultHttpClient client = new DefaultHttpClient();
  					
  				

  				try 
  				{
  					Log.e("emp_iddddddd", id);
  					
  					HttpGet hget = new HttpGet(
  							"http://www.service-host.example/mfwservices.php?action=Get_Emp_Details&id="+id);

  					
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

        
  		}
	
}
