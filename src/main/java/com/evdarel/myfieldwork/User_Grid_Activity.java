/*
 * Activity that shows the user_select layout. Its prepareList method builds two parallel ten-entry
 * lists, where index i pairs the name "User" followed by i+1 with the same default drawable.
 */
package com.evdarel.myfieldwork;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;

public class User_Grid_Activity extends Activity {
	private GridView gridView;
    private ArrayList <String> listUserName;
    private ArrayList<Integer> listUserImage;
    private TodaysTaskFragment mItemsFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.user_select);
	  
	}
	

	public void onNewsItemPicked(int position) {
	}
	
	/**
	 * Each call replaces both lists with new ones of equal length, so one index selects a matching
	 * name and image.
	 */
	public void prepareList()
	{
	    // Create the user names
	    listUserName = new ArrayList<String>();
	    listUserName.add( "User1" );
	    listUserName.add( "User2" );
	    listUserName.add( "User3" );
	    listUserName.add( "User4" );
	    listUserName.add( "User5" );
	    listUserName.add( "User6" );
	    listUserName.add( "User7" );
	    listUserName.add( "User8" );
	    listUserName.add( "User9" );
	    listUserName.add( "User10" );

	    // Create the image list
	    listUserImage = new ArrayList<Integer>();
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	    listUserImage.add( R.drawable.user_diffault_img );
	}

}
