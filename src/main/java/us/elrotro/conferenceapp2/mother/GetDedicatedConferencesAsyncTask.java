/*
 * Background download of the dedicated conference list. doInBackground keeps the listener and GETs
 * CONFERENCES_DEDICATED, then parses the body with progress posting on, so
 * DownloadConferencesEvents arrive on the EventBus while the list is read. onPostExecute gives the
 * result to the listener on the main thread.
 */
package us.elrotro.conferenceapp2.mother;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Downloads the dedicated conferences, posting a DownloadConferencesEvent per conference read.
 * Result: one conference as ConferenceObject, several as a List, null on failure.
 */
public class GetDedicatedConferencesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Object> {

    public static final String TAG = GetDedicatedConferencesAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    public GetDedicatedConferencesAsyncTask() {
        super(TAG);
    }

    @Override
    protected Object doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        ServerResponseModel response = ServerManager.getInstance().loadPage(Constant.CONFERENCES_DEDICATED);
        // A null response means no network or an I/O failure. Any status other than 200 is treated
        // the same way, and no progress event is posted.
        if (response == null || response.getStatusCode() != 200) {
            CustomLog.debug(TAG, "Cannot download the dedicated conferences.");
            return null;
        }
        // true makes parseList post one DownloadConferencesEvent per element from this background
        // thread. A malformed body still returns null.
        return ConferenceObject.parseList(response.getBody(), true);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
