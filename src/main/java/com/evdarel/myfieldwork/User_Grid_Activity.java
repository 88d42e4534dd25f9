package com.evdarel.myfieldwork;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Shows the user_select layout and keeps lists for a grid of users.
 */
public class User_Grid_Activity extends Activity {
	private GridView gridView;
    private ArrayList <String> listCountry;
    private ArrayList<Integer> listFlag;
    private TodaysTaskFragment mItemsFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.user_select);
	  
	}
	

	public void onNewsItemPicked(int position) {
	}
	
	/**
	 * Builds two parallel lists of ten entries. The name at each index pairs with the image at the
	 * same index, so both lists must keep the same length and order.
	 */
	public void prepareList()
	{
	    // Create the user names
	    listCountry = new ArrayList<String>();
	    listCountry.add( "User1" );
	    listCountry.add( "User2" );
	    listCountry.add( "User3" );
	    listCountry.add( "User4" );
	    listCountry.add( "User5" );
	    listCountry.add( "User6" );
	    listCountry.add( "User7" );
	    listCountry.add( "User8" );
	    listCountry.add( "User9" );
	    listCountry.add( "User10" );

	    // Create the image list
	    listFlag = new ArrayList<Integer>();
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	    listFlag.add( R.drawable.user_diffault_img );
	}

}
