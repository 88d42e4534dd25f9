package com.evdarel.myfieldwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import bean.DatabaseHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.StandInServer;

/**
 * What the tests and the start share: the server stand-in with a fresh state, waiting for the
 * app's AsyncTasks, logging in through LoginActivity, and reading a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
	static final String SERVER = "http://www.tracker-service.example/mfwservices.php?action=";
	static final String SERVICES = "http://www.service-host.example/services.php?action=";
	static StandInServer server;
	/** AsyncTasks handed to the executor and not yet finished, counted from the hand-over. */
	static final AtomicInteger running = new AtomicInteger();
	static final TimeZone ZONE = TimeZone.getDefault();

	@Before
	public void freshServer() {
		server = StandInServer.start();
		server.reset();
		TimeZone.setDefault(ZONE);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper until no AsyncTask is left running or queued and no result waits. */
	static void settle() {
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() > 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		} while ((running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** Moves the clock's zone so that it is now the given hour here, e.g. 15 for the afternoon. */
	static void hourNow(int hour) {
		int utc = java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours((hour - utc + 36) % 24 - 12)));
	}

	/** Does what, with the stand-in holding its replies, then closes the screen and lets them in. */
	static void closeBeforeTheReply(ActivityController<?> c, Runnable what) {
		synchronized (server) {
			what.run();
			shadowOf(Looper.getMainLooper()).idle();
			c.pause().stop().destroy();
		}
		settle();
	}

	/** Gives the device a network location fix, and the listeners that wait for one. */
	static void located(double latitude, double longitude) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A field (time, longitude, latitude) of the expense that the server stored last. */
	static String sent(String name) throws Exception {
		List<?> all = (List<?>) field(server, "expenses");
		return (String) field(all.get(all.size() - 1), name);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static DatabaseHelper db() {
		return new DatabaseHelper(app(), "mfw_database.db", null, 1);
	}

	static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** What the server stand-in answers to a GET, to read or set up its state. */
	static String get(String url) {
		try {
			return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** How many of the manager's staff the server counts as logged in. */
	static String loggedIn() throws Exception {
		return new JSONObject(get(SERVER + "Get_Manager_Emp_Count&id=1")).getJSONObject("Data").getString("totalLoggedIn");
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers the latest dialog with its "Yes" button. */
	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Logs in through the launcher and gives the intent of the screen it opened (null if none). */
	static Intent login(String user, String password, boolean photo) {
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		View root = a.getWindow().getDecorView();
		type(root, R.id.Login_username, user);
		type(root, R.id.Login_password, password);
		((CompoundButton) a.findViewById(R.id.Login_photo)).setChecked(photo);
		click(root, R.id.Login_button);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, intent).setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts and controls that a screen shows, a line each. */
	static String screen(View v) {
		StringBuilder out = new StringBuilder();
		describe(v, out);
		return out.toString();
	}

	static void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			out.append("Field [").append(e.getHint()).append("]: ").append(e.getText()).append('\n');
		} else if (v instanceof CompoundButton) {
			CompoundButton c = (CompoundButton) v;
			out.append(c.isChecked() ? "[x] " : "[ ] ").append(c.getText()).append('\n');
		} else if (v instanceof Button) {
			out.append("Button (").append(((Button) v).getText()).append(")\n");
		} else if (v instanceof ImageButton) {
			out.append("Button (").append(v.getContentDescription()).append(")\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
