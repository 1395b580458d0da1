package us.elrotro.conferenceapp2.managers;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Maps route formats such as "news/:moduleType/:action_id/" to callbacks. A url matches a format
 * when both have the same number of "/"-separated segments and every segment not starting with
 * ":" is equal; each ":name" segment gives the param name with the url's segment as value. For
 * example "news/social_feed/7/" against "news/:moduleType/:action_id/" gives moduleType
 * "social_feed" and action_id "7". Formats are tried in the order they were mapped.
 */
public class Router {

    private static final String LOG_TAG = Router.class.getSimpleName();

    private static Router instance;

    private Context context;
    private final Map<String, RouterCallback> routes = new LinkedHashMap<String, RouterCallback>();

    public static Router sharedRouter() {
        if (Router.instance == null) {
            Router.instance = new Router();
        }
        return Router.instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void map(String format, RouterCallback callback) {
        routes.put(format, callback);
    }

    /**
     * Calls the callback of the first format the url matches and returns its result. Returns false
     * when no format matches.
     */
    public boolean open(String url) {
        String[] urlParts = split(url);
        for (Map.Entry<String, RouterCallback> route : routes.entrySet()) {
            Map<String, String> params = match(split(route.getKey()), urlParts);
            if (params != null) {
                CustomLog.debug(LOG_TAG, "Opening " + url + " as " + route.getKey());
                return route.getValue().run(params);
            }
        }
        CustomLog.debug(LOG_TAG, "No route for " + url);
        return false;
    }

    private static Map<String, String> match(String[] formatParts, String[] urlParts) {
        if (formatParts.length != urlParts.length) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < formatParts.length; i++) {
            if (formatParts[i].startsWith(":")) {
                params.put(formatParts[i].substring(1), urlParts[i]);
            } else if (!formatParts[i].equals(urlParts[i])) {
                return null;
            }
        }
        return params;
    }

    /**
     * Leading and trailing "/" are ignored: "news/social_feed/" and "news/social_feed" are the same
     * route.
     */
    private static String[] split(String route) {
        String trimmed = route.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
