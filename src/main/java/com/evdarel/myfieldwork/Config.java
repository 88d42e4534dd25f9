/*
 * Holds shared constants for push messaging: a server base URL, a sender id, a log tag, and the
 * broadcast action names and extra key used to deliver messages. Interface fields are implicitly
 * public, static and final.
 */
package com.evdarel.myfieldwork;

import android.graphics.Bitmap;

public interface Config {

    static final String YOUR_SERVER_URL =
            "http://app-server.example/gcm_server_files/";

    Bitmap.Config ARGB_8888 = null;
    
    // Google project id
    static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM Android Example";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidexample.gcm.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";
    
    static final String DISPLAY_REGISTRATION_MESSAGE_ACTION =
            "com.androidexample.gcm.DISPLAY_REGISTRATION_MESSAGE";

	boolean SECOND_SIMULATOR = false;
}
