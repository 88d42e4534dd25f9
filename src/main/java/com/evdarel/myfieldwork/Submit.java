/*
 * Final confirmation screen for a check-in or check-out: it shows the current time and the photo
 * named by the launching Intent, and on button press either records the event or uploads the
 * image. onCreate reads the Status, ImagePath and Emp_id extras, and the click handler uses them.
 * A Status of checkIn writes a check-in log, then starts UserActivity and BackgroundService. Any
 * other value writes a check-out log, ends the session, stops the service and returns to
 * LoginActivity.
 */
package com.evdarel.myfieldwork;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.BackgroundService;
import bean.CheckInternet;
import bean.DatabaseHelper;
import bean.SessionManager;
import bean.UploadImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Submit extends ActionBarActivity {

	DatabaseHelper help ;
	TextView date;
	Button b1 ; 
	ImageView iv ;
	String status ; 
	SessionManager session ; 
	String emp_id ; 
	String ImgPath ; 
	File file ; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_submit);
		toolbar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
		toolbar.setPadding(10, 4, 0, 4);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		date = (TextView) findViewById(R.id.Submit_dateText) ;
		b1 = (Button) findViewById(R.id.Submit_button); 
		iv = (ImageView) findViewById(R.id.Submit_imageView);  
		
		date.setText(getCurrentTime()); 
		status = getIntent().getStringExtra("Status"); 
		ImgPath = getIntent().getStringExtra("ImagePath"); 
		emp_id = getIntent().getStringExtra("Emp_id"); 
		
		// Opens the local database file at schema version 1; the same helper serves both branches
		// of the click handler.
		help = new DatabaseHelper(this, "mfw_database.db", null, 1); 
		session = new SessionManager(this); 
		// ImagePath must be present in the Intent, since a null path makes new File throw
		// NullPointerException.
		Log.e("Path", ImgPath); 
		file = new File(ImgPath);
		Uri uri = Uri.fromFile(file);
		 iv.setImageURI(uri); 
		 b1.setOnClickListener(Handler()); 
	}
	
	public View.OnClickListener Handler()
	{
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // When CheckConnection returns an empty string, the event is written to the
				 // database directly. Otherwise the photo is handed to UploadImage together with
				 // the status.
				 if((new CheckInternet(Submit.this).CheckConnection()).equals("") )  
					 { 
						 if(status.equals("checkIn"))
						 {
							 //in Case of update first argument must be emp_id as it wil remain same
					help.UpdateTimeLog(emp_id, (new SimpleDateFormat("dd-MM-yyyy").format(new Date())),
							(new SimpleDateFormat("dd-MM-yyyy").format(new Date())),
								ImgPath , "", "" , ""  , true); 			 
							
								Start() ; 
							} 
							else 
							{ 
								// The check-out call keeps emp_id as the key and passes today's
								// date. It leaves the check-in fields empty and adds the time as
								// HH:mm:ss, the photo path and a false flag.
								help.UpdateTimeLog(emp_id, (new SimpleDateFormat("dd-MM-yyyy").format(new Date())),"" ,"" ,(new SimpleDateFormat("dd-MM-yyyy").format(new Date())),
										(new SimpleDateFormat("HH:mm:ss").format(new Date())), ImgPath, false ); 
								session.SetSession(false);
							    Intent service = new Intent(Submit.this, BackgroundService.class);
							     stopService(service); 
							     
                                Intent login = new Intent(Submit.this, LoginActivity.class);
                                // CLEAR_TOP removes the activities above an existing
                                // LoginActivity; the Exit extra is passed for LoginActivity to
                                // read.
                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                login.putExtra("Exit", true);
                                startActivity(login);
					   }
				 }
				 else
				 { 
					 // With no file at the path there is nothing to encode, so the user is told
					 // instead of UploadImage being called.
					 if(file.exists())
					 { 
						 new UploadImage(ImgPath, Submit.this , status ).encodeImage() ;  
						 
					 }
					 else 
					 {
						 Toast.makeText(Submit.this, "No image to Upload", Toast.LENGTH_SHORT).show(); 
                         
					 }
			   }
			 } 
		};
	}
	
	public void Start()
	{
		Intent i = new Intent(this, UserActivity.class);
		startActivity(i); 
			
		Intent service = new Intent(this, BackgroundService.class);
		startService(service); 
	}
	
	public  String getCurrentTime()
	{
		// Three separate new Date() calls build a string shaped like "dd MMMM yyyy, EEE hh:mm a",
		// using a 12-hour clock with an AM/PM marker.
		String date = (new SimpleDateFormat("dd MMMM yyyy")).format(new Date());
		String time = (new SimpleDateFormat("hh:mm a")).format(new Date());
		String day = (String) DateFormat.format("EEE", new Date());
		return (date + ", " + day + " " + time);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The activity finishes whenever it is paused, including when Start or the login screen
		// takes over, so Back never returns to it.
		finish() ; 
		super.onPause();
	}
	
	

	

}
