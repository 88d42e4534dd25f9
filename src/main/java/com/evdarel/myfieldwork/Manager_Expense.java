/*
 * A support-library Fragment where a manager records their own expenses and reviews employees'
 * expense claims. The add button either sends the entered amount and details to the web service
 * through SyncExpenses when online, or stores them in the local database ten seconds later,
 * together with a network location fix. Tapping the claim header expands the table and, when
 * online, GetExpenses loads the claim list into empclaimlist, which ClaimAdapter and ViewHolder
 * display. Confirmation dialogs start DeleteClaim or Claimed, and Setuptable builds table rows
 * whose delete buttons lead to AlertBox (local) or ClaimedBox (remote). All these paths share the
 * fragment's view fields, session and database helper.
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import bean.CheckInternet;
import bean.DatabaseHelper;
import bean.SessionManager;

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

public class Manager_Expense extends Fragment {

	static ArrayList<String> resultrow;
	TextView expense, claim, datetime;
	ListView claimlist;
	Button add;
	/**
	 * latitude and longitude are written by the location listener and read later by the delayed
	 * store; amount1, details1, emp_id, date and time hold the offline entry until it is copied
	 * into final locals.
	 */
	String flag1,longitude,latitude,amount1,details1,emp_id,date,time;
	TableLayout tlayout;
	/**
	 * Backing list for ClaimAdapter: the adapter is built on this same list object, and
	 * GetExpenses.onPostExecute clears and refills it.
	 */
	ArrayList<Claim_List> empclaimlist = new ArrayList<Claim_List>();
	ClaimAdapter ta = null;
	/**
	 * Shared with GetExpenses, which creates the dialog in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	ProgressDialog mProgressDialog;
	EditText amount, details;
	RelativeLayout l1;
	SessionManager session;
	DatabaseHelper help;
	Handler h;

	/**
	 * Binds the layout's views and creates the session and database helpers used by every later
	 * step. The claims table starts hidden, and the claim header's left icon then tracks whether
	 * it is expanded.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.manager_expences, container, false);

		expense = (TextView) view.findViewById(R.id.Expenses_expense);
		claimlist = (ListView) view.findViewById(R.id.claim_list);
		claim = (TextView) view.findViewById(R.id.Expenses_claim);
		l1 = (RelativeLayout) view.findViewById(R.id.Expenses_view1);

		datetime = (TextView) view.findViewById(R.id.Expenses_dateText);

		add = (Button) view.findViewById(R.id.Expenses_add_button);
		amount = (EditText) view.findViewById(R.id.m_Expenses_amount);
		details = (EditText) view.findViewById(R.id.m_Expenses_details);

		tlayout = (TableLayout) view.findViewById(R.id.Expenses_tablelayout);

		session = new SessionManager(getActivity());
		// Opens the local expense store under a fixed file name at schema version 1; the offline
		// path and AlertBox write through this helper.
		help = new DatabaseHelper(getActivity(), "mfw_database.db", null, 1);

		// Handler() is this fragment's own method, not android.os.Handler; it returns the add
		// button's listener.
		add.setOnClickListener(Handler());
		// Mode 1 gives a display string: day, abbreviated month and year, then 12-hour time with
		// an AM/PM marker.
		datetime.setText(getCurrentDateTime(1));

		l1.setVisibility(View.VISIBLE);
		tlayout.setVisibility(View.GONE);
		claim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Drawable plus = getResources().getDrawable(R.drawable.plus);
				Drawable minus = getResources().getDrawable(R.drawable.minus);
				Drawable[] d = claim.getCompoundDrawables();
				// Expanded or collapsed is read from which drawable currently sits on the left of
				// the header, compared by constant state. The header must have a left drawable,
				// because d[0] is dereferenced. If it is neither plus nor minus, the tap does
				// nothing.
				if (d[0].getConstantState().equals(plus.getConstantState())) {
					tlayout.setVisibility(View.VISIBLE);
					claim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minus, 0, 0, 0);
					// The list is fetched only when online; offline, the table is shown with
					// whatever content it already has.
					if(new CheckInternet(getActivity()).CheckConnection().equals("Connected"))
						new GetExpenses().execute();
				} else if (d[0].getConstantState().equals(minus.getConstantState())) {
					tlayout.setVisibility(View.GONE);
					claim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus, 0, 0, 0);
				}
			}
		});
		return view;
	}
	
	/**
	 * Mode 1 returns date and 12-hour time for display, and mode 2 returns only the date as
	 * yyyy-MM-dd. Any other value leaves dt null, so the method returns null.
	 */
	public String getCurrentDateTime(int i) {
		String dt = null;
		if (i == 1) {
			String date = new SimpleDateFormat("dd MMM yyyy").format(new Date());
			String time = new SimpleDateFormat("hh:mm a").format(new Date());
			dt = date + " " + time;
		} else if (i == 2) {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			return date;
		}

		return dt;
	}
	
	/**
	 * Builds the add button's listener, which has three outcomes: online with both fields filled
	 * sends to the server; any other case with both fields filled stores offline; a blank field
	 * shows a prompt.
	 */
	public View.OnClickListener Handler() {

		return new View.OnClickListener() {

			public void onClick(View v) {
					
				// Both conditions must hold for the online path. When online but a field is blank,
				// control falls to the else branch, which then shows the "Please Enter All fields"
				// toast.
				if(new CheckInternet(getActivity()).CheckConnection().equals("Connected") && !(isEmpty(amount) || isEmpty(details))){
					new SyncExpenses().execute();
				}
				else
				{
					// Hides the soft keyboard before showing a toast, in both the offline-store
					// and blank-field cases.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(details.getWindowToken(), 0);
					
					if (!(isEmpty(amount) || isEmpty(details))) {
						
						amount1 = amount.getText().toString();
						details1 = details.getText().toString();
						// The offline record uses dd-MM-yyyy and HH:mm:ss, while SyncExpenses
						// sends yyyy-MM-dd and HH:mm, so the two paths store dates in different
						// shapes.
						date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
						time = new SimpleDateFormat("HH:mm:ss").format(new Date());
						
						HashMap<String, String> user = session.getUserDetails();
						emp_id = user.get("emp_id");

						final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

						// Takes the first non-null fix, copies it into the latitude and longitude
						// fields, then unregisters itself so that only one fix is recorded.
						LocationListener mlocListener = new LocationListener() {

							@Override
							public void onStatusChanged(String provider, int status, Bundle extras) {
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onProviderDisabled(String provider) {
							}

							@Override
							public void onLocationChanged(Location location) {
								if (location != null) {
									latitude = "" + location.getLatitude();
									longitude = "" + location.getLongitude();
									Log.e("TotalData", latitude + " " + longitude);
									lm.removeUpdates(this);
								}
							}
						};

						// Minimum time 0 and distance 0 ask for every network update. The listener
						// removes itself after the first non-null fix.
						lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0, mlocListener);
				
						// Store the expense offline after giving the location update time to arrive
						final Handler h = new Handler();
						// The entry values are copied into finals so that a second tap within the
						// ten seconds cannot change what this runnable stores. Longitude and
						// latitude are read from the fields only when the runnable runs, so they
						// hold the latest fix by then. If no fix has arrived, they hold their
						// earlier value or null.
						final String a1 = amount1, d1 = details1, id = emp_id, dt = date, tm = time;
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The runnable reposts itself and then removes that repost two
								// lines later. As a result, the body runs once per tap, ten
								// seconds after the tap.
								h.postDelayed(this, 10000);
								
								help.AddExpense(a1, d1, id, dt, tm, longitude, latitude,flag1);
								h.removeCallbacks(this);
					
								Log.e("################################In Handeler", a1 + " "+ d1 + " "+ id + " "+ dt + " "+ tm + " "+ longitude + " "+ latitude);
								Log.e("In Handeler",longitude + " "+ latitude);
							}
						}, 10000);

						// The toast and the field clearing happen at once, before the delayed
						// store has run.
						Toast.makeText(getActivity(),"Expense Noted", Toast.LENGTH_LONG).show();
						amount.setText("");
						details.setText("");
					}
					else
					{
						Toast.makeText(getActivity(),"Please Enter All fields", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		};
	}

	/**
	 * Trims before measuring, so a field holding only spaces counts as empty.
	 */
	public boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

	/**
	 * Clears tlayout and rebuilds it from aList. State 1 reads "Amount" and "Details" keys and
	 * adds a delete button that goes to AlertBox. State 2 reads lowercase "amount", "details",
	 * "status" and "id" keys, adds serial numbers and shows a status-dependent button. Any other
	 * state leaves the table empty. An empty list yields just the header.
	 */
	public void Setuptable(final List<HashMap<String, String>> aList, int state) {
		Log.e("ListSize", aList.size() + "");
		tlayout.removeAllViews();
		if (state == 1) {
			
			TableRow.LayoutParams pa = null;
			TableRow header = new TableRow(getActivity());
			// A weight sum of 3 with weight 1 on each cell splits the row into three equal
			// columns.
			header.setWeightSum(3);
			header.setBackgroundColor(getResources().getColor(R.color.claimheader));

			TableLayout.LayoutParams l = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			header.setLayoutParams(l);

			pa = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pa.weight = 1;
			TextView tv1 = new TextView(getActivity());
			tv1.setText("Amount");
			tv1.setGravity(Gravity.CENTER_HORIZONTAL);
			tv1.setLayoutParams(pa);
			tv1.setTextColor(Color.WHITE);

			TextView tv2 = new TextView(getActivity());
			tv2.setText("Details");
			tv2.setLayoutParams(pa);
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setTextColor(Color.WHITE);

			TextView tv3 = new TextView(getActivity());
			tv3.setText("Action");
			tv3.setLayoutParams(pa);
			tv3.setGravity(Gravity.CENTER_HORIZONTAL);
			tv3.setTextColor(Color.WHITE);
			tv3.setPadding(0, 10, 10, 10);

			header.addView(tv1);
			header.addView(tv2);
			header.addView(tv3);

			tlayout.addView(header);

			for (int i = 0; i < aList.size(); i++) {

				// A one-pixel divider in the header colour, added after each row.
				View v = new View(getActivity());
				v.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				v.setBackgroundColor(getResources().getColor(R.color.claimheader));
				// map1 and row are final so that each row's click listener captures that row's
				// values and view, not the last iteration's.
				final HashMap<String, String> map1 = aList.get(i);

				final TableRow row = new TableRow(getActivity());
				row.setWeightSum(3);

				TableLayout.LayoutParams lay = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				row.setLayoutParams(lay);

				TableRow.LayoutParams textLayoutParams1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textLayoutParams1.weight = 1;

				TextView amount_expense = new TextView(getActivity());
				amount_expense.setText(map1.get("Amount"));
				amount_expense.setGravity(Gravity.CENTER_HORIZONTAL);
				amount_expense.setLayoutParams(textLayoutParams1);
				amount_expense.setTextColor(Color.BLACK);

				TextView details_expense = new TextView(getActivity());
				details_expense.setText(map1.get("Details"));
				details_expense.setLayoutParams(textLayoutParams1);
				details_expense.setGravity(Gravity.LEFT);
				details_expense.setTextColor(Color.BLACK);
				details_expense.setMaxWidth(20);

				ImageButton ib = new ImageButton(getActivity());
				ib.setImageDrawable(getResources().getDrawable(R.drawable.delete));
				ib.setScaleType(ScaleType.CENTER);
				ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
				ib.setLayoutParams(textLayoutParams1);
				ib.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The delete dialog gets this row's amount and details as the key for the
						// local delete, along with the row to remove from the table.
						AlertBox(map1.get("Amount"), map1.get("Details"),row);
					}
				});

				row.addView(amount_expense);
				row.addView(details_expense);
				row.addView(ib);
				tlayout.addView(row);
				tlayout.addView(v);
			}
		} 
		else if (state == 2) {
			TableRow.LayoutParams pa = null;
			TableRow header = new TableRow(getActivity());
			header.setWeightSum(3);
			header.setBackgroundColor(getResources().getColor(R.color.claimheader));

			TableLayout.LayoutParams l = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			header.setLayoutParams(l);
			pa = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pa.weight = 1;

			TextView tv = new TextView(getActivity());
			tv.setText("Sr.No");
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// The serial-number column wraps its content instead of taking a weighted share, so
			// the three weighted cells divide the remaining width.
			tv.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv.setTextColor(Color.WHITE);

			TextView tv1 = new TextView(getActivity());
			tv1.setText("Amount");
			tv1.setGravity(Gravity.CENTER_HORIZONTAL);
			tv1.setLayoutParams(pa);
			tv1.setTextColor(Color.WHITE);

			TextView tv2 = new TextView(getActivity());
			tv2.setText("Details");
			tv2.setLayoutParams(pa);

			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setTextColor(Color.WHITE);

			TextView tv3 = new TextView(getActivity());
			tv3.setText("Status");
			tv3.setLayoutParams(pa);
			tv3.setGravity(Gravity.CENTER_HORIZONTAL);
			tv3.setTextColor(Color.WHITE);
			tv3.setPadding(0, 10, 10, 10);

			header.addView(tv);
			header.addView(tv1);
			header.addView(tv2);
			header.addView(tv3);

			tlayout.addView(header);

			for (int i = 0; i < aList.size(); i++) {
				
                View v = new View(getActivity());
                v.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                v.setBackgroundColor(getResources().getColor(R.color.claimheader));
                final HashMap<String, String> map1 = aList.get(i);

                final TableRow row = new TableRow(getActivity());
                row.setWeightSum(3);

                TableLayout.LayoutParams lay = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(lay);

                TableRow.LayoutParams textLayoutParams1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textLayoutParams1.weight = 1;

                // Serial numbers start at 1; for example, the third entry (i = 2) shows 3.
                int newSrno = i + 1;
                TextView payout_srno = new TextView(getActivity());
                payout_srno.setText(newSrno + "");
                payout_srno.setGravity(Gravity.CENTER);
                payout_srno.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                payout_srno.setTextColor(Color.BLACK);

                TextView amount_expense = new TextView(getActivity());
                amount_expense.setText(map1.get("amount"));
                amount_expense.setGravity(Gravity.CENTER);
                amount_expense.setLayoutParams(textLayoutParams1);
                amount_expense.setTextColor(Color.BLACK);

                TextView details_expense = new TextView(getActivity());
                details_expense.setText(map1.get("details"));
                details_expense.setLayoutParams(textLayoutParams1);
                details_expense.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                details_expense.setTextColor(Color.BLACK);
                details_expense.setMaxWidth(30);

                TextView status = new TextView(getActivity());
                status.setText(map1.get("status"));
                status.setLayoutParams(textLayoutParams1);
                status.setTypeface(null, Typeface.BOLD);

                
                row.addView(payout_srno);
                row.addView(amount_expense);
                row.addView(details_expense);
                row.addView(status);
                
				// The status value decides both the colour and the extra button. The "status" key
				// must be present, because equals is called on it. A status other than these three
				// words gets no fourth cell and keeps the status text's default colour and
				// gravity.
				if (map1.get("status").equals("Claimed")) {

					status.setTextColor(getResources().getColor(R.color.ClaimedColorOrange));
					status.setGravity(Gravity.CENTER);
					
					// Only "Claimed" rows get a delete icon and an enabled button, which opens
					// ClaimedBox for this row's id.
					ImageButton ib = new ImageButton(getActivity());
					ib.setImageDrawable(getResources().getDrawable(R.drawable.delete));
					ib.setScaleType(ScaleType.CENTER);
					ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
					TableRow.LayoutParams p = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// A -40 left margin pulls the button leftward, over the edge of the status
					// cell.
					p.leftMargin = -40;
					ib.setLayoutParams(p);

					ib.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {

							ClaimedBox(map1.get("id"),row);
						}
					});
					row.addView(ib);

				} 
				else if (map1.get("status").equals("Rejected")) {
					
					status.setTextColor(Color.RED);
					status.setGravity(Gravity.CENTER);
					
					// Rejected and Approved rows get a disabled button with no image: the row
					// still has a fourth cell, but tapping it does nothing.
					ImageButton ib = new ImageButton(getActivity());
					ib.setScaleType(ScaleType.CENTER);
					ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
					TableRow.LayoutParams p = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.leftMargin = -40;
					ib.setLayoutParams(p);
					ib.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ClaimedBox(map1.get("id"),row);
						}
					});
					ib.setEnabled(false);
					row.addView(ib);

				} 
				else if (map1.get("status").equals("Approved")) {
					
					status.setTextColor(Color.GREEN);
					status.setGravity(Gravity.CENTER);

					ImageButton ib = new ImageButton(getActivity());
					ib.setScaleType(ScaleType.CENTER);
					ib.setBackgroundColor(getResources().getColor(R.color.deleteiconbg));
					TableRow.LayoutParams p = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.leftMargin = -40;
					ib.setLayoutParams(p);
					ib.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ClaimedBox(map1.get("id"),row);
						}
					});
					ib.setEnabled(false);
					row.addView(ib);
				}
				status.setMaxWidth(20);
				tlayout.addView(row);
				tlayout.addView(v);
			}
		}
	}

	/**
	 * Asks for confirmation, then deletes the local expense matching both amount and details and
	 * removes the row from the table. "No" just closes the dialog.
	 */
	public void AlertBox(final String amount,final String details,final TableRow row) {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setMessage("Are you Sure want to delete");
		build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						help.deleteExpense(amount,details);
						tlayout.removeView(row);
					}
		
				});
		build.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		
				});
		build.create().show();
	}

	/**
	 * Asks for confirmation before cancelling a claim on the server by id. Offline, the row stays
	 * and a toast is shown.
	 */
	public void ClaimedBox(final String id, final TableRow row) {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setMessage("Are you sure want to Cancel the Claim");
		build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		
							if(new CheckInternet(getActivity()).CheckConnection().equals("Connected"))
							{
								new DeleteClaim().execute(id);
								// The row is removed as soon as the request is started, without
								// waiting for DeleteClaim's reply.
								tlayout.removeView(row);
							}
							else{
					
								Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_LONG).show();
							}
					}
		
				});
		build.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		
				});
		build.create().show();
	}

	/**
	 * Sends the delete request for the claim id given as the first parameter, showing a progress
	 * dialog while it runs.
	 */
	public class DeleteClaim extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please wait");
			
			pd.setMessage("Loading...");
			
			pd.show();
		}

		protected void onPostExecute(String result) {
			
			pd.dismiss();
			// Only the exact success text is logged. Any other non-null reply is ignored without
			// notice, and a null reply, from any failure in doInBackground, shows "Connection
			// timed out".
			if (result != null) {
				if (result.equals("Expenses Deleted Successfully")) {
					Log.e("Delete", "Successfully");
				}
			} else {
				
				Toast.makeText(getActivity(), "Connection timed out", Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String responce = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				
					// The id is appended to the query string without URL encoding.
					String url = "http://www.service-host.example/services.php?action=Delete_Expenses&id=" + params[0];

					Log.e("Url", url);
					HttpGet post = new HttpGet(url);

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
	public void onStart() {

		// The title is cleared both here and in onResume.
		getActivity().setTitle("");
		super.onStart();
	}

	public void onResume() {

		getActivity().setTitle("");
		super.onResume();
	}

	/**
	 * Confirmation dialog that, when online, starts Claimed with the claim id; offline it shows a
	 * toast instead.
	 */
	public void Approval(final String id) {

		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setMessage("Are you sure want to Cancel the Claim");
		build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if(new CheckInternet(getActivity()).CheckConnection().equals("Connected"))
						{
							new Claimed().execute(id);
						}
						else{
				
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

	
	/**
	 * Loads the employee expense list from the web service and replaces the list shown in
	 * claimlist. The field initialisers run when the task is constructed, on the UI thread.
	 */
	public class GetExpenses extends AsyncTask<String, Void, String> {

		private String URL = "";
		
		String resultStr = "";
		String status, message, data, method;
		String Url = "http://www.service-host.example/services.php?action=Get_Todo_Emp_List=" + emp_id;
		HttpGet hget = new HttpGet(Url);
		DefaultHttpClient hclient = new DefaultHttpClient();

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Please Wait");
			mProgressDialog.setMessage("Loading...");

			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			String response = null;

			DefaultHttpClient client = new DefaultHttpClient();
			HashMap<String, String> user = session.getUserDetails();

			// The employee id is read from the session on each run, so it reflects the current
			// login.
			String id = user.get("emp_id");

			HttpGet hget = new HttpGet("http://www.service-host.example/services.php?action=Get_Expenses_Emp_List&id=" + id);

			try {

				HttpResponse res = client.execute(hget);
				response = EntityUtils.toString(res.getEntity());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}

		protected void onPostExecute(String result) {
			
			// On a null result, from a network failure, the list and adapter stay as they were and
			// only the dialog is dismissed.
			if (result != null) {

				// The list is cleared before parsing, so a JSON error partway through keeps only
				// the rows parsed so far, and the adapter is rebuilt over them.
				empclaimlist.clear();
				try {
					
					JSONObject jobj = new JSONObject(result);
					status = jobj.getString("Status");
					message = jobj.getString("Message");
					
					// Status is compared as the text "true"; any other value leaves the list
					// empty.
					if (status.equals("true")) {
						data = jobj.getString("Data");
						
						// Each element must have id, name, details, amount and status, or
						// getString throws and parsing stops at that element.
						JSONArray values = jobj.getJSONArray("Data");
						for (int i = 0; i < values.length(); i++) {
							
							JSONObject jbb = values.getJSONObject(i);
							Claim_List resultrow = new Claim_List();
							resultrow.c_id = jbb.getString("id");
							resultrow.emp_name = jbb.getString("name");
							resultrow.claim_details = jbb.getString("details");
							resultrow.claim_amt = jbb.getString("amount");
							resultrow.claim_status = jbb.getString("status");
							empclaimlist.add(resultrow);
						}
						Log.e("claimmmmmmmm list", result);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A fresh adapter is built over the same empclaimlist each time, so the ListView
				// shows the refilled content.
				ta = new ClaimAdapter();
				claimlist.setAdapter(ta);
			}
			
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * ArrayAdapter over empclaimlist that inflates claim_list_item rows and fills them through
	 * ViewHolder.
	 */
	class ClaimAdapter extends ArrayAdapter<Claim_List> {

		public ClaimAdapter() {
			super(getActivity(), android.R.layout.simple_list_item_1, empclaimlist);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Recycled rows reuse the ViewHolder stored in the view's tag, so the findViewById
			// lookups run only once per inflated row.
			if (convertView == null) {
				convertView = getLayoutInflater(getArguments()).inflate(R.layout.claim_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.populateForm(empclaimlist.get(position));
			return (convertView);
		}
	}

	class ViewHolder {
		public TextView e_name = null;
		public TextView c_detail = null;
		public TextView c_amt = null;
		public TextView c_status = null;
		public ToggleButton tb = null;

		/**
		 * Looks up the row's text views and toggle button once, when the row is inflated.
		 */
		ViewHolder(View row) {
			e_name = (TextView) row.findViewById(R.id.empnm);
			c_detail = (TextView) row.findViewById(R.id.claim_details);
			c_amt = (TextView) row.findViewById(R.id.claim_amt);
			c_status = (TextView) row.findViewById(R.id.claim_status);

			tb = (ToggleButton) row.findViewById(R.id.togglebutton);
		}

		/**
		 * Resets the toggle and status text on each bind, because a recycled row still carries the
		 * previous item's state. Status "C" makes the toggle visible, and tapping it opens
		 * Approval for this item's id. The listener is set again on each bind, so it always refers
		 * to the current item.
		 */
		void populateForm(final Claim_List e) {
			e_name.setText(e.emp_name);
			c_detail.setText(e.claim_details);
			c_amt.setText(e.claim_amt);
			tb.setVisibility(View.GONE);
			c_status.setText("");
			if (e.claim_status.equals("C")) {
				Log.e("claim statusnnnnnnnnn", e.claim_status);
				if (tb.getVisibility() == View.GONE) {
					tb.setVisibility(View.VISIBLE);
				} else {
					c_status.setText("Approved");
				}
			}
			tb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Approval(e.c_id);
				}
			});
		}
	}

	/**
	 * Plain holder for one claim row as parsed in GetExpenses; the fields are public and set
	 * directly there.
	 */
	class Claim_List {

		public String c_id;
		public String emp_name;
		public String claim_details;
		public String claim_amt;
		public String claim_status;

		public String getEmp_name() {
			return emp_name;
		}

		public void setEmp_name(String emp_name) {
			this.emp_name = emp_name;
		}

		public String getClaim_details() {
			return claim_details;
		}

		public void setClaim_details(String claim_details) {
			this.claim_details = claim_details;
		}

		public String getClaim_amt() {
			return claim_amt;
		}

		public void setClaim_amt(String claim_amt) {
			this.claim_amt = claim_amt;
		}

		public String getClaim_status() {
			return claim_status;
		}

		public void setClaim_status(String claim_status) {
			this.claim_status = claim_status;
		}

		public String getC_id() {
			return c_id;
		}

		public void setC_id(String c_id) {
			this.c_id = c_id;
		}
	}

	/**
	 * Sends the current amount and details straight to the server with the employee id, date, time
	 * and last known network location.
	 */
	public class SyncExpenses extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please wait");
			pd.setMessage("Loading...");
			pd.show();
		}

		protected void onPostExecute(String result) {
			
			pd.dismiss();
			
			// The fields are cleared only on the exact success text. Otherwise the user sees the
			// server's reply, or "Connection timed out" when there was none.
			if (result != null && result.equals("Expenses Added Successfully")) {
				
				amount.setText("");
				details.setText("");
				
				Toast.makeText(getActivity(), "Expenses Added Successfully", Toast.LENGTH_LONG).show();
				Log.e("Logresult", result + "");
			} else {
				Log.e("Msg", result + "");
				Toast.makeText(getActivity(), result != null ? result : "Connection timed out", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			
			String response = null;

			String id = session.getUserDetails().get("emp_id");
			
			// The EditText values are read here, when the task runs, not when the button was
			// tapped.
			String amt = amount.getText().toString();
			String detail = details.getText().toString();
			String d1 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String t1 = new SimpleDateFormat("HH:mm").format(new Date());

			// Uses the last known network fix, so the request does not wait for a new one. With no
			// fix, the coordinates are sent as empty strings.
			Location loc = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			String lo = loc == null ? "" : "" + loc.getLongitude();
			String la = loc == null ? "" : "" + loc.getLatitude();
			
			DefaultHttpClient client = new DefaultHttpClient();

			try {

				
				// Amount and details are UTF-8 URL-encoded; the id, coordinates, time and date are
				// inserted as they are.
				String url = "http://www.service-host.example/services.php?action=Add_Expenses&Emp_id=" + id + "&Amount="+ URLEncoder.encode(amt, "UTF-8") + "&Details=" + URLEncoder.encode(detail, "UTF-8")+ "&Longitude=" + lo + "&Latitude="+ la + "&ExpenseTime=" + t1+ "&ExpenseDate=" + d1;
				HttpGet post = new HttpGet(url);

				HttpResponse hres = client.execute(post);
				HttpEntity entity = hres.getEntity();
				response = EntityUtils.toString(entity);


			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}
	}

	/**
	 * Sends status "A" for the claim id given as the first parameter and shows the server's reply
	 * as a toast.
	 */
	public class Claimed extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please wait");
			
			pd.setMessage("Loading...");
			
			pd.show();
		}

		protected void onPostExecute(String result) {
			
			pd.dismiss();
			// A null result from a failed request shows "Connection timed out". Any other
			// non-success text is shown as the server sent it.
			if (result != null && result.equals("Expense Updated Successfully")) {
				Toast.makeText(getActivity(), "Expense Updated Successfully", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), result != null ? result : "Connection timed out", Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... param) {
			String responce = null;
			DefaultHttpClient client = new DefaultHttpClient();
			
			try {

				
					String stat = "A";
					String url = "http://www.service-host.example/services.php?action=Approve_Claimed_Expenses&id="
							+ param[0] + "&status=" + stat;
					Log.e("Url", url);

					HttpGet post = new HttpGet(url);
					HttpResponse hres = client.execute(post);
					HttpEntity entity = hres.getEntity();
					responce = EntityUtils.toString(entity);

				
			} catch (Exception e) {
				Log.e("do in background", e.toString());
			}
			return responce;
		}
	}
}
