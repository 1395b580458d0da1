/*
 * Holds one config row keyed by app_id. getByAppId reads a row by that key and returns null when
 * none matches. save writes all four columns with SQLite REPLACE, so saving an existing app_id
 * overwrites that row instead of adding another.
 */
package us.elrotro.conferenceapp2.model;

import android.content.ContentValues;
import android.database.Cursor;

import us.elrotro.conferenceapp2.database.Database;

/**
 * The conference's main settings from its configuration.
 */
public class ConfigModel {

    private String appId;
    private String name;
    private String loginType;
    private String logoUrl;

    public ConfigModel(String appId, String name, String loginType, String logoUrl) {
        this.appId = appId;
        this.name = name;
        this.loginType = loginType;
        this.logoUrl = logoUrl;
    }

    public static ConfigModel getByAppId(String appId) {
        // appId is bound as a parameter, so quotes in it need no escaping.
        Cursor c = Database.getDb().rawQuery("SELECT app_id, name, login_type, logo_url FROM config WHERE app_id = ?", new String[]{appId});
        try {
            return c.moveToFirst() ? new ConfigModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) : null;
        } finally {
            c.close();
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", name);
        values.put("login_type", loginType);
        values.put("logo_url", logoUrl);
        // replace deletes any row with the same app_id and inserts the new one.
        Database.getDb().replace("config", null, values);
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
