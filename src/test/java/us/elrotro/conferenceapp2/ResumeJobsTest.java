/*
 * Robolectric tests of the work MainFragmentActivity does when created and resumed for app 1. That
 * work covers counter events, sending queued favourite requests, reading favourites, polling who
 * is online, fetching rooms, and housekeeping for the device id, notifications and activity
 * results. The static helpers launch, signIn, resume and finish share the controller field and are
 * reused by PushTest. launch must come before resume, and tearDown destroys the activity so each
 * test starts without one.
 */
package us.elrotro.conferenceapp2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.linkedin.platform.LISessionManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.module.appointments.GetRoomsAsyncTask;
import us.elrotro.conferenceapp2.module.events.AddFavouriteAsyncTask;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.inbox.InboxCounterChangeEvent;
import us.elrotro.conferenceapp2.module.login.RegisterAsyncTask;
import us.elrotro.conferenceapp2.module.networking.OnlineUsersChangeEvent;
import us.elrotro.conferenceapp2.module.news.NewsCounterChangeEvent;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs MainFragmentActivity runs on resume, against the server stand-in (app 1). */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest {

    /**
     * Shared with PushTest; holds the activity last built by launch or assigned directly, and
     * finish() clears it.
     */
    static ActivityController<MainFragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        finish();
        TestSupport.stopServer();
    }

    static void finish() {
        // The null check lets tearDown run after tests that never launched.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    static MainFragmentActivity launch(Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the resume jobs run once
        // here.
        controller = Robolectric.buildActivity(MainFragmentActivity.class, intent.putExtra("extra_app_id", 1)).setup();
        TestSupport.idle();
        return controller.get();
    }

    static void signIn() throws Exception {
        RegisterAsyncTask task = new RegisterAsyncTask();
        task.setEmail("ana@example.com");
        task.setName("Ana");
        task.setPassword("secret");
        // Registers with a null listener and waits up to 10 s; the task must return 1.
        assertEquals(1, (int) task.executeTask((AsyncTaskListener) null).get(10, SECONDS));
        TestSupport.idle();
    }

    static void resume() throws Exception {
        controller.pause().resume();
        TestSupport.idle();
    }

    private static boolean addFavourite(String eventId, boolean registrable) throws Exception {
        AddFavouriteAsyncTask task = new AddFavouriteAsyncTask(registrable);
        task.setComponentId("12");
        task.setObjectId(eventId);
        task.setObjectType("event");
        // Waits up to 10 s for the Boolean result; registrable is handed to the task unchanged.
        return (Boolean) task.executeTask((AsyncTaskListener) null).get(10, SECONDS);
    }

    @Test
    public void countersArriveAsStickyEvents() throws Exception {
        launch(new Intent());
        // Sticky events stay on the bus, so they can be read here after the launch posted them.
        NewsCounterChangeEvent news = EventBus.getDefault().getStickyEvent(NewsCounterChangeEvent.class);
        InboxCounterChangeEvent inbox = EventBus.getDefault().getStickyEvent(InboxCounterChangeEvent.class);
        assertEquals(3, news.getCounter());
        assertEquals("11", news.getModuleId());
        assertEquals(2, inbox.getCounter());
        assertEquals("14", inbox.getModuleId());
    }

    @Test
    public void pendingFavouritesAreSentOnResume() throws Exception {
        launch(new Intent());
        signIn();
        // e2 is favourited while online, so the call returns true.
        assertTrue(addFavourite("e2", false));
        ConnectivityManager cm = controller.get().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the e1 request returns false and is kept as the only pending
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(addFavourite("e1", true));
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(1, PendingRequestModel.getAll().size());
        // Two more pending entries are queued directly: e2, already a favourite, and e3.
        new PendingRequestModel("e2", "event", 2).save();
        new PendingRequestModel("e3", "event", 2).save(); // refused: no such favourite

        // After resume only e3 is still queued. e1 has reached the server and e2 is no longer
        // among its favourites.
        resume();
        List<PendingRequestModel> left = PendingRequestModel.getAll();
        assertEquals(1, left.size());
        assertEquals("e3", left.get(0).getObjectId());
        String favourites = ServerManager.getInstance().loadPage(Constant.MODULES + "12/favourites").getBody();
        assertTrue(favourites.contains("\"e1\""));
        assertFalse(favourites.contains("\"e2\""));
        // e1's stored event gets the request id from the server reply.
        assertNotNull(EventModel.get("e1").getFavouriteRequestId());
    }

    @Test
    public void favouritesAreReadAfterFirstConfiguration() throws Exception {
        signIn();
        // Favourite e9 is posted before the first launch, so the first configuration must read it
        // back and store the server's id on event e9.
        String body = ServerManager.getInstance().postJSONToServer(Constant.MODULES + "12/favourites",
                "{\"object_id\":\"e9\",\"object_type\":\"event\"}", true).getBody();
        launch(new Intent());
        assertEquals(new JSONObject(body).getString("id"), EventModel.get("e9").getFavouriteRequestId());
    }

    @Test
    public void whoIsOnlinePollsEveryTwoMinutesWhileInFront() throws Exception {
        launch(new Intent());
        signIn();
        resume();
        EventBus bus = EventBus.getDefault();
        Duration twoMinutes = Duration.ofMinutes(2);
        // removeStickyEvent returns the event it removed, so non-null proves resume posted one;
        // removing it means the next check sees only a fresh post.
        assertNotNull(bus.removeStickyEvent(OnlineUsersChangeEvent.class));
        // idleFor moves the main looper's clock on two minutes, which fires the next scheduled
        // poll.
        shadowOf(Looper.getMainLooper()).idleFor(twoMinutes);
        TestSupport.idle();
        assertNotNull(bus.removeStickyEvent(OnlineUsersChangeEvent.class));

        // While paused, two minutes pass with no event.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(twoMinutes);
        TestSupport.idle();
        assertNull(bus.getStickyEvent(OnlineUsersChangeEvent.class));

        // After logout, a resumed activity posts no event either.
        MainUserModel.logOut();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(twoMinutes);
        TestSupport.idle();
        assertNull(bus.getStickyEvent(OnlineUsersChangeEvent.class));
    }

    @Test
    public void roomsAreFetchedAtConfigurationCheck() throws Exception {
        launch(new Intent());
        boolean fetched = false;
        // ShadowLog keeps the log lines written under GetRoomsAsyncTask's tag; one of them must
        // list both rooms.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GetRoomsAsyncTask.TAG)) {
            fetched |= item.msg.equals("Rooms: [Room A, Room B]");
        }
        assertTrue(fetched);
    }

    @Test
    public void housekeeping() throws Exception {
        // The first ANDROID_ID is set before launch. After recreate with a new ID, the stored
        // device_id must still be the first value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        MainFragmentActivity activity = launch(new Intent());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        controller.recreate();
        TestSupport.idle();
        assertEquals("device-a", ServerManager.getInstance().getUserSharedPreferences().getString("device_id", ""));

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // A notification and a database row are added so the next resume can be seen clearing
        // both.
        nm.notify(1, new Notification.Builder(activity, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        Database.getDb().execSQL("INSERT INTO notifications (message) VALUES (?)", new Object[]{"hello"});
        resume();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, DatabaseUtils.queryNumEntries(Database.getDb(), "notifications"));

        final ActivityResult[] seen = new ActivityResult[1];
        // Keeps the ActivityResult passed as update data.
        OnActivityResultObserver.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                seen[0] = (ActivityResult) data;
            }
        });
        Intent data = new Intent();
        // Called directly. The same request code and Intent object must reach the observers, and
        // the request code must also reach the LinkedIn session manager.
        controller.get().onActivityResult(7, Activity.RESULT_OK, data);
        // Observers are removed before asserting, so the shared singleton carries none into later
        // tests.
        OnActivityResultObserver.getInstance().deleteObservers();
        assertEquals(7, seen[0].getRequestCode());
        assertSame(data, seen[0].getData());
        assertEquals(7, LISessionManager.getInstance(activity).getLastRequestCode());
    }
}
