package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bean.BackgroundService;
import bean.SessionManager;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in and checking in. */
public class LoginActivityTest extends Fixture {

	@Test
	public void employeeChecksInAndLandsOnUserActivity() throws Exception {
		Intent next = login("ravi", "ravi123", false);
		assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
		SessionManager session = new SessionManager(app());
		HashMap<String, String> user = session.getUserDetails();
		assertTrue(session.isLoggedIn());
		// Without the photo box, the session records the box as unchecked.
		assertFalse(session.getCheckedBox());
		assertEquals("2", user.get("emp_id"));
		assertEquals("Ravi Kumar", user.get("name"));
		assertEquals("ravi.kumar@example.com", user.get("email"));
		assertEquals("2", db().getEmpid());
		// Check-in writes today's date in dd-MM-yyyy to the time log.
		assertEquals(today("dd-MM-yyyy"), db().getTimelog().getJSONObject(0).getString("log_date"));
		assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// Manager 1's staff count shows this one login.
		assertEquals("1", loggedIn());
	}

	@Test
	public void managerLandsOnManagerActivity() {
		Intent next = login("meera", "meera123", false);
		assertEquals(ManagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("M", new SessionManager(app()).getUserDetails().get("user_type"));
		assertEquals("1", db().getEmpid());
	}

	@Test
	public void photoBoxOpensTheCameraToCheckIn() {
		// With the photo box ticked, the camera opens for check-in with the employee id, and no
		// time log row is written yet.
		Intent next = login("ravi", "ravi123", true);
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("checkIn", next.getStringExtra("Status"));
		assertEquals("2", next.getStringExtra("Emp_id"));
		assertTrue(new SessionManager(app()).getCheckedBox());
		assertEquals(0, db().getTimelog().length());
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() {
		// A null intent means no screen was started.
		assertNull(login("ravi", "wrong", false));
		assertEquals("Invalid user name or password", toast());
		assertFalse(new SessionManager(app()).isLoggedIn());
		// A password of one space counts as an empty field.
		assertNull(login("ravi", " ", false));
		assertEquals("Please fill all fields", toast());
	}

	@Test
	public void loggedInGoesStraightHomeAndExitCloses() {
		login("ravi", "ravi123", false);
		// A second launch while logged in finishes at once and starts the home screen.
		Activity again = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(UserActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		Intent exit = new Intent(app(), LoginActivity.class).putExtra("Exit", true);
		// The Exit extra makes the launcher finish during create.
		assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).create().get().isFinishing());
	}
}
