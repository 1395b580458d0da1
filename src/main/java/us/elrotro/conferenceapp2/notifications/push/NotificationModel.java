package us.elrotro.conferenceapp2.notifications.push;

import us.elrotro.conferenceapp2.database.Database;

/**
 * The stored records of received push notifications.
 */
public class NotificationModel {

    public static void deleteAll() {
        Database.getDb().delete("notifications", null, null);
    }
}
