/*
 * Reads and writes rows of the modules table through Database.getDb(). getByType looks up one row
 * by its type, and save writes this object back under the same columns.
 */
package us.elrotro.conferenceapp2.module;

import android.content.ContentValues;
import android.database.Cursor;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A module of the conference's configuration (news, favourites, ...), found by its type.
 */
public class ModuleModel {

    private String id;
    private String type;
    private String name;

    public ModuleModel(String id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public static ModuleModel getByType(String type) {
        // The type is passed as a bound argument, not as part of the SQL text. If several rows
        // share a type, only the first one the cursor returns is used.
        Cursor c = Database.getDb().rawQuery("SELECT id, type, name FROM modules WHERE type = ?", new String[]{type});
        try {
            return c.moveToFirst() ? new ModuleModel(c.getString(0), c.getString(1), c.getString(2)) : null;
        } finally {
            // The cursor is closed in finally, so it is released on both the found path and the
            // null path.
            c.close();
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("name", name);
        // replace is SQLite's insert-or-replace. A row that clashes on a unique column is swapped
        // for this one instead of raising an error.
        Database.getDb().replace("modules", null, values);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
