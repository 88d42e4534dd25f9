package com.evdarel.myfieldwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import bean.CheckInternet;
import bean.SessionManager;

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

public class Manager_Todo extends Fragment {

	String emp_id;
	ArrayList<Emp_Todo> emptodolist = new ArrayList<Emp_Todo>();
	/**
	 * Fixed at 0 by the constructor below.
	 */
	public final int CATEGORY_ID;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; data
	 * comes in through the arguments Bundle instead.
	 */
	public Manager_Todo() {
		super();
		CATEGORY_ID = 0;
	}

	TableLayout tbllayout;
	ImageButton addNotes, Submit;

	/**
	 * Selected date in yyyy-MM-dd form, as dateCompare parses it; it is forwarded unchanged to
	 * Manager_Add_Note under "Date".
	 */
	String defdate;
	JSONArray jsonarray;
	JSONObject jobj;
	ListView listview;
	Context context;
	ProgressDialog mProgressDialog;
	ArrayAdapter<String> adapter;

	Dialog dialog;

	GridView gridview;
	GridViewAdapter gridadapter;

	ArrayList<HashMap<String, String>> arraylist;

	List<String> arr;
	List<String> userTaskList = new ArrayList<String>();

	SessionManager session;
	static ArrayList<String> resultrow;
	
	ListView li;
	
	RelativeLayout layout;
	
	TodoAdapter ta=null;

	String[] task = {"Project 1", "Project 2", "Project 3", "Project 4"};
	String[] name = {"Asha", "Ravi", "Karan", "Meera"};
	int[] image = {R.drawable.del, R.drawable.del, R.drawable.del, R.drawable.del};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manager_todo, container, false);

		TextView tv = (TextView) view.findViewById(R.id.Todays_task_dateText);
		addNotes = (ImageButton) view.findViewById(R.id.add_not);
		tbllayout = (TableLayout) view.findViewById(R.id.TodaysTask_tablelayout);

		layout = (RelativeLayout) view.findViewById(R.id.TodaysTask_layout);

		// The arguments must be set and carry "date" and "dateshow"; with no Bundle,
		// getArguments() returns null and this line throws.
		defdate = getArguments().getString("date");

		
		gridview = (GridView) view.findViewById(R.id.gridView1);
		session = new SessionManager(getActivity());

		li = (ListView) view.findViewById(R.id.task_list);
		
		// The list stays empty until this task's onPostExecute sets an adapter, so no row can be
		// tapped before emptodolist is filled.
		new GetTodoList().execute();
		
		li.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				RemoveTodoBox(emptodolist.get(position).getE_id());

			}
			});

		tv.setText(getArguments().getString("dateshow"));

		addNotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment's root view serves both as the popup anchor and as the place where
				// showPopup looks up searchView1.
				showPopup(view);

			}
		});

		// Today is formatted in the same pattern as defdate, so dateCompare compares whole
		// calendar days. If defdate is yesterday, compareTo is negative and the task layout is
		// hidden; if it is today, the result is 0 and the layout stays visible.
		String currentdate = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		dateCompare(currentdate, defdate);

		return view;
	}
	
	
	
	
	/**
	 * The delete runs only after "Yes" and only when CheckInternet reports "Connected"; otherwise
	 * a toast is shown. "No" just closes the dialog.
	 */
	public void RemoveTodoBox(final String id){
		
		 AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
			build.setMessage("Are you sure want to Cancel the Claim");
			build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (new CheckInternet(getActivity()).CheckConnection()
							.equals("Connected")) {
						
						new RemoveTodoItem().execute(id);
					} else {
						Toast.makeText(getActivity(), "No internet connection",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			
			build.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
		build.create().show();
		
		
	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
		adapter.notifyDataSetChanged();
	}

	class Emp_Todo {
		public String e_id;
		public String emp_name;
		public String emp_todo;

		public String getE_id() {
			return e_id;
		}

		public void setE_id(String e_id) {
			this.e_id = e_id;
		}

		public String getEmp_name() {
			return emp_name;
		}

		public void setEmp_name(String emp_name) {
			this.emp_name = emp_name;
		}

		public String getEmp_todo() {
			return emp_todo;
		}

		public void setEmp_todo(String emp_todo) {
			this.emp_todo = emp_todo;
		}

	}
	protected void removeItemFromList(int position) {
		arr.remove(position);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
	
	// Hides the task layout when the selected date lies before today
	public void dateCompare(String d1, String d2) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date s1 = sd.parse(d1);
			Date s2 = sd.parse(d2);
			// s2 is the selected date and s1 is today, so a negative result means the selected day
			// is earlier. If either string fails to parse, the stack trace is printed and the
			// layout keeps its visibility.
			int compare = s2.compareTo(s1);
			if (compare < 0) {
				layout.setVisibility(View.INVISIBLE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void showPopup(View anchorView) {

		// The user_select layout fills the screen in a PopupWindow shown just under the anchor
		// view.
		View popupView = getLayoutInflater(
				getArguments()).inflate(
				R.layout.user_select, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The layout must define a background, or getBackground() returns null here. An alpha of
		// 200 out of 255 lets the screen behind show through.
		popupView.getBackground().setAlpha(200);		
// The task starts before mGridData is created below. This still works because onPostExecute runs
// later on the main thread, after this method has returned, so it adds to the new list.
new AsyncHttpTask().execute();
			
		GridView gView = (GridView)popupView.findViewById(R.id.gridView1);
		
		EditText text = (EditText) anchorView.findViewById(R.id.searchView1);
		
		gView.setWillNotDraw(false);
		gView.setFocusableInTouchMode(true);
		gView.setClickable(true);
		
		// Each popup gets a fresh list and adapter, so employees loaded for an earlier popup do
		// not carry over.
		mGridData = new ArrayList<GridItem>();
		 mGridAdapter = new GridViewAdapterNew(getActivity(), R.layout.gridview_row, mGridData);
		 gView.setAdapter(mGridAdapter);

		popupWindow.setFocusable(true);

		// A focusable PopupWindow needs a background drawable to close on back presses and outside
		// touches.
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// x is the anchor's left edge, and y is its top plus its height, so the popup starts right
		// under the anchor.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
				location[0], location[1] + anchorView.getHeight());

	
		
		
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Fragment f = new Manager_Add_Note();
				Bundle b = new Bundle();
				
				// The item comes from mGridAdapter, so its Em_id is the "id" field of the employee
				// list response.
				GridItem item = (GridItem) parent.getItemAtPosition(position);

				b.putString("Date", defdate);
				b.putString("dateshow", getArguments().getString("dateshow"));
				b.putString("name", item.getTitle());
				b.putString("id", item.getEm_id());
				f.setArguments(b);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Adding to the back stack makes back return to this fragment, whose onCreateView
				// then reloads the to-do list.
				ft.addToBackStack(null);
				ft.replace(R.id.manager_container, f);
				ft.commit();
				// The popup is dismissed after the commit; otherwise the full-screen window would
				// stay over the new fragment.
				popupWindow.dismiss();

			}
		});
	}

	/**
	 * Returns "<day> <month name> <year>, <short weekday> <hh:mm AM/PM>", with each part formatted
	 * from its own new Date().
	 */
	public String getCurrentTime() {
		String date = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
		String time = new SimpleDateFormat("hh:mm a").format(new Date());
		String day = (String) DateFormat.format("EEE", new Date());
		return date + ", " + day + " " + time;
	}

	/**
	 * Each map becomes one row with its "Time" and "Title" values, each cell weighted 1 of the
	 * row's weightSum of 3. Rows are appended after whatever tbllayout already holds.
	 */
	public void SetUpTable(List<HashMap<String, String>> list) {
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> map1 = list.get(i);
			TableRow row = new TableRow(getActivity());
			row.setWeightSum(3);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params);

			TableRow.LayoutParams params1 = new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.weight = 1;

			TextView tv = new TextView(getActivity());
			tv.setText(map1.get("Time"));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setPadding(5, 5, 5, 5);
			tv.setLayoutParams(params1);
			tv.setTextColor(Color.BLACK);

			TextView tv2 = new TextView(getActivity());
			tv2.setText(map1.get("Title"));
			tv2.setLayoutParams(params1);
			tv2.setPadding(5, 5, 5, 5);
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setTextColor(Color.BLACK);
			tv2.setMaxWidth(30);
			tv2.setMinWidth(30);

			TableRow.LayoutParams pa = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa.gravity = Gravity.RIGHT;

			row.addView(tv);
			row.addView(tv2);

			tbllayout.addView(row);

		}

	}

	@Override
	public void onStart() {
		// The activity title is cleared in both onStart and onResume, so returning to this
		// fragment clears it again.
		getActivity().setTitle("");
		super.onStart();
	}

	@Override
	public void onResume() {
		getActivity().setTitle("");
		super.onResume();
	}

	/**
	 * Caches the name and task views of an add_task_item_list row, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {

		public TextView e_name = null;
		public TextView e_todo = null;
		public TextView e_time = null;

		ViewHolder(View row) {

			e_name = (TextView) row.findViewById(R.id.get_name);
			e_todo = (TextView) row.findViewById(R.id.get_task);

		}

		void populateForm(Emp_Todo e) {

			e_name.setText(e.emp_name);
			e_todo.setText(e.emp_todo);

		}
	}

	/**
	 * Backed by emptodolist itself, so removing from that list and calling notifyDataSetChanged
	 * updates the rows. The simple_list_item_1 id only satisfies the super constructor, because
	 * getView inflates its own layout.
	 */
	class TodoAdapter extends ArrayAdapter<Emp_Todo> {

		public TodoAdapter() {
			super(getActivity(), android.R.layout.simple_list_item_1,
					emptodolist);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {

				convertView = getLayoutInflater(getArguments()).inflate(
						R.layout.add_task_item_list, null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Even positions are white and odd ones light gray. The color is set on every call
			// because a recycled view keeps the color of its previous position.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.LTGRAY);
			}

			holder.populateForm(emptodolist.get(position));
			return (convertView);

		}

	}

	
	
	private class GetTodoList extends AsyncTask<String, Void, String> {
		private String URL = "";

		String resultStr="";
		String status, message, data;
		String method;
		
		String Url= "http://www.taskportal.example/mfwservices.php?action=Get_Todo_Emp_List="+emp_id;
		HttpGet hget = new HttpGet(Url);
		DefaultHttpClient hclient = new DefaultHttpClient();
		
		@Override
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
			// The id is read from the session when the task runs. The raw body is returned, or
			// null after a network exception, and onPostExecute then skips parsing.
			DefaultHttpClient client = new DefaultHttpClient();

			String response = null;
			
			String id = session.getUserDetails().get("emp_id");
			HttpGet hget = new HttpGet(
					"http://www.taskportal.example/mfwservices.php?action=Get_Todo_Emp_List&id="
							+ id);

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

		@Override
		protected void onPostExecute(String result) {
			// A detached fragment has no activity or live views to update, so the result is
			// dropped.
			if (!isAdded()) return;
			if (result != null) {
				// The fragment instance outlives its view, so drop items from an earlier load
				emptodolist.clear();
				try {
					JSONObject jobj = new JSONObject(result);

					status = jobj.getString("Status");
					message = jobj.getString("Message");

					// Only a "true" Status fills the list. A missing Status, Message or Data key
					// throws JSONException, which is printed, and the adapter is still set below.
					if (status.equals("true")) {

						data = jobj.getString("Data");
						JSONArray values = jobj.getJSONArray("Data");
						for (int i = 0; i < values.length(); i++) {
							JSONObject jbb = values.getJSONObject(i);
							Emp_Todo resultrow = new Emp_Todo();

							resultrow.emp_name = jbb.getString("name");
							resultrow.emp_todo = jbb.getString("todo_title");
							resultrow.e_id = jbb.getString("id");

							emptodolist.add(resultrow);

						}

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				// A new adapter is made on each load and kept in ta so RemoveTodoItem can notify
				// it.
				ta=new TodoAdapter();
				li.setAdapter(ta);

			}
			// The dialog is dismissed whether or not a result arrived.
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
}
	/**
	 * getCount always reports 24, so a grid using this adapter shows 24 gridview_row cells with no
	 * data bound to them.
	 */
	public class GridViewAdapter extends ArrayAdapter {

		Context context;
		
		public GridViewAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			if(row == null)
			{
				
				
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(R.layout.gridview_row, parent, false);
				TextView textView = (TextView) row.findViewById(R.id.textView1);
				ImageView imageview = (ImageView) row.findViewById(R.id.imageView1);
				
			}
			
			
			return row;
		}

		@Override
		public int getCount() {
			return 24;
		}
		
	}
	
	//create gridAdapter
	private GridViewAdapter mAdapter;
	private ArrayList<String> listUserName;
	private ArrayList<Integer> listUserImage;
	private Context mContext;
	
	private GridViewAdapterNew mGridAdapter;
    private ArrayList<GridItem> mGridData;
    
    private class RemoveTodoItem extends AsyncTask<String, Void, String> {
    	private String URL = "";

    	String resultStr="";
    	String status, message, data;
    	String method;
    	String id;
    	String Url= "http://www.taskportal.example/mfwservices.php?action=Delete_Todo&id"+id;
    	HttpGet hget = new HttpGet(Url);
    	DefaultHttpClient hclient = new DefaultHttpClient();
    	
    	@Override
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
    		DefaultHttpClient client = new DefaultHttpClient();

    		String response = null;
    		// The id is kept in the field so onPostExecute can match it against emptodolist.
    		id = params[0];
    		HttpGet hget = new HttpGet(
    				"http://www.taskportal.example/mfwservices.php?action=Delete_Todo&id="
    						+ params[0]);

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

    	@Override
    	protected void onPostExecute(String result) {
    		if (!isAdded()) return;
    		// This default is shown when no response arrived.
    		message = "Todo could not be deleted";
    		if (result != null) {
    			try {
    				JSONObject jobj = new JSONObject(result);

    				status = jobj.getString("Status");
    				message = jobj.getString("Message");

    				// On failure the raw response is logged and the list is left unchanged.
    				if (!status.equals("true")) {
    					
    					Log.e("Msg", result);
					} else {
						// Walking backwards keeps indices still to be visited valid after a
						// removal. For ids [a, b, a] and id a: i=2 is removed giving [a, b], i=1
						// is kept, and i=0 is removed giving [b].
						for (int i = emptodolist.size() - 1; i >= 0; i--)
							if (emptodolist.get(i).getE_id().equals(id))
								emptodolist.remove(i);
						// ta is set whenever rows exist, because rows only appear after
						// GetTodoList sets its adapter.
						ta.notifyDataSetChanged();
					}
    				

    			} catch (JSONException e) {

    				e.printStackTrace();
    			}
    		}
    		// The toast shows the server's Message, or the default when the response was null.
    		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    		mProgressDialog.dismiss();
    		super.onPostExecute(result);
    	}
    	
    }
    
	public class AsyncHttpTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());

			// Set progressdialog title
			mProgressDialog.setTitle("Employee List");
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
			

		}

		@Override
		protected String doInBackground(String... params) {
			
			String response = null;
			DefaultHttpClient client = new DefaultHttpClient();
			
// The employee list is requested for the signed-in user's emp_id taken from the session.
String id= session.getUserDetails().get("emp_id");
			HttpGet hget = new HttpGet(
					"http://www.taskportal.example/mfwservices.php?action=Get_GCM_Emp_List&id="+id);
			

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

		@Override
		protected void onPostExecute(String result) {
			/**
			 * Download complete. Lets update UI
			 */
			String status, message;
			if (!isAdded()) return;
			if (result != null) {
				

				try {
					JSONObject jobb = new JSONObject(result);
					status = jobb.getString("Status");
					message = jobb.getString("Message");
					
					
					// Each Data entry becomes a GridItem carrying its name and id, appended to
					// mGridData in response order.
					if (status.equals("true")) {
					
						JSONArray posts = jobb.getJSONArray("Data");
						
						for (int i = 0; i < posts.length(); i++) {
							JSONObject post = posts.getJSONObject(i);
							String e_id = post.getString("id");
							String name = post.getString("name");
							
							GridItem item = new GridItem();
							item.setTitle(name);
							item.setEm_id(e_id);	

							mGridData.add(item);
							
						}
						
						
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
							  // mGridData is the same list the popup's adapter was built with.
							  mGridAdapter.setGridData(mGridData);
	    	Log.e("resulggggggggg", result);
			} else {
				// A null result means the request threw, so the grid stays empty and a toast
				// reports the failure.
				Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
			
		}
		
	}

}
