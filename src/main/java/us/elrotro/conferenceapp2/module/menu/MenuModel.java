/*
 * Maps rows of the menu table to MenuModel objects and back. query runs one SELECT with an
 * optional WHERE clause and reads the cursor in rowid order, and getAll, getDefaultMenuRow and
 * getFirst all go through it. save writes a row by id, updating first and inserting only when no
 * row matched.
 */
package us.elrotro.conferenceapp2.module.menu;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A row of the drawer menu; its action is a route such as news/social_feed/.
 */
public class MenuModel {

    private String id;
    private String name;
    private String action;
    private int isDefault;

    public MenuModel(String id, String name, String action, int isDefault) {
        this.id = id;
        this.name = name;
        this.action = action;
        this.isDefault = isDefault;
    }

    private static List<MenuModel> query(String where) {
        List<MenuModel> rows = new ArrayList<>();
        // ORDER BY rowid keeps rows in the order they were stored, so getFirst and the default
        // lookup pick the earliest match. The where text must start with a space, as " WHERE
        // is_default = 1" does.
        Cursor c = Database.getDb().rawQuery("SELECT id, name, action, is_default FROM menu" + where + " ORDER BY rowid", null);
        while (c.moveToNext()) {
            rows.add(new MenuModel(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
        }
        // Closed before returning, so the cursor is released once every row has been copied into
        // the list.
        c.close();
        return rows;
    }

    public static List<MenuModel> getAll() {
        return query("");
    }

    public static MenuModel getDefaultMenuRow() {
        // With several rows flagged 1, the earliest by rowid wins; with none, the result is null.
        List<MenuModel> rows = query(" WHERE is_default = 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Throws IndexOutOfBoundsException when there are no rows.
     */
    public static MenuModel getFirst() {
        return getAll().get(0);
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("action", action);
        values.put("is_default", isDefault);
        // update returns the number of rows changed; 0 means no row has this id yet, so the same
        // values are inserted as a new row.
        if (Database.getDb().update("menu", values, "id = ?", new String[]{id}) == 0) {
            Database.getDb().insert("menu", null, values);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
