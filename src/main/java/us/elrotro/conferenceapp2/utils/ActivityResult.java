/*
 * Immutable record of the request code, result code and result Intent from one onActivityResult
 * call. Observers can match the request code and read the data later; the Intent may be null, as
 * Android can pass it.
 */
package us.elrotro.conferenceapp2.utils;

import android.content.Intent;

/**
 * One onActivityResult call, as handed to OnActivityResultObserver's observers.
 */
public class ActivityResult {

    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
