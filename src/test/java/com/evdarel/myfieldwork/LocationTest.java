package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import bean.BackgroundService;
import bean.SessionManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Location tracking while checked in, and its sync to the server. */
public class LocationTest extends Fixture {

	@Test
	public void serviceStoresAFixEveryPeriodUntilStopped() throws Exception {
		login("ravi", "ravi123", false);
		// The period is the session's time_period, read as milliseconds, as stored at login.
		Duration period = Duration.ofMillis(Long.parseLong(new SessionManager(app()).getUserDetails().get("time_period")));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(75.5);
		// The service reads this last known fix rather than waiting for an update.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
		// Each idleFor(period) advances the main looper by one period, so one more row is expected
		// each time.
		shadowOf(Looper.getMainLooper()).idleFor(period);
		assertEquals(1, db().getLocationData().length());
		shadowOf(Looper.getMainLooper()).idleFor(period);
		assertEquals(2, db().getLocationData().length());
		assertEquals("22.5", db().getLocationData().getJSONObject(1).getString("latitude"));
		service.destroy();
		// After destroy, a further period adds no row.
		shadowOf(Looper.getMainLooper()).idleFor(period);
		assertEquals(2, db().getLocationData().length());
	}

	@Test
	public void syncSendsTheRowsAndDeletesThemOnlyOnSuccess() {
		Intent home = login("ravi", "ravi123", false);
		db().AddLocation("2", "22.5", "75.5", today("dd-MM-yyyy"), "10:00:00");
		// Opening the home screen syncs the stored row, so the server gets it and the local table
		// empties.
		UserActivity activity = open(home);
		assertEquals(1, server.locationCount("2"));
		assertEquals(0, db().getLocationData().length());
		db().AddLocation("2", "22.6", "75.6", today("dd-MM-yyyy"), "10:30:00");
		// Fed a string that isn't JSON, the sync keeps the new row locally, and the server count
		// stays at one.
		activity.new SyncNow().execute("not json");
		settle();
		assertEquals(1, db().getLocationData().length());
		assertEquals(1, server.locationCount("2"));
	}
}
