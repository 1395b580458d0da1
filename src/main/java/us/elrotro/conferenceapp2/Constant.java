/*
 * Builds every server endpoint once, when the class loads, by appending a path to SERVER_URL. It
 * also holds the current app id and language as mutable static state, read and changed through the
 * accessors below.
 */
package us.elrotro.conferenceapp2;

/**
 * App-wide settings. The server's base URL comes from the system property conference.server.url.
 */
public class Constant {

    /**
     * Read only once, so setting the property after the class has loaded changes neither this
     * value nor the endpoints built from it.
     */
    public static final String SERVER_URL = System.getProperty("conference.server.url", "https://app.conference-host.example/api");

    public static final String CONFIGURATION_MAIN = SERVER_URL + "/configuration/";
    public static final String CONFIGURATION_AUTHORISATION = SERVER_URL + "/auth";
    public static final String CONFIGURATION_ME = SERVER_URL + "/me";
    /**
     * The caller appends the search text after the equals sign, and nothing here encodes it.
     */
    public static final String CONFERENCES_QUERY = SERVER_URL + "/conferences?query=";
    public static final String CONFERENCES_DEDICATED = SERVER_URL + "/conferences/dedicated";
    /**
     * This and the next two end with a slash so that an id or login can be appended directly.
     */
    public static final String CONFERENCE_BY_LOGIN = SERVER_URL + "/qr/";
    public static final String APPS = SERVER_URL + "/apps/";
    public static final String MODULES = SERVER_URL + "/modules/";

    public static final String PARSE_APPLICATION_KEY = "YOUR_PARSE_APPLICATION_KEY";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    public static final String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";

    // the demo conference's app
    public static int APP_ID = 1;
    public static String APP_LANGUAGE = "en";

    public static int getAPP_ID() {
        return APP_ID;
    }

    /**
     * Later reads of APP_ID see the new id, and every method here is static and unsynchronised.
     */
    public static void setAPP_ID(int appId) {
        APP_ID = appId;
    }

    public static void setAPP_LANGUAGE(String language) {
        APP_LANGUAGE = language;
    }
}
