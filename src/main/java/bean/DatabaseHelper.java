/*
 * Keeps field data in four SQLite tables until it can be sent. Each Add or Update method writes
 * one row through ContentValues, and each get method reads a whole table through rows, giving a
 * JSON array of column-to-string objects ordered by id for the sync to send. Check-in inserts a
 * time-log row, and check-out fills the newest row, which is found with the LAST_TIMELOG subquery.
 */
package bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local database (mfw_database.db): notes and expenses kept while offline, the check-in time
 * log and the location fixes that BackgroundService stores until UserActivity syncs them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	static final String NOTES = "notes", EXPENSES = "expenses", TIMELOG = "timelog", LOCATION = "location";
	/**
	 * The subquery is left without its closing parenthesis so that a caller can add a WHERE before
	 * closing it: with ")" it picks the newest row of the table, and with " WHERE emp_id = ?)" the
	 * newest row of one employee.
	 */
	static final String LAST_TIMELOG = "id = (SELECT MAX(id) FROM " + TIMELOG;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT, so amounts, coordinates and dates are stored and read back as the
		// strings the callers pass.
		db.execSQL("CREATE TABLE " + NOTES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, note TEXT, note_date TEXT, note_time TEXT, emp_id TEXT)");
		db.execSQL("CREATE TABLE " + EXPENSES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, amount TEXT, details TEXT, emp_id TEXT, expense_date TEXT, expense_time TEXT, longitude TEXT, latitude TEXT, flag TEXT)");
		db.execSQL("CREATE TABLE " + TIMELOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, emp_id TEXT, log_date TEXT, checkin_time TEXT, checkin_img TEXT, checkout_date TEXT, checkout_time TEXT, checkout_img TEXT)");
		db.execSQL("CREATE TABLE " + LOCATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, emp_id TEXT, latitude TEXT, longitude TEXT, loc_date TEXT, loc_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void AddNotes(String note, String date, String time, String emp_id) {
		ContentValues cv = new ContentValues();
		cv.put("note", note);
		cv.put("note_date", date);
		cv.put("note_time", time);
		cv.put("emp_id", emp_id);
		getWritableDatabase().insert(NOTES, null, cv);
	}

	public JSONArray getNoteData() {
		return rows(NOTES);
	}

	public void AddExpense(String amount, String details, String emp_id, String date, String time, String longitude, String latitude, String flag) {
		ContentValues cv = new ContentValues();
		cv.put("amount", amount);
		cv.put("details", details);
		cv.put("emp_id", emp_id);
		cv.put("expense_date", date);
		cv.put("expense_time", time);
		cv.put("longitude", longitude);
		cv.put("latitude", latitude);
		cv.put("flag", flag);
		getWritableDatabase().insert(EXPENSES, null, cv);
	}

	public List<HashMap<String, String>> getexpenselist() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Only amount and details are read, under the keys "Amount" and "Details", in insertion
		// order.
		Cursor c = getReadableDatabase().query(EXPENSES, new String[] { "amount", "details" }, null, null, null, null, "id");
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Amount", c.getString(0));
			map.put("Details", c.getString(1));
			list.add(map);
		}
		c.close();
		return list;
	}

	public JSONArray getExpense() {
		return rows(EXPENSES);
	}

	public void deleteExpense(String amount, String details) {
		// Every row with the same amount and details is removed, so two identical expenses are
		// deleted together.
		getWritableDatabase().delete(EXPENSES, "amount = ? AND details = ?", new String[] { amount, details });
	}

	/**
	 * checkin true inserts the day's check-in row; false writes the check-out on the employee's
	 * latest row.
	 */
	public void UpdateTimeLog(String emp_id, String date, String checkin_time, String checkin_img, String checkout_date, String checkout_time, String checkout_img, boolean checkin) {
		ContentValues cv = new ContentValues();
		if (checkin) {
			cv.put("emp_id", emp_id);
			cv.put("log_date", date);
			cv.put("checkin_time", checkin_time);
			cv.put("checkin_img", checkin_img);
			getWritableDatabase().insert(TIMELOG, null, cv);
		} else {
			cv.put("checkout_date", checkout_date);
			cv.put("checkout_time", checkout_time);
			cv.put("checkout_img", checkout_img);
			// Only this employee's newest row gets the check-out; when the employee has no row,
			// nothing is updated.
			getWritableDatabase().update(TIMELOG, cv, LAST_TIMELOG + " WHERE emp_id = ?)", new String[] { emp_id });
		}
	}

	public void SetCheckout(String time) {
		ContentValues cv = new ContentValues();
		cv.put("checkout_time", time);
		// Unlike the check-out in UpdateTimeLog, this targets the newest row of any employee.
		getWritableDatabase().update(TIMELOG, cv, LAST_TIMELOG + ")", null);
	}

	public String getEmpid() {
		Cursor c = getReadableDatabase().query(TIMELOG, new String[] { "emp_id" }, LAST_TIMELOG + ")", null, null, null, null);
		// Gives null when the time log is empty.
		String emp_id = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return emp_id;
	}

	public JSONArray getTimelog() {
		return rows(TIMELOG);
	}

	public void AddLocation(String emp_id, String latitude, String longitude, String date, String time) {
		ContentValues cv = new ContentValues();
		cv.put("emp_id", emp_id);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("loc_date", date);
		cv.put("loc_time", time);
		getWritableDatabase().insert(LOCATION, null, cv);
	}

	public JSONArray getLocationData() {
		return rows(LOCATION);
	}

	/** Deletes the synced location rows and gives how many there were. */
	public int DeleteRow() {
		// A where clause of "1" matches every row, and passing it rather than null makes SQLite
		// report how many rows were deleted.
		return getWritableDatabase().delete(LOCATION, "1", null);
	}

	JSONArray rows(String table) {
		JSONArray array = new JSONArray();
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, "id");
		while (c.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < c.getColumnCount(); i++) {
				try {
					// Each value, id included, is put as a string. A NULL column gives a null
					// string, and org.json's put drops the key for null, so a row not yet checked
					// out has no checkout_time key.
					row.put(c.getColumnName(i), c.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			array.put(row);
		}
		c.close();
		return array;
	}
}
