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
import android.widget.TextView;
import android.widget.Toast;

import bean.CheckInternet;
import bean.DatabaseHelper;
import bean.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class AddNoteFragment extends Fragment {
	EditText et;
	String notes;
	SessionManager session;
	String date;
	DatabaseHelper help;
public AddNoteFragment() {
}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.addnotes, container,false);
		Button submit=(Button)view.findViewById(R.id.AddNotes_button);
		TextView tv=(TextView)view.findViewById(R.id.Add_notes_dateText);
		 et=(EditText)view.findViewById(R.id.AddNotes_editText);
		help=new DatabaseHelper(getActivity(), "mfw_database.db", null, 1);
		try {
			date=URLEncoder.encode(getArguments().getString("Date"),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		tv.setText(getArguments().getString("dateshow"));
		submit.setOnClickListener(Handler());
		session=new SessionManager(getActivity());
		return view;
	}
	 public View.OnClickListener Handler()
	    {
	    	return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isEmpty(et))
						{
						notes=et.getText().toString();
						CheckInternet net=new CheckInternet(getActivity());
						if(net.CheckConnection().equals("Connected"))
						{
						new AddNotelog().execute(notes);
						}
						else
						{
						// Offline: the note is stored locally
						String defdate=getArguments().getString("Date");
						String id	=session.getUserDetails().get("emp_id");
						help.AddNotes(notes, defdate, new SimpleDateFormat("HH:mm:ss").format(new Date()),id);
						Toast.makeText(getActivity(), "Note Added Succesfully", Toast.LENGTH_SHORT).show();
						et.setText("");
						JSONArray ar=help.getNoteData();
						Log.e("NoteData",""+ar.toString());
						}
						}
					else
					{
						Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_SHORT).show();
					}
				}
			};
	    }
	    public boolean isEmpty(EditText etText) {
	        return etText.getText().toString().trim().length() <= 0;
	    }
	    public class AddNotelog extends AsyncTask<String, Void, String>
		{
	    	ProgressDialog pd;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd=new ProgressDialog(getActivity());
				pd.setTitle("Loading");
				pd.setCancelable(false);
				pd.show();
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) return;
				super.onPostExecute(result);
				pd.dismiss();
				if(result!=null)
				{
					et.setText("");
						Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getActivity(),"Connection timed out", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				DefaultHttpClient httpclient = new DefaultHttpClient();
				
				String id	=session.getUserDetails().get("emp_id");
				String noteText;
				try {
					noteText = URLEncoder.encode(params[0],"UTF-8");
					HttpGet hget = new HttpGet("http://www.tracker-service.example/mfwservices.php?action=Add_Note&emp_id="+id+"&note="+noteText+"&date="+date);
					 HttpResponse res;
					 res = httpclient.execute(hget);
					 response = EntityUtils.toString(res.getEntity());
				} catch (ClientProtocolException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
				
					e.printStackTrace();
				}
				return response;
			}
		}
	    @Override
		public void onStart() {
			getActivity().setTitle("Add Notes");
			super.onStart();
		}
		@Override
		public void onResume() {
			getActivity().setTitle("Add Notes");
			super.onResume();
		}
}
