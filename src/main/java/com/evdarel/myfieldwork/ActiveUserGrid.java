package com.evdarel.myfieldwork;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUserGrid extends ActionBarActivity {
	private static final String TAG = ActiveUserGrid.class.getSimpleName();
	ProgressDialog mProgressDialog;
	private GridView mGridView;
	private ProgressBar mProgressBar;

	private GridViewAdapterNew mGridAdapter;
	private ArrayList<GridItem> mGridData;

	private String FEED_URL = "http://www.tracker-service.example/mfwservices.php?action=Get_GCM_Emp_List&id=1";

	private FragmentActivity myContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_user_grid);

		// Загружаем список сотрудников с сервера
		new AsyncHttpTask().execute();
		mGridView = (GridView) findViewById(R.id.gridView1);
		final FrameLayout fy = (FrameLayout) findViewById(R.id.manager_container2);
		final RelativeLayout l1 = (RelativeLayout) findViewById(R.id.r1);

		//установливаем адаптер данных для GridView
		mGridData = new ArrayList<GridItem>();
		mGridAdapter = new GridViewAdapterNew(this, R.layout.gridview_row, mGridData);
		mGridView.setAdapter(mGridAdapter);

		//отслеживаем нажатие элемента в списке
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				GridItem item = (GridItem) arg0.getItemAtPosition(position);
				if(fy.getVisibility()==View.GONE){
					fy.setVisibility(View.VISIBLE);
					Fragment f=new Manager_Add_Note();
					StartFragment(f);
					Bundle bundle=new Bundle();
					bundle.putString("name", item.getTitle());
					bundle.putString("id", item.getEm_id());
					f.setArguments(bundle);
					mGridView.setVisibility(View.GONE);
					l1.setVisibility(View.GONE);
				}
				else{
					mGridView.setVisibility(View.VISIBLE);
					l1.setVisibility(View.VISIBLE);
					fy.setVisibility(View.GONE);
				}

			}
		});
	}

	public void StartFragment(Fragment frag)
	{
		String backStateName = frag.getClass().getName();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.manager_container2, frag);
		ft.addToBackStack(backStateName);
		ft.commit();
	}
	public  class AsyncHttpTask extends AsyncTask<String, Void, String>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//показываем ProgressDialog
			mProgressDialog= new ProgressDialog(ActiveUserGrid.this);	
			mProgressDialog.setTitle("Image Gallery");
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}


		@Override
		protected String doInBackground(String... params) {
			String response = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			String id	=new SessionManager(ActiveUserGrid.this).getUserDetails().get("emp_id");
			HttpGet hget = new HttpGet("http://www.tracker-service.example/mfwservices.php?action=Get_GCM_Emp_List&id="+id);
			HttpResponse res;
			try {
				res = httpclient.execute(hget);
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

			if (result != null) {

				JSONObject response;
				try {
					response = new JSONObject(result);
					String status=response.getString("Status");
					response.getString("Message");
					if(status.equals("true"))
					{
						JSONArray posts = response.getJSONArray("Data");
						for(int i=0;i<posts.length();i++)
						{
							JSONObject post=posts.getJSONObject(i);
						String e_id=post.getString("id");
						String name=post.getString("name");
						
						GridItem item = new GridItem();
						item.setTitle(name);
						item.setEm_id(e_id);
						Toast.makeText(getApplicationContext(), name, Toast.LENGTH_LONG).show();
						mGridData.add(item);
						}
						
					
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mGridAdapter.setGridData(mGridData);
				Log.e("resulggggggggg", result);
			}else {
				Toast.makeText(ActiveUserGrid.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
		}
	}

	private  void parseResult(String result) {
	}
	
	String streamToString(InputStream stream) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		String line;
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}

		/* Close Stream */
		if(null!=stream)
		{
			stream.close();
		}
		return result;
	}
}
