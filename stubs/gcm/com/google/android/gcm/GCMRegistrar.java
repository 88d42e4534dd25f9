package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's client library, which no registry serves. register() keeps a
 * registration id in the app's preferences, as the service would hand one back; the
 * registered-on-server flag is kept beside it. No device or manifest check fails.
 */
public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm", REG_ID = "regId", ON_SERVER = "onServer";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String id = "reg-" + senderIds[0] + "-" + UUID.randomUUID();
		prefs(context).edit().putString(REG_ID, id).putBoolean(ON_SERVER, false).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
