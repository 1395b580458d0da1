package us.elrotro.conferenceapp2.asynctask;

import android.os.AsyncTask;

import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Base of the app's tasks. A registrable task keeps its request for later when the server cannot
 * be reached.
 */
public abstract class AsyncTaskBase<P, G, R> extends AsyncTask<P, G, R> {

    private final String tag;
    private final boolean isRegistrable;

    public AsyncTaskBase(String tag) {
        this(tag, false);
    }

    public AsyncTaskBase(String tag, boolean isRegistrable) {
        this(tag, isRegistrable, false);
    }

    public AsyncTaskBase(String tag, boolean isRegistrable, boolean canWait) {
        this.tag = tag;
        this.isRegistrable = isRegistrable;
    }

    /**
     * Runs on the thread pool, so tasks do not wait for each other.
     */
    @SafeVarargs
    public final AsyncTask<P, G, R> executeTask(P... params) {
        CustomLog.debug(tag, "Execute.");
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void cancelTask() {
        CustomLog.debug(tag, "Cancel.");
        cancel(true);
    }

    protected boolean isRegistrable() {
        return isRegistrable;
    }
}
