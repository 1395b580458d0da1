/*
 * Turns server JSON into stored models and preference values. parseConfiguration reads the whole
 * body and writes the config, module and menu rows inside one transaction, posting an
 * UpdateConfigurationProgressEvent after each row. It then fetches the logo outside that
 * transaction and posts percent events while it downloads. The other parse methods each handle one
 * JSON body and throw JSONException to their caller.
 */
package us.elrotro.conferenceapp2.managers;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.configuration.DownloadConfigurationAsyncTask;
import us.elrotro.conferenceapp2.configuration.UpdateConfigurationProgressEvent;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceapp2.utils.FileUtils;

/**
 * Reads the server's JSON into the models.
 */
public class JSONParser {

    private static final String LOG_TAG = JSONParser.class.getName();

    /**
     * Stores the configuration, its modules and menu rows, all or nothing, posting progress per
     * item, then downloads the conference logo.
     *
     * @return false when the body cannot be read or the task was cancelled
     */
    public static boolean parseConfiguration(InputStream stream, DownloadConfigurationAsyncTask task) {
        // Taken before the transaction opens. ConfigModel.save writes through Database.getDb(),
        // the same database.
        SQLiteDatabase db = Database.getDb();
        try {
            // Reads the full body into memory first, and a malformed body raises JSONException,
            // which is caught below.
            JSONObject root = new JSONObject(ServerManager.read(stream));
            JSONObject config = root.getJSONObject("config");
            JSONArray modules = root.getJSONArray("modules");
            JSONArray menu = root.getJSONArray("menu");
            // One item for the config row, plus one per module and one per menu row: 3 modules and
            // 4 menu rows give 8.
            int allItems = 1 + modules.length() + menu.length();
            // When logo_url is absent, optString returns an empty string and the download below is
            // skipped.
            String logoUrl = config.optString("logo_url");

            // If a getString throws or the task is cancelled, endTransaction runs without
            // setTransactionSuccessful and rolls back. That undoes the deletes, so the old
            // configuration stays.
            db.beginTransaction();
            try {
                // The new modules and menu rows replace the old sets outright, while the config
                // row is replaced through its app_id key.
                db.delete("modules", null, null);
                db.delete("menu", null, null);
                new ConfigModel(config.getString("app_id"), config.getString("name"), config.getString("login_type"), logoUrl).save();
                EventBus.getDefault().post(new UpdateConfigurationProgressEvent(1, allItems));
                for (int i = 0; i < modules.length(); i++) {
                    if (task.isCancelled()) {
                        // Returning inside the try still runs endTransaction in finally, and
                        // because the transaction was not marked successful, everything written so
                        // far is rolled back.
                        return false;
                    }
                    JSONObject module = modules.getJSONObject(i);
                    new ModuleModel(module.getString("id"), module.getString("type"), module.getString("name")).save();
                    // Counts continue after the config row: module i is item 2 + i, so the first
                    // module is item 2.
                    EventBus.getDefault().post(new UpdateConfigurationProgressEvent(2 + i, allItems));
                }
                for (int i = 0; i < menu.length(); i++) {
                    if (task.isCancelled()) {
                        return false;
                    }
                    saveMenuRow(menu.getJSONObject(i));
                    // Menu row i comes after all modules: with 3 modules its count is 5 + i, and
                    // the last menu row's count equals allItems.
                    EventBus.getDefault().post(new UpdateConfigurationProgressEvent(2 + modules.length() + i, allItems));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Runs after the transaction has ended, so the network fetch does not keep it open.
            if (!logoUrl.equals("")) {
                // downloadLogo catches and logs its own IOException, so a failed logo never makes
                // this method return false.
                downloadLogo(logoUrl);
            }
            // A cancel that arrives during the logo download still returns false, although the
            // rows are already committed.
            return !task.isCancelled();
        } catch (JSONException | IOException e) {
            CustomLog.debug(LOG_TAG, "Cannot parse configuration: " + e);
            return false;
        }
    }

    private static void saveMenuRow(JSONObject row) throws JSONException {
        // is_default is optional and becomes 0 when absent.
        new MenuModel(row.getString("id"), row.getString("name"), row.getString("action"), row.optInt("is_default")).save();
    }

    /**
     * Saves the logo under the hash of its URL, posting the percent downloaded.
     */
    private static void downloadLogo(String logoUrl) {
        try {
            URLConnection connection = new URL(logoUrl).openConnection();
            // -1 when the server sends no length, and then no percent is posted.
            final int length = connection.getContentLength();
            // The file is named by the URL's String.hashCode in decimal, so the same URL always
            // maps to the same file, and the name may start with a minus sign.
            FileUtils.saveFile(String.valueOf(logoUrl.hashCode()), new FilterInputStream(connection.getInputStream()) {
                private int done;

                @Override
                public int read(byte[] buffer, int offset, int count) throws IOException {
                    int n = super.read(buffer, offset, count);
                    if (n > 0 && length > 0) {
                        done += n;
                        // Integer percent of the declared length: 30000 of 120000 bytes gives 25.
                        EventBus.getDefault().post(new UpdateDownloadingProgressEvent(done * 100 / length));
                    }
                    return n;
                }
            });
        } catch (IOException e) {
            // A failed logo leaves the stored configuration in place, and only this log line
            // records it.
            CustomLog.debug(LOG_TAG, "Cannot download logo: " + e);
        }
    }

    public static void parseMainUserTokens(String body) throws JSONException {
        JSONObject tokens = new JSONObject(body);
        // Both tokens are required, and a missing one throws JSONException before either is
        // stored.
        MainUserModel.setTokens(tokens.getString("access_token"), tokens.getString("refresh_token"));
    }

    public static void parseMainUserProfile(String body) throws JSONException {
        JSONObject profile = new JSONObject(body);
        // id is required, while email and name are optional and stored as empty strings when
        // absent.
        MainUserModel.setProfile(profile.getString("id"), profile.optString("email"), profile.optString("name"));
    }

    /**
     * A live layout update: {"menu":[rows]} replaces the menu rows.
     */
    public static void parseConfigurationLayout(String data) throws JSONException {
        JSONArray menu = new JSONObject(data).getJSONArray("menu");
        SQLiteDatabase db = Database.getDb();
        // Same all-or-nothing rule as the configuration: a bad row rolls back the delete and keeps
        // the previous menu.
        db.beginTransaction();
        try {
            db.delete("menu", null, null);
            for (int i = 0; i < menu.length(); i++) {
                saveMenuRow(menu.getJSONObject(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the id of the channel that has a new message
     */
    public static String parseShoutboxChannelNewMessage(String data) throws JSONException {
        // Returns an empty string, not null, when channel_id is absent.
        return new JSONObject(data).optString("channel_id");
    }
}
