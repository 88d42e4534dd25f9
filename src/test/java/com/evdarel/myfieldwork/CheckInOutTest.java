/*
 * Runs check-in and check-out through CameraActivity and Submit under Robolectric. A photo is
 * taken by handing CameraActivity's private picture callback a generated JPEG, which leads on to
 * the Submit screen. Submitting then goes to the server when online, or into the time log when
 * offline. Shadows replace the camera and ImageView's loading of the preview, and the fixture's
 * server, network and clock switches pick each path.
 */
package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ImageView;

import bean.BackgroundService;
import bean.SessionManager;
import bean.UploadImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Checking in and out with a photo, and checking out without one. */
@Config(shadows = CheckInOutTest.FileImageView.class)
public class CheckInOutTest extends Fixture {

	/** The host's ImageDecoder reads no file descriptor here: Submit's preview is decoded from the file. */
	@Implements(ImageView.class)
	public static class FileImageView extends ShadowView {
		/**
		 * Robolectric injects the ImageView this shadow belongs to.
		 */
		@RealObject
		ImageView real;

		@Implementation
		protected void setImageURI(Uri uri) {
			// Only the URI's path is read, so the preview must be a file URI.
			real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}

	/** The camera is in use: it does not open. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int id) {
			// Thrown the way Camera.open fails when the camera cannot be reached.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** Opens the camera screen, takes a photo and opens Submit. */
	static Submit takePhoto(Intent camera) throws Exception {
		return open(shoot(Robolectric.buildActivity(CameraActivity.class, camera).setup().get()));
	}

	/** Hands CameraActivity's picture callback a real JPEG, as the camera would; gives what it starts. */
	static Intent shoot(CameraActivity c) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 160 by 120 JPEG is made with its pixels left unset, since only its size is checked.
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Field callback = CameraActivity.class.getDeclaredField("mcallback");
		callback.setAccessible(true);
		((Camera.PictureCallback) callback.get(c)).onPictureTaken(jpeg.toByteArray(), null);
		settle();
		// The activity started after the picture is Submit, with the saved image's path under
		// ImagePath.
		return shadowOf(c).getNextStartedActivity();
	}

	@Test
	public void photoIsStampedSavedAndUploaded() throws Exception {
		Submit submit = takePhoto(login("ravi", "ravi123", true));
		Bitmap saved = BitmapFactory.decodeFile(submit.getIntent().getStringExtra("ImagePath"));
		assertEquals(120, saved.getWidth());
		// Width and height are swapped from the 160 by 120 shot, so the saved image has been
		// turned a quarter turn.
		assertEquals(160, saved.getHeight());
		// While the server is unreachable, Submit shows the timeout toast and starts nothing, so
		// the same screen can try again.
		server.unreachable = true;
		click(submit.getWindow().getDecorView(), R.id.Submit_button);
		assertEquals("Connection Timed out", toast());
		assertNull(shadowOf(submit).getNextStartedActivity());
		server.unreachable = false;
		click(submit.getWindow().getDecorView(), R.id.Submit_button);
		assertEquals(UserActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
		// The server's record shows the employee as logged in, "1".
		assertEquals("1", loggedIn());
	}

	@Test
	public void managerPhotoCheckInGoesOnToTheManagerHome() throws Exception {
		Submit submit = takePhoto(login("meera", "meera123", true));
		click(submit.getWindow().getDecorView(), R.id.Submit_button);
		// A manager's submit leads to the manager home, not the user home.
		assertEquals(ManagerActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photoTakenInTheNextHourIsTheOneSubmitted() throws Exception {
		hourNow(10);
		CameraActivity c = Robolectric.buildActivity(CameraActivity.class, login("ravi", "ravi123", true)).setup().get();
		// The hour changes between opening the camera and shooting, and the path handed to Submit
		// must still name a saved file.
		hourNow(11);
		assertTrue(new File(shoot(c).getStringExtra("ImagePath")).exists());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraRefusesTheShotAndLeavingStopsTheLocationUpdates() {
		Intent camera = new Intent(app(), CameraActivity.class).putExtra("Status", "checkIn").putExtra("Emp_id", "2");
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, camera).setup();
		CameraActivity c = screen.get();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// CameraActivity registers itself for location updates while it is shown, and pausing
		// removes it below.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(c));
		// Clears earlier toasts so that toast() reads the one from the capture.
		ShadowToast.reset();
		click(c.getWindow().getDecorView(), R.id.button_capture);
		assertEquals("No camera Available", toast());
		c.onBackPressed();
		assertTrue(c.isFinishing());
		screen.pause();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(c));
	}

	@Test
	public void offlineSubmitRecordsTheTimeLog() throws Exception {
		Submit in = takePhoto(login("ravi", "ravi123", true));
		String path = in.getIntent().getStringExtra("ImagePath");
		// Offline, submitting writes the time log instead of calling the server.
		offline();
		click(in.getWindow().getDecorView(), R.id.Submit_button);
		assertEquals(UserActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
		assertEquals(path, db().getTimelog().getJSONObject(0).getString("checkin_img"));
		// The check-out intent is built here instead of being reached through the home screen.
		Intent outIntent = new Intent(app(), Submit.class).putExtra("Status", "CheckOut").putExtra("ImagePath", path).putExtra("Emp_id", "2");
		Submit out = open(outIntent);
		click(out.getWindow().getDecorView(), R.id.Submit_button);
		// The check-out lands on the same row, which is employee 2's newest.
		assertEquals(path, db().getTimelog().getJSONObject(0).getString("checkout_img"));
		// Check-out ends at LoginActivity with the Exit extra and clears the session.
		assertTrue(shadowOf(out).getNextStartedActivity().getBooleanExtra("Exit", false));
		assertFalse(new SessionManager(app()).isLoggedIn());
	}

	@Test
	public void photoCheckOutEndsTheDayOnTheServer() throws Exception {
		login("ravi", "ravi123", true);
		// Started without extras, as LoginActivity's Home does, once login has filled the session.
		UserActivity home = Robolectric.buildActivity(UserActivity.class).setup().get();
		settle();
		click(home.getWindow().getDecorView(), R.id.CheckOut);
		// With the photo option set at login, confirming check-out opens the camera with Status
		// "CheckOut" and the employee id.
		confirm();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals("CheckOut", camera.getStringExtra("Status"));
		assertEquals("2", camera.getStringExtra("Emp_id"));
		Submit submit = takePhoto(camera);
		click(submit.getWindow().getDecorView(), R.id.Submit_button);
		Intent exit = shadowOf(submit).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("Exit", false));
		assertFalse(new SessionManager(app()).isLoggedIn());
		// The server's record shows the employee logged out, "0".
		assertEquals("0", loggedIn());
	}

	@Test
	public void checkOutWithoutPhotoEndsTheDayHere() throws Exception {
		UserActivity home = open(login("ravi", "ravi123", false));
		click(home.getWindow().getDecorView(), R.id.CheckOut);
		confirm();
		JSONObject log = db().getTimelog().getJSONObject(0);
		// Without a photo, the newest time-log row gets today's date and a time, the session is
		// cleared, the screen closes and BackgroundService is stopped.
		assertEquals(today("dd-MM-yyyy"), log.getString("checkout_date"));
		assertFalse(log.getString("checkout_time").isEmpty());
		assertFalse(new SessionManager(app()).isLoggedIn());
		assertTrue(home.isFinishing());
		assertEquals(BackgroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void onlineStampUsesTheGeocodedAddressAndOfflineTheFix() {
		Intent camera = new Intent(app(), CameraActivity.class).putExtra("Status", "checkIn").putExtra("Emp_id", "2");
		CameraActivity c = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
		located(22.5, 75.5); // the geocoder finds no address here
		// The address field is set directly, as a geocoded address would be.
		c.loAddress = "4 Park Street Indore:India";
		assertEquals("4 Park Street Indore:India", c.getCurrentLocation());
		offline();
		// Offline, the stamp falls back to the fix as "Latitude=…:Longitude=…", and UploadImage
		// builds the same string.
		assertEquals("Latitude=22.5:Longitude=75.5", c.getCurrentLocation());
		assertEquals("Latitude=22.5:Longitude=75.5", new UploadImage("", c, "checkIn").getCurrentLocation());
	}
}
