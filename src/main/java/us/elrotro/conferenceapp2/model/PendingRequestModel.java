/*
 * Queues favourite changes in pending_requests. save inserts a row and keeps its generated id.
 * getAll returns every row oldest first, so replaying them in that order applies the changes as
 * they were made. delete removes one row by its id.
 */
package us.elrotro.conferenceapp2.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A favourite change that could not reach the server; type 1 adds, any other removes.
 */
public class PendingRequestModel {

    /**
     * 0 until save or getAll sets it.
     */
    private long id;
    private String objectId;
    private String objectType;
    private int type;

    public PendingRequestModel(String objectId, String objectType, int type) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.type = type;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("object_id", objectId);
        values.put("object_type", objectType);
        values.put("type", type);
        // insert returns the new row id, or -1 when the insert fails, and that value is kept here.
        id = Database.getDb().insert("pending_requests", null, values);
    }

    public static List<PendingRequestModel> getAll() {
        List<PendingRequestModel> requests = new ArrayList<>();
        // Ordering by the autoincrement id gives insertion order.
        Cursor c = Database.getDb().rawQuery("SELECT id, object_id, object_type, type FROM pending_requests ORDER BY id", null);
        while (c.moveToNext()) {
            PendingRequestModel request = new PendingRequestModel(c.getString(1), c.getString(2), c.getInt(3));
            // Set after construction because the constructor takes no id.
            request.id = c.getLong(0);
            requests.add(request);
        }
        c.close();
        return requests;
    }

    public static void delete(long id) {
        // Deleting an id that is not present changes nothing.
        Database.getDb().delete("pending_requests", "id = ?", new String[]{String.valueOf(id)});
    }

    public long getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public int getType() {
        return type;
    }
}
