/*
 * Hosts the manager's screens as fragments in one container. Each button and menu item replaces
 * the container's fragment and records the change on the back stack, so Back returns to the
 * previous screen. The to-do and notes screens receive today's date as arguments, and check-out
 * reuses UserActivity's dialog with this screen's session and database.
 */
package com.evdarel.myfieldwork;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import bean.DatabaseHelper;
import bean.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The manager's home: Manager_Home in manager_container at start, buttons for the staff's to-dos,
 * notes and expenses, the active staff grid and check-out, and the profile and password menu.
 */
public class ManagerActivity extends ActionBarActivity implements View.OnClickListener {
	SessionManager session;
	DatabaseHelper help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		session = new SessionManager(this);
		help = new DatabaseHelper(this, "mfw_database.db", null, 1);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
		toolbar.setPadding(10, 4, 0, 4);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		// All six buttons share this activity's onClick, which tells them apart by view id.
		int[] buttons = { R.id.Manager_Home, R.id.Manager_Todo, R.id.Manager_Notes, R.id.Manager_Expenses, R.id.Manager_ActiveUsers, R.id.CheckOut };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// After a recreation the fragment manager restores the shown fragment itself, and
		// replacing it again would discard that fragment.
		if (savedInstanceState == null) {
			// This first screen is not added to the back stack, so Back from it leaves the
			// activity.
			getSupportFragmentManager().beginTransaction().replace(R.id.manager_container, new Manager_Home()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Manager_Home) {
			StartFragment(new Manager_Home());
		} else if (id == R.id.Manager_Todo) {
			StartFragment(Dated(new Manager_Todo(), "date"));
		} else if (id == R.id.Manager_Notes) {
			StartFragment(Dated(new Manager_Notes(), "Date"));
		} else if (id == R.id.Manager_Expenses) {
			StartFragment(new Manager_Expense());
		} else if (id == R.id.Manager_ActiveUsers) {
			startActivity(new Intent(this, ActiveUserGrid.class));
		} else if (id == R.id.CheckOut) {
			UserActivity.ShowAlert(this, session, help);
		}
	}

	/** Manager_Todo reads today's date as "date", Manager_Notes as "Date"; both read "dateshow". */
	public Fragment Dated(Fragment f, String key) {
		Bundle b = new Bundle();
		// The caller's key holds the date as yyyy-MM-dd. dateshow holds the day, short month, year
		// and full weekday name for display.
		b.putString(key, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		b.putString("dateshow", new SimpleDateFormat("dd MMM yyyy").format(new Date()) + " " + DateFormat.format("EEEE", new Date()));
		f.setArguments(b);
		return f;
	}

	public void StartFragment(Fragment frag) {
		// The fragment's class name becomes the name of the back-stack entry.
		getSupportFragmentManager().beginTransaction().replace(R.id.manager_container, frag)
				.addToBackStack(frag.getClass().getName()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user, menu);
		// Returning true makes the menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_myprofile) {
			StartFragment(new MyProfile());
		} else if (item.getItemId() == R.id.action_changepassword) {
			StartFragment(new ChangePassword());
		}
		return super.onOptionsItemSelected(item);
	}
}
