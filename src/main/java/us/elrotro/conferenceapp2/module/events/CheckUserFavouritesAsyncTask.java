/*
 * Downloads the favourites list of one module and copies each event favourite's server id into the
 * local events table. The module id must be set with setComponentId before the task runs.
 * Favourites of other object types are skipped. The Boolean result reaches the listener from
 * onPostExecute.
 */
package us.elrotro.conferenceapp2.module.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Reads the user's favourites of a favorites module and stores each event favourite's id on its
 * EventModel, so it can be removed later. The listener gets true when the list was read.
 */
public class CheckUserFavouritesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = CheckUserFavouritesAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String componentId;

    public CheckUserFavouritesAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        // componentId forms part of the URL path, so it has to be set before execute.
        ServerResponseModel responseModel = ServerManager.getInstance().loadPage(
                Constant.MODULES + componentId + "/favourites");
        if (responseModel == null || responseModel.getStatusCode() != 200) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(responseModel.getBody());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // The type is compared exactly, so only "event" entries are stored.
                if (o.getString("object_type").equals("event")) {
                    // EventModel.get never returns null, so an event not stored yet gets a new row
                    // carrying this favourite id when it is saved.
                    EventModel event = EventModel.get(o.getString("object_id"));
                    event.setFavouriteRequestId(o.getString("id"));
                    // Each save is a separate write. A parse error at a later element keeps the
                    // earlier saves but still returns false.
                    event.save();
                }
            }
            // This is true even for an empty array. Events that are absent from the list keep any
            // favourite id they already had stored.
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
