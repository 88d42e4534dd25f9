/*
 * Shows a form for recording an expense and a collapsible table of the user's expenses, backed by
 * a remote PHP service, a local database and a file cache. Pressing the add button sends the entry
 * at once through SyncExpenses when a connection exists; otherwise it saves the entry through
 * DatabaseHelper after a ten-second wait for a network location fix. Expanding the claim header
 * runs GetExpenses, which draws the server list with Setuptable and caches it with StorageCache.
 * When offline, it shows the local database rows instead, or the cached list if there are none.
 * Row buttons lead to AlertBox, which deletes locally, or to ClaimedBox, which starts DeleteClaim.
 */
package com.evdarel.myfieldwork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import bean.CheckInternet;
import bean.DatabaseHelper;
import bean.SessionManager;
import bean.StorageCache;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expenses extends Fragment
{
	TextView expense,claim,datetime;
	LinearLayout l1;
	Button add;
	EditText amount,details;
	Handler h;
	/**
	 * Offline-save values filled by the add handler; latitude and longitude are written later by
	 * the location listener, so they may still hold an earlier fix or null when read.
	 */
	String amount1,details1,date,time,emp_id,flag1,longitude,latitude;
	TableLayout tlayout;
	/**
	 * Set by SyncExpenses from the last known network location; getLatitude and getLongitude read
	 * it.
	 */
	Location location; 
	/**
	 * Last coordinates copied from location, kept so the getters return the previous value (0.0 at
	 * first) when location is null.
	 */
	double lat;
	double lon;
	SessionManager session;
	DatabaseHelper help;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view=inflater.inflate(R.layout.expenses, container, false);
		expense = (TextView) view.findViewById(R.id.Expenses_expense);
		claim = (TextView) view.findViewById(R.id.Expenses_claim);
		l1 = (LinearLayout) view.findViewById(R.id.Expenses_view1);
		datetime = (TextView) view.findViewById(R.id.Expenses_dateText);
		add=(Button)view.findViewById(R.id.Expenses_add_button);
		amount=(EditText)view.findViewById(R.id.Expenses_amount);
		details=(EditText)view.findViewById(R.id.Expenses_details);
		tlayout=(TableLayout)view.findViewById(R.id.Expenses_tablelayout);
		session=new SessionManager(getActivity());
		// Fixed database name and version 1; this helper is used both for offline saves and for
		// the offline fallback list.
		help=new DatabaseHelper(getActivity(),"mfw_database.db",null,1);
		// The add button's listener comes from the Handler() factory method below, not from an
		// android.os.Handler.
		add.setOnClickListener(Handler());
		datetime.setText(getCurrentDateTime(1));
		
		// Both sections start collapsed; their headers' left drawable (plus or minus) is the only
		// record of whether each is open.
		l1.setVisibility(View.GONE);
		tlayout.setVisibility(View.GONE);
		expense.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				final Drawable plus = getResources().getDrawable( R.drawable.plus);
				final Drawable minus = getResources().getDrawable( R.drawable.minus );
				
				final Drawable[] d = expense.getCompoundDrawables();
				// Open or closed is decided by comparing the left compound drawable's constant
				// state with the plus and minus resources; if it matches neither, the tap does
				// nothing.
				if(d[0].getConstantState().equals(plus.getConstantState()))
				{
				    l1.setVisibility(View.VISIBLE);
				    expense.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minus, 0, 0, 0);
				  
				}
				else if(d[0].getConstantState().equals(minus.getConstantState()))
				{
					l1.setVisibility(View.GONE);
				    expense.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus,0,0,0);
				}
			}
		});
		
		claim.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				final Drawable plus = getResources().getDrawable( R.drawable.plus);
				final Drawable minus = getResources().getDrawable( R.drawable.minus );
				final Drawable[] d = claim.getCompoundDrawables();
				// Expanding reloads the table every time, so the data is fetched again on each
				// open.
				if(d[0].getConstantState().equals(plus.getConstantState()))
				{
					tlayout.setVisibility(View.VISIBLE);
					claim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minus, 0, 0, 0);
					CheckInternet chek=new CheckInternet(getActivity());
                    // CheckInternet reports state as text; only the exact string "Connected"
                    // counts as online.
                    if(chek.CheckConnection().equals("Connected"))
                	{
                    	new GetExpenses().execute();
                	}
                	else
                	{
                		// Offline, rows from the local database take priority and are drawn in
                		// mode 1 with delete buttons; the cached server list is used only when the
                		// database returns no rows.
                		if(help.getexpenselist().size()>0)
            			{
            				Setuptable(help.getexpenselist(),1);	
            			}	
            			else
            			{
            				try 
            				{
            					// Reads the list that GetExpenses last wrote under the key
            					// "Expenses"; a read failure is only printed, leaving the table
            					// cleared and hidden content unchanged.
            					List<HashMap<String, String>> list=(List<HashMap<String, String>>) StorageCache.readObject(getActivity(),"Expenses");
            					Setuptable(list,2);
            					
            				} catch (ClassNotFoundException e) {
            					e.printStackTrace();
            				} catch (IOException e) {
            					e.printStackTrace();
            				}
            			}
                	}
				}
				else if(d[0].getConstantState().equals(minus.getConstantState()))
				{
					tlayout.setVisibility(View.GONE);
					claim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus, 0, 0, 0);
				}
			}
		});
		return view;
	}
	/**
	 * Formats the current moment by mode: 1 gives "dd MMM yyyy hh:mm a" for the on-screen header,
	 * 2 gives "yyyy-MM-dd" for the server's date parameter, and any other value returns null.
	 */
	public String getCurrentDateTime(int i)
	{
		String datetime = null;
		if(i==1)
		{
			// Both formatters use the default locale, so month names and the AM/PM marker follow
			// the device language.
			SimpleDateFormat s=new SimpleDateFormat("dd MMM yyyy");
			SimpleDateFormat s1=new SimpleDateFormat("hh:mm a");
			String date=s.format(new Date());
			String time=s1.format(new Date());
			datetime=date+" "+time;
			
		}
		else if(i==2)
		{
			SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd");
			
			datetime=s.format(new Date());
		}
		return datetime;
	}
	/**
	 * Builds the add button's listener: online with both fields filled sends to the server,
	 * offline with both fields filled stores locally, and an empty field only shows a toast.
	 */
	public  OnClickListener Handler() 
	{
		return new OnClickListener() 
		{
			public void onClick(View v) 
			{
				CheckInternet chek=new CheckInternet(getActivity());
				// When online but a field is empty, the condition fails and control falls to the
				// offline branch, which then shows the "Please Enter All fields" toast.
				if(chek.CheckConnection().equals("Connected")&&!isEmpty(amount)&&!isEmpty(details))
				{
					new SyncExpenses().execute();
		    	}
				else
				{
					
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before validating so the toast and cleared fields are
						// visible.
						imm.hideSoftInputFromWindow(details.getWindowToken(),0);
						if(!isEmpty(amount)&&!isEmpty(details))
						{
						
						    amount1 = amount.getText().toString();
						    details1 = details.getText().toString();
						    // The offline record uses "dd-MM-yyyy" and "HH:mm:ss", while
						    // SyncExpenses sends "yyyy-MM-dd" and "HH:mm", so local and server
						    // entries carry different date and time formats.
						    SimpleDateFormat s=new SimpleDateFormat("dd-MM-yyyy");
						    date=s.format(new Date());
						    SimpleDateFormat s1=new SimpleDateFormat("HH:mm:ss");
						    time=s1.format(new Date());
						    HashMap<String, String> user = session.getUserDetails();
						    emp_id = user.get("emp_id");
						    final LocationManager lm=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
						    
						    // Requests network-provider updates with zero minimum time and
						    // distance; the listener writes the fields latitude and longitude and
						    // unregisters itself after the first non-null fix.
						    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
								
								public void onStatusChanged(String provider, int status, Bundle extras) {
									
								}
								
								public void onProviderEnabled(String provider) {
									
								}
								
								public void onProviderDisabled(String provider) {
									
								}
								
								public void onLocationChanged(Location location) {
									if (location != null) 
									{
									     latitude = String.valueOf(location.getLatitude());
										longitude = String.valueOf(location.getLongitude());
									
										Log.e("TotalData",""+latitude+" "+longitude);
										lm.removeUpdates(this);
									}
								}
							});
						    
						    // Store the expense offline after a delay so a location fix can arrive first
						    final Handler h = new Handler();
						    // Copies the form values into finals so a later tap, which overwrites
						    // the fields, cannot change this pending save; longitude and latitude
						    // are read when the runnable runs so a fix arriving within the delay
						    // is included.
						    final String a1 = amount1, d1 = details1, id = emp_id, dt = date, tm = time;
						    h.postDelayed(new Runnable() {
						        @Override
						        public void run() {
						        	// The re-post here is cancelled by removeCallbacks two lines
						        	// down, so AddExpense runs exactly once, about ten seconds
						        	// after the tap.
						        	h.postDelayed(this, 10000);
						            help.AddExpense(a1, d1, id, dt, tm, longitude, latitude, flag1);
						            h.removeCallbacks(this);
						            Log.e("################################In Handeler",a1+" "+d1+" "+id+" "+dt+" "+tm+" "+longitude+" "+latitude);
						            
						          
						        }
						    }, 10000); 
						    // The toast and field reset happen immediately, before the delayed
						    // database write has run.
						    Toast.makeText(getActivity(), "Expense save", Toast.LENGTH_LONG).show();
						    amount.setText("");
						    details.setText("");
						}
						else
						{
							Toast.makeText(getActivity(), "Please Enter All fields", Toast.LENGTH_LONG).show();
						}
				}
			}
		};    
	}
	/**
	 * Trims before measuring, so input of only spaces counts as empty; for example "  " has
	 * trimmed length 0 and returns true.
	 */
	public boolean isEmpty(EditText etText) 
	{
	    
		return etText.getText().toString().trim().length() > 0 ? false : true;
	}
	/**
	 * Rebuilds the whole table from list; k selects the layout: 1 for local rows keyed
	 * "Amount"/"Details" with a local delete button, 2 for server rows keyed
	 * "amount"/"details"/"status"/"id" with a serial number and status.
	 */
	public void Setuptable(List<HashMap<String, String>> list,int k)
	{
		Log.e("ListSize", ""+list.size());
		
		// Clears old rows first so repeated expands do not stack duplicate tables.
		tlayout.removeAllViews();
		if(k==1)
		{
			TableRow tableRow = new TableRow(getActivity());
			// Three weighted cells share the row width equally because each cell has weight 1
			// against a weight sum of 3.
			tableRow.setWeightSum(3);
			tableRow.setBackgroundColor(getResources().getColor(R.color.claimheader));
			TableLayout.LayoutParams tableRowParams=
					  new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					
	
			tableRow.setLayoutParams(tableRowParams);
			TableRow.LayoutParams textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	textParams.weight=1;
	    	TextView Amount,Details,Action;
			Amount=new TextView(getActivity());
			Amount.setText("Amount");
			Amount.setGravity(Gravity.CENTER_HORIZONTAL);
			Amount.setLayoutParams(textParams);
			Amount.setTextColor(Color.WHITE);
			Details=new TextView(getActivity());
			Details.setText("Details");
			Details.setLayoutParams(textParams);
			Details.setGravity(Gravity.CENTER_HORIZONTAL);
			Details.setTextColor(Color.WHITE);
			Action=new TextView(getActivity());
			Action.setText("Action");
			Action.setLayoutParams(textParams);
			Action.setGravity(Gravity.CENTER_HORIZONTAL);
			Action.setTextColor(Color.WHITE);
			Action.setPadding(0, 10, 10, 10);
			tableRow.addView(Amount);
			tableRow.addView(Details);
			tableRow.addView(Action);
			tlayout.addView(tableRow);
		    if(list.size()>0)
			{
		    	for(int i=0;i<list.size();i++)
		    	{
		    		// A one-pixel line in the header color is added after each data row as a
		    		// divider.
		    		final View v = new View(getActivity());
		    		v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,1));
			    	
		    		v.setBackgroundColor(getResources().getColor(R.color.claimheader));
		    		// Captured as final so the delete listener deletes the values of this row, not
		    		// those of the last loop iteration.
		    		final HashMap<String, String> map1 = list.get(i);
		    		final TableRow row = new TableRow(getActivity());
		    		row.setWeightSum(3);
		    		TableLayout.LayoutParams rowParams=
		     		new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		     		
		     		row.setLayoutParams(rowParams);
		    	
		    		TableRow.LayoutParams textLayoutParams1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			    	textLayoutParams1.weight=1;

			    	
		    		
		            TextView Amount1=new TextView(getActivity());
		            Amount1.setText(map1.get("Amount"));
		            Amount1.setGravity(Gravity.CENTER_HORIZONTAL);
		        	Amount1.setLayoutParams(textLayoutParams1);
		        	Amount1.setTextColor(Color.BLACK);
		            TextView Details1=new TextView(getActivity());
		        	Details1.setText(map1.get("Details"));
		        	Details1.setLayoutParams(textLayoutParams1);
		        	Details1.setGravity(Gravity.LEFT);
		        	Details1.setTextColor(Color.BLACK);
		        	Details1.setMaxWidth(20);
		            ImageButton ib=new ImageButton(getActivity());
		            ib.setImageDrawable(getResources().getDrawable(R.drawable.delete));
		            ib.setScaleType(ScaleType.CENTER);
		            ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
		            ib.setLayoutParams(textLayoutParams1);
		            ib.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							
							// Local rows have no id, so the deletion is matched by amount and
							// details text.
							AlertBox(map1.get("Amount"),map1.get("Details"),row);
							
						}
					});
		            
		            row.addView(Amount1);
			        row.addView(Details1);
			        row.addView(ib);
			        tlayout.addView(row);
			    	tlayout.addView(v);
		    	}
			}
		}
		else if(k==2)
		{
			TableRow tableRow = new TableRow(getActivity());
			tableRow.setWeightSum(3);
			tableRow.setBackgroundColor(getResources().getColor(R.color.claimheader));
			TableLayout.LayoutParams tableRowParams=
					  new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					
	
			tableRow.setLayoutParams(tableRowParams);
			TableRow.LayoutParams textParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	textParams.weight=1;
	    	// The serial column wraps its content and carries no weight, so the other three
	    	// columns split the remaining width.
	    	TextView srno,Amount,Details,Action;
			srno=new TextView(getActivity());
			srno.setText("Sr.No");
			srno.setGravity(Gravity.CENTER_HORIZONTAL);
		   	srno.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		   	srno.setTextColor(Color.WHITE);
			Amount=new TextView(getActivity());
			Amount.setText("Amount");
			Amount.setGravity(Gravity.CENTER_HORIZONTAL);
			Amount.setLayoutParams(textParams);
			Amount.setTextColor(Color.WHITE);
			Details=new TextView(getActivity());
			Details.setText("Details");
			Details.setLayoutParams(textParams);
			Details.setGravity(Gravity.CENTER_HORIZONTAL);
			Details.setTextColor(Color.WHITE);
			Action=new TextView(getActivity());
			Action.setText("Status");
			Action.setLayoutParams(textParams);
			Action.setGravity(Gravity.CENTER_HORIZONTAL);
			Action.setTextColor(Color.WHITE);
			Action.setPadding(0, 10, 10, 10);
		    tableRow.addView(srno);
			tableRow.addView(Amount);
			tableRow.addView(Details);
			tableRow.addView(Action);
			tlayout.addView(tableRow);
		    if(list.size()>0)
			{
		    	for(int i=0;i<list.size();i++)
		    	{
		    		final View v = new View(getActivity());
		    		v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,1));
			    	
		    		v.setBackgroundColor(getResources().getColor(R.color.claimheader));
		    		final HashMap<String, String> map1 = list.get(i);
		    		final TableRow row = new TableRow(getActivity());
		    		row.setWeightSum(3);
		    		TableLayout.LayoutParams rowParams=
		     		new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		     		row.setLayoutParams(rowParams);
		    	
		    		TableRow.LayoutParams textLayoutParams1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			    	textLayoutParams1.weight=1;
			    	
		    		TextView srno1=new TextView(getActivity());
		            // Serial numbers start at 1 and follow list order, e.g. the third entry shows
		            // "3".
		            srno1.setText(""+(i+1));
		            srno1.setGravity(Gravity.CENTER);
		            srno1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		            srno1.setTextColor(Color.BLACK);
		            TextView Amount1=new TextView(getActivity());
		            Amount1.setText(map1.get("amount"));
		            Amount1.setGravity(Gravity.CENTER);
		        	Amount1.setLayoutParams(textLayoutParams1);
		        	Amount1.setTextColor(Color.BLACK);
		            TextView Details1=new TextView(getActivity());
		        	Details1.setText(map1.get("details"));
		        	Details1.setLayoutParams(textLayoutParams1);
		        	Details1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		        	Details1.setTextColor(Color.BLACK);
		        	Details1.setMaxWidth(30);
		            TextView Remaining1=new TextView(getActivity());
		            Remaining1.setText(map1.get("status"));
		            Remaining1.setLayoutParams(textLayoutParams1);
		            Remaining1.setTypeface(null,Typeface.BOLD);
		            row.addView(srno1);
				    row.addView(Amount1);
				    row.addView(Details1);
				    row.addView(Remaining1);
				    // Only "Claimed" rows get an enabled delete icon that can cancel the claim;
				    // "Rejected" and "Approved" rows get a disabled button with no image; any
				    // other status gets no button.
				    if(map1.get("status").equals("Claimed"))
		            {
		            	Remaining1.setTextColor(getResources().getColor(R.color.ClaimedColorOrange));
		            	Remaining1.setGravity(Gravity.CENTER);
		            	ImageButton ib=new ImageButton(getActivity());
			            ib.setImageDrawable(getResources().getDrawable(R.drawable.delete));
			            ib.setScaleType(ScaleType.CENTER);
			            ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
			            LayoutParams p=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			            // The negative left margin of 40 pulls the button left so it overlaps the
			            // status cell.
			            p.leftMargin=-40;
			            ib.setLayoutParams(p);
			            ib.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								
								ClaimedBox(map1.get("id"),row);
								
							}
						});
			            row.addView(ib);
		            }
		            else if(map1.get("status").equals("Rejected"))
		            {
		            	Remaining1.setTextColor(Color.RED);
		            	Remaining1.setGravity(Gravity.CENTER);
		            	final ImageButton ib=new ImageButton(getActivity());
			            ib.setScaleType(ScaleType.CENTER);
			            ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
			            LayoutParams p=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			            p.leftMargin=-40;
			            ib.setLayoutParams(p);
			            ib.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								
								ClaimedBox(map1.get("id"),row);
								
							}
						});
			            ib.setEnabled(false);
			            row.addView(ib);
		            }
		            else if(map1.get("status").equals("Approved"))
		            {
		            	Remaining1.setTextColor(Color.GREEN);
		            	Remaining1.setGravity(Gravity.CENTER);
		            	final ImageButton ib=new ImageButton(getActivity());
			            ib.setScaleType(ScaleType.CENTER);
			            ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
			            LayoutParams p=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			            p.leftMargin=-40;
			            ib.setLayoutParams(p);
			            ib.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								
								ClaimedBox(map1.get("id"),row);
								
							}
						});
			            ib.setEnabled(false);
			            row.addView(ib);
		            }
				   
		            Remaining1.setMaxWidth(20);
		            tlayout.addView(row);
			    	tlayout.addView(v);
		            
		    	}
			}
		}
	}
	/**
	 * Asks for confirmation, then deletes the matching expense from the local database and removes
	 * its row from the table; "No" just closes the dialog.
	 */
	public void AlertBox(final String amount,final String details,final TableRow row)
	{
		AlertDialog.Builder build=new AlertDialog.Builder(getActivity());
		build.setMessage("Are you Sure want to delete");
		build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				help.deleteExpense(amount, details);
				tlayout.removeView(row);
			}
		});
		build.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		build.create().show();
	}
	/**
	 * Asks for confirmation, then, if online, starts DeleteClaim with the server id and removes
	 * the row at once without waiting for the server's answer; offline it only shows a toast and
	 * keeps the row.
	 */
	public void ClaimedBox(final String id,final TableRow row)
	{
		AlertDialog.Builder build=new AlertDialog.Builder(getActivity());
		build.setMessage("Are you sure want to Cancel the Claim");
		build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CheckInternet chek=new CheckInternet(getActivity());
				if(chek.CheckConnection().equals("Connected"))
				{
					new DeleteClaim().execute(id);
					tlayout.removeView(row);
				}
				else
				{
					Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
				}
			}
		});
		build.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		build.create().show();
	}
	@Override
	public void onStart() {
		// Set in both onStart and onResume so the activity title reads "Expenses" whenever this
		// fragment becomes visible again.
		getActivity().setTitle("Expenses");
		super.onStart();
	}
	@Override
	public void onResume() {
		getActivity().setTitle("Expenses");
		super.onResume();
	}
	/**
	 * Refreshes lat from location when one is available, otherwise returns the previous value,
	 * which is 0.0 until any fix has been seen.
	 */
	public double getLatitude()
	{
		if (location != null) 
		{
		lat = location.getLatitude();
		}
		return lat;
	}
	public double getLongitude()
	{
		if (location != null) 
		{
		   lon = location.getLongitude();
		}
		return lon;
	}
	/**
	 * Sends the current form contents to the server's Add_Expenses action and reports the text
	 * reply; a progress dialog covers the request.
	 */
	public class SyncExpenses extends AsyncTask<String, Void, String>
    {
    	ProgressDialog pd;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pd=new ProgressDialog(getActivity());
    		pd.setTitle("Please wait");
    		pd.setMessage("Loading...");
    		pd.show();
    		
    	}
    	@Override
		protected void onPostExecute(String result) 
    	{
    		
    		pd.dismiss();
    		// Only the exact reply "Expenses Added Successfully" clears the form; any other text
    		// is shown as-is, and a null reply, left by a network exception, shows "Connection
    		// timed out".
    		if(result!=null&&result.equals("Expenses Added Successfully"))
        	{
    			amount.setText("");
    			details.setText("");
    			Toast.makeText(getActivity(), "Expenses Added Successfully", Toast.LENGTH_LONG).show();
    			Log.e("Logresult", ""+result);
        	}
    		else
        	{
        		Log.e("Msg", ""+result);
        		Toast.makeText(getActivity(), result!=null?result:"Connection timed out", Toast.LENGTH_LONG).show();
        	}
    		
    		super.onPostExecute(result);
		}

    	@Override
		protected String doInBackground(String... params) 
    	{
    		String response=null;
    		HashMap<String, String> user = session.getUserDetails();
    		String a = user.get("emp_id");
    		// The form is read here, when the background work starts, so it reflects the fields at
    		// that moment.
    		String amount1 = amount.getText().toString();
    		String details1 = details.getText().toString();
    		SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd");
    		String date1=s.format(new Date());
    		SimpleDateFormat s1=new SimpleDateFormat("HH:mm");
    		String time1=s1.format(new Date());
    		// Uses the last known network location without waiting for a new fix; if it is null,
    		// the getters supply the previously cached coordinates.
    		location = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		String Lo = ""+getLongitude();
    		String La = ""+getLatitude();
    		
    		DefaultHttpClient client=new DefaultHttpClient();
            
            try
            {
            	// Amount and details are URL-encoded as UTF-8 because they are free text; the
            	// other values are numbers or fixed-format dates and are appended unencoded.
            	String url="http://www.backend.example/mfwservices.php?action=Add_Expenses&Emp_id="+a+"&Amount="+URLEncoder.encode(amount1,"UTF-8")+"&Details="+URLEncoder.encode(details1,"UTF-8")+"&Longitude="+Lo+"&Latitude="+La+"&ExpenseTime="+time1+"&ExpenseDate="+date1;
	    		HttpGet post=new HttpGet(url);
	    		HttpResponse hres=client.execute(post);
	    		HttpEntity entity=hres.getEntity();
	    		response=EntityUtils.toString(entity);
	    	
            } 
            catch (ClientProtocolException e) 
        	{
        		e.printStackTrace();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	} 
            return response;
    	}
      }
    /**
     * Requests the user's expenses for today's date from the Get_Expenses_By_Date action, turns
     * the JSON array into row maps for Setuptable mode 2 and caches them for offline use.
     */
    public class GetExpenses extends AsyncTask<String, Void, String>
    {
    	ProgressDialog pd;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pd=new ProgressDialog(getActivity());
    		pd.setTitle("Please wait");
    		pd.setMessage("Loading...");
    		pd.show();
    		
    	}
    	@Override
		protected void onPostExecute(String result) 
    	{
    		
    		pd.dismiss();
    		List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
    		JSONArray j=null;
    		if(result!=null)
        	{
    			try 
        		{
        			j=new JSONArray(result);
        			// A one-element array is treated as a message and shown as a toast, leaving
        			// the list empty, so only the header row is drawn and an empty list is cached.
        			if(j.length()==1)
        			{
        				Toast.makeText(getActivity(), j.getString(0), Toast.LENGTH_SHORT).show();
        			}
        			else
        			{
        				Log.e("Check", result);
        				// The loop stops one short of the array length, so the final element is
        				// never read as a row; for a 4-element array, indices 0 to 2 become rows.
        				for(int i=0;i<j.length()-1;i++)
        				{
        					HashMap<String, String> map=new HashMap<String, String>();
        					JSONObject obj=j.getJSONObject(i);
        					String s1=obj.getString("amount");
        					String s2=obj.getString("details");
        					String s3=obj.getString("status");
        					// Each map is tagged with Flag "W", which Setuptable does not read.
        					String b1="W";
        					map.put("amount", s1);
        					map.put("Flag", b1);
        					map.put("details", s2);
        					map.put("status", s3);
        					map.put("id", obj.getString("id"));
        					list.add(map);
        				}
        			}
        			Log.e("Check",""+list.size());
        			// The table is drawn before caching, so a cache write failure still leaves the
        			// fresh rows on screen.
        			Setuptable(list,2);
        			StorageCache.writeObject(getActivity(), "Expenses", list); 
        		} 
        		catch (JSONException e) 
        		{
        			e.printStackTrace();
        		} 
        		catch (IOException e) 
        		{
        			e.printStackTrace();
        		}
        	}
    		else
        	{
        		Toast.makeText(getActivity(), "Connection timed out", Toast.LENGTH_SHORT).show();
        	}
    		super.onPostExecute(result);
		}

    	@Override
		protected String doInBackground(String... params) 
    	{
    		String responce=null;
    		DefaultHttpClient client=new DefaultHttpClient();
    		try
            {
    			    String emp_id = session.getUserDetails().get("emp_id");
    			    // The date uses getCurrentDateTime(2), the "yyyy-MM-dd" form.
    			    String url="http://www.backend.example/mfwservices.php?action=Get_Expenses_By_Date&emp_id="+emp_id+"&date="+getCurrentDateTime(2);
                	HttpGet post=new HttpGet(url);
            		HttpResponse hres=client.execute(post);
            		HttpEntity entity=hres.getEntity();
            		responce=EntityUtils.toString(entity);
            } 
            catch (Exception e)
            {
                // Any failure, network or otherwise, is only logged and leaves the response null,
                // which onPostExecute reports as a timeout.
                Log.e("do in background", e.toString());
            }
    		
              return responce;
    	}
    }
    /**
     * Sends the claim id to the Delete_Expenses action; the reply is only logged, and only a null
     * reply is shown to the user.
     */
    public class DeleteClaim extends AsyncTask<String, Void, String>
    {

    	ProgressDialog pd;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pd=new ProgressDialog(getActivity());
    		pd.setTitle("Please wait");
    		pd.setMessage("Loading...");
    		pd.show();
    		
    	}
		@Override
		protected void onPostExecute(String result) 
		{
			pd.dismiss();
			if(result!=null)
        	{
				if(result.equals("Expenses Deleted Successfully"))
				{
					Log.e("Delete","Successfully");
				}
				else
				{
					Log.e("Msg", result);
				}
				
        	}
    		
    		else
        	{
        		Toast.makeText(getActivity(), "Connection timed out", Toast.LENGTH_SHORT).show();
        	}
			super.onPostExecute(result);
		}



		@Override
		protected String doInBackground(String... params) 
		{
			String responce=null;
    		DefaultHttpClient client=new DefaultHttpClient();
    		try
            {
    			   // params[0] is the "id" value taken from the server row in Setuptable mode 2
    			   // and passed in by ClaimedBox.
    			   String url="http://www.backend.example/mfwservices.php?action=Delete_Expenses&id="+params[0];
    			   Log.e("Url", url);
                	HttpGet post=new HttpGet(url);
            		HttpResponse hres=client.execute(post);
            		HttpEntity entity=hres.getEntity();
            		responce=EntityUtils.toString(entity);
            		
    			
            } 
            catch (Exception e)
            {
                Log.e("do in background", e.toString());
            }
    		
              return responce;
			
		}
    	
    }
}
