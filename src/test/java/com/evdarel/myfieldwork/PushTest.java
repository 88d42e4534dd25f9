/*
 * Tests push registration with the push server, sending a typed push message to a device by IMEI,
 * the offline alert on both push screens, and the toasts shown on a connectivity broadcast.
 * Registration takes two opens of the home screen: the first stores a registration id and the
 * second registers the device on the server.
 */
package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** Push registration and sending, and the network toast. */
public class PushTest extends Fixture {

	@Test
	public void deviceRegistersWithThePushServerOnce() {
		Intent home = login("ravi", "ravi123", false);
		// The push server rejects a registration that has no IMEI, so the device id is set before
		// the home screen first opens.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		open(home);
		assertFalse(GCMRegistrar.getRegistrationId(app()).isEmpty());
		// After the first open the device holds a registration id, but the flag for being
		// registered on the server stays false until the next open.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app()));
		UserActivity second = open(home);
		assertEquals("Got Message: Device registered for Ravi Kumar", toast());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
		// After server registration the screen stays open and the wake lock has been released.
		assertFalse(second.isFinishing());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		open(home);
		// On the third open the flag is already set, so the device is not registered a second
		// time.
		assertEquals("Already registered with GCM Server", toast());
	}

	@Test
	public void typedMessageReachesTheDeviceWithThatImei() {
		get(Config.YOUR_SERVER_URL + "register.php?emp_id=2&regId=r1&imei=111");
		// The server has already registered IMEI 111 for employee 2, so the push sent from this
		// screen can be delivered.
		Intent i = new Intent(app(), SendPushNotification.class).putExtra("name", "Ravi Kumar").putExtra("imei", "111").putExtra("sendfrom", "Meera");
		View v = open(i).getWindow().getDecorView();
		assertEquals("Send To : Ravi Kumar", text(v, R.id.sendTo));
		type(v, R.id.txtMessage, "Call the office");
		click(v, R.id.btnSend);
		assertEquals("Message sent.Delivered to Ravi Kumar\n", toast());
		// The server stores each push as sender, colon, message, so "Meera" and "Call the office"
		// give "Meera: Call the office".
		assertEquals(Arrays.asList("Meera: Call the office"), server.pushMessages("111"));
	}

	@Test
	public void offlineTheScreensShowTheAlertAndStop() {
		Intent home = login("ravi", "ravi123", false);
		offline();
		open(home);
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
		// Resetting here means the next check sees the alert raised by SendPushNotification, not
		// the one left over from the home screen.
		ShadowAlertDialog.reset();
		View v = open(new Intent(app(), SendPushNotification.class)).getWindow().getDecorView();
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("", text(v, R.id.sendTo));
	}

	@Test
	public void networkChangeToastsTheState() {
		// The receiver's static manager is cleared so that a value left by an earlier test in the
		// same JVM cannot decide the first state.
		ReflectionHelpers.setStaticField(NetworkBroadcastReceiver.class, "mConnectivityManager", null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals("Connected", toast());
		offline();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals("Not Connected", toast());
	}
}
