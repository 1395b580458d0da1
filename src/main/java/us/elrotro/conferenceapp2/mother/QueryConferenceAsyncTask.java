/*
 * Background conference search. The query text is URL-encoded into the CONFERENCES_QUERY path, and
 * the body is parsed as a conference array without progress events. onPostExecute hands the result
 * to the listener kept from doInBackground's first parameter. setQuery must be called before
 * execute, because encode cannot take a null query.
 */
package us.elrotro.conferenceapp2.mother;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Searches the conferences by name or login. Result: one conference as ConferenceObject, none or
 * several as a List, null on failure.
 */
public class QueryConferenceAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Object> {

    public static final String TAG = QueryConferenceAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    private String query;

    public QueryConferenceAsyncTask() {
        super(TAG);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    protected Object doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        ServerResponseModel response;
        try {
            // UTF-8 form encoding turns spaces into "+" and escapes reserved characters, so "Tech
            // Week & Co" is sent as "Tech+Week+%26+Co".
            response = ServerManager.getInstance().loadPage(Constant.CONFERENCES_QUERY + URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return null;
        }
        if (response == null || response.getStatusCode() != 200) {
            CustomLog.debug(TAG, "Query failed: " + query);
            return null;
        }
        // false means no progress events for searches. A search with no matches ("[]") gives an
        // empty List, which stays distinct from the null of a failure.
        return ConferenceObject.parseList(response.getBody(), false);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
