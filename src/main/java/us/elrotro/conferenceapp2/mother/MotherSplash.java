/*
 * Shows a full-screen dialog with a progress wheel that follows a download through EventBus
 * events. initialize creates the shared instance, and the constructor registers it for events.
 * show displays the dialog. DownloadConferencesEvent moves the wheel and its percentage text.
 * CannotDownloadEvent swaps the wheel for a retry text that posts a sticky RetryDownloadEvent.
 * dismiss unregisters and drops the dialog, so later show calls display nothing.
 */
package us.elrotro.conferenceapp2.mother;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.R;

public class MotherSplash {

    private static final String LOG_TAG = MotherSplash.class.getName();

    /**
     * Set by initialize; getInstance returns null before that call, and each further initialize
     * call replaces it with a new instance that also registers on EventBus.
     */
    private static MotherSplash instance;

    private Dialog splash;
    private CustomProgressWheel progress;
    private TextView cannotDownloadTv;

    public MotherSplash(Context context) {

        // Registering here means events can reach this object as soon as it is constructed;
        // EventBus delivers them to the public onEvent methods by parameter type.
        EventBus.getDefault().register(this);

        splash = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        splash.setContentView(R.layout.mother_splash_layout);

        // Cancelling the dialog, for example with back, finishes the activity returned by
        // MotherActivity.getActivity().
        splash.setCancelable(true);
        splash.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MotherActivity.getActivity().finish();
            }
        });

        cannotDownloadTv = (TextView)splash.findViewById(R.id.cannot_download_text);

        progress = (CustomProgressWheel)splash.findViewById(R.id.progress);
        // The wheel starts at 0 and spins indefinitely until the first progress event arrives.
        progress.setProgress(0);
        progress.setText(String.valueOf(0));
        progress.spin();
    }

    public static void initialize(Context context) {
        instance = new MotherSplash(context);
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static MotherSplash getInstance() {
        return instance;
    }


    public boolean isShowing() {
        return splash == null ? false : instance.splash.isShowing();
    }

    /**
     * The first progress event stops the indefinite spin. The wheel is scaled to 0–360 and the
     * text to 0–100; for example, 10 of 50 items gives 10 × 7.2 = 72 on the wheel and 10 × 2 = 20
     * as text.
     */
    public void onEvent(DownloadConferencesEvent event) {
        if (progress.isSpinning()) progress.stopSpinning();

        if (progress != null) {
            // Below 360 items the wheel value is truncated; at 360 or more it is rounded up, so 1
            // of 400 gives ceil(0.9) = 1 rather than 0.
            if (event.getAllItemsCount() < 360) {
                float multiplier = 360f/event.getAllItemsCount();
                progress.setProgress((int)(event.getItemsCounter()*multiplier));
            } else {
                float multiplier = 360f/event.getAllItemsCount();
                progress.setProgress((int)Math.ceil(event.getItemsCounter()*multiplier));
            }

            // The text uses the same rule with 100: 1 of 250 shows ceil(0.4) = 1, while 1 of 50
            // shows 2.
            if (event.getAllItemsCount() < 100){
                float multiplier = 100f/event.getAllItemsCount();
                progress.setText(String.valueOf((int)(event.getItemsCounter()*multiplier)));
            } else {
                float multiplier = 100f/event.getAllItemsCount();
                progress.setText(String.valueOf((int)Math.ceil(event.getItemsCounter()*multiplier)));
            }
        }
    }

    public void onEvent(CannotDownloadEvent event){
        progress.setVisibility(View.GONE);

        cannotDownloadTv.setVisibility(View.VISIBLE);
        cannotDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying restores the wheel to 0 and spinning, as in the constructor, before the
                // retry is posted.
                cannotDownloadTv.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                progress.setText(String.valueOf(0));
                progress.spin();

                // Posted as sticky so the retry event is kept for subscribers that register after
                // it is sent.
                EventBus.getDefault().postSticky(new RetryDownloadEvent());
            }
        });
    }

    public void show() {
        if (instance.splash != null && !isShowing()) {
            instance.splash.show();
        }
    }

    /**
     * The dialog is set to null after dismissing, so later show and isShowing calls do nothing.
     */
    public void dismiss() {
        EventBus.getDefault().unregister(this);
            if (instance.splash != null && isShowing()) {
                instance.splash.dismiss();
                instance.splash = null;
            }
    }

}
