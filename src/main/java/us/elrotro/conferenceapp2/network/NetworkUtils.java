/*
 * Connectivity check made before each server request. It asks the system ConnectivityManager for
 * the active network and reports whether one exists and is connected.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import us.elrotro.conferenceapp2.HomeApplication;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) HomeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
