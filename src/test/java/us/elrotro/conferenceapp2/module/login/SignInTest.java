/*
 * Robolectric tests of the login async tasks: register, social auth, social connect and token
 * refresh. Most tests run them against the PlatformServer; errorPaths uses a scripted com.sun
 * HttpServer bound to the same port. run executes a task with a listener, waits up to ten seconds
 * for its background work, then idles the main looper so the result is delivered before it is
 * read. The asserted result codes are: 1 on success; 2 when the server is unreachable or answers
 * with an unexpected status or body; 3 for rejected credentials or tokens; 4 when the email or
 * social account belongs to another user.
 */
package us.elrotro.conferenceapp2.module.login;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.elrotro.conferenceapp2.TestSupport;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * EventBus calls onEvent for each posted LogOutUserEvent while the catcher is registered;
     * count lets a test check how many logouts were posted.
     */
    public static class LogOutCatcher {
        public int count;

        public void onEvent(LogOutUserEvent event) {
            count++;
        }
    }

    /**
     * Only errorPaths creates it. tearDown stops it with no delay so the port is free when the
     * next test starts its server.
     */
    private HttpServer fake;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        if (fake != null) {
            fake.stop(0);
        }
        TestSupport.stopServer();
    }

    /** null when the listener was not called */
    private static Object run(AsyncTaskBase<AsyncTaskListener, String, Integer> task) throws Exception {
        // The one-element array lets the anonymous listener store its argument; it stays null if
        // the listener is never called.
        final Object[] result = new Object[1];
        task.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object r) {
                result[0] = r;
            }
        });
        // get returns once the background work is done, but AsyncTask delivers its result on the
        // main thread, so the looper must be idled before result[0] is read.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private static Object register(String email, String password) throws Exception {
        RegisterAsyncTask task = new RegisterAsyncTask();
        task.setEmail(email);
        task.setName("Test User");
        task.setPassword(password);
        return run(task);
    }

    @Test
    public void registerSignsInOrGivesItsCode() throws Exception {
        // Registration returns 1 and signs the user in. After logOut, a wrong password returns 3,
        // an email used by a social account returns 4, and neither signs anyone in. With the
        // server stopped the request cannot connect and returns 2.
        assertEquals(1, register("new@example.com", "pw"));
        assertTrue(MainUserModel.getInstance().isAuthorised());
        assertTrue(MainUserModel.getInstance().getId() != null);
        MainUserModel.logOut();
        assertEquals(3, register("anna@example.com", "wrong"));
        assertEquals(4, register("social@example.com", "any"));
        assertFalse(MainUserModel.getInstance().isAuthorised());
        TestSupport.stopServer();
        assertEquals(2, register("anna@example.com", "secret1"));
    }

    @Test
    public void socialAuthFacebookAndLinkedIn() throws Exception {
        // Signing in with one provider and then the other must yield two different user ids; a
        // null token returns 3 and leaves no one signed in.
        assertEquals(1, run(new SocialAuthAsyncTask(new SocialMediaUser(1, "fb-token-anna2"))));
        assertTrue(MainUserModel.getInstance().isLogged());
        String facebookUser = MainUserModel.getInstance().getId();
        assertEquals(1, run(new SocialAuthAsyncTask(new SocialMediaUser(3, "li-token-new"))));
        assertTrue(MainUserModel.getInstance().isLogged());
        assertNotEquals(facebookUser, MainUserModel.getInstance().getId());
        MainUserModel.logOut();
        assertEquals(3, run(new SocialAuthAsyncTask(new SocialMediaUser(1, null))));
        assertFalse(MainUserModel.getInstance().isAuthorised());
    }

    @Test
    public void socialConnectForSignedInUser() throws Exception {
        // After registering, connecting a new token returns 1.
        assertEquals(1, register("anna@example.com", "secret1"));
        assertEquals(1, run(new SocialConnectAsyncTask(new SocialMediaUser(3, "li-token-anna"))));
        // fb-token-anna2 belongs to social@example.com
        assertEquals(4, run(new SocialConnectAsyncTask(new SocialMediaUser(1, "fb-token-anna2"))));
        // Twitter sends the stored request token pair, not the user's token
        assertEquals(3, run(new SocialConnectAsyncTask(new SocialMediaUser(2, "ignored"))));
        // The Twitter connect sends the request token pair stored in default shared preferences.
        // Storing the pair here turns the earlier 3 into 1, even though the user's own token is
        // null.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("requestToken", "tw-token").putString("requestTokenSecret", "tw-secret").commit();
        assertEquals(1, run(new SocialConnectAsyncTask(new SocialMediaUser(2, null))));
        assertTrue(MainUserModel.getInstance().isLogged());
    }

    @Test
    public void refreshStoresTokensOrSignsOut() throws Exception {
        // A refresh with the current refresh token returns 1 and stores a new one. Replaying the
        // old token returns 3, signs the user out, clears the id and posts exactly one
        // LogOutUserEvent. The finally block unregisters the catcher even if an assertion fails.
        LogOutCatcher catcher = new LogOutCatcher();
        EventBus.getDefault().register(catcher);
        try {
            assertEquals(1, register("new@example.com", "pw"));
            String used = MainUserModel.getRefreshToken();
            assertEquals(1, run(new RefreshAccessTokenAsyncTask(false)));
            assertNotEquals(used, MainUserModel.getRefreshToken());
            assertTrue(MainUserModel.getInstance().isLogged());
            // a refresh token already traded is refused
            MainUserModel.setTokens(MainUserModel.getAccessToken(), used);
            assertEquals(3, run(new RefreshAccessTokenAsyncTask(false)));
            assertFalse(MainUserModel.getInstance().isAuthorised());
            assertNull(MainUserModel.getInstance().getId());
            assertEquals(1, catcher.count);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    /** Unexpected statuses, a malformed token body and cancellation, against a scripted server. */
    @Test
    public void errorPaths() throws Exception {
        // These arrays and counters are shared with the handler, which runs on the server's
        // thread. Status 0 makes the handler count down arrived and block on release for up to ten
        // seconds, then reply 201; any other status is sent as is. requests counts every request
        // received.
        final int[] status = {500};
        final String[] body = {"{}"};
        final AtomicInteger requests = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch arrived = new CountDownLatch(1);
        // startServer set the conference.server.url property, so binding the fake to that URL's
        // port sends the app's requests to this handler.
        TestSupport.stopServer();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1",
                new URL(System.getProperty("conference.server.url")).getPort()), 0);
        fake.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                requests.incrementAndGet();
                if (status[0] == 0) {
                    arrived.countDown();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                byte[] out = body[0].getBytes("UTF-8");
                ex.sendResponseHeaders(status[0] == 0 ? 201 : status[0], out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        fake.start();

        // While every reply is a 500, register and social auth both return 2.
        assertEquals(2, register("new@example.com", "pw"));
        assertEquals(2, run(new SocialAuthAsyncTask(new SocialMediaUser(1, "t"))));
        // a refresh failing otherwise than with 401 keeps the user
        MainUserModel.setTokens("a", "r");
        assertEquals(2, run(new RefreshAccessTokenAsyncTask(false)));
        assertTrue(MainUserModel.getInstance().isAuthorised());
        MainUserModel.logOut();

        // A 200 with a non-JSON body makes register, connect and refresh return 2. A JSON body
        // without refresh_token also returns 2 and leaves no one signed in.
        status[0] = 200;
        body[0] = "<html>not tokens</html>";
        assertEquals(2, register("new@example.com", "pw"));
        assertEquals(2, run(new SocialConnectAsyncTask(new SocialMediaUser(1, "t"))));
        assertEquals(2, run(new RefreshAccessTokenAsyncTask(false)));
        body[0] = "{\"access_token\":\"a\"}";
        assertEquals(2, register("new@example.com", "pw"));
        assertFalse(MainUserModel.getInstance().isAuthorised());

        // no listener: sent all the same
        requests.set(0);
        new RegisterAsyncTask().executeTask();
        TestSupport.idle();
        assertTrue(requests.get() > 0);

        // cancelled before it runs: nothing sent
        requests.set(0);
        RegisterAsyncTask early = new RegisterAsyncTask();
        early.cancelTask();
        early.executeTask((AsyncTaskListener) null);
        TestSupport.idle();
        assertEquals(0, requests.get());

        // cancelled during the POST: the tokens that come back are discarded
        status[0] = 0;
        body[0] = "{\"access_token\":\"a\",\"refresh_token\":\"b\"}";
        final Object[] result = {null};
        RegisterAsyncTask late = new RegisterAsyncTask();
        late.setEmail("late@example.com");
        late.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object r) {
                result[0] = r;
            }
        });
        // arrived opens only once the handler holds the request, so cancelTask runs while the POST
        // is in flight. Counting down release then lets the 201 with both tokens through.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        late.cancelTask();
        release.countDown();
        TestSupport.idle();
        // Exactly one request was sent, the listener was never called and no user was signed in.
        assertEquals(1, requests.get());
        assertNull(result[0]);
        assertFalse(MainUserModel.getInstance().isAuthorised());
    }
}
