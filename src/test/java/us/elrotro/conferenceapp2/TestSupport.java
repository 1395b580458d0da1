package us.elrotro.conferenceapp2;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.NoConfigurationObserver;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceappdemo.BuildConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the server stand-in on a fixed port for the whole run, fresh data each start,
 * and waiting for the app's tasks.
 */
public class TestSupport {

    private static PlatformServer server;
    private static int port;

    /**
     * Does the host's part (Firebase is started by a manifest provider, which Robolectric does
     * not run), gives each test a fresh process state (the app's singletons outlive a test in
     * Robolectric's class loader) and starts the stand-in; call first in each test.
     */
    public static PlatformServer start() throws Exception {
        PlatformServer started = startServer();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().destroy();
        HomeApplication.initImageLoader(RuntimeEnvironment.getApplication());
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ConfigurationManager.getInstance().deleteObservers();
        NoConfigurationObserver.getInstance().deleteObservers();
        MenuObserver.getInstance().deleteObservers();
        Constant.setAPP_ID(1);
        BuildConfig.IS_MOTHER = true;
        BuildConfig.IS_DEDICATED_MOTHER = false;
        return started;
    }

    /**
     * Starts the stand-in with fresh data and points the app at it.
     */
    public static PlatformServer startServer() {
        stopServer();
        server = PlatformServer.start(port);
        port = Integer.parseInt(server.getUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        System.setProperty("conference.server.url", server.getUrl());
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Lets the given time pass for a drawer's slide: Robolectric draws no frames, so the drawer's
     * scroll is computed here.
     */
    public static void settle(DrawerLayout drawer, long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Runs the main looper until the app's background tasks have finished and delivered.
     */
    public static void idle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (pool.getCompletedTaskCount() == pool.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }
}
