/*
 * Downloads the configuration in the background and tells a listener whether it succeeded. The
 * request sends the etag stored by the last successful download, read from the downloads shared
 * preferences. The response stream goes to JSONParser along with this task. The new etag is
 * written back under the same key only when parsing succeeds. The result is true only if a
 * response arrived and was parsed. onPostExecute passes that Boolean to the listener captured in
 * doInBackground.
 */
package us.elrotro.conferenceapp2.configuration;

import android.content.SharedPreferences;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * This class downloads the configuration from the server in the background
 * and parses it. The etag of the downloaded configuration is saved in
 * shared preferences.
 */
public class DownloadConfigurationAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = DownloadConfigurationAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    public DownloadConfigurationAsyncTask() {
        super(TAG);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(final AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener is kept. onPostExecute reads it again to report the result.
            callback = params[0];
        }

        // get last etag
        String lastEtag = ServerManager.getInstance().getDownloadsSharedPreferences()
                .getString("PREF_LAST_CONF_DOWNLOAD_", "");

        // the response stream is opened here
        ConfigurationResponse response = ServerManager.getInstance().get(Constant.CONFIGURATION_MAIN + Constant.APP_ID, lastEtag);

        // With no response there is nothing to parse, so the stored etag stays as it was.
        if (response == null) {
            return false;
        }
        // The task itself is passed to the parser together with the open stream.
        boolean ok = JSONParser.parseConfiguration(response.getStream(), this);

        // and closed here
        response.getClient().close();

        // The etag is saved only after a successful parse. A failed parse leaves the previous
        // etag, so the next request sends the same one again. commit writes the preferences
        // synchronously on this background thread.
        if (ok) {
            SharedPreferences.Editor editor = ServerManager.getInstance().getDownloadsSharedPreferences().edit();
            editor.putString("PREF_LAST_CONF_DOWNLOAD_", response.getEtag());
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs after the base class has handled the result. It is skipped when no listener was
        // given.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

}
