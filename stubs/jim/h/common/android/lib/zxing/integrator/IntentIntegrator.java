// Stand-in for the zxing IntentIntegrator library; not that library. Uses the device's scanner app.
package jim.h.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 19;

    public static void initiateScan(Activity activity) {
        activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE);
    }

    /**
     * Ignores resultCode and gives "" for missing contents, whereas zxing's version gives null
     * contents unless the result is RESULT_OK.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        String contents = (intent == null) ? null : intent.getStringExtra("SCAN_RESULT");
        return new IntentResult(contents == null ? "" : contents);
    }
}
