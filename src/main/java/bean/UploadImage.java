package bean;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.evdarel.myfieldwork.LoginActivity;
import com.evdarel.myfieldwork.ManagerActivity;
import com.evdarel.myfieldwork.UserActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UploadImage {
	String Emp_id;
	String ImageString;
String status;
	String ImagePath;
	String Imgname;
	SessionManager session;
	String offlocaddress;
	 String loAddress;
	Context _context;
	LocationManager lm;
	String path;
	boolean checkboxStatus;
	public UploadImage(String imgpath,Context con,String status2) {
		ImagePath = imgpath;
		_context = con;
		status=status2;
		Log.e("Status", status);
		session=new SessionManager(_context);
	HashMap<String, String>	map=session.getUserDetails();
	emp_id=map.get("emp_id");
	checkboxStatus=session.getCheckedBox();
	lm=(LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
	String date=getCurrenttime();
		Imgname = "img_"+emp_id+"_"+date+".jpg";
		Log.e("ImageName",Imgname);
	}
	 String emp_id;
		public void Start()
		{
			if(status.equals("checkIn")){
				Intent service=new Intent(_context,BackgroundService.class);
				_context.startService(service);
				Intent i=new Intent(_context,UserActivity.class);
				_context.startActivity(i);
			}
			else if(status.equals("CheckOut")){
				session.SetSession(false);
				Intent service=new Intent(_context,BackgroundService.class);
				_context.stopService(service);
				Intent login=new Intent(_context,LoginActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				login.putExtra("Exit", true);
				_context.startActivity(login);
			}
		}
		
		
		public void Start_Manager()
		{
			if(status.equals("checkIn")){
				Intent service=new Intent(_context,BackgroundService.class);
				_context.startService(service);
				Intent i=new Intent(_context,ManagerActivity.class);
				_context.startActivity(i);
			}
			else if(status.equals("CheckOut")){
				session.SetSession(false);
				Intent service=new Intent(_context,BackgroundService.class);
				_context.stopService(service);
				Intent login=new Intent(_context,LoginActivity.class);
				login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				login.putExtra("Exit", true);
				_context.startActivity(login);
			}
		}
	public String getCurrenttime() {
		Date date1 = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("ddMMyyyy");
		String dateString = sd.format(date1);
		SimpleDateFormat sd1 = new SimpleDateFormat("HHmmss");
		String t = sd1.format(date1);
		return dateString + t;
	}


	public void encodeImage() {
		new AsyncTask<Void, Integer, String>() {
			String result = null;
			ProgressDialog pb;
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				pb=new ProgressDialog(_context);
				pb.setMessage("Please Wait");
				pb.setTitle("Uploading...");
				pb.setIndeterminate(false);
				pb.setMax(100);
				pb.show();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pb.dismiss();
				String u_type=session.getUserDetails().get("user_type");
				Log.e("resultttttttttttttttttt", ""+result);
			if(result!=null)
			{
				if(u_type.equals("M"))
				Start_Manager();
				else
					Start();
			}
			else
			{
				Toast.makeText(_context, "Connection Timed out", Toast.LENGTH_LONG).show();
				Log.e("error", ""+result);
			}
			}

			@SuppressWarnings("deprecation")
			@Override
			protected String doInBackground(Void... params) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;

				Bitmap bitmap = BitmapFactory.decodeFile(ImagePath, options);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byte_arr = stream.toByteArray();
				ImageString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
				URLEncoder.encode(ImageString);
				DefaultHttpClient client = new DefaultHttpClient();
				String  url="https://www.tracker-service.example/mfwservices.php?action=Uploadimage";
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("image", ImageString));
				nameValuePairs.add(new BasicNameValuePair("filename",Imgname));
				nameValuePairs.add(new BasicNameValuePair("Status",status));
				nameValuePairs.add(new BasicNameValuePair("emp_id",emp_id));
				HttpResponse response = null;
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = client.execute(httppost);
					result = EntityUtils.toString(response.getEntity());
				} catch (ClientProtocolException e) {
					Log.e("Re", "Error");
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}
		}.execute();
	}
	
	 public String getCurrentLocation() {
        String currentaddress = null;
        CheckInternet check=new CheckInternet(_context);
        if(check.CheckConnection().equals("Connected"))
        {
        	 if (loAddress!=null) {
                 currentaddress = loAddress;
                 Log.e("Online", loAddress);
             } else {
                 Location loca = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                 if (loca != null) {
                     Log.e("LastLOcation", "" + loca.getLatitude() + loca.getLongitude());
                     currentaddress = "Latitude=" + loca.getLatitude() + ":Longitude=" + loca.getLongitude();
                 }
                 Log.e("GetLocation", ""+currentaddress);
             }
        }
      else {
            currentaddress = offlocaddress;
           Log.e("GetLocation", "offLocation "+currentaddress);
             }

        if (currentaddress == null) {
            Location loca = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loca != null) {
                Log.e("LastLOcation", "" + loca.getLatitude() + loca.getLongitude());
                currentaddress = "Latitude="+loca.getLatitude()+":Longitude="+loca.getLongitude();
            }

        }
        return currentaddress;
    }

}
