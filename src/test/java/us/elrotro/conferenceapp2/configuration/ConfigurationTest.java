/*
 * Robolectric tests of how MainFragmentActivity downloads, stores and applies a conference
 * configuration from the PlatformServer that TestSupport.start runs for each test. Each test
 * drives the activity through its lifecycle with an ActivityController and calls TestSupport.idle
 * so background tasks and their callbacks finish before assertions run. The assertions check the
 * splash and no-configuration dialogs, the stored ConfigModel, the fragment manager's last tag and
 * the menu list. tearDown destroys any activity still alive and stops the server, so the next test
 * can start it again on the same port.
 */
package us.elrotro.conferenceapp2.configuration;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import platform.PlatformServer;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.TestSupport;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * A configuration with one module and one menu entry, so once it is applied the menu list has
     * exactly one row; resumeAppliesChangedConfigurationOnly serves it for app 1.
     */
    private static final String CHANGED = "{\"config\":{\"app_id\":\"1\",\"name\":\"Demo Conference\",\"login_type\":\"none\"},"
            + "\"modules\":[{\"id\":\"11\",\"type\":\"social_feed\",\"name\":\"News\"}],"
            + "\"menu\":[{\"id\":\"7\",\"name\":\"Latest\",\"action\":\"news/social_feed/\",\"is_default\":1}]}";

    private PlatformServer server;
    /**
     * Set by launch or directly by a test. Several tests destroy the activity themselves, so
     * tearDown checks isDestroyed before destroying it.
     */
    private ActivityController<MainFragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        TestSupport.stopServer();
    }

    /**
     * setup() runs create through resume and visible. The idle that follows waits until the
     * configuration download and its main-thread delivery are done, so the caller sees the
     * finished state.
     */
    private MainFragmentActivity launch(int appId) throws Exception {
        controller = Robolectric.buildActivity(MainFragmentActivity.class, new Intent().putExtra("extra_app_id", appId)).setup();
        TestSupport.idle();
        return controller.get();
    }

    /**
     * Casting to BitmapDrawable and reading its bitmap fails unless the header image holds a
     * loaded bitmap.
     */
    private void assertLogoShown() {
        ImageView header = (ImageView) controller.get().findViewById(R.id.menu_header_image);
        assertNotNull(((BitmapDrawable) header.getDrawable()).getBitmap());
    }

    @Test
    public void firstStartShowsSplashStoresConfigurationAndOpensDefaultModule() throws Exception {
        // Only create() runs at first, so the splash can be caught while it is still showing; the
        // wheel is looked up now because the dialog is hidden once the download ends.
        controller = Robolectric.buildActivity(MainFragmentActivity.class, new Intent().putExtra("extra_app_id", 1)).create();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(SplashScreen.getInstance().isShowing());
        CustomProgressWheel wheel = (CustomProgressWheel) splash.findViewById(R.id.progress);
        controller.start().postCreate(null).resume().visible();
        TestSupport.idle();

        // A finished download leaves the wheel full: 360 degrees of arc and "100" as percentage
        // text.
        assertEquals("100", wheel.getText());
        assertEquals(360, wheel.getProgress());
        assertFalse(SplashScreen.getInstance().isShowing());
        assertEquals("Demo Conference", ConfigModel.getByAppId("1").getName());
        assertEquals(NewsListFragment.TAG, CustomFragmentManager.getInstance().getLastFragmentTag());
        assertLogoShown();
        // The drawer is only expected to be open after looper time passes: 1500 ms are idled, then
        // settle steps its slide through 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestSupport.settle(MainFragmentActivity.getDrawerLayout(), 1000);
        assertTrue(MainFragmentActivity.getDrawerLayout().isDrawerOpen(Gravity.START));
    }

    @Test
    public void noConfigurationScreenRetriesUntilTheServerAnswers() throws Exception {
        // The server is stopped before launch, so the download fails and the no-configuration
        // dialog must show. After a restart, the dialog's retry button has to load the
        // configuration and open the default module.
        TestSupport.stopServer();
        launch(1);
        assertTrue(NoConfigurationScreen.getInstance().isShowing());

        TestSupport.startServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.retry).performClick();
        TestSupport.idle();
        assertFalse(NoConfigurationScreen.getInstance().isShowing());
        assertEquals(NewsListFragment.TAG, CustomFragmentManager.getInstance().getLastFragmentTag());
    }

    @Test
    public void cancellingTheSplashReturnsToChooserOrFinishes() throws Exception {
        // With pref_conf_id stored, cancelling the splash must finish the activity and start the
        // chooser. In the second half, IS_MOTHER is false and the activity is built with no app
        // id, so the same cancel must finish it without starting anything.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_conf_id", 1).commit();
        // the stand-in answers nothing while the test holds it, so the cancel comes mid-download
        synchronized (server) {
            controller = Robolectric.buildActivity(MainFragmentActivity.class, new Intent().putExtra("extra_app_id", 1)).create();
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SplashScreen.getInstance().getTask().isCancelled());
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MotherActivity.class.getName(), next.getComponent().getClassName());
        // The chooser built from the forwarded intent must show its landing buttons.
        MotherActivity mother = Robolectric.buildActivity(MotherActivity.class, next).setup().get();
        assertTrue(mother.findViewById(R.id.buttons_layout).isShown());

        // BuildConfig.IS_MOTHER is static, but TestSupport.start sets it back to true before every
        // test, so this change does not reach later tests.
        BuildConfig.IS_MOTHER = false;
        MainFragmentActivity other;
        synchronized (server) {
            other = Robolectric.buildActivity(MainFragmentActivity.class).create().get();
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void secondStartOpensStoredConfigurationWithoutSplash() throws Exception {
        launch(1);
        controller.pause().stop().destroy();
        // The server is stopped before the second create, so that create can only use the
        // configuration stored by the first launch. The splash must stay hidden, and the default
        // module is already open during create.
        TestSupport.stopServer();
        controller = Robolectric.buildActivity(MainFragmentActivity.class, new Intent().putExtra("extra_app_id", 1)).create();
        assertFalse(SplashScreen.getInstance().isShowing());
        assertEquals(NewsListFragment.TAG, CustomFragmentManager.getInstance().getLastFragmentTag());
        controller.start().postCreate(null).resume().visible();
        assertLogoShown();
    }

    @Test
    public void resumeAppliesChangedConfigurationOnly() throws Exception {
        launch(1);
        // The first pause/resume after the server changes the configuration must show the update
        // toast and rebuild the menu with CHANGED's single entry. The second pause/resume, with
        // nothing new on the server, must show no toast and leave one row.
        server.putConfiguration(1, CHANGED);
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.configuration_update_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.menu_list)).getCount());

        ShadowToast.reset();
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.menu_list)).getCount());
    }

    @Test
    public void leavingForTheChooserForgetsTheConfiguration() throws Exception {
        MainFragmentActivity first = launch(1);
        // returnToMother followed by destroy must delete the stored configuration for app 1;
        // launching app 2 then loads its own three-row menu from the server.
        MenuFragment.returnToMother(first);
        controller.pause().stop().destroy();
        assertNull(ConfigModel.getByAppId("1"));

        launch(2);
        ListView menu = (ListView) controller.get().findViewById(R.id.menu_list);
        assertEquals(3, menu.getCount());
        assertEquals("2", ConfigModel.getByAppId("2").getAppId());
    }

    @Test
    public void splashProgressFollowsItemsAndKeepsWithinBounds() {
        // Drives SplashScreen through its event handlers, with no activity. For 20 of 50 items the
        // arc is 20*360/50 = 144 and the text is 20*100/50 = 40. For 1 of 1000 the exact values
        // are 0.36 degrees and 0.1 percent, yet both read as 1. For 60 of 50 the result is capped
        // at 360 and "100". A download event of 50 gives 180, half the circle.
        SplashScreen.initialize(RuntimeEnvironment.getApplication());
        SplashScreen splash = SplashScreen.getInstance();
        splash.show();
        CustomProgressWheel wheel = (CustomProgressWheel) ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        splash.onEvent(new UpdateConfigurationProgressEvent(20, 50));
        assertEquals(144, wheel.getProgress());
        assertEquals("40", wheel.getText());
        assertFalse(wheel.isSpinning());
        splash.onEvent(new UpdateConfigurationProgressEvent(1, 1000));
        assertEquals(1, wheel.getProgress());
        assertEquals("1", wheel.getText());
        splash.onEvent(new UpdateConfigurationProgressEvent(60, 50));
        assertEquals(360, wheel.getProgress());
        assertEquals("100", wheel.getText());
        splash.onEvent(new UpdateDownloadingProgressEvent(50));
        assertEquals(180, wheel.getProgress());
    }

    @Test
    public void storedEtagIsKeptWhenParsingFails() throws Exception {
        // Casting null to AsyncTaskListener selects that overload of executeTask, and get() blocks
        // until the task returns. The first run stores an ETag; the second run, against a
        // configuration with only an app id, returns false and must leave that ETag unchanged.
        new DownloadConfigurationAsyncTask().executeTask((us.elrotro.conferenceapp2.asynctask.AsyncTaskListener) null).get();
        String etag = ServerManager.getInstance().getDownloadsSharedPreferences().getString("PREF_LAST_CONF_DOWNLOAD_", "");
        assertFalse(etag.isEmpty());

        server.putConfiguration(1, "{\"config\":{\"app_id\":\"1\"}}");
        assertFalse(new DownloadConfigurationAsyncTask().executeTask((us.elrotro.conferenceapp2.asynctask.AsyncTaskListener) null).get());
        assertEquals(etag, ServerManager.getInstance().getDownloadsSharedPreferences().getString("PREF_LAST_CONF_DOWNLOAD_", ""));
    }
}
