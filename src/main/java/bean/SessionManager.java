package bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdarel.myfieldwork.LoginActivity;

import java.util.HashMap;

public class SessionManager {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;
	int PRIVATE_MODE = 0;
	private static final String PREF_NAME = "MyFieldWork_Session";
	private static final String IS_LOGIN = "IsLoggedIn";
	 private static final String IS_CHECKED="IsChecked";
	public static final String KEY_id = "id";
	public static final String KEY_emp_id = "emp_id";
	public static final String KEY_user_type = "user_type";
	public static final String KEY_username = "username";
	public static final String KEY_time_period = "time_period";
	public static final String Key_user_pic = "emp_img";
	public static final String Key_profile_name = "name";
	public static final String Key_email = "email";
	public static final String Key_contact = "contact";
	public static final String KEY_password = "password";

	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	 public 	void createLoginSession(String id,String emp_id,String type,String name,String time_period,boolean status,String profname,String user_pic,String email,String contact){
		editor.putBoolean(IS_LOGIN, true);
		editor.putBoolean(IS_CHECKED, status);
		editor.putString(KEY_emp_id, emp_id);
		editor.putString(KEY_id, id);
		editor.putString(KEY_user_type, type);
		editor.putString(KEY_username, name);
		editor.putString(Key_user_pic, user_pic);
		editor.putString(Key_profile_name, profname);
		editor.putString(Key_email, email);
		editor.putString(Key_contact, contact);
		editor.putString(KEY_time_period, time_period);
		editor.commit();
	}
public  Boolean getCheckedBox(){
	return pref.getBoolean(IS_CHECKED, false);
}
public void setPassword(String password){
	editor.putString(KEY_password, password);
	editor.commit();
}
public String getPassword(){
	return pref.getString(KEY_password, null);
}
public void SetSession(Boolean status){
	editor.putBoolean(IS_LOGIN, status);
	editor.commit();
}
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_id, pref.getString(KEY_id, null));
		user.put(KEY_emp_id, pref.getString(KEY_emp_id, null));
		user.put(KEY_user_type, pref.getString(KEY_user_type, null));
		user.put(KEY_username, pref.getString(KEY_username, null));
		user.put(Key_user_pic, pref.getString(Key_user_pic, null));
		user.put(Key_profile_name, pref.getString(Key_profile_name, null));
		user.put(Key_email, pref.getString(Key_email, null));
		user.put(Key_contact, pref.getString(Key_contact, null));
		user.put(KEY_time_period, pref.getString(KEY_time_period, "1800000"));
		return user;
	}

	public void logoutUser() {
		editor.clear();
		editor.commit();
		Intent i = new Intent(_context, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(i);
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}
}
