/*
 * A SQLiteOpenHelper singleton over conference.db at version 1. getDb() first binds the instance
 * to HomeApplication's application context, so callers need no earlier initialize call. It then
 * returns the writable database, and the six tables are created on first open. clear() empties
 * four configuration tables and leaves pending_requests and notifications untouched.
 */
package us.elrotro.conferenceapp2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * SQLite store of the conference's configuration, events, pending requests and notifications.
 */
public class Database extends SQLiteOpenHelper {

    private static final String LOG_TAG = Database.class.getName();

    private static Database instance;

    /**
     * The application context, compared by identity in initialize to decide whether to reopen.
     */
    private Context context;

    private Database(Context context) {
        super(context, "conference.db", null, 1);
        this.context = context;
    }

    /**
     * Opens the store of the given context's application; calling it again keeps the open one.
     */
    public static void initialize(Context context) {
        // Calls from different activities resolve to the same application context, so they compare
        // equal and keep the open helper.
        Context application = context.getApplicationContext();
        if (Database.instance == null || Database.instance.context != application) {
            if (Database.instance != null) {
                // Closes the old helper's database before replacing the helper with one for the
                // new context.
                Database.instance.close();
            }
            Database.instance = new Database(application);
            CustomLog.debug(LOG_TAG, "Initialized.");
        }
    }

    public static SQLiteDatabase getDb() {
        initialize(HomeApplication.getContext());
        // getWritableDatabase opens the file and runs onCreate on the first open. On later calls
        // it returns the already open database.
        return Database.instance.getWritableDatabase();
    }

    /**
     * Forgets the downloaded configuration and what belongs to it.
     */
    public static void clear() {
        SQLiteDatabase db = getDb();
        // A delete with a null where clause removes every row of that table.
        for (String table : new String[]{"config", "modules", "menu", "events"}) {
            db.delete(table, null, null);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config (app_id TEXT PRIMARY KEY, name TEXT, login_type TEXT, logo_url TEXT)");
        db.execSQL("CREATE TABLE modules (id TEXT PRIMARY KEY, type TEXT, name TEXT)");
        db.execSQL("CREATE TABLE menu (id TEXT PRIMARY KEY, name TEXT, action TEXT, is_default INTEGER)");
        db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, favourite_request_id TEXT)");
        // Autoincrement ids only rise, so ordering by id gives insertion order, which
        // PendingRequestModel.getAll uses.
        db.execSQL("CREATE TABLE pending_requests (id INTEGER PRIMARY KEY AUTOINCREMENT, object_id TEXT, object_type TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
