/*
 * A process-wide Observable singleton, created lazily on first access. update() marks it changed
 * and notifies each observer registered through getInstance().addObserver, synchronously on the
 * calling thread.
 */
package us.elrotro.conferenceapp2.configuration;

import java.util.Observable;

/**
 * Tells its observers that loading the configuration is to be tried again.
 */
public class NoConfigurationObserver extends Observable {

    private static NoConfigurationObserver instance;

    public static NoConfigurationObserver getInstance() {
        if (NoConfigurationObserver.instance == null) {
            NoConfigurationObserver.instance = new NoConfigurationObserver();
        }
        return NoConfigurationObserver.instance;
    }

    public static void update() {
        // setChanged is needed because notifyObservers does nothing unless the changed flag is
        // set, and it clears the flag afterwards.
        NoConfigurationObserver.getInstance().setChanged();
        NoConfigurationObserver.getInstance().notifyObservers();
    }
}
