// Stand-in for Splunk MINT crash reporting (com.splunk.mint); not that library. Records, sends nothing.
package com.splunk.mint;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Mint {
    public static final Map<String, String> extraData = new HashMap<String, String>();
    public static boolean sessionStarted;

    public static void initAndStartSession(Context context, String apiKey) {
        sessionStarted = true;
    }

    public static void disableNetworkMonitoring() {
    }

    public static void addExtraData(String key, String value) {
        extraData.put(key, value);
    }
}
