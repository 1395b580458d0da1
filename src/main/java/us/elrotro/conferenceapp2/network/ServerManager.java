/*
 * Singleton HTTP client for the conference server, built on HttpURLConnection. open prepares each
 * connection with timeouts, the language header and a bearer token when MainUserModel has one.
 * send performs the GET, POST and DELETE of loadPage, postJSONToServer and deleteFromServer, reads
 * the body into a ServerResponseModel and disconnects itself. get instead hands the open stream of
 * a configuration download, with its ETag, to a ConfigurationResponse for the caller to consume.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.configuration.ConfigurationResponse;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * HTTP access to the conference server. Every request carries the language and, once the user
 * has one, the access token. A null result means the server could not be reached.
 */
public class ServerManager {

    private static final String LOG_TAG = ServerManager.class.getName();

    private static ServerManager instance;

    public static ServerManager getInstance() {
        if (ServerManager.instance == null) {
            ServerManager.instance = new ServerManager();
        }
        return ServerManager.instance;
    }

    public SharedPreferences getDownloadsSharedPreferences() {
        return HomeApplication.getContext().getSharedPreferences("downloads", Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserSharedPreferences() {
        return HomeApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * @return the open download, or null when the configuration is unchanged (304) or cannot be had
     */
    public ConfigurationResponse get(String url, String etag) {
        // Checked first, so no connection is attempted while offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            return null;
        }
        try {
            HttpURLConnection connection = open(url, "GET");
            // Sends the stored ETag so the server can answer 304 Not Modified. That status is not
            // 200, so it ends in the null branch below, just like a real error.
            if (etag != null && !etag.equals("")) {
                connection.setRequestProperty("If-None-Match", etag);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CustomLog.debug(LOG_TAG, url + " answered " + connection.getResponseCode());
                // Only the failure path disconnects here. On 200 the connection stays open,
                // because its stream and the Client wrapper are handed to ConfigurationResponse.
                connection.disconnect();
                return null;
            }
            // The response's ETag header, or null when the server sends none, travels with the
            // stream so the caller can store it for the next request.
            return new ConfigurationResponse(connection.getInputStream(), connection.getHeaderField("ETag"),
                    new ConfigurationResponse.Client(connection));
        } catch (IOException e) {
            CustomLog.debug(LOG_TAG, "Cannot download " + url + ": " + e);
            return null;
        }
    }

    public ServerResponseModel loadPage(String url) {
        return send(url, "GET", null, true);
    }

    public ServerResponseModel postJSONToServer(String url, String payload, boolean readBody) {
        return send(url, "POST", payload, readBody);
    }

    public ServerResponseModel deleteFromServer(String url) {
        return send(url, "DELETE", null, true);
    }

    private ServerResponseModel send(String url, String method, String payload, boolean readBody) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url, method);
            // Only postJSONToServer passes a payload. The body is written as UTF-8 JSON before
            // getResponseCode, which sends the request and waits for the answer.
            if (payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(payload.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead. That stream can be null when the error has no body, which gives "". A 404
            // with a JSON error body yields a model holding 404 and that body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // With readBody false nothing is read and the body is "", but the status is still
            // returned for the caller to check.
            return new ServerResponseModel(status, readBody && in != null ? read(in) : "");
        } catch (IOException e) {
            CustomLog.debug(LOG_TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            // Runs after the body has been read or after a failure. connection is null only when
            // open itself threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Allows 15 s to connect and 30 s per read. A timeout raises an IOException, which send
        // and get turn into null.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept-Language", Constant.APP_LANGUAGE);
        String token = MainUserModel.getAccessToken();
        // With an absent or empty token no Authorization header is sent, so requests go out
        // anonymous until the user has a token.
        if (token != null && !token.equals("")) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        return connection;
    }

    /**
     * Collects the whole stream in 4 KB chunks and closes it. The bytes are decoded as UTF-8 only
     * once at the end, so multi-byte characters split across chunks stay intact.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
