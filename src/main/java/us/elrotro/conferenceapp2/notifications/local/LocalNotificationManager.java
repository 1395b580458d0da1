/*
 * Keeps one LocalNotificationManager holding the given Context. Each initialize call replaces the
 * previous instance and its context.
 */
package us.elrotro.conferenceapp2.notifications.local;

import android.content.Context;

/**
 * Holds the context local notifications are shown with.
 */
public class LocalNotificationManager {

    private static LocalNotificationManager instance;

    private Context context;

    private LocalNotificationManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        instance = new LocalNotificationManager(context);
    }
}
