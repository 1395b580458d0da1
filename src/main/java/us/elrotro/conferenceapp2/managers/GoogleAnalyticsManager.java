/*
 * Builds each hit as a map of parameter keys and hands it to EasyTracker to send. Both methods put
 * their hits in the UI category.
 */
package us.elrotro.conferenceapp2.managers;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends timing and event hits through EasyTracker, with Google Analytics' hit parameter names.
 */
public class GoogleAnalyticsManager {

    public static void logTime(Context context, long millis, String name) {
        Map<String, String> hit = new HashMap<String, String>();
        // A timing hit: utv names the variable and utt is the duration in milliseconds, for
        // example 1500 for 1.5 s.
        hit.put("&t", "timing");
        hit.put("&utc", "UI");
        hit.put("&utv", name);
        hit.put("&utt", String.valueOf(millis));
        EasyTracker.getInstance(context).send(hit);
    }

    public static void logEvent(Activity activity, String name, String label) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", "UI");
        hit.put("&ea", name);
        // The label is optional, so it is left out of the hit rather than added as null.
        if (label != null) {
            hit.put("&el", label);
        }
        EasyTracker.getInstance(activity).send(hit);
    }
}
