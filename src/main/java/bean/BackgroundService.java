/*
 * Stores a location fix on a repeating timer while the service runs. onCreate reads the period in
 * milliseconds from the session and posts a Runnable that saves one fix and then reposts itself,
 * so the first fix comes one period after start, not at once. onDestroy removes the pending
 * Runnable, which ends the chain.
 */
package bean;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs while the employee is checked in: every session time_period ms it stores the last known
 * location in the local database, where UserActivity.SyncNow picks it up for the server.
 */
public class BackgroundService extends Service {
	Handler handler;
	Runnable track;
	DatabaseHelper help;
	SessionManager session;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		help = new DatabaseHelper(this, "mfw_database.db", null, 1);
		session = new SessionManager(this);
		handler = new Handler();
		// Long.parseLong throws when the session holds no numeric time_period, so the session must
		// be filled before the service starts; "60000" gives one fix a minute.
		final long period = Long.parseLong(session.getUserDetails().get(SessionManager.KEY_time_period));
		track = new Runnable() {
			@Override
			public void run() {
				StoreLocation();
				handler.postDelayed(this, period);
			}
		};
		handler.postDelayed(track, period);
	}

	public void StoreLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc != null) {
			Date now = new Date();
			help.AddLocation(session.getUserDetails().get(SessionManager.KEY_emp_id), "" + loc.getLatitude(), "" + loc.getLongitude(),
					new SimpleDateFormat("dd-MM-yyyy").format(now), new SimpleDateFormat("HH:mm:ss").format(now));
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(track);
		super.onDestroy();
	}
}
