/*
 * Background lookup of one conference by its login. doInBackground keeps the listener from its
 * first parameter, GETs the CONFERENCE_BY_LOGIN path with the login appended, and parses the body
 * as a single JSON object. onPostExecute passes the ConferenceObject or null to the listener on
 * the main thread.
 */
package us.elrotro.conferenceapp2.mother;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Finds the conference with a login (the text of its QR code). Result: the ConferenceObject, or
 * null when there is none or the request fails.
 */
public class GetByLoginConferenceAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Object> {

    public static final String TAG = GetByLoginConferenceAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String login;

    public GetByLoginConferenceAsyncTask() {
        super(TAG);
    }

    /**
     * Must be called before execute, since doInBackground reads the login. The value is appended
     * to the URL as given.
     */
    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    protected Object doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        ServerResponseModel response = ServerManager.getInstance().loadPage(Constant.CONFERENCE_BY_LOGIN + login);
        // Covers a missing network and an I/O failure (both give a null response), as well as any
        // status other than 200.
        if (response == null || response.getStatusCode() != 200) {
            CustomLog.debug(TAG, "No conference for login " + login);
            return null;
        }
        try {
            // Expects one object, not an array as the list endpoints return. A body that is not an
            // object, or that lacks name or id, becomes null through the catch.
            return ConferenceObject.parse(new JSONObject(response.getBody()));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
