/*
 * Sends one DELETE for a single favourite of a module and reports only whether the server answered
 * 200. componentId and id must both be set before execution, because both form the URL path.
 */
package us.elrotro.conferenceapp2.module.events;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Deletes a favourite (by the id the server gave when it was added) from a favorites module. The
 * listener gets true when the server confirms with 200.
 */
public class RemoveFavouriteAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = RemoveFavouriteAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String componentId;
    private String id;

    public RemoveFavouriteAsyncTask(boolean isRegistrable) {
        // isRegistrable is only handed to the base class. Unlike the add task, this task stores no
        // pending request when the server cannot be reached.
        super(TAG, isRegistrable);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        ServerResponseModel responseModel = ServerManager.getInstance().deleteFromServer(
                Constant.MODULES + componentId + "/favourites/" + id);
        // Any status other than 200, such as 204, counts as failure. A null response also gives
        // false.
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
