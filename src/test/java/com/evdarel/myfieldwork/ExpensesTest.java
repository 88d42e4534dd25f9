package com.evdarel.myfieldwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

/** The employee's expenses and claims. */
public class ExpensesTest extends Fixture {
	/**
	 * Logs in without the photo box, so the login yields the home screen's intent, then taps
	 * Expenses and returns the view of the fragment placed in the sub container.
	 */
	static View expenses() {
		UserActivity home = open(login("ravi", "ravi123", false));
		click(home.getWindow().getDecorView(), R.id.User_Expenses);
		return home.getSupportFragmentManager().findFragmentById(R.id.Sub_container).getView();
	}

	/**
	 * Today's expenses for employee 2 as the server holds them; the tests read them by position,
	 * in the order they were added.
	 */
	static JSONArray claims() throws Exception {
		return new JSONArray(get(SERVER + "Get_Expenses_By_Date&emp_id=2&date=" + today("yyyy-MM-dd")));
	}

	/**
	 * Seeds a claim straight on the server, bypassing the app, with fixed coordinates and a 10:00
	 * time dated today.
	 */
	static void claim(String amount, String details) {
		get(SERVER + "Add_Expenses&Emp_id=2&Amount=" + amount + "&Details=" + details + "&Longitude=75.8&Latitude=22.7&ExpenseTime=10:00&ExpenseDate=" + today("yyyy-MM-dd"));
	}

	/**
	 * The click settles the request, so a toast or server change can be asserted on the next line.
	 */
	static void add(View v, String amount, String details) {
		type(v, R.id.Expenses_amount, amount);
		type(v, R.id.Expenses_details, details);
		click(v, R.id.Expenses_add_button);
	}

	@Test
	public void onlineExpenseIsClaimedOnTheServerAndListed() throws Exception {
		// Pins the local hour so the time the app sends and today("HH") are read in the same zone.
		hourNow(13);
		View v = expenses();
		// The expense carries the device position, so a fix must arrive before adding; these
		// coordinates are asserted below.
		located(18.52, 73.85);
		click(v, R.id.Expenses_expense);
		assertEquals(View.VISIBLE, v.findViewById(R.id.Expenses_view1).getVisibility());
		add(v, "250", "Taxi");
		assertEquals("Expenses Added Successfully", toast());
		assertEquals("Taxi", claims().getJSONObject(0).getString("details"));
		// Only the hour is compared, so a minute passing between adding and asserting cannot fail
		// the test.
		assertEquals(today("HH"), sent("time").substring(0, 2));
		assertEquals("73.85", sent("longitude"));
		assertEquals("18.52", sent("latitude"));
		click(v, R.id.Expenses_claim);
		String table = screen(v.findViewById(R.id.Expenses_tablelayout));
		assertTrue(table.contains("Taxi") && table.contains("Claimed"));
		// A details value of one space is refused like an empty field, and nothing is sent.
		add(v, "90", " ");
		assertEquals("Please Enter All fields", toast());
		((Map<?, ?>) field(server, "staff")).remove("2");
		add(v, "90", "Bus");
		assertEquals("Employee not found", toast());
	}

	@Test
	public void claimsShowTheirThreeStatusesAndAClaimCanBeCancelled() throws Exception {
		claim("100", "Lunch");
		claim("200", "Train");
		claim("300", "Hotel");
		// The second and third claims are approved and rejected below, which leaves the first as
		// Claimed.
		JSONArray c = claims();
		get(SERVICES + "Approve_Claimed_Expenses&status=A&id=" + c.getJSONObject(1).getString("id"));
		get(SERVICES + "Approve_Claimed_Expenses&status=R&id=" + c.getJSONObject(2).getString("id"));
		View v = expenses();
		click(v, R.id.Expenses_claim);
		TableLayout t = (TableLayout) v.findViewById(R.id.Expenses_tablelayout);
		String[] statuses = { "Claimed", "Approved", "Rejected" };
		for (int i = 0; i < 3; i++) {
			// Claim rows sit at children 1, 3 and 5 (1 + 2i), so the children in between are
			// skipped.
			TableRow row = (TableRow) t.getChildAt(1 + 2 * i);
			assertTrue(screen(row).contains(statuses[i]));
			// Column 4 is the cancel control, enabled only on the row still Claimed.
			assertEquals(i == 0, row.getChildAt(4).isEnabled());
		}
		View claimed = t.getChildAt(1);
		((ViewGroup) claimed).getChildAt(4).performClick();
		// Cancelling asks first, and the row leaves the table only after the positive answer.
		confirm();
		assertEquals(-1, t.indexOfChild(claimed));
		assertEquals(3, claims().length());
		assertFalse(claims().toString().contains("Lunch"));
	}

	@Test
	public void offlineExpenseIsStoredAfterTheLocationWaitAndCanBeDeleted() {
		View v = expenses();
		// Opening the screen is done online, and the network is cut before any add.
		offline();
		add(v, " ", "Taxi");
		assertEquals("Please Enter All fields", toast());
		add(v, "250", "Taxi");
		// The toast comes at once, but nothing is written yet, as the next check shows.
		assertEquals("Expense save", toast());
		add(v, "80", "Bus");
		assertEquals(0, db().getexpenselist().size());
		// Advances the paused main looper by ten seconds, which runs the delayed tasks that store
		// both pending expenses in the order they were added.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("250", db().getexpenselist().get(0).get("Amount"));
		assertEquals("Bus", db().getexpenselist().get(1).get("Details"));
		click(v, R.id.Expenses_claim);
		TableLayout t = (TableLayout) v.findViewById(R.id.Expenses_tablelayout);
		assertTrue(screen(t).contains("Taxi"));
		((ViewGroup) t.getChildAt(1)).getChildAt(2).performClick();
		// Only the confirmed local row is deleted, so one of the two stays.
		confirm();
		assertEquals(1, db().getexpenselist().size());
		assertFalse(screen(t).contains("Taxi"));
	}

	@Test
	public void offlineClaimsComeFromTheCacheWhenNoneAreKeptLocally() {
		claim("100", "Lunch");
		View v = expenses();
		// The claims are fetched while online, so the offline view below has something to show,
		// since no expense was kept locally.
		click(v, R.id.Expenses_claim);
		click(v, R.id.Expenses_claim);
		offline();
		click(v, R.id.Expenses_claim);
		String table = screen(v.findViewById(R.id.Expenses_tablelayout));
		assertTrue(table.contains("Lunch") && table.contains("Claimed"));
	}
}
