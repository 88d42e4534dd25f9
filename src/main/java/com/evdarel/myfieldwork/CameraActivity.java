/*
 * Takes a photo, stamps it with the current location and date, saves it in a check-in or check-out
 * folder, and opens Submit with the saved file's path. onCreate picks the folder and file name
 * from the Status and Emp_id extras, opens a camera, attaches a CameraPreview to the layout's
 * surface and starts network location updates. The capture button's takePicture result reaches
 * mcallback, which runs ImageProcess off the UI thread. ImageProcess decodes and rotates the JPEG,
 * reads the location string that onLocationChanged keeps current through getCurrentLocation, draws
 * strips and text with writeTextOnDrawable, and writes rf. onPause releases the camera, stops
 * location updates and finishes the activity.
 */
package com.evdarel.myfieldwork;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.CheckInternet;
import bean.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

@SuppressLint("SimpleDateFormat") 
public class CameraActivity extends ActionBarActivity implements
		LocationListener {
	/**
	 * Wraps the open camera and the layout's surface; it stays null when no camera opened, and the
	 * capture button checks for that.
	 */
	CameraPreview mpreview;
	private Camera mCamera;
	private ImageButton b;
	TextView datetext;
	boolean preview;
	String status;
	String Emp_id;
	SessionManager session;
	String path;
	/**
	 * f is the image directory and rf the stamped image file that ImageProcess writes and Submit
	 * receives as ImagePath.
	 */
	File f,rf;
	LocationManager lm;
	/**
	 * Both are filled by onLocationChanged: offlocaddress holds raw coordinates as
	 * "Latitude=..:Longitude=..", and loAddress holds a geocoded address with ':' before its third
	 * line. getCurrentLocation chooses between them.
	 */
	String offlocaddress;
	String loAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview); // xml file to display the camera
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
		b = (ImageButton) findViewById(R.id.button_capture); // Button to take picture
		datetext=(TextView) findViewById(R.id.preview_dateText);
		datetext.setText(getCurrentTime(1));
	    
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
		toolbar.setPadding(10, 4, 0, 4);
		setSupportActionBar(toolbar);
		
		status = getIntent().getStringExtra("Status"); //status to check whether checkIn or Out
		Emp_id = getIntent().getStringExtra("Emp_id"); // Member_no to validate the user

		// The Status extra selects the subfolder, and the comparison is case-sensitive: "CheckOut"
		// and "checkIn" are the two values matched.
		if (status.equals("CheckOut")) {

			path = Environment.getExternalStorageDirectory().toString() + "/"
					+ "MYfieldWork" + "/" + "CheckOutImage";

		} else if (status.equals("checkIn")) {

			path = Environment.getExternalStorageDirectory().toString() + "/"
					+ "MYfieldWork" + "/" + "CheckInImage";

		}
		// directory at the above path that holds the Geo Stamped Images
		f = new File(path);
		if (!f.exists()) { // if the directory does not exist, create it

			f.mkdirs();

		}
		// The name is Emp_id_status_ followed by ddMMyyyyHH. onPostExecute hands this file's path
		// to Submit.
		rf = new File(path,Emp_id + "_" + status + "_" + getCurrentTime(2)+".jpg");//Real Image File

		mCamera = getCameraInstance(this); // create an instance of camera
		if (mCamera == null) 
			// No camera available
			Toast.makeText(this, "No camera Available", Toast.LENGTH_LONG)
						.show();
		else 
			mpreview = new CameraPreview(this, mCamera,
								(SurfaceView) findViewById(R.id.camera_preview));
			// On tap, takePicture passes the JPEG bytes to mcallback; the two null arguments mean
			// no shutter callback and no raw-data callback.
			b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mpreview == null)
					Toast.makeText(CameraActivity.this, "No camera Available", Toast.LENGTH_LONG).show();
				else
					mpreview.mcamera.takePicture(null, null, mcallback);
			}
		});
		// =================Location=================Listener============//
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance ask for every update the network provider delivers. These
		// updates fill offlocaddress and loAddress for getCurrentLocation.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

	}

	//===========================Get Camer instance =========================//

	public Camera getCameraInstance(Context context) {
		// Returns null when the device lacks the camera feature or opening throws; both cases show
		// a toast, and onCreate then leaves mpreview null.
		Camera c = null;
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {

			try {
				// Only a count of exactly two opens camera 1; a count of one, three or more opens
				// camera 0.
				int number = Camera.getNumberOfCameras();
				Log.e("Number of camera", number + "");
				if (number == 2) { // if 2 cameras avilabe then open the front
									// camera

					Log.e("OPen", "1");
					c = Camera.open(1);

				} else { // if 1 camera available then open the back camera
					Log.e("OPen", "0");
					c = Camera.open(0);
				}

			} catch (Exception e) {
				Toast.makeText(this, "Camera currently is in use",
						Toast.LENGTH_LONG).show();

			}
		} else { // no camera available
			Toast.makeText(this, "No camera Available", Toast.LENGTH_LONG)
					.show();

		}

		return c;
	}

	//=========================Writting TEXT ON IMAGE================================//
	
	private Camera.PictureCallback mcallback = new Camera.PictureCallback() {

		// The decoding, stamping and file write happen in ImageProcess, so none of that work
		// blocks the UI thread.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			new ImageProcess().execute(data);

		}

	};

	/**
	 * Draws directly onto bm and changes it, then returns the same bitmap wrapped in a
	 * BitmapDrawable, so bm has to be mutable.
	 */
	private BitmapDrawable writeTextOnDrawable(Bitmap bm, String location1,String location2,String date) {

		Paint paint = new Paint();
		Canvas canvas = new Canvas(bm);
		//============STRIIP 1!!==========//
		paint.setStrokeWidth(0);
		paint.setColor(getResources().getColor(R.color.image_strip));
		// The bottom strip lies between rows height-30 and height-(height/7-10); for a
		// 700-pixel-high image these are rows 670 and 610.
		canvas.drawRect(0,bm.getHeight()-30,bm.getWidth(), bm.getHeight()-(bm.getHeight()/7-10), paint);
		//============STRIIP 1!!==========//

		//==============STRIP2!========//		
		paint.setColor(getResources().getColor(R.color.image_strip));
		paint.setStrokeWidth(0);
		// The top strip covers rows 50 to 100 across the full width, behind the date drawn at y=80
		// below.
		canvas.drawRect(0, 100, bm.getWidth(), 50, paint);
		//==============STRIP2!========//

		//====================Text LOCATION======================//
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(getResources().getColor(R.color.image_strip_textColor));
		paint.setTextAlign(Paint.Align.CENTER);
		// The size is 25 density-independent units converted by convertToPixels, so the text
		// scales with screen density, not with the image's size.
		paint.setTextSize(convertToPixels(this, 25));
		Rect textRect = new Rect();	
		paint.getTextBounds(location1, 0, location1.length(), textRect);
		int  xPos = (canvas.getWidth() / 2);
		// x and y are row offsets, not coordinates. For an 800-pixel-high canvas, x = 800-100-10 =
		// 690, y = 800-690-50 = 60, and yPos = 690 + (60-15) = 735. The second location line is
		// drawn 30 pixels lower, at 765.
		int x = canvas.getHeight() - canvas.getHeight() / 8 - 10;
		int y = canvas.getHeight() - x - 50;
		int yPos = x + (y - y / 4);
		canvas.drawText(location1, xPos, yPos, paint);
		canvas.drawText(location2, xPos, yPos+30, paint);
		//====================Text======DateAndTime=========================//

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(getResources().getColor(R.color.image_strip_textColor));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(convertToPixels(this, 25));
		Rect textdateRect = new Rect();
		paint.getTextBounds(date, 0, date.length(),textdateRect);
		int  x1Pos = (canvas.getWidth() / 2);
		int y1Pos = 80;
		canvas.drawText(date, x1Pos, y1Pos, paint);

		return new BitmapDrawable(getResources(), bm);
	}
	 public static int convertToPixels(Context context, int nDP)
	    {
	        // Multiplies by the display density and adds 0.5 before truncating, which rounds to
	        // the nearest pixel: 25 at density 1.5 gives 37.5+0.5 = 38.
	        final float conversionScale = context.getResources().getDisplayMetrics().density;

	        return (int) ((nDP * conversionScale) + 0.5f) ;

	    }
//	 ====================================Current TIme=================================//
	 public String getCurrentTime(int type) {
			// Type 1 builds the display text stamped on the image, as "dd MMMM yyyy, EEE hh:mm a".
			// Type 2 builds ddMMyyyyHH for the file name. Any other type returns null.
			String result = null;
			if (type == 1) {
				String date = new SimpleDateFormat("dd MMMM yyyy").format(new java.util.Date());
				String time = new SimpleDateFormat("hh:mm a").format(new java.util.Date());
				String day = (String) DateFormat.format("EEE", new Date());
				result = date + ", " + day + " " + time;

			} else if (type == 2) {
				Date date = new Date();
				SimpleDateFormat sd = new SimpleDateFormat("ddMMyyyy");
				String dateString = sd.format(date);
				String t = new SimpleDateFormat("HH").format(date);
				result = dateString + "" + t;

			}
			return result;

		}
//================================Camera in USE or not=================================//

	 public boolean isCameraUsebyApp() {
		 // Probes camera 1 by opening it and releasing it straight away in finally. Returns true
		 // when open throws a RuntimeException, as it does for a busy or missing camera, and false
		 // when the camera opens.
		 int flag=0;
	    Camera camera = null;
	    try {
	        camera =  Camera.open(1);
	    } catch (RuntimeException e) {
	    	if (flag!=0) {
	            camera.release();
	        }
	        return true;
	    } finally {
	        if (camera != null) {
	           camera.release();
	        }
	    }
	    return false;
	 }
//	 =======================================================================================//
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("OnResume", "Called");
		// Opens camera 1 directly and builds a new CameraPreview on the same surface only when the
		// probe could open it. Otherwise nothing new is opened and the existing mCamera and
		// mpreview stay in place.
		if(!isCameraUsebyApp()){
			Log.e("CAmera", "null");
			mCamera = Camera.open(1); // create an instance of camera
			if (mCamera == null)
				// No camera available
				Toast.makeText(this, "No camera Available", Toast.LENGTH_LONG)
						.show();
			else {
				mpreview = new CameraPreview(this, mCamera,
						(SurfaceView) findViewById(R.id.camera_preview));
			}	

		}
		else{
			Log.e("else", "else");
		}
		Log.e("CHexck", isCameraUsebyApp()+"");
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}

	@Override
	protected void onPause() {

		super.onPause();
		Log.e("OnPauzse", "Called");
		// finish() ends the activity on any pause, so neither the camera nor the location listener
		// is held while the app is in the background.
		if (mCamera != null )mCamera.release();
		lm.removeUpdates(this);
		finish();
		
	}

	// =====================Getting Current Location=================//

	public String getCurrentLocation() {
		// Online, the order of preference is the geocoded loAddress, then the network provider's
		// last known fix. Offline, the raw coordinates in offlocaddress come first. If the result
		// is still null, the last known fix is tried. Every non-null result contains ':'. A null
		// result is reported by ImageProcess as Unavailable.
		String currentaddress = null;
		CheckInternet isonline = new CheckInternet(this);
		if (isonline.CheckConnection().equals("Connected")) {
			if (loAddress != null) {
				currentaddress = loAddress;
				Log.e("Online", loAddress);
			} else {
				Location loca = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loca != null){
					Log.e("LastLOcation", loca.getLatitude() + ""
							+ loca.getLongitude());
					currentaddress = "Latitude=" + loca.getLatitude()
							+ ":Longitude=" + loca.getLongitude();
				}
				Log.e("GetLocation", ""+currentaddress);
			}
		} else {

			currentaddress = offlocaddress;

			Log.e("GetLocation", "offLocation " + currentaddress);
		}
		
		if(currentaddress==null){
			Location loca = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loca != null){
				Log.e("LastLOcation", loca.getLatitude() + ""
						+ loca.getLongitude());
				currentaddress = "Latitude=" + loca.getLatitude()
						+ ":Longitude=" + loca.getLongitude();
			}
		}
		return currentaddress;
	}

	// ==========================IMAGE PROCESSING,COnvertinG JPEG->Bitmap->STAMPING
	// THE IMAGE->Saving to Disk============//

	public class ImageProcess extends AsyncTask<byte[], Integer, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CameraActivity.this);
			pd.setTitle("Please Wait");
			pd.setMessage("ProcessingImage");
			pd.setCancelable(true);
			pd.show();

		}

		/**
		 * Both results open Submit with Status, ImagePath and Emp_id. Unavailable also shows a
		 * toast, and only Available calls finish() here; in the other case onPause finishes the
		 * activity once Submit covers it.
		 */
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("Unavailable")) {
					Toast.makeText(CameraActivity.this,
							"No Location Available", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(CameraActivity.this, Submit.class);
					i.putExtra("Status", status);
					i.putExtra("ImagePath", rf.getPath());
					i.putExtra("Emp_id", Emp_id);
					startActivity(i);
				} else if (result.equals("Available")) {
					Intent i = new Intent(CameraActivity.this, Submit.class);
					i.putExtra("Status", status);
					i.putExtra("ImagePath", rf.getPath());
					i.putExtra("Emp_id", Emp_id);
					startActivity(i);
					
					finish();
				}

			}

			super.onPostExecute(result);

		}

		@Override
		protected String doInBackground(byte[]... data) {
			// Decodes the JPEG, copies it into a mutable ARGB_4444 bitmap, then rotates it by 270
			// degrees, so a 1280x720 capture becomes 720x1280.
			Matrix mat = new Matrix();
			mat.postRotate(270);
			Bitmap decoded = BitmapFactory.decodeByteArray(data[0], 0,
					data[0].length);
			Bitmap croped = decoded.copy(Bitmap.Config.ARGB_4444, true);
			Bitmap Finalbitmap = Bitmap.createBitmap(croped, 0, 0,
					croped.getWidth(), croped.getHeight(), mat, true);
			String result;
			if (getCurrentLocation() == null){
				
				Log.e("Location", "null");
				result = "Unavailable";
				 // With no location, empty "Latitude=" and "Longitude=" labels are stamped, split
				 // at ':' into the two text lines.
				 String lo = "Latitude=" + " " + ":" + "Longitude=" + " ";
				 StringTokenizer st = new StringTokenizer(lo,":"); String one=st.nextToken();
				 String two=st.nextToken();	
				Bitmap	bm=writeTextOnDrawable(Finalbitmap, one, two, getCurrentTime(1)).getBitmap();
				 
				FileOutputStream fos;
				// Write failures are only logged; result is still returned, so Submit opens with
				// rf's path either way.
				try {
					fos = new FileOutputStream(rf);
					bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				result = "Available";
				// getCurrentLocation is evaluated again here and split at ':' into its first two
				// tokens. "Latitude=12.3:Longitude=45.6" gives two lines, and a geocoded "line0
				// line1:line2" puts the first two address lines above the third.
				StringTokenizer st = new StringTokenizer(getCurrentLocation(),":"); String one=st.nextToken();
				 String two=st.nextToken();	
				 Bitmap bm=writeTextOnDrawable(Finalbitmap, one, two, getCurrentTime(1)).getBitmap();
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(rf);
					bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				}

			}

			return result;

		}

	}
	// ====================CameraPreview Class================================//
	public class CameraPreview extends SurfaceView implements
			SurfaceHolder.Callback {
		private SurfaceHolder holder;
		private Camera mcamera;
		private Context mcontext;

		public CameraPreview(Context context, Camera cam, SurfaceView sv) {
			super(context);
			mcontext = context;
			mcamera = cam;

			// The surface callbacks come from the holder of the SurfaceView that was passed in,
			// not from this view itself.
			holder = sv.getHolder();
			holder.addCallback(this);
			// The push-buffers type is required for camera preview on Android versions before 3.0
			// and is ignored on later ones.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				mcamera.setPreviewDisplay(holder);
				mcamera.startPreview();
			} catch (IOException e) {
			
				Log.e("StartPreview", e.getMessage());
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			if (holder.getSurface() == null)
				return;
			List<Camera.Area> mylist=new ArrayList<>();
		    Rect rect=new Rect(5, 5, 5, 5);
		    mylist.add(new Camera.Area(rect,300));
	
			Camera.Parameters parameters = mcamera.getParameters();

			parameters.setJpegThumbnailQuality(100);
			mcamera.setParameters(parameters);
			
			// Rotates only the on-screen preview; the bytes given to onPictureTaken stay
			// unrotated, so doInBackground rotates the picture itself.
			mcamera.setDisplayOrientation(90);
			mcamera.autoFocus(new Camera.AutoFocusCallback() {
				
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					
				}
			});
			
			// The preview is stopped before the surface is reattached. A failure here, such as the
			// preview not yet running, is ignored so the restart below still runs.
			try {

				mcamera.stopPreview();
			} catch (Exception e) {
			}

			try {

				mcamera.setPreviewDisplay(holder);
				mcamera.startPreview();

			} catch (Exception e) {
				Log.d("tag12",
						"Error starting camera preview: " + e.getMessage());
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	//=============Location Update Callback===================//
	
	@Override
	public void onLocationChanged(Location location) {
		// Each update stores the raw coordinates first, then asks Geocoder for one address. On
		// success loAddress becomes line0 + " " + line1 + ":" + line2. An empty result or an
		// IOException leaves the previous loAddress unchanged.
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			offlocaddress = "Latitude=" + latitude + ":Longitude=" + longitude;
			Log.e("Latitude+longitude", offlocaddress);
			Geocoder geocoder = new Geocoder(this);
			try {
				List<Address> add = geocoder.getFromLocation(latitude,
						longitude, 1);
				if (add != null && !add.isEmpty()) {
					Address ad = add.get(0);
					String a = ad.getAddressLine(0);
					String b = ad.getAddressLine(1);
					String c = ad.getAddressLine(2);
					loAddress = a + " " + b + ":" + c;
					Log.e("Location", loAddress);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}

		else
			Log.e("2", "Location null");

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
				
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.e("Provider Enabled", provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
		
	}
	@Override
	public void onBackPressed() {
		Log.e("BAckpress", "CAlled");
	// Stops and releases the preview's camera before the default back handling finishes the
	// activity.
	if (mpreview != null) {
	mpreview.mcamera.stopPreview();
	mpreview.mcamera.release();
	}

		super.onBackPressed();
	}
}
