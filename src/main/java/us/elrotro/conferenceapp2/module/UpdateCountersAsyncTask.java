/*
 * Fetches the counters endpoint of the configured app on a background thread and turns each JSON
 * element into a CounterObject. The list reaches the listener on the main thread. The listener is
 * taken from the execute arguments in doInBackground and kept in a field that onPostExecute reads
 * later, so both methods share that one field.
 */
package us.elrotro.conferenceapp2.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Loads the app's counters. The listener gets a List of CounterObject, or null when the request
 * or its parsing fails.
 */
public class UpdateCountersAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, List<CounterObject>> {

    public static final String TAG = UpdateCountersAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    public UpdateCountersAsyncTask() {
        super(TAG);
    }

    @Override
    protected List<CounterObject> doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener argument is kept; any further arguments are ignored.
            callback = params[0];
        }
        ServerResponseModel responseModel = ServerManager.getInstance().loadPage(Constant.APPS + Constant.APP_ID + "/counters");
        // A missing response and any status other than 200, 201 included, both end as a null
        // result.
        if (responseModel == null || responseModel.getStatusCode() != 200) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(responseModel.getBody());
            List<CounterObject> list = new ArrayList<CounterObject>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // getString and getInt throw when a key is missing, so one malformed element makes
                // the whole result null rather than a partial list.
                list.add(new CounterObject(o.getString("type"), o.getInt("counter"), o.getString("module_id")));
            }
            return list;
        } catch (JSONException e) {
            CustomLog.debug(TAG, "Cannot parse counters: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<CounterObject> result) {
        super.onPostExecute(result);
        // Without a listener the result is dropped.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
