/*
 * Robolectric smoke tests for the two entry screens. The chooser must show its search view and a
 * visible QR button. The conference activity, started with app id 1, must inflate its drawer
 * layout and host a MenuFragment in the menu slot. TestSupport.start() runs before each test and
 * TestSupport.stopServer() after it.
 */
package us.elrotro.conferenceapp2;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceappdemo.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void chooserOpensWithSearchAndQrButton() {
        MotherActivity activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.search));
        assertTrue(activity.findViewById(R.id.qr_scan).isShown());
    }

    @Test
    public void conferenceOpensWithDrawerAndMenu() throws Exception {
        // The conference activity takes its app from extra_app_id; every test in these files uses
        // app 1.
        Intent intent = new Intent().putExtra("extra_app_id", 1);
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        TestSupport.idle();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_fragment) instanceof MenuFragment);
    }
}
