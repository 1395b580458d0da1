// Stand-in for Google Analytics v3 EasyTracker; not that library. Records hits, sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /**
     * The context is ignored here, whereas the library's EasyTracker reads its configuration, such
     * as the tracking ID, from the app's resources through it.
     */
    public static EasyTracker getInstance(Context context) {
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /**
     * As automatic activity tracking does: a screen view named after the activity.
     */
    public void activityStart(Activity activity) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        hit.put("&cd", activity.getClass().getName());
        send(hit);
    }

    public void activityStop(Activity activity) {
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<String, String>(fields);
        merged.putAll(hit);
        hits.add(merged);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
