package us.elrotro.conferenceapp2.utils;

import java.util.Observable;

/**
 * Hands the activity's results to its observers (fragments that started an activity for result).
 * Observers get the ActivityResult as the update's data.
 */
public class OnActivityResultObserver extends Observable {

    private static OnActivityResultObserver instance;

    public static OnActivityResultObserver getInstance() {
        if (instance == null) {
            instance = new OnActivityResultObserver();
        }
        return instance;
    }

    public static void setActivityResult(ActivityResult result) {
        getInstance().setChanged();
        getInstance().notifyObservers(result);
    }
}
