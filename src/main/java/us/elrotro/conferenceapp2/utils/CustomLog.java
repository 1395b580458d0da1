/*
 * Forwards each debug message and its tag to Android's Log.d.
 */
package us.elrotro.conferenceapp2.utils;

import android.util.Log;

public class CustomLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
