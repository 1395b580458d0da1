/*
 * Robolectric tests of push handling for app 1. They cover the Firebase topic subscription, action
 * extras that open a module at launch or on a new intent, the launcher handing a push to the
 * stored conference, and Pusher events on the app's channel. Activities are built through
 * ResumeJobsTest's static launch, signIn and controller, so its finish() in tearDown closes
 * whatever a test started.
 */
package us.elrotro.conferenceapp2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import de.greenrobot.event.EventBus;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.networking.NewChannelMessageEvent;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push topic, push deep links and Pusher events, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Pusher's service is out of reach: connects at once, keeps the listener. */
    static class LocalPusher extends Pusher {
        /**
         * Name given to the last subscribe call; the Pusher test expects app-1.
         */
        String channel;
        /**
         * Listener from subscribe; tests call its onEvent directly to act as events arriving on
         * the channel.
         */
        ChannelEventListener listener;

        /**
         * A fixed key suffices, since neither override calls into Pusher's own connect or
         * subscribe.
         */
        LocalPusher() {
            super("test-key");
        }

        @Override
        public void connect(ConnectionEventListener listener, ConnectionState... states) {
            // Reports CONNECTING to CONNECTED at once, so code waiting for a connection carries on
            // straight away.
            if (listener != null) // as Pusher's, connect() passes none
                listener.onConnectionStateChange(new ConnectionStateChange(ConnectionState.CONNECTING, ConnectionState.CONNECTED));
        }

        @Override
        public Channel subscribe(String channelName, ChannelEventListener listener, String... eventNames) {
            channel = channelName;
            this.listener = listener;
            // Returns no Channel; the tests need only the recorded name and listener.
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // firebase-messaging keeps one topic store per process; the new app opens its own
        Field store = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        store.setAccessible(true);
        // The field is static, so set takes null as its instance.
        store.set(null, null);
        TestSupport.start();
    }

    @After
    public void tearDown() {
        // Destroys any activity started through ResumeJobsTest before the server is stopped.
        ResumeJobsTest.finish();
        TestSupport.stopServer();
    }

    /** As the framework does for a running activity: pause, new intent, resume. */
    private static void deliver(String action, String... extra) throws Exception {
        Intent intent = new Intent().putExtra("action", action);
        // extra is read as one key followed by its value; only the first pair is used.
        if (extra.length > 0) {
            intent.putExtra(extra[0], extra[1]);
        }
        // Needs a controller from an earlier launch.
        ResumeJobsTest.controller.pause().newIntent(intent).resume();
        TestSupport.idle();
    }

    private static Bundle shownArguments() {
        // The module's parsed push parameters end up in the arguments of the fragment
        // CustomFragmentManager placed last.
        return CustomFragmentManager.getInstance().getLastFragment().getArguments();
    }

    @Test
    public void subscribesToAppTopicAfterConfiguration() throws Exception {
        ResumeJobsTest.launch(new Intent());
        // queued in firebase's preferences until Play services take it
        SharedPreferences firebase = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0);
        // Polls up to 50 times, 100 ms apart, about five seconds in all, because the topic
        // operation is queued off the test thread.
        for (int i = 0; i < 50 && firebase.getString("topic_operation_queue", "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("S!/topics/app-1,", firebase.getString("topic_operation_queue", ""));
        // The latest analytics hit must be an app view for app id 1.
        List<Map<String, String>> hits = EasyTracker.getInstance(null).getHits();
        assertEquals("appview", hits.get(hits.size() - 1).get("&t"));
        assertEquals("1", hits.get(hits.size() - 1).get("&aid"));
    }

    @Test
    public void pushActionOpensItsModuleOnce() throws Exception {
        ResumeJobsTest.signIn();
        MainFragmentActivity activity = ResumeJobsTest.launch(new Intent().putExtra("action", "s/16/survey/5"));
        assertEquals("survey", shownArguments().getString("moduleType"));
        assertEquals("5", shownArguments().getString("survey_id"));
        // The action extra is removed once handled, so a later resume cannot open the survey
        // again.
        assertFalse(activity.getIntent().hasExtra("action"));

        // Delivered to the running activity, the profile action shows profile with user_id 7
        // parsed from the path.
        deliver("m/15/profile/7");
        assertEquals("profile", shownArguments().getString("moduleType"));
        assertEquals("7", shownArguments().getString("user_id"));

        // Neither a plain resume nor the x/15/profile/8 action may add a fragment.
        int shown = CustomFragmentManager.getInstance().getLocalStackCount();
        ResumeJobsTest.resume();
        deliver("x/15/profile/8");
        assertEquals(shown, CustomFragmentManager.getInstance().getLocalStackCount());
    }

    @Test
    public void newsConsultantAndInvitationPushes() throws Exception {
        // tapped while closed: the launcher hands the push on to the stored conference
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_conf_id", 1).commit();
        // The Intent that MotherActivity starts next is relaunched as the conference activity,
        // carrying the action and consultant_id extras.
        ResumeJobsTest.launch(shadowOf(Robolectric.buildActivity(MotherActivity.class, new Intent()
                .putExtra("action", "c/14/inbox").putExtra("consultant_id", "3")).setup().get()).getNextStartedActivity());
        assertEquals("inbox", shownArguments().getString("moduleType"));
        assertEquals("3", shownArguments().getString("consultant_id"));
        deliver("sf/11/social_feed");
        assertEquals("social_feed", shownArguments().getString("moduleType"));
        int shown = CustomFragmentManager.getInstance().getLocalStackCount();
        // The same social_feed push a second time adds no fragment.
        deliver("sf/11/social_feed");
        assertEquals(shown, CustomFragmentManager.getInstance().getLocalStackCount());
        // The invitation push carries invitation_id as an extra beside the action.
        deliver("bm/13/appointments", "invitation_id", "4");
        assertEquals("appointments", shownArguments().getString("moduleType"));
    }

    @Test
    public void pusherEventsUpdateMenuAndPostChannelMessage() throws Exception {
        ResumeJobsTest.signIn();
        LocalPusher pusher = new LocalPusher();
        // Only create() runs here, so setPusher installs the local Pusher before the later
        // lifecycle steps subscribe.
        ResumeJobsTest.controller = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent().putExtra("extra_app_id", 1)).create();
        MainFragmentActivity.setPusher(pusher);
        ResumeJobsTest.controller.start().postCreate(null).resume().visible();
        TestSupport.idle();
        assertEquals("app-1", pusher.channel);

        // An update event with a one-row menu leaves exactly that row in MenuModel and shows the
        // configuration-update toast.
        pusher.listener.onEvent("app-1", "update",
                "{\"menu\":[{\"id\":\"9\",\"name\":\"Live\",\"action\":\"news/social_feed/\",\"is_default\":1}]}");
        TestSupport.idle();
        assertEquals(1, MenuModel.getAll().size());
        assertEquals("Live", MenuModel.getAll().get(0).getName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.configuration_update_msg),
                ShadowToast.getTextOfLatestToast());

        // A new-channel-message event posts a sticky NewChannelMessageEvent with channel_id c5.
        pusher.listener.onEvent("app-1", "new-channel-message", "{\"channel_id\":\"c5\"}");
        TestSupport.idle();
        assertEquals("c5", EventBus.getDefault().getStickyEvent(NewChannelMessageEvent.class).getChannelId());
    }
}
