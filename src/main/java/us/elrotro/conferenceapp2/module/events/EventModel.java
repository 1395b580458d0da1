package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;

import us.elrotro.conferenceapp2.database.Database;

/**
 * An event of the programme with the id of the user's favourite request for it, if any.
 */
public class EventModel {

    private String id;
    private String favouriteRequestId;

    private EventModel(String id, String favouriteRequestId) {
        this.id = id;
        this.favouriteRequestId = favouriteRequestId;
    }

    /**
     * Never null: an event not stored yet comes back without a favourite.
     */
    public static EventModel get(String id) {
        Cursor c = Database.getDb().rawQuery("SELECT favourite_request_id FROM events WHERE id = ?", new String[]{id});
        try {
            return new EventModel(id, c.moveToFirst() ? c.getString(0) : null);
        } finally {
            c.close();
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("favourite_request_id", favouriteRequestId);
        Database.getDb().replace("events", null, values);
    }

    public String getFavouriteRequestId() {
        return favouriteRequestId;
    }

    public void setFavouriteRequestId(String favouriteRequestId) {
        this.favouriteRequestId = favouriteRequestId;
    }
}
