// Stand-in for the LinkedIn SDK's LISessionManager (sign-in service); not that library.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LISessionManager {
    private static final LISessionManager instance = new LISessionManager();
    private int lastRequestCode = -1;

    public static LISessionManager getInstance(Context context) {
        return instance;
    }

    /**
     * Only stores requestCode; the SDK's version completes the pending sign-in.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }

    public int getLastRequestCode() {
        return lastRequestCode;
    }
}
