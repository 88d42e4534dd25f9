/*
 * Holds the app-wide helpers that screens reach through the Application object. Connectivity comes
 * from CheckInternet. register posts the device's ids to the push server and reports the result by
 * broadcast. The wake lock is a single field, so acquiring again first releases the lock already
 * held.
 */
package com.evdarel.myfieldwork;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;

import bean.CheckInternet;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The application: the connectivity check, the alert shown offline, the device's registration
 * with the push server and the wake lock held while a push message is shown.
 */
public class Controller extends Application {
	private PowerManager.WakeLock wakeLock;

	public boolean isConnectingToInternet() {
		// CheckConnection gives "Connected" only for an active, connected network; any other
		// answer means offline.
		return new CheckInternet(this).CheckConnection().equals("Connected");
	}

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// A null listener makes the OK button just dismiss the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}

	/**
	 * Posts the device to the push server, marks it registered there on success and broadcasts the
	 * server's reply as DISPLAY_REGISTRATION_MESSAGE_ACTION.
	 */
	public void register(Context context, String emp_id, String regId, String imei) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("emp_id", emp_id));
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("imei", imei));
		String message;
		try {
			// The post runs on the calling thread, so callers must be off the main thread.
			HttpPost post = new HttpPost(Config.YOUR_SERVER_URL + "register.php");
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse res = new DefaultHttpClient().execute(post);
			// The body is broadcast whatever the status, but only a 200 marks the device as
			// registered in GCMRegistrar.
			message = EntityUtils.toString(res.getEntity());
			if (res.getStatusLine().getStatusCode() == 200) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (IOException e) {
			// A failed connection still sends the broadcast, with this text in place of the
			// server's reply.
			message = "Could not register device on the server: " + e.getMessage();
		}
		Intent intent = new Intent(Config.DISPLAY_REGISTRATION_MESSAGE_ACTION);
		intent.putExtra(Config.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public void acquireWakeLock(Context context) {
		releaseWakeLock();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on, and ACQUIRE_CAUSES_WAKEUP turns it on at acquire
		// time, so a sleeping device wakes.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyFieldWork:Push");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Clearing the field makes a second release do nothing instead of releasing the lock
			// again.
			wakeLock = null;
		}
	}
}
