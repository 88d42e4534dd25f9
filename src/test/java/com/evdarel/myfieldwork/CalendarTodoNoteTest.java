/*
 * Checks the home calendar's colours, the to-do screen of a day and the note form, both online and
 * offline. The calendar is read through the background map of its caldroid fragment, keyed by
 * DateTime. Replies are fed as strings straight to the fragment's AsyncTasks, and the offline
 * cases show the last server data coming back without a connection.
 */
package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home calendar, the to-dos of a day and adding a note. */
public class CalendarTodoNoteTest extends Fixture {

	static Fragment shown(UserActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.Sub_container);
	}

	static UserActivity homeWithToDo() {
		get(SERVER + "Send_GSM_Todo&emp_id=2&title=Visit+client");
		return open(login("ravi", "ravi123", false));
	}

	static DateTime day(String ddMMyyyy) throws Exception {
		return CalendarHelper.convertDateToDateTime(new SimpleDateFormat("dd-MM-yyyy").parse(ddMMyyyy));
	}

	static Drawable.ConstantState colour(Fragment f, int id) {
		// Each getDrawable call gives a new Drawable, but drawables from one resource share a
		// ConstantState, so comparing it shows which resource is set.
		return f.getResources().getDrawable(id).getConstantState();
	}

	@Test
	public void calendarShowsTodayColoursToDoDaysAndOpensAPickedDate() throws Exception {
		UserActivity home = homeWithToDo();
		HomeFragment f = (HomeFragment) shown(home);
		assertTrue(text(f.getView(), R.id.Calender_dateText).startsWith(today("dd MMMM yyyy")));
		Drawable today = f.caldroidFragment.getBackgroundForDateTimeMap().get(day(today("dd-MM-yyyy")));
		assertEquals(colour(f, R.drawable.calender_orange_bg), today.getConstantState());
		// The reopened calendar must still colour today while offline, so its data comes from the
		// stored server reply.
		offline();
		home.StartFragment(new HomeFragment());
		settle();
		f = (HomeFragment) shown(home);
		today = f.caldroidFragment.getBackgroundForDateTimeMap().get(day(today("dd-MM-yyyy")));
		assertEquals(colour(f, R.drawable.calender_orange_bg), today.getConstantState());
		// Picking a date opens the to-do screen with that date under "date", as yyyy-MM-dd.
		f.caldroidFragment.getCaldroidListener().onSelectDate(new Date(), null);
		settle();
		assertEquals(today("yyyy-MM-dd"), shown(home).getArguments().getString("date"));
	}

	@Test
	public void checkInDaysAreGreenAndToDoDaysOrange() throws Exception {
		HomeFragment f = (HomeFragment) shown(open(login("ravi", "ravi123", false)));
		// The task is built as an inner instance of the fragment and called directly, with
		// onPreExecute first as AsyncTask would do, so no request is made.
		HomeFragment.CheckIndata checkins = f.new CheckIndata();
		checkins.onPreExecute();
		// The reply is an array of objects holding cmp_date, followed by the string "Success".
		checkins.onPostExecute("[{\"cmp_date\":\"01-12-2026\"},{\"cmp_date\":\"02-12-2026\"},\"Success\"]");
		assertEquals(colour(f, R.drawable.calender_green_bg), f.caldroidFragment.getBackgroundForDateTimeMap().get(day("01-12-2026")).getConstantState());
		HomeFragment.ToDodata todos = f.new ToDodata();
		todos.onPreExecute();
		todos.onPostExecute("[{\"date\":\"02-12-2026\"},\"Success\"]");
		Map<DateTime, Drawable> map = f.caldroidFragment.getBackgroundForDateTimeMap();
		assertEquals(colour(f, R.drawable.calender_green_bg), map.get(day("01-12-2026")).getConstantState());
		// A to-do day that was also a check-in day turns orange, while a day with only a check-in
		// stays green.
		assertEquals(colour(f, R.drawable.calender_orange_bg), map.get(day("02-12-2026")).getConstantState());
	}

	@Test
	public void screenClosedWhileTheCalendarLoadsIsLeftAlone() throws Exception {
		get(SERVER + "Send_GSM_Todo&emp_id=2&title=Visit+client");
		ActivityController<UserActivity> home = Robolectric.buildActivity(UserActivity.class, login("ravi", "ravi123", false));
		// closeBeforeTheReply closes the screen before the calendar's replies arrive.
		closeBeforeTheReply(home, home::setup);
	}

	@Test
	public void toDosOfADayAreShownAndCachedForOffline() {
		UserActivity home = homeWithToDo();
		click(home.getWindow().getDecorView(), R.id.User_Todo);
		assertTrue(screen(shown(home).getView()).contains("Visit client"));
		offline();
		click(home.getWindow().getDecorView(), R.id.User_Todo);
		View v = shown(home).getView();
		// Offline, the to-do screen shows the stored list and keeps the add-note part visible for
		// today.
		assertTrue(screen(v).contains("Visit client"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.TodaysTask_layout).getVisibility());
	}

	@Test
	public void pastDayHidesTheAddNotePart() {
		UserActivity home = open(login("ravi", "ravi123", false));
		TodaysTaskFragment past = new TodaysTaskFragment();
		Bundle b = new Bundle();
		// 86,400,000 ms is 24 hours, so this is yesterday's date in yyyy-MM-dd.
		b.putString("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
		past.setArguments(b);
		home.StartFragment(past);
		settle();
		assertEquals(View.INVISIBLE, past.getView().findViewById(R.id.TodaysTask_layout).getVisibility());
	}

	@Test
	public void noteGoesToTheServerOnlineAndToTheDatabaseOffline() throws Exception {
		// Pins the clock's hour at 15 so that the stored note time can be checked below.
		hourNow(15);
		UserActivity home = open(login("ravi", "ravi123", false));
		click(home.getWindow().getDecorView(), R.id.User_Todo);
		click(shown(home).getView(), R.id.TodaysTask_addNotes_button);
		View v = shown(home).getView();
		assertEquals(today("yyyy-MM-dd"), shown(home).getArguments().getString("Date"));
		type(v, R.id.AddNotes_editText, "Met the client");
		click(v, R.id.AddNotes_button);
		assertEquals("Note Added Successfully", toast());
		// Online, the note goes to the server and nothing is kept locally.
		assertEquals(0, db().getNoteData().length());
		offline();
		type(v, R.id.AddNotes_editText, "Stock is low");
		click(v, R.id.AddNotes_button);
		// The offline toast is spelled differently from the online one, so each assertion shows
		// which path ran.
		assertEquals("Note Added Succesfully", toast());
		assertEquals("Stock is low", db().getNoteData().getJSONObject(0).getString("note"));
		assertTrue(db().getNoteData().getJSONObject(0).getString("note_time").startsWith("15:"));
		type(v, R.id.AddNotes_editText, "  ");
		click(v, R.id.AddNotes_button);
		// A note of spaces only is refused, and the row count stays at the one offline note.
		assertEquals("Please fill all fields", toast());
		assertEquals(1, db().getNoteData().length());
	}
}
