package us.elrotro.conferenceapp2.module.events;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Adds an object to the favourites of a favorites module. On success the returned favourite id is
 * stored on the event and the listener gets true. A registrable task that cannot reach the server
 * keeps the add as a pending request (type 1) for a later resume; the listener then gets false.
 */
public class AddFavouriteAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = AddFavouriteAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String componentId;
    private String objectId;
    private String objectType;

    public AddFavouriteAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        String payload;
        try {
            JSONObject object = new JSONObject();
            object.put("object_id", objectId);
            object.put("object_type", objectType);
            payload = object.toString();
        } catch (JSONException e) {
            return false;
        }
        ServerResponseModel responseModel = ServerManager.getInstance().postJSONToServer(
                Constant.MODULES + componentId + "/favourites", payload, true);
        if (responseModel == null) {
            // The server cannot be reached: keep the add for later
            if (isRegistrable()) {
                new PendingRequestModel(objectId, objectType, 1).save();
                CustomLog.debug(TAG, "Favourite kept as pending: " + objectId);
            }
            return false;
        }
        if (responseModel.getStatusCode() == 200 || responseModel.getStatusCode() == 201) {
            try {
                String id = new JSONObject(responseModel.getBody()).getString("id");
                EventModel event = EventModel.get(objectId);
                event.setFavouriteRequestId(id);
                event.save();
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
