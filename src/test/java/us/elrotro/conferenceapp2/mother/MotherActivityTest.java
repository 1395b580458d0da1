/*
 * Robolectric tests of MotherActivity, the conference chooser, against the PlatformServer's
 * conference data. launchList focuses the landing search field so the activity switches to its
 * list, and search types into the list field, fires the IME search action and waits for the
 * results. rows reads the adapter items after the header views, naming each conference and marking
 * section headers with a leading dash. assertOpened checks that MainFragmentActivity was started
 * for a given app id and that the chooser is finishing. The tests cover search and grouping, the
 * network check, the per-language demo, QR scanning, the remembered conference, the options menu,
 * row rendering and the list in the dedicated build.
 */
package us.elrotro.conferenceapp2.mother;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.TestSupport;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotherActivityTest {

    /**
     * Prefix of scanned codes. The text after it is a conference code: an unknown one gives the
     * invalid-code error and a known one opens that conference.
     */
    private static final String QR = "https://app.conference-host.example/api/qr/";

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private MotherActivity launch(Intent intent) {
        return Robolectric.buildActivity(MotherActivity.class, intent).setup().get();
    }

    /** Focuses the landing search field and lets its animation end. */
    private MotherActivity launchList() {
        MotherActivity activity = launch(null);
        activity.findViewById(R.id.search).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private void search(Activity activity, String text) throws Exception {
        EditText field = activity.findViewById(R.id.list_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle();
    }

    /**
     * Starting at getHeaderViewsCount skips the header views. Every remaining item must be a
     * ConferenceObject or a SectionObject, or the cast fails.
     */
    private List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.conference_list);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            rows.add(row instanceof ConferenceObject ? ((ConferenceObject) row).getName() : "-" + ((SectionObject) row).getName());
        }
        return rows;
    }

    private void assertOpened(Activity activity, int id) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("extra_app_id", -1));
        assertTrue(activity.isFinishing());
    }

    /**
     * The options menu is created into a RoboMenu before the click, so the item being clicked
     * exists.
     */
    private void clickMenu(Activity activity, int id) {
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void searchListsGroupsOpensOneAndNeedsNetwork() throws Exception {
        MotherActivity activity = launchList();
        // After launchList, the landing buttons are gone and the conference list is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.buttons_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conference_list).getVisibility());

        // "zzz" matches nothing, so the empty layout shows. "o" returns upcoming conferences, then
        // a "Past conferences" section and the past ones. An empty query leaves no rows.
        search(activity, "zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        search(activity, "o");
        assertEquals(Arrays.asList("Demo Conference", "Konferencja Demo", "Mobile Summit", "-Past conferences",
                "Health Forum", "Cloud Summit"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        search(activity, "");
        assertTrue(rows(activity).isEmpty());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the search shows the no-internet toast and starts nothing.
        // Restoring the saved NetworkInfo lets "design" find a single conference, which opens
        // directly as app 6 and is stored under pref_conf_id.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(activity, "design");
        assertEquals(activity.getString(R.string.common_no_internet_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        search(activity, "design");
        assertOpened(activity, 6);
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_conf_id", -1));
    }

    @Test
    public void demoOpensTheDemoOfTheLanguage() throws Exception {
        // Locale.setDefault changes the whole JVM, so the original locale is restored in finally.
        // The demo item opens app 1 under the default locale and app 2 under Polish.
        Locale locale = Locale.getDefault();
        MotherActivity activity = launch(null);
        try {
            clickMenu(activity, R.id.demo);
            TestSupport.idle();
            assertOpened(activity, 1);
            Locale.setDefault(new Locale("pl", "PL"));
            clickMenu(activity, R.id.demo);
            TestSupport.idle();
            assertOpened(activity, 2);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void qrScanAsksForCameraThenOpensByLogin() throws Exception {
        MotherActivity activity = launch(null);
        ShadowActivity shadow = shadowOf(activity);
        // Without the camera permission, a click must request CAMERA, and whatever activity it
        // starts must not be the scanner.
        activity.findViewById(R.id.qr_scan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(shadow.getNextStartedActivity().getAction().contains("SCAN"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.qr_scan).performClick();
        // Once the permission is granted, the click starts the scanner for a result with request
        // code 19. The test then delivers results by calling onActivityResult directly with that
        // code.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(19, scan.requestCode);

        // An unknown code sets the invalid-code error on the search field. Three results each show
        // a toast, and the last toast is the scan-failure text: text that is not a conference
        // link, a result without SCAN_RESULT, and a cancelled scan.
        activity.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", QR + "nobody"));
        TestSupport.idle();
        assertEquals(activity.getString(R.string.mother_invalid_conference_code),
                ((EditText) activity.findViewById(R.id.search)).getError().toString());

        activity.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        activity.onActivityResult(19, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(19, Activity.RESULT_CANCELED, null);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.mother_qr_code_scan_fail), ShadowToast.getTextOfLatestToast());

        // A known code resolves on the server to app 2 and opens it.
        activity.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", QR + "system-demo-pl"));
        TestSupport.idle();
        assertOpened(activity, 2);
    }

    @Test
    public void tappedConferenceIsRememberedAndOpensAtNextLaunchWithPush() throws Exception {
        MotherActivity activity = launchList();
        search(activity, "summit");
        ListView list = activity.findViewById(R.id.conference_list);
        // populateItems creates the row views so performItemClick can click position 1, the first
        // row after the list's header view.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertOpened(activity, 3);

        // A relaunch carrying an action extra skips the list: it forwards straight to the
        // remembered app 3 with the same action and finishes.
        activity = launch(new Intent().putExtra("action", "news/social_feed/").putExtra("from", (String) null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("extra_app_id", -1));
        assertEquals("news/social_feed/", next.getStringExtra("action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensAboutAndAddEventPage() {
        MotherActivity activity = launch(null);
        clickMenu(activity, R.id.about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotherAboutActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutActivity = Robolectric.buildActivity(MotherAboutActivity.class, about).setup().get();
        // The about screen's visible text must include the app name.
        assertTrue(shadowOf(aboutActivity.getWindow().getDecorView()).innerText().contains(activity.getString(R.string.app_name)));

        clickMenu(activity, R.id.add_event);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The add-event item opens a VIEW intent on the URL held in the mother_add_event_url
        // string.
        assertEquals(activity.getString(R.string.mother_add_event_url), browser.getDataString());
    }

    @Test
    public void rowsShowNameDateBannerAndAnInactivePastHeader() throws Exception {
        MotherActivity activity = launchList();
        search(activity, "summit");
        ListView list = activity.findViewById(R.id.conference_list);
        shadowOf(list).populateItems();
        // Child indices count from the first visible position, hence the subtraction. Position 1
        // is the first conference, and its empty layout shows until the banner loads.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals("Mobile Summit", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("03.11.2030", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.empty_layout).getVisibility());
        // The banner loads off the main thread, so the loop sleeps and idles up to 100 times
        // (about 5 s) until the logo is visible; by then the placeholder must be gone.
        for (int i = 0; i < 100 && row.findViewById(R.id.logo).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.logo).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.empty_layout).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.logo)).getDrawable());

        // Position 2 is the past-conferences header: its section layout is visible and the adapter
        // disables it so it cannot be clicked, while position 3 is a conference and is enabled.
        View header = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, header.findViewById(R.id.section_layout).getVisibility());
        assertFalse(list.getAdapter().isEnabled(2));
        assertTrue(list.getAdapter().isEnabled(3));
    }

    @Test
    public void dedicatedListRetriesAfterFailureAndFiltersByName() throws Exception {
        // In the dedicated build, launching with the server stopped shows a splash whose
        // cannot-download text becomes visible after the failed download. Clicking that text
        // retries against the restarted server, which fills the wheel to 360, closes the splash
        // and lists this build's conferences.
        BuildConfig.IS_DEDICATED_MOTHER = true;
        TestSupport.stopServer();
        MotherActivity activity = launch(null);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        TestSupport.idle();
        TextView cannotDownload = splash.findViewById(R.id.cannot_download_text);
        assertEquals(View.VISIBLE, cannotDownload.getVisibility());

        TestSupport.startServer();
        cannotDownload.performClick();
        TestSupport.idle();
        assertFalse(splash.isShowing());
        assertEquals(360, ((CustomProgressWheel) splash.findViewById(R.id.progress)).getProgress());
        assertEquals(Arrays.asList("Demo Conference", "Mobile Summit", "-Past conferences", "Cloud Summit"), rows(activity));

        EditText field = activity.findViewById(R.id.list_search);
        // Here the field filters the loaded list as its text changes, with no search action or
        // idle, and the match ignores case. Clearing the text restores all four rows, and the
        // section header stays disabled.
        field.setText("SUMMIT");
        assertFalse(((ListView) activity.findViewById(R.id.conference_list)).getAdapter().isEnabled(2));
        assertEquals(Arrays.asList("Mobile Summit", "-Past conferences", "Cloud Summit"), rows(activity));
        field.setText("");
        assertEquals(4, rows(activity).size());
        assertTrue(activity.getActionBar().isShowing());
        clickMenu(activity, R.id.about);
        assertEquals(MotherAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
