package com.evdarel.myfieldwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the launcher, LoginActivity, under Robolectric (the app's host here) against the
 * server stand-in and prints what the screen shows. Given -Dlogin= and -Dpassword= it logs in as a
 * user would and prints the screen that opens. Surefire runs it only when named:
 * mvn -q test -Dtest=StartApp [-Dlogin=ravi -Dpassword=ravi123]
 */
public class StartApp extends Fixture {

	@Test
	public void launch() {
		// The screens open database helpers without closing them; keep the host's leak reports out of the print
		dalvik.system.CloseGuard.setEnabled(false);
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		System.out.println("== " + login.getClass().getSimpleName() + "\n" + screen(login.getWindow().getDecorView()));
		String user = System.getProperty("login");
		if (user != null) {
			Intent next = login(user, System.getProperty("password", ""), false);
			if (next == null) {
				System.out.println("Toast: " + toast());
			} else {
				Activity home = open(next);
				System.out.println("== " + home.getClass().getSimpleName() + "\n" + screen(home.getWindow().getDecorView()));
			}
		}
	}
}
