/*
 * Decides which conference app to open and then hands off to it. On create it looks for a
 * conference saved in default shared preferences. If one is found it forwards straight to
 * MainFragmentActivity, carrying any push-notification extras, and finishes. Otherwise it builds a
 * landing screen: dedicated builds download a fixed conference set behind a splash and filter it
 * locally as the user types, while other builds send search text to the server and turn a scanned
 * QR code into a login lookup. Every path that picks a conference ends in startConferenceActivity,
 * which can store the choice so a later launch skips this screen. Static fields expose the latest
 * instance as both context and activity.
 */
package us.elrotro.conferenceapp2.mother;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

public class MotherActivity extends Activity {
    /**
     * Latest created instance, set in onCreate through setActivity; the QR click listeners pass it
     * to the camera permission check.
     */
    private static Activity activity;

    private static final String DEMO_QUERY_EN = "system-demo-en";
    private static final String DEMO_QUERY_PL = "system-demo-pl";
    /**
     * Set in onCreate before any other use; startConferenceActivity reads the push flags through
     * it, so it must not be called before onCreate has run.
     */
    private static Context context;

    private ImageView logo;

    private static final int ANIMATION_DURATION = 500;
    /**
     * Makes the landing-to-list transition run only once; nothing resets it, so a later focus gain
     * does nothing.
     */
    private boolean animationStarted = false;

    private View buttonsView;
    private View qrButton;
    private ListView conferenceList;
    private View listQrButton;
    private EditText listSearchEt;

    private View emptyView;
    private EditText searchEt;
    private ViewGroup listViewHeader;
    private CustomTextView qrTitleTv;
    private CustomTextView qrSubtitleTv;

    /**
     * Created only in setUpViews, so setUpConferences and findConferences depend on setUpViews
     * having run; on the stored-conference path it stays null.
     */
    private MotherListAdapter adapter;

    private final int PERMISSIONS_CAMERA_REQUEST_CODE = 1000;

    /**
     * Full sorted list as returned by setUpConferences, including the SectionObject header when
     * there are past conferences; findConferences filters this list.
     */
    private List<Object> conferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs every launch extra with its value and runtime class under the tag "TEST 2", with
        // null printed when a value is absent.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d("TEST 2", String.format("%s %s (%s)", key, value, value == null ? null : value.getClass().getName()));
            }
        }

        getActionBar().setDisplayShowTitleEnabled(false);
        setContentView(R.layout.mother_activity_layout);

        setContext(this);

        // Registration lets onEvent(RetryDownloadEvent) restart the download; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setActivity(this);

        // Non-null only when a conference id was saved by an earlier choice.
        ConferenceObject conference = getConferenceFromPreferences();

        if (conference != null) {
            // With Parse, a launch counts as a push only when both a non-zero int "action" and a
            // "module_action" string are present.
            if (context.getResources().getBoolean(R.bool.enableParse)) {
                int action = getIntent().getIntExtra("action", 0);
                String moduleAction = getIntent().getStringExtra("module_action");

                if (action != 0 && moduleAction != null) {
                    startConferenceActivity(conference, false, true);
                } else {
                    startConferenceActivity(conference, false, false);
                }
            }

            // Firebase delivers "action" as a string, so any non-null value marks the launch as a
            // push; store is false because the conference is already saved.
            if (context.getResources().getBoolean(R.bool.enableFirebase)) {
                String action = getIntent().getStringExtra("action");

                boolean isPush = false;

                if (action != null) {
                    isPush = true;
                }
                startConferenceActivity(conference, false, isPush);
            }
        } else {
            // Dedicated builds show the splash and start the download; other builds get a
            // transparent bar with no home icon until buttonsAnimation reveals the list.
            if (BuildConfig.IS_DEDICATED_MOTHER) {
                getActionBar().setDisplayShowHomeEnabled(true);
                MotherSplash.initialize(getContext());
                MotherSplash.getInstance().show();

                // The task's callback uses the adapter, which setUpViews creates right after this
                // call starts the task.
                getConferences();
            } else {
                getActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                getActionBar().setDisplayShowHomeEnabled(false);
            }
            // The bar stays hidden until the dedicated download returns a list or buttonsAnimation
            // finishes.
            getActionBar().hide();
            setUpViews();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The dedicated menu is handled only for about; demo and add_event are handled only in the
        // other branch.
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            menuInflater.inflate(R.menu.dedicated_mother_menu, menu);
        } else {
            menuInflater.inflate(R.menu.mother_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for items handled here; any other item returns whatever the platform reports.
        boolean processed = true;
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            switch (item.getItemId()) {
                case R.id.about:
                    Intent intent = new Intent(this, MotherAboutActivity.class);
                    startActivity(intent);
                    break;
                default:
                    processed = super.onOptionsItemSelected(item);
            }
        } else {
            switch (item.getItemId()) {
                case R.id.about:
                    Intent intent = new Intent(this, MotherAboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.demo:
                    // The Polish demo is chosen when the default locale's language contains "pl"
                    // (e.g. "pl" gives DEMO_QUERY_PL); every other language gets the English demo.
                    if (Locale.getDefault().getLanguage().contains("pl")) {
                        query(DEMO_QUERY_PL);
                    } else {
                        query(DEMO_QUERY_EN);
                    }
                    break;
                case R.id.add_event:
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.mother_add_event_url)));
                    startActivity(i);
                    break;
                default:
                    processed = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return processed;
    }

    /**
     * A single ConferenceObject result is stored and opened at once. A List result is sorted into
     * conferences, the splash is dismissed and the bar is shown. Any other result posts a sticky
     * CannotDownloadEvent, and a RetryDownloadEvent on the bus calls this method again.
     */
    private void getConferences() {

        GetDedicatedConferencesAsyncTask getDedicatedConferencesAsyncTask = new GetDedicatedConferencesAsyncTask();

        getDedicatedConferencesAsyncTask
                .executeTask(new AsyncTaskListener() {
                    @Override
                    public void onTaskFinished(Object result) {

                        if (result instanceof ConferenceObject) {

                            ConferenceObject conf = (ConferenceObject) result;
                            if (MotherSplash.getInstance().isShowing()) {
                                MotherSplash.getInstance().dismiss();
                            }
                            startConferenceActivity(conf, true, false);
                        } else if (result instanceof List) {
                            List<Object> confs = (List<Object>) result;
                            // setUpConferences reorders the list it is given and returns that same
                            // list, so conferences ends up as the sorted list with its
                            // past-section header.
                            conferences = setUpConferences(confs);
                            if (MotherSplash.getInstance().isShowing()) {
                                MotherSplash.getInstance().dismiss();
                            }
                            getActionBar().show();
                        } else {
                            // Posted sticky, so a subscriber that registers after the post still
                            // receives it.
                            EventBus.getDefault().postSticky(new CannotDownloadEvent());
                        }

                    }
                });

    }

    /**
     * Called by EventBus for each posted RetryDownloadEvent while this instance is registered.
     */
    public void onEvent(RetryDownloadEvent event) {
        getConferences();
    }

    /**
     * Null until the first onCreate runs.
     */
    public static Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        MotherActivity.context = context;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setUpViews() {
        // Starts empty and is shared with the adapter until a download or search result replaces
        // it.
        conferences = new ArrayList<>();
        qrTitleTv = (CustomTextView) findViewById(R.id.scan_qrcode_title);
        qrSubtitleTv = (CustomTextView) findViewById(R.id.scan_qrcode_subtitle);
        qrTitleTv.setFont(9);
        qrSubtitleTv.setFont(1);
        conferenceList = (ListView) findViewById(R.id.conference_list);
        emptyView = findViewById(R.id.empty_layout);
        buttonsView = findViewById(R.id.buttons_layout);
        qrButton = findViewById(R.id.qr_scan);
        searchEt = (EditText) findViewById(R.id.search);
        logo = (ImageView) findViewById(R.id.logo);
        adapter = new MotherListAdapter(this, conferences);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with the list as parent so its layout params apply, but not attached, because
        // addHeaderView attaches it below.
        listViewHeader = (ViewGroup) layoutInflater.inflate(R.layout.mother_activity_list_header, conferenceList, false);
        listQrButton = listViewHeader.findViewById(R.id.list_qr_scan);
        listSearchEt = (EditText) listViewHeader.findViewById(R.id.list_search);
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            listQrButton.setVisibility(View.GONE);
            qrButton.setVisibility(View.GONE);
            qrTitleTv.setVisibility(View.GONE);
            qrSubtitleTv.setVisibility(View.GONE);
        } else {
            qrButton.setVisibility(View.VISIBLE);
            listQrButton.setVisibility(View.VISIBLE);
        }

        // The header is added as not selectable, and getItemAtPosition counts it, so click
        // positions map to adapter rows without manual offsets.
        conferenceList.addHeaderView(listViewHeader, null, false);
        conferenceList.setAdapter(adapter);

        conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConferenceObject conference = (ConferenceObject) parent.getItemAtPosition(position);
                startConferenceActivity(conference, true, false);
            }
        });

        listQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission this only requests it; the scan starts only when
                // permission is already granted, so the user taps again after granting.
                if (ActivityCompat.checkSelfPermission(MotherActivity.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                } else {
                    IntentIntegrator.initiateScan(MotherActivity.this);
                }
            }
        });

        // Dedicated builds show the list at once; the others start with the logo and buttons and
        // reveal the list through buttonsAnimation.
        if (BuildConfig.IS_DEDICATED_MOTHER) {
            logo.setVisibility(View.GONE);
            buttonsView.setVisibility(View.GONE);
            conferenceList.setVisibility(View.VISIBLE);
        } else {
            buttonsView.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            conferenceList.setVisibility(View.GONE);

            // The first focus on the landing search field starts the transition; animationStarted
            // keeps it from running twice.
            searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && !animationStarted) {
                        animationStarted = true;
                        buttonsAnimation();
                    }
                }
            });

            qrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ActivityCompat.checkSelfPermission(MotherActivity.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST_CODE);
                    } else {
                        IntentIntegrator.initiateScan(MotherActivity.this);
                    }
                }
            });
        }

        if (BuildConfig.IS_DEDICATED_MOTHER) {
            // Dedicated builds filter the downloaded list locally on every text change, with no
            // network call.
            listSearchEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    findConferences(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } else {
            // Other builds query the server only on the IME search action; empty text instead
            // hides the empty view and clears the list.
            listSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_SEARCH) {
                        if (listSearchEt.getText().toString().length() > 0) {
                            query(listSearchEt.getText().toString());
                        } else {
                            emptyView.setVisibility(View.GONE);
                            setUpConferences(new ArrayList<Object>());
                        }
                    }

                    // The keyboard is hidden for any editor action, not only search.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                    // Returning false leaves the platform's default handling of the action in
                    // place.
                    return false;
                }
            });
        }

        if (!BuildConfig.IS_DEDICATED_MOTHER) {
            // One second after setup, the logo runs its hide-then-show animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideView();
                }
            }, 1000);
        }


    }

    /**
     * Starts CustomAnimationUtils' hide animation on the logo and, when it ends, that utility's
     * show animation on the same view, both built with arguments 0.3f and 400.
     */
    private void showGuideView() {
        AnimationSet logoHideAnimation = CustomAnimationUtils.customAlphaAndHideAnimation(0.3f, 400);
        logoHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet guideShowAnimation = CustomAnimationUtils.customAlphaAndShowAnimation(0.3f, 400);
                logo.startAnimation(guideShowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        logo.startAnimation(logoHideAnimation);
    }

    /**
     * Moves buttonsView to the y of mother_buttons_top_margin and fades the logo to alpha 0, both
     * over ANIMATION_DURATION (500 ms). When the buttons arrive, the list replaces them and the
     * action bar is shown with its colored background. When the logo fade ends, the logo and QR
     * texts are removed from layout.
     */
    private void buttonsAnimation() {
        buttonsView.animate().y(getResources().getDimension(R.dimen.mother_buttons_top_margin)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                conferenceList.setVisibility(View.VISIBLE);
                buttonsView.setVisibility(View.GONE);
                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mother_actionbar_color)));

                getActionBar().setDisplayShowHomeEnabled(true);
                getActionBar().show();
                // Copies text typed on the landing field into the list header field and moves
                // focus there, so typing continues in the header.
                listSearchEt.setText(searchEt.getText().toString());
                listSearchEt.requestFocus();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(ANIMATION_DURATION);

        logo.animate().alpha(0).setDuration(ANIMATION_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                logo.setVisibility(View.GONE);
                qrTitleTv.setVisibility(View.GONE);
                qrSubtitleTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * An empty query restores the full list unchanged. Any other query keeps ConferenceObjects
     * whose lowercased name contains the lowercased query; for example, "Dev" matches "Mobile
     * DevCon". SectionObject entries are skipped, and setUpConferences re-splits the matches and
     * re-adds a past header when needed.
     */
    private void findConferences(String query) {
        if (query.equals("")) {
            emptyView.setVisibility(View.GONE);
            adapter.setConferences(conferences);
        } else {
            List<Object> confs = new ArrayList<>();
            for (Object cf : conferences) {
                if (cf instanceof ConferenceObject) {
                    ConferenceObject confO = (ConferenceObject) cf;
                    if (confO.getName().toLowerCase().contains(query.toLowerCase())) {
                        confs.add(confO);
                    }
                }
            }

            // The empty view is shown only when nothing matched.
            if (confs.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // Only this new filtered list is reordered and shown; the conferences field keeps the
            // full list for the next keystroke.
            setUpConferences(confs);
        }
    }


    /**
     * Server search, which needs a network connection. The progress dialog is closed before the
     * result is examined. A single conference opens and is stored, a list (possibly empty)
     * replaces the shown rows, and any other result shows a no-results toast.
     */
    private void query(String query) {
        if (NetworkUtils.isNetworkAvailable()) {
            UIUtils.showProgressDialog(this, getString(R.string.mother_downloading_msg));

            QueryConferenceAsyncTask task = new QueryConferenceAsyncTask();
            task.setQuery(query);
            task.execute(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {

                    UIUtils.closeProgressDialog();

                    if (result instanceof ConferenceObject) {
                        ConferenceObject conf = (ConferenceObject) result;
                        startConferenceActivity(conf, true, false);
                    } else if (result instanceof List) {
                        List<Object> confs = (List<Object>) result;
                        setUpConferences(confs);

                        if (confs.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(MotherActivity.this, R.string.mother_no_conference_results, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.common_no_internet_txt, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up one conference by the login taken from a QR code, showing a progress dialog while
     * the task runs.
     */
    private void getAppByLogin(String login) {
        if (NetworkUtils.isNetworkAvailable()) {
            UIUtils.showProgressDialog(this, getString(R.string.mother_downloading_msg));

            GetByLoginConferenceAsyncTask task = new GetByLoginConferenceAsyncTask();
            task.setLogin(login);
            task.execute(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    UIUtils.closeProgressDialog();

                    // The cast expects either a ConferenceObject or null from the task.
                    ConferenceObject conference = (ConferenceObject) result;

                    // A null result means the code matched no conference, and the error is shown
                    // on the search field in view: the landing one until the list is revealed.
                    if (conference != null) {
                        startConferenceActivity(conference, true, false);
                    } else {
                        (conferenceList.getVisibility() == View.VISIBLE ? listSearchEt : searchEt).setError(getString(R.string.mother_invalid_conference_code));
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.common_no_internet_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * store saves the conference so the next launch forwards straight to it. When isPush is true,
     * the push extras are copied to the new intent and removed from this activity's intent, so
     * they are not handled again. finish() then takes this screen off the back stack.
     */
    private void startConferenceActivity(ConferenceObject conference, boolean store, boolean isPush) {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.putExtra("extra_app_id", conference.getId());
        if (store) {
            saveConferenceInPreferences(conference);
        }

        if (isPush) {

            // Each enabled push backend copies its own extras; Parse passes "action" as an int and
            // "module_action" as a string.
            if (context.getResources().getBoolean(R.bool.enableParse)) {
                int action = getIntent().getIntExtra("action", 0);
                String moduleAction = getIntent().getStringExtra("module_action");
                intent.putExtra("action", action);
                intent.putExtra("module_action", moduleAction);
                getIntent().removeExtra("action");
                getIntent().removeExtra("module_action");
            }

            if (context.getResources().getBoolean(R.bool.enableFirebase)) {
                String action = getIntent().getStringExtra("action");
                intent.putExtra("action", action);
                getIntent().removeExtra("action");
                getIntent().removeExtra("module_action");
                // These three extras are copied as strings even when absent, in which case null is
                // put.
                for (String extra : new String[]{"event_id", "consultant_id", "invitation_id"}) {
                    intent.putExtra(extra, getIntent().getStringExtra(extra));
                    getIntent().removeExtra(extra);
                }
            }

        }

        startActivity(intent);
        finish();
    }

    /**
     * A stored id of -1 (the default) means nothing was saved; missing string fields default to ""
     * and missing times to 0.
     */
    private ConferenceObject getConferenceFromPreferences() {
        ConferenceObject conference = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (sharedPreferences.getInt("pref_conf_id", -1) != -1) {
            conference = new ConferenceObject(sharedPreferences.getString("pref_conf_name", ""),
                    sharedPreferences.getString("pref_conf_logo_url", ""),
                    sharedPreferences.getString("pref_conf_place", ""),
                    sharedPreferences.getString("pref_conf_date", ""),
                    sharedPreferences.getString("pref_conf_time", ""),
                    sharedPreferences.getString("pref_conf_banner_url", ""),
                    sharedPreferences.getString("pref_conf_icon_url", ""),
                    sharedPreferences.getInt("pref_conf_id", 0),
                    sharedPreferences.getLong("pref_conf_timestamp", 0),
                    sharedPreferences.getLong("pref_conf_start_timestamp", 0),
                    sharedPreferences.getLong("pref_conf_end_timestamp", 0));
        }

        return conference;
    }

    /**
     * commit() writes synchronously, so the choice is on disk before the next activity starts and
     * this one finishes.
     */
    private void saveConferenceInPreferences(ConferenceObject conference) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pref_conf_name", conference.getName());
        editor.putString("pref_conf_place", conference.getPlace());
        editor.putString("pref_conf_date", conference.getDate());
        editor.putString("pref_conf_time", conference.getTime());
        editor.putString("pref_conf_banner_url", conference.getBannerUrl());
        editor.putString("pref_conf_logo_url", conference.getLogoUrl());
        editor.putString("pref_conf_icon_url", conference.getIconUrl());
        editor.putInt("pref_conf_id", conference.getId());
        editor.putLong("pref_conf_timestamp", conference.getTimestamp());
        editor.putLong("pref_conf_start_timestamp", conference.getStartTimestamp());
        editor.putLong("pref_conf_end_timestamp", conference.getEndTimeStamp());
        editor.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the zxing request code are handled; each failure branch, including
        // other request codes, shows the same scan-failure toast.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {

                    String result = scanResult.getContents();

                    // Content must be non-empty and begin with the expected API QR prefix;
                    // otherwise the scan is rejected.
                    if (!result.equals("") && result.startsWith("https://app.conference-host.example/api/qr/")) {
                        try {
                            // The login is the text after the first "qr/": a prefix followed by
                            // "abc123" gives "abc123". If nothing follows, split drops the
                            // trailing empty string, index 1 throws, and the catch shows the
                            // failure toast.
                            String login = result.split("qr/")[1];

                            getAppByLogin(login);
                        } catch (Exception e) {
                            Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.mother_qr_code_scan_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        MotherActivity.activity = activity;
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so a destroyed instance receives no more retry
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Upcoming conferences first, then past ones under a section header, each group sorted by timestamp
    private List<Object> setUpConferences(List<Object> conferences) {

        // Current time in seconds, compared against conference end timestamps.
        long time = System.currentTimeMillis() / 1000;

        List<Object> pastConfs = new ArrayList<>();
        List<Object> futureConfs = new ArrayList<>();

        for (Object conf : conferences) {
            // Every element must be a ConferenceObject; the cast throws on any other entry, such
            // as a SectionObject.
            ConferenceObject confObj = (ConferenceObject) conf;
            // A conference whose end equals the current second counts as upcoming.
            if (confObj.getEndTimeStamp() < time) {
                pastConfs.add(conf);
            } else {
                futureConfs.add(conf);
            }
        }

        // The caller's list is cleared and refilled in place, so the returned list is the same
        // object that was passed in.
        conferences.clear();
        sort(futureConfs);
        sort(pastConfs);

        conferences.addAll(futureConfs);
        // The section header is added only when there is at least one past conference.
        if (pastConfs.size() > 0) {
            conferences.add(new SectionObject(getString(R.string.mother_list_section_past)));
        }
        conferences.addAll(pastConfs);

        adapter.setConferences(conferences);
        return conferences;
    }

    /**
     * Sorts ascending by start timestamp, not end; for example, 100 comes before 200. Explicit
     * branches avoid returning a long difference cast to int, which could overflow.
     */
    private void sort(List<Object> confs) {
        Collections.sort(confs, new Comparator<Object>() {
            @Override
            public int compare(Object c1, Object c2) {
                ConferenceObject conf1 = (ConferenceObject) c1;
                ConferenceObject conf2 = (ConferenceObject) c2;

                if (conf1.getTimestamp() == conf2.getTimestamp()) {
                    return 0;
                } else if (conf1.getTimestamp() > conf2.getTimestamp()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }
}
