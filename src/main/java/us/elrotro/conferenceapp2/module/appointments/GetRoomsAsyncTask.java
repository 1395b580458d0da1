/*
 * Fetches the rooms endpoint of the configured app in the background and keeps only each element's
 * "name". The list goes to the listener taken from the first execute argument. Parsing happens in
 * doInBackground and delivery happens in onPostExecute through the shared callback field.
 */
package us.elrotro.conferenceapp2.module.appointments;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Loads the app's appointment rooms. The listener gets the room names as a List of String, or
 * null when the request or its parsing fails.
 */
public class GetRoomsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, List<String>> {

    public static final String TAG = GetRoomsAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    public GetRoomsAsyncTask() {
        super(TAG);
    }

    @Override
    protected List<String> doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        ServerResponseModel responseModel = ServerManager.getInstance().loadPage(Constant.APPS + Constant.APP_ID + "/rooms");
        // Only status 200 is accepted, and a null response is treated the same as a failed status.
        if (responseModel == null || responseModel.getStatusCode() != 200) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(responseModel.getBody());
            List<String> rooms = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // Each element must be an object with a "name" key. For example,
                // [{"name":"A"},{"name":"B"}] gives [A, B], and any other fields are ignored.
                rooms.add(array.getJSONObject(i).getString("name"));
            }
            CustomLog.debug(TAG, "Rooms: " + rooms);
            return rooms;
        } catch (JSONException e) {
            CustomLog.debug(TAG, "Cannot parse rooms: " + e.getMessage());
            // A parse error part way through discards the rooms already read, and the listener
            // gets null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<String> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
