/*
 * Drives the profile and password screens through UserActivity's options menu and reads the
 * fragment shown in Sub_container. The password cases run in order on one screen: an empty field,
 * a wrong current password and a mismatched confirmation are each refused. A valid change is then
 * checked against the server's login.
 */
package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

/** The profile and changing the password, from the menu. */
public class AccountTest extends Fixture {

	static View fromMenu(UserActivity home, int item) {
		shadowOf(home).clickMenuItem(item);
		// Lets the fragment transaction started by the menu item run before the container is read.
		settle();
		return home.getSupportFragmentManager().findFragmentById(R.id.Sub_container).getView();
	}

	static void change(View v, String current, String next, String confirm) {
		type(v, R.id.ChangePassword_current, current);
		type(v, R.id.ChangePassword_new, next);
		type(v, R.id.ChangePassword_Reenter, confirm);
		click(v, R.id.ChangePassword_button);
	}

	@Test
	public void profileShowsTheSession() {
		View v = fromMenu(open(login("ravi", "ravi123", false)), R.id.action_myprofile);
		assertEquals("Ravi Kumar", text(v, R.id.MyProfile_name));
		assertEquals("ravi.kumar@example.com", text(v, R.id.MyProfile_email));
		assertTrue(text(v, R.id.MyProfile_contact).matches("\\d{10}"));
	}

	@Test
	public void passwordChangeIsCheckedThenSentToTheServer() throws Exception {
		View v = fromMenu(open(login("ravi", "ravi123", false)), R.id.action_changepassword);
		change(v, "", "new1", "new1");
		assertEquals("Please insert all fields ", toast());
		change(v, "wrong", "new1", "new1");
		assertEquals("You entered wrong password", toast());
		change(v, "ravi123", "new1", "new2");
		// A confirmation that differs from the new password gets the same message as a wrong
		// current password.
		assertEquals("You entered wrong password", toast());
		change(v, "ravi 123", "secret 1", "secret 1");
		assertEquals("Password Changed Successfully", toast());
		// The server now refuses the old password and accepts the new one, whose space is sent
		// form-encoded as "+".
		assertEquals("false", new JSONObject(get(SERVER + "Login&username=ravi&password=ravi123")).getString("Status"));
		assertEquals("true", new JSONObject(get(SERVER + "Login&username=ravi&password=secret+1")).getString("Status"));
	}
}
