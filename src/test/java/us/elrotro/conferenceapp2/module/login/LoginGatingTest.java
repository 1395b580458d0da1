/*
 * Robolectric tests of the login gate that MainFragmentActivity shows after loading a conference.
 * As the tests assert, conference 3 requires sign-in, conference 2 offers skip, and conference 1
 * shows no login. Each launch carries an action extra, and its later removal is taken as the sign
 * that the activity got past the gate to push set-up. loginScreen builds the LoginActivity from
 * the next started intent, and signIn fills in the form, clicks sign-in, waits, and returns the
 * error text.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.TestSupport;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen as MainFragmentActivity opens it for each login type. */
@RunWith(RobolectricTestRunner.class)
public class LoginGatingTest {

    /**
     * Destroyed by closeMain before each new launch and in tearDown, so at most one
     * MainFragmentActivity is alive at a time.
     */
    private ActivityController<MainFragmentActivity> main;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        closeMain();
        TestSupport.stopServer();
    }

    private void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Opens the conference with an unknown push action, whose extra only push set-up removes. */
    private MainFragmentActivity launch(int appId) throws Exception {
        closeMain();
        Intent intent = new Intent().putExtra("extra_app_id", appId).putExtra("action", "x/1");
        main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        TestSupport.idle();
        return main.get();
    }

    private static LoginActivity loginScreen(MainFragmentActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started or the started activity is not LoginActivity, so callers
        // can assert that the gate was skipped.
        if (next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            return null;
        }
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static String signIn(LoginActivity login, String email, String password) throws Exception {
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_name)).setText("Test User");
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
        TestSupport.idle();
        return ((TextView) login.findViewById(R.id.login_error)).getText().toString();
    }

    @Test
    public void closedConferenceNeedsSignIn() throws Exception {
        MainFragmentActivity activity = launch(3);
        LoginActivity login = loginScreen(activity);
        assertNotNull(login);
        assertFalse(login.findViewById(R.id.login_skip).isShown());
        // The first two attempts must fail with the server's wrong-password and email-taken errors
        // and leave the login screen open; the third registers a new account and closes the
        // screen.
        assertEquals(login.getString(R.string.login_error_wrong_password), signIn(login, "anna@example.com", "wrong"));
        assertEquals(login.getString(R.string.login_error_email_taken), signIn(login, "social@example.com", "x"));
        assertFalse(login.isFinishing());
        signIn(login, "new@example.com", "pw");
        assertTrue(login.isFinishing());
        assertTrue(MainUserModel.getInstance().isAuthorised());
        // The action extra stays in place until MainFragmentActivity resumes after sign-in; only
        // then does push set-up remove it.
        assertNotNull(activity.getIntent().getStringExtra("action"));
        main.pause().resume();
        TestSupport.idle();
        assertNull(activity.getIntent().getStringExtra("action"));
        assertFalse(activity.isFinishing());

        // Leaving without signing in leaves the conference: back to the chooser ...
        MainUserModel.logOut();
        activity = launch(3);
        loginScreen(activity).onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MotherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // ... or, in the dedicated build, out of the app
        BuildConfig.IS_MOTHER = false;
        // IS_MOTHER false together with APP_ID 3 makes this launch behave as the dedicated build
        // of conference 3.
        Constant.setAPP_ID(3);
        activity = launch(3);
        loginScreen(activity).onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openConferenceOffersSkip() throws Exception {
        MainFragmentActivity activity = launch(2);
        LoginActivity login = loginScreen(activity);
        assertTrue(login.findViewById(R.id.login_skip).isShown());
        // For an open conference, pressing back on the login screen must not finish the main
        // activity.
        login.onBackPressed();
        assertFalse(activity.isFinishing());

        activity = launch(2);
        login = loginScreen(activity);
        login.findViewById(R.id.login_skip).performClick();
        assertTrue(login.isFinishing());
        assertFalse(activity.isFinishing());

        // skip is remembered: no login screen, straight to push set-up
        activity = launch(2);
        // After a skip, the next launch starts no login screen and the action extra is already
        // gone.
        assertNull(loginScreen(activity));
        assertNull(activity.getIntent().getStringExtra("action"));

        // no login at all
        activity = launch(1);
        assertNull(loginScreen(activity));
        assertNull(activity.getIntent().getStringExtra("action"));
        assertFalse(activity.isFinishing());
    }
}
