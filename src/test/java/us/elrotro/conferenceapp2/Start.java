/*
 * Test-runner entry point that starts the chooser activity under Robolectric and prints its
 * visible text to standard output. The dedicated system property, read with Boolean.getBoolean,
 * sets BuildConfig.IS_DEDICATED_MOTHER before the activity is built, and the header line marks
 * that flavour. print walks the view tree depth first, in child order.
 */
package us.elrotro.conferenceapp2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * Starts the app as its host does: MotherActivity launched under Robolectric against the server
 * stand-in, then prints what its screen shows. -Ddedicated=true chooses the dedicated flavour.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.start();
        // Must run before buildActivity so the chooser sees the chosen flavour; the flag is static
        // and stays set afterwards.
        BuildConfig.IS_DEDICATED_MOTHER = Boolean.getBoolean("dedicated");
        MotherActivity activity = Robolectric.buildActivity(MotherActivity.class).setup().get();
        TestSupport.idle();
        System.out.println("== " + activity.getClass().getSimpleName() + (BuildConfig.IS_DEDICATED_MOTHER ? " (dedicated)" : ""));
        print(activity.getWindow().getDecorView());
        TestSupport.stopServer();
    }

    private void print(View view) {
        // Returning here skips the whole subtree of a view that is not shown.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so an empty search box prints its
            // hint as "[hint]", and one with no hint prints "[null]".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
