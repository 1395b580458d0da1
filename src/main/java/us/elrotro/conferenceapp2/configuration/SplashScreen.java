/*
 * A full-screen, cancelable dialog holding a progress wheel, shown while the configuration
 * downloads. Its progress comes from EventBus events, one kind counting parsed items and one
 * giving a download percentage. A single shared instance exists. initialize replaces it and first
 * unregisters the old one, and each new instance registers itself in its constructor. Cancelling
 * the dialog in a mother build cancels the stored download task and returns to the mother app;
 * otherwise it finishes the main activity. dismiss unregisters the instance and clears its dialog,
 * so the splash must be initialized again before it can be shown.
 */
package us.elrotro.conferenceapp2.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

public class SplashScreen {

    private static SplashScreen instance;
    private static final String LOG_TAG = SplashScreen.class.getName();
    /**
     * Set from outside only in mother builds, so it can be null when the dialog is cancelled.
     */
    private DownloadConfigurationAsyncTask task;

    public DownloadConfigurationAsyncTask getTask() {
        return task;
    }

    public void setTask(DownloadConfigurationAsyncTask task) {
        this.task = task;
    }

    private CustomProgressWheel progress;

    private Dialog splash;

    public SplashScreen(Context context) {
        // The instance receives progress events from this point until dismiss unregisters it.
        EventBus.getDefault().register(this);

        splash = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);

        splash.setContentView(R.layout.splash_layout);

        // Being cancelable lets the back key reach the cancel listener below.
        splash.setCancelable(true);

        splash.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if(BuildConfig.IS_MOTHER) {
                    if (task != null) {
                        task.cancelTask();
                    }
                    MenuFragment.returnToMother(MainFragmentActivity.getActivity());
                } else {
                    MainFragmentActivity.getActivity().finish();
                }
            }
        });

        this.progress = (CustomProgressWheel) splash.findViewById(R.id.progress);

        // The wheel starts at 0 and spins with no set value until the first progress event
        // arrives.
        progress.setProgress(0);
        progress.setText(String.valueOf(0));
        progress.spin();
    }

    public static void initialize(Context context) {
        // The replaced instance is unregistered so its wheel stops receiving events.
        if (SplashScreen.instance != null && EventBus.getDefault().isRegistered(SplashScreen.instance)) {
            EventBus.getDefault().unregister(SplashScreen.instance);
        }
        SplashScreen.instance = new SplashScreen(context);
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    public static boolean isInitialized() {
        return SplashScreen.instance != null;
    }

    public static SplashScreen getInstance() {
        return SplashScreen.instance;
    }

    public boolean isShowing() {
        // Returns false once dismiss has set the dialog to null.
        return ((this.splash == null) ? false : SplashScreen.getInstance().splash.isShowing());
    }

    public void onEvent(UpdateConfigurationProgressEvent event) {
        // The first progress event stops the spinning and switches the wheel to a set value.
        if(progress.isSpinning()) {
            progress.stopSpinning();
        }
        if (progress != null) {
            // wheel progress is measured in degrees (0-360)
            if (event.getAllItemsCount() < 360) {
                // With fewer than 360 items, each item moves the wheel more than one degree. For
                // example, 90 items with 45 done gives 4.0 × 45 = 180 degrees.
                float multiplier = 360/(float) event.getAllItemsCount();
                int progressEvent = (int) (multiplier * event.getItemsCounter());
                progress.setProgress((progressEvent<=360)?progressEvent:360);
            } else {

                float step = 360 / (float) event.getAllItemsCount();

                // Rounding up keeps early items visible. For example, 720 items with 1 done gives
                // 0.5 degrees, rounded up to 1 rather than truncated to 0. The result is clamped
                // to 360.
                int progressEvent = (int) Math.ceil(step * event.getItemsCounter());
                progress.setProgress((progressEvent<=360)?progressEvent:360);


            }
            // text shows percent (0-100)
            if (event.getAllItemsCount() < 100) {
                float multiplier = 100/ (float) event.getAllItemsCount();
                // For example, 40 items with 10 done gives 2.5 × 10 = "25".
                int progressEvent = (int) (multiplier * event.getItemsCounter());
                progress.setText(String.valueOf(((progressEvent<=100)?progressEvent:100)));
            } else {
                float step = 100 / (float) event.getAllItemsCount();

                // For example, 200 items with 1 done gives 0.5, rounded up to "1". The text never
                // goes above 100.
                int progressEvent = (int) Math.ceil(step * event.getItemsCounter());
                progress.setText(String.valueOf(((progressEvent<=100)?progressEvent:100)));
            }
        }
    }

    public void onEvent(UpdateDownloadingProgressEvent event) {
    	if(progress.isSpinning()) {
            progress.stopSpinning();
        }
    	if (progress != null) {
    		// The event gives a percentage, and multiplying by 3.6 turns it into degrees. For
    		// example, 50 percent becomes 180 degrees and the text "50".
    		progress.setProgress((int)(3.6f*event.getProgress()));
    		progress.setText(String.valueOf(event.getProgress()));
    	}
    }

    public void show() {
        if (this.progress != null) {
            // Each call to show resets the wheel to 0 and spinning, even if the dialog is already
            // visible.
            this.progress.setProgress(0);
            this.progress.setText((String.valueOf(0)));
            progress.spin();
        }

        if (SplashScreen.getInstance().splash == null) {
            CustomLog.debug(LOG_TAG, "Splash.getInstance().splash is null. You must initialize Splash.");
        } else if (!this.isShowing()) {
            CustomLog.debug(LOG_TAG, "Showing.");
            SplashScreen.getInstance().splash.show();
        } else {
            CustomLog.debug(LOG_TAG, "Already shown.");
        }
    }

    public void dismiss() {
        // Unregistering comes first and happens whatever state the dialog is in.
        EventBus.getDefault().unregister(this);

        if (SplashScreen.getInstance().splash == null) {
            CustomLog.debug(LOG_TAG, "Splash.getInstance().splash is null. You must initialize Splash.");
        } else if (this.isShowing()) {
            CustomLog.debug(LOG_TAG, "Dismissing.");
            SplashScreen.getInstance().splash.dismiss();
            // After this, show only logs that the splash needs initializing, until initialize
            // creates a new dialog.
            SplashScreen.getInstance().splash = null;
        } else {
            CustomLog.debug(LOG_TAG, "Already dismissed.");
        }
    }
}
