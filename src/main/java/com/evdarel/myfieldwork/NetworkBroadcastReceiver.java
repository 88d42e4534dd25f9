/*
 * Shows a "Connected" or "Not Connected" toast on each broadcast it receives. isNetworkAvailable
 * scans every NetworkInfo from a cached ConnectivityManager and returns true when any Wi-Fi or
 * mobile network is both connected and available. The manager lives in a static field that is
 * filled on first use and shared by all instances.
 */
package com.evdarel.myfieldwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

	
	  /**
	   * Filled lazily by getConnectivityManager and shared across all calls.
	   */
	  private static ConnectivityManager mConnectivityManager;

	  public static boolean isNetworkAvailable(Context context) {

	    boolean isWifiAvailable = false;
	    boolean isMobileAvailable = false;

	    NetworkInfo[] infoAvailableNetworks = getConnectivityManager(context)
	    .getAllNetworkInfo();

	    if (infoAvailableNetworks != null) {
	      // Only TYPE_WIFI and TYPE_MOBILE entries count, so a device connected only through
	      // another network type is reported as not connected.
	      for (NetworkInfo network : infoAvailableNetworks) {

	        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
	          if (network.isConnected() && network.isAvailable())
	            isWifiAvailable = true;
	        }

	        if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
	          if (network.isConnected() && network.isAvailable())
	            isMobileAvailable = true;
	        }
	      }
	    }  
	    return isWifiAvailable || isMobileAvailable;
	  } 

	  public static ConnectivityManager getConnectivityManager(Context context) {

	    // Only the first call fetches the system service; later calls return the cached manager
	    // whatever Context they pass.
	    if (mConnectivityManager == null) {
	      mConnectivityManager = (ConnectivityManager) context
	      .getSystemService(Context.CONNECTIVITY_SERVICE);

	    }

	    return mConnectivityManager;
	  }
	  
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(isNetworkAvailable(context))
		{
			
			Toast.makeText(context, "Connected", Toast.LENGTH_LONG).show();
		}
		else
		{
		Toast.makeText(context, "Not Connected", Toast.LENGTH_LONG).show();
			
			}
		
	}

}
