package us.elrotro.conferenceapp2.mother;

import android.app.Activity;
import android.os.Bundle;

import us.elrotro.conferenceappdemo.R;

/**
 * Shows the app name and a short text about the conference chooser.
 */
public class MotherAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mother_about_layout);
    }
}
