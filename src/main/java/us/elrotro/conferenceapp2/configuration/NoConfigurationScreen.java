/*
 * Keeps one full-screen, non-cancellable dialog in a static field, which each initialize(context)
 * call replaces with a new one. A tap on retry disables the button and fires
 * NoConfigurationObserver.update(), so its observers run the load again. The button stays disabled
 * until reset() is called, and show() does nothing while the dialog is already on screen.
 */
package us.elrotro.conferenceapp2.configuration;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.R;

/**
 * Dialog shown when no configuration could be loaded. Its retry button runs the check again
 * through NoConfigurationObserver and waits, disabled, until reset.
 */
public class NoConfigurationScreen {

    private static final String LOG_TAG = NoConfigurationScreen.class.getName();

    private static NoConfigurationScreen instance;

    private Dialog dialog;
    private View retryButton;

    public NoConfigurationScreen(Context context) {
        // A light theme with no action bar, so the dialog covers the whole screen.
        dialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        dialog.setContentView(R.layout.no_configuration_layout);
        // The back key does not close it, so only dismiss() removes it.
        dialog.setCancelable(false);
        retryButton = dialog.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before notifying, so repeated taps cannot start several retries while
                // one runs.
                retryButton.setEnabled(false);
                NoConfigurationObserver.update();
            }
        });
    }

    public static void initialize(Context context) {
        NoConfigurationScreen.instance = new NoConfigurationScreen(context);
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    public static NoConfigurationScreen getInstance() {
        // Null until initialize has been called.
        return NoConfigurationScreen.instance;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Skips the call when the dialog is already on screen.
        if (!isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Makes the retry button usable again after a failed try.
     */
    public void reset() {
        retryButton.setEnabled(true);
    }
}
