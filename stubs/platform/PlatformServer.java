// Stands in for the conference platform's HTTP API (it is not the real server): in memory on 127.0.0.1,
// seeded at each start from the JSON files and images in this folder (class path /platform/...).
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {

    private static final String[] PROVIDERS = {"facebook", "google", "linkedin", "twitter"};

    private static class User {
        String id, email, name, password;
        Map<String, String> tokens = new HashMap<>();
    }

    private final HttpServer server;
    private final String url;
    private final JSONArray conferences;
    private final Map<String, String> configurations = new HashMap<>();
    private final Map<String, JSONObject> appLists = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    // Keyed "userId/moduleId/favouriteId" and "appId/userId".
    private final Map<String, JSONObject> favourites = new LinkedHashMap<>();
    private final LinkedHashSet<String> online = new LinkedHashSet<>();
    private int nextFavouriteId = 1;

    private PlatformServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        conferences = new JSONArray(seed("conferences.json"));
        for (int i = 0; i < conferences.length(); i++) {
            JSONObject c = conferences.getJSONObject(i);
            for (String key : new String[]{"logo_url", "banner_url", "icon_url"}) {
                c.put(key, absolute(c.getString(key)));
            }
        }
        JSONArray configs = new JSONArray(seed("configurations.json"));
        for (int i = 0; i < configs.length(); i++) {
            JSONObject c = configs.getJSONObject(i);
            putConfiguration(Integer.parseInt(c.getJSONObject("config").getString("app_id")), c.toString());
        }
        // A seed user has email, name, an optional password and optional tokens keyed by provider.
        JSONArray seedUsers = new JSONArray(seed("users.json"));
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            User user = newUser(u.optString("email", null), u.optString("name", null), u.optString("password", null));
            for (String provider : PROVIDERS) {
                if (u.has(provider)) {
                    user.tokens.put(provider, u.getString(provider));
                }
            }
        }
        for (String name : new String[]{"counters", "rooms"}) {
            appLists.put(name, new JSONObject(seed(name + ".json")));
        }
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    synchronized (PlatformServer.this) {
                        String path = ex.getRequestURI().getPath().substring("/api".length());
                        route(ex, (ex.getRequestMethod() + path).split("/"));
                    }
                } catch (JSONException e) {
                    error(ex, 400);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server with fresh seed data; port 0 takes any free port. */
    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces an app's configuration; its ETag follows the new content. */
    public synchronized void putConfiguration(int appId, String json) {
        try {
            JSONObject body = new JSONObject(json);
            JSONObject config = body.getJSONObject("config");
            config.put("logo_url", absolute(config.optString("logo_url", "")));
            configurations.put(String.valueOf(appId), body.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) {
        String port = args.length > 0 ? args[0] : System.getProperty("conference.server.port", "8080");
        System.out.println(start(Integer.parseInt(port)).getUrl());
    }

    /** s is the method followed by the path segments after /api, e.g. {"GET", "qr", "system-demo-en"}. */
    private void route(HttpExchange ex, String[] s) throws IOException, JSONException {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        User user = authorization == null ? null : accessTokens.get(authorization.replace("Bearer ", ""));
        boolean needsUser = match(s, "GET", "me") || match(s, "POST", "auth", "connect", "*")
                || match(s, "GET", "apps", "*", "online") || (s.length >= 4 && s[1].equals("modules"));
        if (needsUser && user == null) {
            error(ex, 401);
        } else if (match(s, "GET", "configuration", "*")) {
            String body = configurations.get(s[2]);
            if (body == null) {
                error(ex, 404);
            } else {
                String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
                ex.getResponseHeaders().set("ETag", etag);
                if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    ex.sendResponseHeaders(304, -1);
                } else {
                    json(ex, 200, body);
                }
            }
        } else if (match(s, "GET", "conferences") || match(s, "GET", "conferences", "dedicated") || match(s, "GET", "qr", "*")) {
            // Search: name contains the query (any case) or login equals it; dedicated ones; one by login.
            String raw = ex.getRequestURI().getRawQuery();
            String query = raw != null && raw.startsWith("query=") ? URLDecoder.decode(raw.substring(6), "UTF-8") : "";
            JSONArray found = new JSONArray();
            for (int i = 0; i < conferences.length(); i++) {
                JSONObject c = conferences.getJSONObject(i);
                String login = c.getString("login");
                if (s[1].equals("qr") ? login.equals(s[2]) : s.length == 3 ? c.optBoolean("dedicated")
                        : c.getString("name").toLowerCase().contains(query.toLowerCase()) || login.equals(query)) {
                    found.put(c);
                }
            }
            if (!s[1].equals("qr")) {
                json(ex, 200, found);
            } else if (found.length() == 0) {
                error(ex, 404);
            } else {
                json(ex, 200, found.get(0));
            }
        } else if (s.length >= 3 && s[0].equals("POST") && s[1].equals("auth")) {
            auth(ex, s, user, body(ex));
        } else if (match(s, "GET", "me")) {
            json(ex, 200, new JSONObject().put("id", user.id).put("email", user.email).put("name", user.name));
        } else if (match(s, "GET", "images", "*")) {
            InputStream in = PlatformServer.class.getResourceAsStream("/platform/images/" + s[2]);
            if (in == null) {
                error(ex, 404);
            } else {
                send(ex, 200, "image/png", read(in));
            }
        } else if (match(s, "GET", "apps", "*", "online") && configurations.containsKey(s[2])) {
            online.add(s[2] + "/" + user.id);
            JSONArray ids = new JSONArray();
            for (String entry : online) {
                if (entry.startsWith(s[2] + "/")) {
                    ids.put(entry.substring(s[2].length() + 1));
                }
            }
            json(ex, 200, ids);
        } else if (match(s, "GET", "apps", "*", "*") && configurations.containsKey(s[2]) && appLists.containsKey(s[3])) {
            JSONArray list = appLists.get(s[3]).optJSONArray(s[2]);
            json(ex, 200, list != null ? list : new JSONArray());
        } else if (match(s, "GET", "modules", "*", "favourites")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONObject> f : favourites.entrySet()) {
                if (f.getKey().startsWith(user.id + "/" + s[2] + "/")) {
                    list.put(f.getValue());
                }
            }
            json(ex, 200, list);
        } else if (match(s, "POST", "modules", "*", "favourites")) {
            JSONObject in = body(ex);
            String id = String.valueOf(nextFavouriteId++);
            favourites.put(user.id + "/" + s[2] + "/" + id, new JSONObject().put("id", id)
                    .put("object_id", in.get("object_id").toString()).put("object_type", in.getString("object_type")));
            json(ex, 201, new JSONObject().put("id", id));
        } else if (match(s, "DELETE", "modules", "*", "favourites", "*")) {
            if (favourites.remove(user.id + "/" + s[2] + "/" + s[4]) == null) {
                error(ex, 404);
            } else {
                json(ex, 200, new JSONObject());
            }
        } else {
            error(ex, 404);
        }
    }

    private void auth(HttpExchange ex, String[] s, User user, JSONObject in) throws IOException, JSONException {
        String token = in.optString("token", null);
        if (s[2].equals("register")) {
            String email = in.optString("email", null);
            String password = in.optString("password", null);
            User existing = null;
            for (User u : users) {
                if (email != null && email.equals(u.email)) {
                    existing = u;
                }
            }
            if (existing == null) {
                json(ex, 201, tokens(newUser(email, in.optString("name", null), password)));
            } else if (existing.password == null) {
                error(ex, 409);
            } else if (existing.password.equals(password)) {
                json(ex, 200, tokens(existing));
            } else {
                error(ex, 401);
            }
        } else if (s[2].equals("refresh")) {
            User owner = refreshTokens.remove(in.optString("refresh_token", ""));
            if (owner == null) {
                error(ex, 401);
            } else {
                json(ex, 200, tokens(owner));
            }
        } else if (token == null || (s.length == 4 && s[3].equals("twitter") && !in.has("token_secret"))) {
            // Social sign-in and connect need the provider's token (Twitter: token and token_secret).
            error(ex, 401);
        } else if (s[2].matches("login_(facebook|google|linkedin)")) {
            User owner = byToken(s[2].substring(6), token);
            if (owner == null) {
                owner = newUser(null, null, null);
                owner.tokens.put(s[2].substring(6), token);
            }
            json(ex, 200, tokens(owner));
        } else if (match(s, "POST", "auth", "connect", "*") && s[3].matches("facebook|google|linkedin|twitter")) {
            User owner = byToken(s[3], token);
            if (owner != null && owner != user) {
                error(ex, 409);
            } else {
                user.tokens.put(s[3], token);
                json(ex, 200, tokens(user));
            }
        } else {
            error(ex, 404);
        }
    }

    private User newUser(String email, String name, String password) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.email = email;
        u.name = name;
        u.password = password;
        users.add(u);
        return u;
    }

    private User byToken(String provider, String token) {
        for (User u : users) {
            if (token.equals(u.tokens.get(provider))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject tokens(User u) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, u);
        refreshTokens.put(refresh, u);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh);
    }

    private String absolute(String path) {
        return path.startsWith("/") ? url + path : path;
    }

    private static boolean match(String[] s, String... pattern) {
        if (s.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < s.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(s[i])) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        return new JSONObject(new String(read(ex.getRequestBody()), "UTF-8"));
    }

    private static String seed(String name) throws IOException {
        return new String(read(PlatformServer.class.getResourceAsStream("/platform/" + name)), "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void error(HttpExchange ex, int status) throws IOException {
        json(ex, status, "{\"error\":" + status + "}");
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
