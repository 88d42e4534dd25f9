package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The manager's screens. */
public class ManagerTest extends Fixture {
	/**
	 * Logs in as the manager, whose login intent leads to ManagerActivity, and opens it settled.
	 */
	static ManagerActivity manager() {
		return open(login("meera", "meera123", false));
	}

	/**
	 * The fragment currently placed in the manager container, whichever button put it there.
	 */
	static Fragment shown(ManagerActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.manager_container);
	}

	/**
	 * The click settles, so the returned view already holds the fragment's loaded data.
	 */
	static View press(ManagerActivity m, int button) {
		click(m.getWindow().getDecorView(), button);
		return shown(m).getView();
	}

	@Test
	public void homeCountsTheStaffAndListsWhoIsLoggedIn() {
		get(SERVER + "Login&username=ravi&password=ravi123");
		get(SERVER + "Location&Json=" + "%5B%7B%22emp_id%22%3A%222%22%2C%22latitude%22%3A%2222.5%22%2C%22longitude%22%3A%2275.5%22%2C%22loc_date%22%3A%22d%22%2C%22loc_time%22%3A%22t%22%7D%5D");
		// The employee logged in and a location was posted directly on the server, so the home
		// screen has one logged-in row with a position.
		ManagerActivity m = manager();
		View v = shown(m).getView();
		// One of the manager's two staff is logged in.
		assertEquals("1", text(v, R.id.totalLoggedIn_text));
		assertEquals("2", text(v, R.id.totalEmp_text));
		ListView list = (ListView) v.findViewById(R.id.emp_login_list);
		// Row 0 is built fresh from the adapter, with no recycled view, to read what it shows.
		String row = screen(list.getAdapter().getView(0, null, list));
		assertTrue(row.contains("Ravi Kumar") && row.contains("22.5, 75.5") && row.contains(today("dd-MM-yyyy")));
		press(m, R.id.Manager_Notes);
		// Going to Notes and back must not add to the list, which keeps a single row.
		m.onBackPressed();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		// The profile menu item swaps in the profile fragment with the manager's name.
		shadowOf(m).clickMenuItem(R.id.action_myprofile);
		settle();
		assertEquals("Meera Shah", text(shown(m).getView(), R.id.MyProfile_name));
	}

	@Test
	public void toDosAreListedDeletedAndTheStaffGridOpensAddNote() throws Exception {
		get(SERVER + "Send_GSM_Todo&emp_id=2&title=Visit+client");
		get(SERVER + "Send_GSM_Todo&emp_id=3&title=Call+office");
		ManagerActivity m = manager();
		// Two to-dos were seeded for two employees, and both are listed.
		View v = press(m, R.id.Manager_Todo);
		ListView list = (ListView) v.findViewById(R.id.task_list);
		assertTrue(screen(list.getAdapter().getView(0, null, list)).contains("Visit client"));
		get(SERVER + "Delete_Todo&id=2");
		// The second to-do was deleted on the server first, so confirming its delete reports it
		// missing.
		list.performItemClick(null, 1, 1);
		confirm();
		assertEquals("Todo not found", toast());
		list.performItemClick(null, 0, 0);
		// The negative answer deletes nothing, so both entries stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		confirm();
		assertEquals("Todo Deleted Successfully", toast());
		assertEquals(1, list.getAdapter().getCount());
		// After one delete through the list and one on the server, the manager has no to-dos left,
		// and the server answers Status false.
		assertEquals("false", new JSONObject(get(SERVER + "Get_Todo_Emp_List&id=1")).getString("Status"));
		click(v, R.id.add_not);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView1);
		// The popup grid lists both staff, with the employee first.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Ravi Kumar", text(grid.getAdapter().getView(0, null, grid), R.id.textView1));
		// Picking a staff member replaces the shown fragment with Manager_Add_Note, carrying that
		// employee's id.
		grid.performItemClick(null, 0, 0);
		settle();
		assertTrue(shown(m) instanceof Manager_Add_Note);
		assertEquals("2", shown(m).getArguments().getString("id"));
	}

	@Test
	public void addNoteShowsTheEmployeeAndSendsTheToDo() throws Exception {
		ManagerActivity m = manager();
		// Built by hand with only the id argument, as the grid would pass it.
		Manager_Add_Note f = new Manager_Add_Note();
		Bundle b = new Bundle();
		b.putString("id", "2");
		f.setArguments(b);
		m.StartFragment(f);
		settle();
		String shown = screen(f.getView());
		// No location was posted for this employee, so the screen says so.
		assertTrue(shown.contains("Ravi Kumar") && shown.contains("ravi.kumar@example.com") && shown.contains("No location yet"));
		type(f.getView(), R.id.push_messagebox, " ");
		// A title of one space is refused before any request.
		click(f.getView(), R.id.sendpush);
		assertEquals("Title is empty", toast());
		type(f.getView(), R.id.push_messagebox, "Collect the cheque");
		click(f.getView(), R.id.sendpush);
		assertEquals("GSM Todo Send Successfully", toast());
		// The to-do is stored for today and also appears in the employee's dashboard days.
		JSONArray todos = new JSONArray(get(SERVER + "Todo&emp_id=2&date=" + today("yyyy-MM-dd")));
		assertEquals("Collect the cheque", todos.getJSONObject(0).getString("todo_title"));
		JSONArray days = new JSONArray(get(SERVER + "Dashboard_Todo_Data&user_id=2"));
		assertEquals(today("dd-MM-yyyy"), days.getJSONObject(0).getString("date"));
	}

	@Test
	public void notesListTheStaffAndRefuseAnEmptyNote() {
		ManagerActivity m = manager();
		View v = press(m, R.id.Manager_Notes);
		Spinner staff = (Spinner) v.findViewById(R.id.osversions);
		// The spinner lists the two staff, and selecting index 1 sends the note to employee 3.
		assertEquals(2, staff.getAdapter().getCount());
		assertEquals("Asha Patel", staff.getAdapter().getItem(1));
		type(v, R.id.ManagerNotes_editText, " ");
		click(v, R.id.AddNotes_button);
		assertEquals("Please fill all fields", toast());
		staff.setSelection(1);
		settle();
		type(v, R.id.ManagerNotes_editText, "Team meeting at 5");
		click(v, R.id.AddNotes_button);
		assertEquals("Note Added Succesfully", toast());
		assertEquals(1, server.noteCount("3"));
	}

	@Test
	public void noteTimeIsOnTheTwentyFourHourClock() {
		// At 15:00 local time the note time reads 15, not 3, so it uses the 24-hour clock.
		hourNow(15);
		assertTrue(new Manager_Notes().getCurrentTime().startsWith("15:"));
	}

	/** A reply that comes once the manager's screen is gone (say, the device turned) is dropped. */
	@Test
	public void repliesAfterTheScreenIsGoneAreDropped() {
		Intent in = login("meera", "meera123", false);
		ActivityController<ManagerActivity> c = Robolectric.buildActivity(ManagerActivity.class, in);
		closeBeforeTheReply(c, c::setup); // Manager_Home asks for the counts
		ActivityController<ManagerActivity> notes = Robolectric.buildActivity(ManagerActivity.class, in).setup();
		settle();
		closeBeforeTheReply(notes, () -> notes.get().findViewById(R.id.Manager_Notes).performClick());
		ActivityController<ManagerActivity> add = Robolectric.buildActivity(ManagerActivity.class, in).setup();
		settle();
		Manager_Add_Note f = new Manager_Add_Note();
		Bundle b = new Bundle();
		b.putString("id", "2");
		f.setArguments(b);
		add.get().StartFragment(f);
		settle();
		type(f.getView(), R.id.push_messagebox, "Collect the cheque");
		closeBeforeTheReply(add, () -> f.getView().findViewById(R.id.sendpush).performClick());
	}

	/**
	 * The manager's form uses its own m_ field ids but the same Add button id.
	 */
	static void add(View v, String amount, String details) {
		type(v, R.id.m_Expenses_amount, amount);
		type(v, R.id.m_Expenses_details, details);
		click(v, R.id.Expenses_add_button);
	}

	@Test
	public void expenseIsAddedOnlineAndOffline() throws Exception {
		// The hour is pinned, as in the employee's test, so the sent time's hour can be compared.
		hourNow(13);
		ManagerActivity m = manager();
		View v = press(m, R.id.Manager_Expenses);
		located(18.52, 73.85);
		add(v, " ", "Parking");
		assertEquals("Please Enter All fields", toast());
		add(v, "80", "Parking");
		assertEquals("Expenses Added Successfully", toast());
		assertTrue(get(SERVER + "Get_Expenses_By_Date&emp_id=1&date=" + today("yyyy-MM-dd")).contains("Parking"));
		assertEquals(today("HH"), sent("time").substring(0, 2));
		assertEquals("73.85 18.52", sent("longitude") + " " + sent("latitude"));
		((Map<?, ?>) field(server, "staff")).remove("1");
		add(v, "80", "Taxi");
		assertEquals("Employee not found", toast());
		offline();
		add(v, "40", "Tea");
		// Offline, the manager's screen toasts Expense Noted and stores both adds after the
		// ten-second wait.
		assertEquals("Expense Noted", toast());
		add(v, "30", "Water");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Tea", db().getexpenselist().get(0).get("Details"));
		assertEquals("Water", db().getexpenselist().get(1).get("Details"));
	}

	@Test
	public void claimedExpenseIsApprovedAndTheEmployeeSeesIt() throws Exception {
		get(SERVER + "Add_Expenses&Emp_id=2&Amount=120&Details=Fuel&Longitude=1&Latitude=1&ExpenseTime=10:00&ExpenseDate=" + today("yyyy-MM-dd"));
		get(SERVER + "Add_Expenses&Emp_id=3&Amount=60&Details=Bus&Longitude=1&Latitude=1&ExpenseTime=10:00&ExpenseDate=" + today("yyyy-MM-dd"));
		// The second employee's claim is approved first, so its row has no toggle.
		String bus = new JSONArray(get(SERVER + "Get_Expenses_By_Date&emp_id=3&date=" + today("yyyy-MM-dd"))).getJSONObject(0).getString("id");
		get(SERVICES + "Approve_Claimed_Expenses&status=A&id=" + bus);
		ManagerActivity m = manager();
		View v = press(m, R.id.Manager_Expenses);
		click(v, R.id.Expenses_claim);
		ListView list = (ListView) v.findViewById(R.id.claim_list);
		View fuel = list.getAdapter().getView(0, null, list);
		assertTrue(screen(fuel).contains("Fuel"));
		// An approved row hides its toggle.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.togglebutton).getVisibility());
		// A view recycled from a claimed row must hide the toggle again, so getView resets
		// visibility rather than keeping the old state.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, reused.findViewById(R.id.togglebutton).getVisibility());
		// Reloading the claims twice more keeps two rows and adds no duplicates.
		click(v, R.id.Expenses_claim);
		click(v, R.id.Expenses_claim);
		assertEquals(2, list.getAdapter().getCount());
		server.unreachable = true;
		click(fuel, R.id.togglebutton);
		confirm();
		assertEquals("Connection timed out", toast());
		server.unreachable = false;
		click(fuel, R.id.togglebutton);
		confirm();
		assertEquals("Expense Updated Successfully", toast());
		JSONObject claim = new JSONArray(get(SERVER + "Get_Expenses_By_Date&emp_id=2&date=" + today("yyyy-MM-dd"))).getJSONObject(0);
		assertEquals("Approved", claim.getString("status"));
		get(SERVER + "Delete_Expenses&id=" + claim.getString("id"));
		click(fuel, R.id.togglebutton);
		confirm();
		assertEquals("Expense not found", toast());
	}

	@Test
	public void activeStaffGridOpensAddNoteForThePickedEmployee() {
		ManagerActivity m = manager();
		click(m.getWindow().getDecorView(), R.id.Manager_ActiveUsers);
		ActiveUserGrid grid = open(shadowOf(m).getNextStartedActivity());
		GridView g = (GridView) grid.findViewById(R.id.gridView1);
		// Item 1 is the second staff member, so the add-note fragment opens in the grid screen's
		// second container with id 3.
		g.performItemClick(null, 1, 1);
		settle();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.manager_container2).getVisibility());
		Fragment f = grid.getSupportFragmentManager().findFragmentById(R.id.manager_container2);
		assertEquals("3", f.getArguments().getString("id"));
		assertTrue(screen(f.getView()).contains("Asha Patel"));
	}

	@Test
	public void userGridScreenShowsItsLayout() {
		// Only checks that the screen inflates a layout with a GridView.
		User_Grid_Activity a = Robolectric.setupActivity(User_Grid_Activity.class);
		assertTrue(a.findViewById(R.id.gridView1) instanceof GridView);
	}

	@Test
	public void checkOutEndsTheManagersDay() {
		ManagerActivity m = manager();
		// Check-out asks first, and confirming it finishes the screen and ends the session.
		click(m.getWindow().getDecorView(), R.id.CheckOut);
		confirm();
		assertTrue(m.isFinishing());
		assertFalse(new bean.SessionManager(app()).isLoggedIn());
	}
}
