package us.elrotro.conferenceapp2;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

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
     * not run) and starts the stand-in; call first in each test.
     */
    public static PlatformServer start() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        return startServer();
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
     * Runs the main looper until the app's background tasks have finished and delivered.
     */
    public static void idle() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (((java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }
}
