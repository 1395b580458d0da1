package us.elrotro.conferenceapp2.notifications.local;

import android.content.Context;

/**
 * Holds the context local notifications are shown with. initialize must run before getInstance.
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

    public static LocalNotificationManager getInstance() {
        return instance;
    }
}
