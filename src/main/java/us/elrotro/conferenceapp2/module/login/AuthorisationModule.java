package us.elrotro.conferenceapp2.module.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the login screen.
 */
public class AuthorisationModule {

    /**
     * @param skippable the screen offers a skip button
     * @param notify    handed back in the LoginStatusEvent the screen posts
     */
    public static void startLogin(Activity activity, boolean skippable, boolean notify) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_SKIPPABLE, skippable);
        intent.putExtra(LoginActivity.EXTRA_NOTIFY, notify);
        activity.startActivity(intent);
    }
}
