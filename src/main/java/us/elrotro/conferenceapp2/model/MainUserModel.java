/*
 * Wraps the user SharedPreferences from ServerManager. The static methods read and write the token
 * and profile keys, and the instance methods derive login state from them. All state lives in the
 * preferences, so the singleton instance holds no fields.
 */
package us.elrotro.conferenceapp2.model;

import android.content.SharedPreferences;

import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * The signed-in user: tokens and profile, kept in the user preferences.
 */
public class MainUserModel {

    private static MainUserModel instance;

    public static MainUserModel getInstance() {
        if (MainUserModel.instance == null) {
            MainUserModel.instance = new MainUserModel();
        }
        return MainUserModel.instance;
    }

    private static SharedPreferences preferences() {
        return ServerManager.getInstance().getUserSharedPreferences();
    }

    public static String getAccessToken() {
        // Null when no token has been stored, or after logOut.
        return preferences().getString("access_token", null);
    }

    public static String getRefreshToken() {
        return preferences().getString("refresh_token", null);
    }

    public static void setTokens(String accessToken, String refreshToken) {
        // Both tokens go in one edit, and commit writes them synchronously, so they are stored
        // together.
        preferences().edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
    }

    public static void setProfile(String id, String email, String name) {
        preferences().edit().putString("user_id", id).putString("user_email", email).putString("user_name", name).commit();
    }

    /**
     * Forgets the tokens and the profile; the device id stays.
     */
    public static void logOut() {
        // Removes the five keys written by setTokens and setProfile.
        preferences().edit().remove("access_token").remove("refresh_token").remove("user_id")
                .remove("user_email").remove("user_name").commit();
    }

    public boolean isAuthorised() {
        String token = getAccessToken();
        // An empty token counts as not authorised, the same as a missing one.
        return token != null && !token.equals("");
    }

    /**
     * Authorised and with a loaded profile.
     */
    public boolean isLogged() {
        // A user with tokens but no stored profile id is authorised but not logged.
        return isAuthorised() && getId() != null;
    }

    public String getId() {
        return preferences().getString("user_id", null);
    }
}
