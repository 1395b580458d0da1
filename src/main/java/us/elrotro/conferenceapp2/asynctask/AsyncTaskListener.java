/*
 * A single callback that receives a finished task's result as a plain Object, which the receiver
 * casts.
 */
package us.elrotro.conferenceapp2.asynctask;

public interface AsyncTaskListener {
    void onTaskFinished(Object result);
}
