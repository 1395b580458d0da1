/*
 * Builds the login form from two Intent extras: whether a skip button appears, and which notify
 * flag to echo back. Sign-in runs RegisterAsyncTask with the three field values and maps its
 * integer result either to closing the screen or to an error message. Skip and back close the
 * screen after posting an incomplete status. Each of the three ways out (success, skip, back)
 * posts one LoginStatusEvent before the activity ends; a failed sign-in posts nothing.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.R;

/**
 * The login screen opened by AuthorisationModule. Signing in registers the email (or signs in an
 * existing one) through RegisterAsyncTask. The screen posts LoginStatusEvent when it closes:
 * complete after a successful sign-in, not complete after skip or back.
 */
public class LoginActivity extends Activity {

    public static final String LOG_TAG = LoginActivity.class.getSimpleName();

    public static final String EXTRA_SKIPPABLE = "extra_skippable";
    public static final String EXTRA_NOTIFY = "extra_notify";

    /**
     * Read once from EXTRA_NOTIFY in onCreate and copied into every LoginStatusEvent this screen
     * posts.
     */
    private boolean notifyAuthorisationModule;

    private EditText emailEt;
    private EditText nameEt;
    private EditText passwordEt;
    private TextView errorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        setTitle(R.string.login_title);

        // Both extras default to false. A plain Intent therefore gives a screen without a skip
        // button whose events carry false.
        boolean skippable = getIntent().getBooleanExtra(EXTRA_SKIPPABLE, false);
        notifyAuthorisationModule = getIntent().getBooleanExtra(EXTRA_NOTIFY, false);

        emailEt = (EditText) findViewById(R.id.login_email);
        nameEt = (EditText) findViewById(R.id.login_name);
        passwordEt = (EditText) findViewById(R.id.login_password);
        errorTv = (TextView) findViewById(R.id.login_error);

        Button signInButton = (Button) findViewById(R.id.login_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        Button skipButton = (Button) findViewById(R.id.login_skip);
        // GONE is used rather than INVISIBLE, so the hidden button takes no space in the layout.
        skipButton.setVisibility(skippable ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembered, so MainFragmentActivity does not ask again
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                        .putBoolean("PREF_IS_REGISTRAION_SKIPPED", true).commit();
                EventBus.getDefault().post(new LoginStatusEvent(false, notifyAuthorisationModule));
                finish();
            }
        });
    }

    /**
     * 1 closes the screen; 3 (wrong password), 4 (email taken) and 2 (anything else) show their
     * message and keep the screen open.
     */
    private void signIn() {
        // Hides any message left from an earlier failed attempt before the retry starts.
        errorTv.setVisibility(View.GONE);
        RegisterAsyncTask task = new RegisterAsyncTask();
        // The field values are sent as typed, with no trimming or empty check here.
        task.setEmail(emailEt.getText().toString());
        task.setName(nameEt.getText().toString());
        task.setPassword(passwordEt.getText().toString());
        task.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The task hands back an Integer code, which is unboxed here. For example, 4 shows
                // the email-taken message and leaves the form open for a different address.
                int res = (Integer) result;
                CustomLog.debug(LOG_TAG, "Register result: " + res);
                if (res == 1) {
                    // The success status carries the notify flag from the Intent and is posted
                    // before finish.
                    EventBus.getDefault().post(new LoginStatusEvent(true, notifyAuthorisationModule));
                    finish();
                } else {
                    if (res == 3) {
                        errorTv.setText(R.string.login_error_wrong_password);
                    } else if (res == 4) {
                        errorTv.setText(R.string.login_error_email_taken);
                    } else {
                        errorTv.setText(R.string.login_error_cannot_connect);
                    }
                    errorTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Leaving without signing in: a conference that needs a login is left by MainFragmentActivity.
     */
    @Override
    public void onBackPressed() {
        // Posted before the superclass call, which closes the activity, so the back path also
        // reports an incomplete status. Unlike skip, no skip preference is written.
        EventBus.getDefault().post(new LoginStatusEvent(false, notifyAuthorisationModule));
        super.onBackPressed();
    }
}
