/*
 * Fills the profile layout from the session's stored user details each time the view is created,
 * and sets the activity title on every resume.
 */
package com.evdarel.myfieldwork;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bean.SessionManager;

import java.util.HashMap;

/**
 * The profile screen: the name, e-mail and contact that the session holds.
 */
public class MyProfile extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_profile, container, false);
		HashMap<String, String> user = new SessionManager(getActivity()).getUserDetails();
		((TextView) view.findViewById(R.id.MyProfile_name)).setText(user.get(SessionManager.Key_profile_name));
		((TextView) view.findViewById(R.id.MyProfile_email)).setText(user.get(SessionManager.Key_email));
		((TextView) view.findViewById(R.id.MyProfile_contact)).setText(user.get(SessionManager.Key_contact));
		return view;
	}

	@Override
	public void onResume() {
		// Setting the title on each resume, rather than once, brings it back when this fragment is
		// shown again from the back stack.
		getActivity().setTitle("My Profile");
		super.onResume();
	}
}
