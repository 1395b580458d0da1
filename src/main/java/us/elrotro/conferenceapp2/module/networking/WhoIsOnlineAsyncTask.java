/*
 * Background request for the app's online list. doInBackground keeps the listener from its first
 * parameter and GETs the app's /online path through ServerManager. onPostExecute then hands true
 * or false to that listener on the main thread.
 */
package us.elrotro.conferenceapp2.module.networking;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Asks the server who is online in the app. The listener gets true on 200, false otherwise.
 */
public class WhoIsOnlineAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = WhoIsOnlineAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    public WhoIsOnlineAsyncTask() {
        super(TAG);
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Kept in a field because onPostExecute runs after doInBackground and receives only
            // the result.
            callback = params[0];
        }
        ServerResponseModel responseModel = ServerManager.getInstance().loadPage(Constant.APPS + Constant.APP_ID + "/online");
        // A null response (no network or an I/O failure in ServerManager) and any status other
        // than 200 both give false.
        return responseModel != null && responseModel.getStatusCode() == 200;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
