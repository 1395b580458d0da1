/*
 * Robolectric tests of conference navigation for app 1. They cover the side menu and its
 * Router-driven module launches, push actions that open a module, the two drawers, the back key,
 * returning to the chooser, logout and the Router's own path matching. launch() builds
 * MainFragmentActivity and keeps its drawer layout. menu(), screen() and text() then read the menu
 * list, the fragment in the content frame and a text view inside that fragment. Every test except
 * the router test calls launch first.
 */
package us.elrotro.conferenceapp2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.managers.RouterCallback;
import us.elrotro.conferenceapp2.module.ModuleFragment;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conference of app 1 (News, Favourites, Appointments, Inbox, Profile, Surveys)
 * opened from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Set by launch(); any test that reads it, or the helpers built on it, must call launch first.
     */
    private MainFragmentActivity activity;
    /**
     * Read from MainFragmentActivity's static getter right after launch, so it belongs to the
     * activity just built.
     */
    private DrawerLayout drawers;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Adds extra_app_id 1 to the caller's intent, so extras such as action reach onCreate together
     * with it.
     */
    private void launch(Intent intent) throws Exception {
        // The menu's own first show is used up, so the drawers move only when a test moves them.
        ServerManager.getInstance().getDownloadsSharedPreferences().edit().putBoolean("menu first show", false).commit();
        activity = Robolectric.buildActivity(MainFragmentActivity.class, intent.putExtra("extra_app_id", 1)).setup().get();
        TestSupport.idle();
        drawers = MainFragmentActivity.getDrawerLayout();
    }

    /**
     * Robolectric does not draw, so the drawers' slide is stepped here frame by frame.
     */
    private void back() {
        // Sends a full press, down then up, as a real key would; idling the main looper afterwards
        // runs anything the handling posted, such as a fragment transaction.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView menu() {
        return (ListView) activity.findViewById(R.id.menu_list);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Expects the shown fragment to have a view with a TextView under id; otherwise this throws
     * rather than returning empty text.
     */
    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void menuListsRowsAndTapOpensModuleThroughRouter() throws Exception {
        launch(new Intent());
        // App 1's menu has six rows, with Inbox at index 3; at start the news list is shown and
        // row 0 is checked.
        assertEquals(6, menu().getCount());
        assertEquals("Inbox", ((MenuModel) menu().getItemAtPosition(3)).getName());
        assertTrue(screen() instanceof NewsListFragment);
        assertEquals(0, menu().getCheckedItemPosition());

        // Clicks position 3 with id 3 through the list's click listener, as a tap would; the idle
        // then runs what that click posted.
        menu().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ModuleFragment);
        assertEquals("Inbox", text(R.id.module_title));
        // The generic module screen lists its parameters as "key: value" lines; the Inbox row
        // carries only moduleType.
        assertEquals("moduleType: inbox", text(R.id.module_text));
        assertEquals(3, menu().getCheckedItemPosition());

        // Read as in the Router patterns of the last test: news is the fixed segment, social_feed
        // the moduleType and 7 the action_id, which reaches the shown fragment's arguments. The
        // check moves back to row 0.
        assertTrue(ModuleManager.getInstance().launchModuleAndFindSelection("news/social_feed/7/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", screen().getArguments().getString("action_id"));
        assertEquals(NewsListFragment.TAG, CustomFragmentManager.getInstance().getLastFragmentTag());
        assertEquals(0, menu().getCheckedItemPosition());

        // A module type with no row in this menu and an unknown first segment both return false.
        assertFalse(ModuleManager.getInstance().launchModuleAndFindSelection("events/timetables/"));
        assertFalse(ModuleManager.getInstance().launchModuleAndFindSelection("unknown/social_feed/"));
        // Three entries: the start-up news list, Inbox, and the news list opened by path; the two
        // refused paths pushed nothing.
        assertEquals(3, CustomFragmentManager.getInstance().getLocalStackCount());
    }

    @Test
    public void pushOpensModuleWithParamsAndMarksRow() throws Exception {
        // The action comes with the launch intent, so the survey module opens without any tap. Its
        // parameters hold the whole action plus moduleType and survey_id parsed from it, and row
        // 5, Surveys, is checked.
        launch(new Intent().putExtra("action", "s/1/survey/5"));
        assertEquals("Surveys", text(R.id.module_title));
        assertEquals("action_id: s/1/survey/5\nmoduleType: survey\nsurvey_id: 5", text(R.id.module_text));
        assertEquals(5, menu().getCheckedItemPosition());

        Map<String, String> settings = new HashMap<String, String>();
        settings.put("moduleType", "timetables");
        // The external entry takes a settings map instead of a path; timetables has no row in this
        // menu, so it returns false.
        assertFalse(ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings));
    }

    @Test
    public void openingOneDrawerClosesOtherAndMenuTimeIsLogged() throws Exception {
        launch(new Intent());
        // The right-hand drawer is opened first, so the next step can show that opening the left
        // one closes it.
        drawers.openDrawer(Gravity.END);
        TestSupport.settle(drawers, 500);
        assertTrue(drawers.isDrawerOpen(Gravity.END));

        // The start time is taken before the menu opens, so spent is an upper bound on the time
        // the app logs.
        long start = System.currentTimeMillis();
        drawers.openDrawer(Gravity.START);
        TestSupport.settle(drawers, 500);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        assertFalse(drawers.isDrawerOpen(Gravity.END));

        // Keeps the menu open at least 300 ms, the lower bound the logged time must reach.
        Thread.sleep(300);
        drawers.closeDrawer(Gravity.START);
        TestSupport.settle(drawers, 500);
        long spent = System.currentTimeMillis() - start;
        // The last analytics hit must be the menu's timing, with &utt in milliseconds; for
        // example, 312 passes when spent is 1100.
        List<Map<String, String>> hits = EasyTracker.getInstance(activity).getHits();
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("Time - Menu Open", hit.get("&utv"));
        long logged = Long.parseLong(hit.get("&utt"));
        assertTrue(logged + " of " + spent, logged >= 300 && logged <= spent);
    }

    @Test
    public void backPopsScreenThenClosesMenuThenNeedsTwoPressesWithin2s() throws Exception {
        launch(new Intent());
        menu().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Back from Inbox pops to a stack of one, the news list, and row 0 is checked again.
        back();
        assertEquals(1, CustomFragmentManager.getInstance().getLocalStackCount());
        assertTrue(screen() instanceof NewsListFragment);
        assertEquals(0, menu().getCheckedItemPosition());

        drawers.openDrawer(Gravity.START);
        TestSupport.settle(drawers, 500);
        // With the menu open, back only closes it and shows no toast.
        back();
        TestSupport.settle(drawers, 500);
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        assertEquals(0, ShadowToast.shownToastCount());

        // Nothing is left to pop and the menu is closed, so this press only shows the double-press
        // toast.
        back();
        assertEquals(activity.getString(R.string.common_double_back_press_to_exit), ShadowToast.getTextOfLatestToast());
        // After 2.1 s the earlier press no longer counts, so the next press shows a second toast
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A press 1 s after the previous one falls inside the 2 s window and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returnToMotherForgetsConferenceAndOpensChooser() throws Exception {
        launch(new Intent());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stores a conference id and name so the test can see returnToMother remove both.
        preferences.edit().putInt("pref_conf_id", 1).putString("pref_conf_name", "Demo Conference").commit();

        MenuFragment.returnToMother(activity);
        assertFalse(preferences.contains("pref_conf_id") || preferences.contains("pref_conf_name"));
        assertFalse(ServerManager.getInstance().getDownloadsSharedPreferences().contains("PREF_LAST_CONF_DOWNLOAD_"));
        assertTrue(MenuModel.getAll().isEmpty());
        assertEquals(MotherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logOutOpensMenuAfterDelay() throws Exception {
        launch(new Intent());
        // Posting to the default EventBus reaches the activity's handler. The menu is still closed
        // after 1.4 s and open by 2 s, so the delayed open lands between those times.
        EventBus.getDefault().post(new LogOutUserEvent());
        TestSupport.settle(drawers, 1400);
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        TestSupport.settle(drawers, 600);
        assertTrue(drawers.isDrawerOpen(Gravity.START));
    }

    @Test
    public void routerMatchesSegmentBySegment() {
        // Records each params map the Router passes; the callback refuses any match that captured
        // refused.
        final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
        RouterCallback callback = new RouterCallback() {
            @Override
            public boolean run(Map<String, String> params) {
                calls.add(params);
                return !params.containsKey("refused");
            }
        };
        // Uses the shared Router directly with its own patterns. Each segment starting with a
        // colon captures a value under that name, and open returns the callback's result.
        Router router = Router.sharedRouter();
        router.map("rt/:moduleType/:action_id/", callback);
        router.map("rt/:moduleType/", callback);
        router.map("no/:refused/", callback);

        // "rt/social_feed/" fits only the two-segment pattern, so the map holds just moduleType.
        assertTrue(router.open("rt/social_feed/"));
        assertEquals("{moduleType=social_feed}", calls.get(0).toString());
        // A leading slash and a missing trailing slash still match the three-segment pattern.
        assertTrue(router.open("/rt/inbox/7"));
        assertEquals("inbox", calls.get(1).get("moduleType"));
        assertEquals("7", calls.get(1).get("action_id"));

        // A wrong first segment, too few segments or too many match nothing, so the callback is
        // not called and calls stays at 2.
        assertFalse(router.open("rx/social_feed/"));
        assertFalse(router.open("rt/"));
        assertFalse(router.open("rt/a/b/c/"));
        assertEquals(2, calls.size());
        // This path matches and the callback runs, but it returns false because the map holds
        // refused.
        assertFalse(router.open("no/x/"));
    }
}
