/*
 * Process-wide Observable that map screens subscribe to. canInitialize calls setChanged before
 * notifying, because notifyObservers does nothing unless the object was marked changed first.
 */
package us.elrotro.conferenceapp2.module.venues;

import java.util.Observable;

/**
 * Tells map screens that they may initialize their maps now.
 */
public class MapObserver extends Observable {

    private static MapObserver instance;

    public static MapObserver getInstance() {
        if (MapObserver.instance == null) {
            MapObserver.instance = new MapObserver();
        }
        return MapObserver.instance;
    }

    public static void canInitialize() {
        MapObserver.getInstance().setChanged();
        MapObserver.getInstance().notifyObservers();
    }
}
