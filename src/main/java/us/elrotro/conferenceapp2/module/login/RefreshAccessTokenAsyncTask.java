/*
 * Posts the stored refresh token as JSON to the authorisation refresh endpoint in the background
 * and turns the reply into a result code. A 200 or 201 body is handed to JSONParser to store the
 * new tokens, and a 401 signs the user out locally. Cancellation before or after the request falls
 * through to 2. The event bus post and the listener call both happen in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Trades the stored refresh token for new tokens. The listener gets 1 when the new tokens are
 * stored, 3 when the server refuses the refresh token (the user is then signed out and
 * LogOutUserEvent is posted) and 2 on any other failure.
 */
public class RefreshAccessTokenAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Integer> {

    public static final String TAG = RefreshAccessTokenAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    public RefreshAccessTokenAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    @Override
    protected Integer doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        // Checked before the request is built, so a task cancelled early makes no network call.
        if (!isCancelled()) {
            String payload = null;
            try {
                JSONObject refreshObject = new JSONObject();
                // The token is read when the task runs, not when it is created.
                refreshObject.put("refresh_token", MainUserModel.getRefreshToken());
                payload = refreshObject.toString();
            } catch (JSONException e) {
                return 2;
            }
            String url = Constant.CONFIGURATION_AUTHORISATION + "/refresh";
            ServerResponseModel responseModel = ServerManager.getInstance().postJSONToServer(url, payload, true);
            // Checked again after the call. A task cancelled during the request ignores the reply
            // and returns 2, even for a 401, so no sign-out happens.
            if (!isCancelled()) {
                if (responseModel != null && (responseModel.getStatusCode() == 201 || responseModel.getStatusCode() == 200)) {
                    try {
                        // Parsing stores the tokens. A body that fails to parse gives 2, not 1.
                        JSONParser.parseMainUserTokens(responseModel.getBody());
                    } catch (JSONException e) {
                        return 2;
                    }
                    return 1;
                } else if (responseModel != null && responseModel.getStatusCode() == 401) {
                    CustomLog.debug(TAG, "Refresh token refused, signing out.");
                    // The sign-out itself happens here on the background thread; only the
                    // LogOutUserEvent waits for onPostExecute.
                    MainUserModel.logOut();
                    return 3;
                }
            }
        }
        // Reached on cancellation, on a null response, or on any status other than 200, 201 and
        // 401, such as 500.
        return 2;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Posted here, on the main thread, because subscribers touch the UI.
        if (integer == 3) {
            EventBus.getDefault().post(new LogOutUserEvent());
        }
        if (callback != null) {
            callback.onTaskFinished(integer);
        }
    }
}
