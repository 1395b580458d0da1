/*
 * Shows and dismisses a single indeterminate progress dialog that the user cannot cancel. The
 * static field holds only the latest one, so each showProgressDialog overwrites the reference and
 * closeProgressDialog dismisses only the most recent.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UIUtils {

    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a second close does
        // nothing.
        progressDialog = null;
    }
}
