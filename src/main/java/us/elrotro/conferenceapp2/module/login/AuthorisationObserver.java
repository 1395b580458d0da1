package us.elrotro.conferenceapp2.module.login;

import java.util.Observable;

/**
 * Tells its observers that the signed-in user's content must be set up.
 */
public class AuthorisationObserver extends Observable {

    private static AuthorisationObserver instance;

    public static AuthorisationObserver getInstance() {
        if (AuthorisationObserver.instance == null) {
            AuthorisationObserver.instance = new AuthorisationObserver();
        }
        return AuthorisationObserver.instance;
    }

    public static void setUpContent() {
        getInstance().setChanged();
        getInstance().notifyObservers();
    }
}
