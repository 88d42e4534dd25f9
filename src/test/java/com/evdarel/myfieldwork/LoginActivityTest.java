package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void emptyFieldIsRefused() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((Button) a.findViewById(R.id.Login_button)).performClick();
		assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
	}
}
