package com.evdarel.myfieldwork;

import android.content.Context;

/**
 * The push screens' local store. SendPushNotification sends what is typed and reads nothing back,
 * so init has nothing to open for it.
 */
public class DBAdapter {

	public static void init(Context context) {
	}
}
