package us.elrotro.conferenceapp2.module.menu;

import java.util.Observable;

/**
 * Tells the menu that its rows or the marked row changed.
 */
public class MenuObserver extends Observable {

    private static MenuObserver instance;

    public static MenuObserver getInstance() {
        if (MenuObserver.instance == null) {
            MenuObserver.instance = new MenuObserver();
        }
        return MenuObserver.instance;
    }

    public static void update() {
        MenuObserver.getInstance().setChanged();
        MenuObserver.getInstance().notifyObservers();
    }
}
