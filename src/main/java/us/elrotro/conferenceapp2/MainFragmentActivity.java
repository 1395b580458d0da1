/*
 * Hosts the main screen: a drawer layout with a menu fragment in the left drawer and a swappable
 * fragment in the right drawer, and runs app startup around it. onCreate sets the static context
 * and activity, initialises the managers, and either launches the cached configuration or
 * downloads one while a splash screen shows. onResume checks for new configuration, counters,
 * pending favourites, online users and push deep links, and reconnects Pusher, whose "update" and
 * "new-channel-message" events reload layout or post EventBus messages. Many fields are static so
 * other classes can reach the drawer, context, activity and Pusher client through the static
 * accessors; they hold the most recently created instance.
 */
package us.elrotro.conferenceapp2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kbeanie.imagechooser.R;
import com.linkedin.platform.LISessionManager;
import com.parse.ParsePush;
import com.pusher.client.Pusher;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.splunk.mint.Mint;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.NoConfigurationObserver;
import us.elrotro.conferenceapp2.configuration.NoConfigurationScreen;
import us.elrotro.conferenceapp2.configuration.SplashScreen;
import us.elrotro.conferenceapp2.customviews.CustomDrawerLayout;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.module.CounterObject;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.UpdateCountersAsyncTask;
import us.elrotro.conferenceapp2.module.appointments.GetRoomsAsyncTask;
import us.elrotro.conferenceapp2.module.events.AddFavouriteAsyncTask;
import us.elrotro.conferenceapp2.module.events.CheckUserFavouritesAsyncTask;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.RemoveFavouriteAsyncTask;
import us.elrotro.conferenceapp2.module.inbox.InboxCounterChangeEvent;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.login.AuthorisationObserver;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.login.LoginStatusEvent;
import us.elrotro.conferenceapp2.module.login.RefreshAccessTokenAsyncTask;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.module.networking.NewChannelMessageEvent;
import us.elrotro.conferenceapp2.module.networking.OnlineUsersChangeEvent;
import us.elrotro.conferenceapp2.module.networking.WhoIsOnlineAsyncTask;
import us.elrotro.conferenceapp2.module.news.NewsCounterChangeEvent;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.module.venues.MapObserver;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.notifications.local.LocalNotificationManager;
import us.elrotro.conferenceapp2.notifications.push.NotificationModel;
import us.elrotro.conferenceapp2.plurals.PluralResources;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * Observes ConfigurationManager and NoConfigurationObserver through update(), and receives
 * EventBus events through its public onEvent methods while registered between initializeManagers
 * and onDestroy.
 */
public class MainFragmentActivity extends FragmentActivity implements
        Observer {
    /**
     * Tag for this class's log lines, taken from the simple class name.
     */
    public static final String LOG_TAG = MainFragmentActivity.class
            .getSimpleName();

    /**
     * Shared plural resources, built once per onCreate by preparePlurals; stays null if that
     * construction throws.
     */
    public static PluralResources pluralResources;

    /**
     * Set by a completed LoginStatusEvent and consumed once by the next onResume, which then calls
     * AuthorisationObserver.setUpContent and clears it.
     */
    private boolean startAuthContent = false;
    /**
     * True only while the first configuration download runs; while set, onResume skips the update
     * check, favourites replay, online-users poll and push handling.
     */
    private boolean downloadingConfiguration = false;
    /**
     * True for two seconds after a back press at the root, so a second press in that window
     * finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Static so isInBackground can be queried without an instance; true from onPause until the
     * next onResume.
     */
    private static boolean inBackground = false;
    /**
     * Set in onCreate and cleared in onDestroy; guards drawer fragment transactions and the
     * online-users polling.
     */
    private static boolean isRunning = false;
    /**
     * Time the drawer last opened, in milliseconds, used to log how long it stayed open.
     */
    private long menuOpenedTimestamp;

    // Cached components
    private static CustomDrawerLayout drawerLayout;
    /**
     * Kept so onDrawerOpened can tell which drawer opened by comparing views.
     */
    private View leftDrawerView;
    private View rightDrawerView;
    /**
     * The fragment last passed to setDrawerContent or clearDrawerContent.
     */
    private static Fragment drawerContent;
    private MenuFragment menu;
    /**
     * Static so getmDrawerToggle can hand it out; onPostCreate and onConfigurationChanged forward
     * to it.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Support fragment manager captured in onCreate; the static drawer content methods use it.
     */
    private static FragmentManager fm;

    /**
     * Static context set early in onCreate; initializeManagers and the drawer callbacks read it
     * through getContext or directly.
     */
    private static Context context;
    /**
     * Static reference returned by getActivity for code that needs this screen outside the class.
     */
    private static MainFragmentActivity activity;
    /**
     * Handler and runnable of the latest online-users poll, kept so onPause can cancel the pending
     * run.
     */
    private Handler handler;
    private Runnable whoIsOnlineRunnable;
    /**
     * Single Pusher client created in initializeManagers; connectPusher, onPause and onDestroy all
     * act on it.
     */
    private static Pusher pusher;

    /**
     * Logs each extra of the intent as "[key=value]" at error level between start and end markers;
     * an intent with no extras logs nothing.
     */
    private void dumpIntent(Intent i) {

        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(LOG_TAG, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(LOG_TAG, "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(LOG_TAG, "Dumping Intent end");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The static activity is set before anything else so getActivity already returns this
        // instance during the rest of startup.
        setActivity(this);
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        // Must run before initializeManagers, which passes getContext() to Database and
        // LocalNotificationManager.
        setContext(this);

        // Marks the activity as running so setDrawerContent and the online-users poll act from now
        // on.
        MainFragmentActivity.setRunning(true);

        // Transparent icon so the app icon is not shown
        getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        // Motherapp
        if (BuildConfig.IS_MOTHER) {
            // Mother builds receive the app id as the int extra "extra_app_id"; without extras the
            // current Constant value stays.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                Constant.setAPP_ID(b.getInt("extra_app_id"));
            }

        }

        // Stores the device's two-letter language code, for example "en", in Constant.
        String language = Locale.getDefault().getLanguage();
        Constant.setAPP_LANGUAGE(language);

        // Initialize important managers
        initializeManagers();

        // Check if we have downloaded ANY configuration in order to display it
        SharedPreferences sh = ServerManager.getInstance()
                .getDownloadsSharedPreferences();
        // An empty stored download date means no configuration was ever downloaded; only then is
        // the splash shown, and launchConfigurationCheck later takes its download path.
        String lastConfigurationDownloadDate = sh.getString(
                "PREF_LAST_CONF_DOWNLOAD_", "");
        if (lastConfigurationDownloadDate.equals("")) {
            // If we haven't downloaded any configuration so far, we should show
            // splashscreen till configuration is downloaded
            SplashScreen.getInstance().show();
        }

        // Captured before any drawer fragment transaction, since setDrawerContent and
        // clearDrawerContent use this static manager.
        fm = getSupportFragmentManager();

        prepareActionBar();
        prepareBugsense();
        preparePlurals();

        // Inflates the drawer layout; the findViewById calls below return null if run before this.
        setContentView(us.elrotro.conferenceappdemo.R.layout.content_frame);

        leftDrawerView = findViewById(us.elrotro.conferenceappdemo.R.id.menu_fragment);
        rightDrawerView = findViewById(us.elrotro.conferenceappdemo.R.id.drawer_content);

        // Stored statically so getDrawerLayout and the static drawer methods share the same view.
        setDrawerLayout((CustomDrawerLayout) findViewById(us.elrotro.conferenceappdemo.R.id.drawer_layout));

        // Left Drawer Layout Menu
        menu = new MenuFragment();
        // commitAllowingStateLoss lets the transaction go through even if state was already saved.
        fm.beginTransaction().replace(us.elrotro.conferenceappdemo.R.id.menu_fragment, menu)
                .commitAllowingStateLoss();

        // Needs drawerLayout set above, since the toggle is built on it and then installed as its
        // listener.
        prepareDrawerToggle();

        // Runs before the configuration check so a device id is stored before any later request
        // reads it.
        createDeviceId();

        // Last step, because it can call showConferenceLogo, which uses the menu fragment created
        // above.
        launchConfigurationCheck();
    }

    /**
     * Initialisation order matters: SplashScreen and NoConfigurationScreen must be initialised
     * before onCreate calls SplashScreen.getInstance().show(), and the observers registered here
     * are removed in onDestroy.
     */
    private void initializeManagers() {
        // A new Pusher client replaces the static one each time onCreate runs.
        pusher = new Pusher("YOUR_PUSHER_APP_KEY");

        // Database
        Database.initialize(getContext());

        // LocalNotifications
        LocalNotificationManager.initialize(getContext());

        // Custom Fragment Manager
        CustomFragmentManager.initialize();

        // Configuration Manager
        ConfigurationManager.initialize();

        // EventBus
        EventBus.getDefault().register(this);

        // Configuration Observers
        ConfigurationManager.getInstance().addObserver(this);
        // Registers for NoConfigurationObserver notifications, which update() answers by rerunning
        // launchConfigurationCheck.
        NoConfigurationObserver.getInstance().addObserver(this);

        // MenuManager
        MenuManager.initialize();

        // NoConfigurationScreen
        NoConfigurationScreen.initialize(getActivity());

        // SplashScreen
        SplashScreen.initialize(getActivity());
    }

    /**
     * Stores the system ANDROID_ID under "device_id" the first time only; later runs find a
     * non-empty value and keep it.
     */
    private void createDeviceId() {
        SharedPreferences sh = ServerManager.getInstance().getUserSharedPreferences();
        String deviceId = sh.getString("device_id", "");
        if (deviceId.equals("")) {
            android.content.SharedPreferences.Editor editor = sh.edit();
            deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            editor.putString("device_id", deviceId);
            editor.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Publishes the result through OnActivityResultObserver so code waiting on a started
        // activity can read it.
        ActivityResult result = new ActivityResult(requestCode, resultCode, data);
        OnActivityResultObserver.setActivityResult(result);

        // Forward the result to the LinkedIn session manager
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Builds the drawer toggle with the custom menu icon and open/close strings, stores it
     * statically and installs it as the drawer listener.
     */
    private void prepareDrawerToggle() {
        setmDrawerToggle(new ActionBarDrawerToggle(this, drawerLayout,
                us.elrotro.conferenceappdemo.R.drawable.custom_ico_nav_menu,
                us.elrotro.conferenceappdemo.R.string.common_drawer_open,
                us.elrotro.conferenceappdemo.R.string.common_drawer_close) {
            // Logs the open duration as now minus menuOpenedTimestamp; for example opened at 10000
            // ms and closed at 14500 ms logs 4500.
            @Override
            public void onDrawerClosed(View view) {
                // GOOGLE ANALYTICS
                GoogleAnalyticsManager.logTime(
                        MainFragmentActivity.context,
                        System.currentTimeMillis() - menuOpenedTimestamp,
                        "Time - Menu Open");

                //Check if maps files are downloaded to set up map fragments in explore nearby menu
                MapObserver.canInitialize();
            }

            // Records the open time, hides the keyboard, and closes the opposite drawer so both
            // are never open together.
            @Override
            public void onDrawerOpened(View drawerView) {
                // GOOGLE ANALYTICS
                menuOpenedTimestamp = System.currentTimeMillis();
                // Any failure here, such as no view having focus, is swallowed so opening the
                // drawer never fails.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }

                // Only one drawer may be open at a time
                if (drawerView.equals(leftDrawerView)
                        && drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else if (drawerView.equals(rightDrawerView)
                        && drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        });

        // Without this the toggle gets no open or close callbacks, so no timing is logged and the
        // one-drawer rule does not run.
        drawerLayout.setDrawerListener(getmDrawerToggle());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Marks the screen as backgrounded, stops the pending online-users poll and disconnects
     * Pusher; onResume undoes each of these.
     */
    @Override
    protected void onPause() {
        setInBackground(true);
        // Only the runnable of the last completed poll is removed, since each poll replaces
        // handler and whoIsOnlineRunnable.
        if (handler != null && whoIsOnlineRunnable != null) {
            handler.removeCallbacks(whoIsOnlineRunnable);
        }
        // connectPusher checks the connection state on resume and reconnects after this
        // disconnect.
        if (getPusher() != null) {
            getPusher().disconnect();
        }
        super.onPause();

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the activityStart call made in setUpKeys.
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Clears the running flag first so static drawer methods stop committing transactions, then
     * removes observers, EventBus registration and the app channel subscription.
     */
    @Override
    protected void onDestroy() {
        setRunning(false);
        Crouton.cancelAllCroutons();

        ConfigurationManager.getInstance().deleteObserver(this);
        NoConfigurationObserver.getInstance().deleteObserver(this);

        EventBus.getDefault().unregister(this);
        // Channel name is "app-" plus the app id; for app id 42 it is "app-42", the same name
        // connectPusher subscribes to.
        String channelName = "app-" + Constant.APP_ID;
        if (isSubscribedToChannel(channelName)) {
            getPusher().unsubscribe(channelName);
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state after any restored state is applied.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its indicator to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Each step below runs on every return to the foreground; the order matters because later
     * checks read flags set earlier.
     */
    @Override
    protected void onResume() {
        // Cleared first so updateWhoIsOnlineStatus, called below, passes its background guard.
        setInBackground(false);

        // One-shot: a completed login seen while away triggers the authorised content set-up on
        // return.
        if (startAuthContent) {
            AuthorisationObserver.setUpContent();
            startAuthContent = false;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // Check if a new version of the configuration is available
            if (!NoConfigurationScreen.getInstance().isShowing() && !downloadingConfiguration) {
                // Checks for a newer configuration only with network, when the no-configuration
                // screen is hidden and no first download is in progress.
                ConfigurationManager.getInstance().updateApplicationIfNewConfigurationAvailable(null);
            }
        }
        // Runs on every resume regardless of network state.
        checkCounters();


        super.onResume();
        // These three steps wait until the first configuration download has finished.
        if (!downloadingConfiguration) {
            updateFavourites();
            updateWhoIsOnlineStatus();
            setUpPush();
        }

        // Reconnects even while downloading, so layout pushes arrive from the start.
        connectPusher();

        // Clears shown notifications and stored notification models, since the app is now open.
        clearNotifications();
        // Refreshes the access token only when a non-empty refresh token exists and the user is
        // authorised; the result is just logged.
        if (MainUserModel.getRefreshToken() != null && MainUserModel.getRefreshToken().length() > 0 && MainUserModel.getInstance().isAuthorised()) {
            RefreshAccessTokenAsyncTask refreshAccessTokenAsyncTask = new RefreshAccessTokenAsyncTask(false);
            refreshAccessTokenAsyncTask.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    Log.d(LOG_TAG, "Refresh token result: " + result);
                }
            });
        }
    }

    /**
     * Cancels all of this app's notifications and deletes every stored NotificationModel.
     */
    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        NotificationModel.deleteAll();
    }


    private void connectPusher() {
        //Connect Pusher
        if (!pusher.getConnection().getState().equals(ConnectionState.CONNECTED)) {
            // Connects only when not already CONNECTED; the listener receives all state changes
            // and subscribes once the connection is up.
            pusher.connect(new ConnectionEventListener() {

                // Retries by calling connect without a listener, so the state listener given here
                // stays the one in use.
                @Override
                public void onError(String message, String code, Exception e) {
                    pusher.connect();
                }

                @Override
                public void onConnectionStateChange(ConnectionStateChange change) {
                    // Subscription happens only on reaching CONNECTED, and is skipped when the
                    // channel is already subscribed, so repeated resumes do not subscribe twice.
                    if (change.getCurrentState().equals(ConnectionState.CONNECTED)) {
                        String channelName = "app-" + Constant.APP_ID;
                        if (!isSubscribedToChannel(channelName)) {
                            // Binds the one listener to the "update" and "new-channel-message"
                            // events of the app channel.
                            getPusher().subscribe("app-" + Constant.APP_ID, new ChannelEventListener() {
                                    @Override
                                    public void onSubscriptionSucceeded(String channelName) {
                                    }

                                    @Override
                                    public void onEvent(String channelName, String eventName, final String data) {
                                        // An "update" event carries a configuration layout; it is
                                        // logged to analytics and then applied on the UI thread.
                                        if (eventName.equals("update")) {
                                            GoogleAnalyticsManager.logEvent(MainFragmentActivity.getActivity(), "Pusher New Layout", null);

                                            // Parsing and the configuration and menu refresh run
                                            // on the UI thread through runOnUiThread; a JSON error
                                            // leaves the current layout unchanged.
                                            MainFragmentActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Configuration and menu observers are notified only
                                                        // after the layout parses without error.
                                                        JSONParser.parseConfigurationLayout(data);
                                                        // Manual request for update
                                                        ConfigurationManager.update();
                                                        MenuObserver.update();
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            });
                                        } else if (eventName.equals("new-channel-message") && MainUserModel.getInstance().isLogged()) {
                                            // Handled only for logged-in users; other users ignore
                                            // the message.
                                            MainFragmentActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // A null or empty channel id from the parser posts
                                                        // nothing.
                                                        String channelId = JSONParser.parseShoutboxChannelNewMessage(data);
                                                        if (channelId != null && !channelId.equals("")) {
                                                            // Sticky so a subscriber registering later still
                                                            // receives the last message event.
                                                            EventBus.getDefault().postSticky(new NewChannelMessageEvent(channelId));
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, "update",
                                    "new-channel-message");
                        }
                    }
                }
            }, ConnectionState.ALL);
        }
    }

    /**
     * Fetches module counters and posts one sticky EventBus event per counter; a null result posts
     * nothing.
     */
    private void checkCounters() {
        UpdateCountersAsyncTask updateCountersAsyncTask = new UpdateCountersAsyncTask();
        updateCountersAsyncTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                List<CounterObject> list = (List<CounterObject>) result;
                if (list != null) {
                    for (CounterObject co : list) {
                        // Only "social_feed" and "inbox" counters are forwarded; any other type is
                        // ignored.
                        if (co.getType().equals("social_feed")) {
                            EventBus.getDefault().postSticky(new NewsCounterChangeEvent(co.getCounter(), co.getModuleId()));
                        } else if (co.getType().equals("inbox")) {
                            EventBus.getDefault().postSticky(new InboxCounterChangeEvent(co.getCounter(), co.getModuleId()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the first slash-separated part of an action string to the code that setUpPush switches
     * on; for "s/a/b/c" the part is "s", giving 25. Unknown prefixes give 0, which setUpPush
     * ignores.
     */
    private int getActionCode(String s) {
        String[] data = s.split("/");
        // split always returns at least one element, so index 0 exists even for a string with no
        // slash.
        String action = data[0];
        int actionCode = 0;
        if (action.equals("m")) {
            actionCode = 23;
        } else if (action.equals("s")) {
            actionCode = 25;
        } else if (action.equals("sf")) {
            actionCode = 26;
        } else if (action.equals("c")) {
            actionCode = 27;
        } else if (action.equals("bm")) {
            actionCode = 28;
        }
        return actionCode;
    }

    /**
     * Reloads the menu, then handles a deep-link "action" extra from the current intent: it is
     * decoded to a code, removed so it runs once, and the matching module is launched.
     */
    private void setUpPush() {
        // Menu rows are refreshed before any module is launched from the action.
        MenuManager.getInstance().reloadMenuRows();
        MenuObserver.update();

        int action = 0;
        // The intent may have been replaced by onNewIntent, so a notification tapped while the app
        // runs is also handled here.
        String moduleAction = getIntent().getStringExtra("action");
        if (moduleAction != null) {
            action = this.getActionCode(moduleAction);
            // Removing the extras first means a later resume with the same intent does not repeat
            // the launch.
            getIntent().removeExtra("action");
            getIntent().removeExtra("module_action");
            // Most cases read the module type from the third part of the action string and an id
            // from the intent or the fourth part, pass them with the full string as "action_id",
            // and dismiss the splash.
            switch (action) {
                case 23:
                    String userId = MainUserModel.getInstance().getId();
                    if (userId != null && moduleAction != null) {
                        // Launch profile

                        Map<String, String> settings = new HashMap<String, String>();
                        // For action "m/x/profile/7" the module type is "profile" and the user id
                        // "7"; the string needs at least four parts.
                        settings.put("moduleType", moduleAction.split("/")[2]);
                        settings.put("user_id", moduleAction.split("/")[3]);

                        settings.put("action_id", moduleAction);

                        ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings);
                    }

                    // The splash is dismissed whether or not a module was launched.
                    if (SplashScreen.getInstance().isShowing()) {
                        SplashScreen.getInstance().dismiss();
                    }
                    getIntent().removeExtra("user_id");
                    break;
                case 24:
                    // With an event id extra, the details fragment is pushed on timetables,
                    // replaces the current details fragment, or otherwise the timetable module is
                    // launched to find the event.
                    String eventId = getIntent().getStringExtra("event_id");
                    if (eventId != null && moduleAction != null) {
                        // Launch event details
                        if (CustomFragmentManager.getInstance().getLastFragmentTag().equals("timetables")) {
                            EventDetailsFragment mFrag = new EventDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("moduleId", moduleAction.split("/")[1]);
                            bundle.putString("event_id", eventId);
                            mFrag.setArguments(bundle);

                            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag,
                                    EventDetailsFragment.TAG, EventDetailsFragment.TAG);

                        } else if (CustomFragmentManager
                                .getInstance()
                                .getLastFragmentTag()
                                .equals(EventDetailsFragment.TAG)) {

                            // The current details fragment is removed first so a new one does not
                            // stack on top of the old one.
                            CustomFragmentManager.getInstance().remove(CustomFragmentManager.getInstance().getLastFragment());
                            EventDetailsFragment mFrag = new EventDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("moduleId", moduleAction.split("/")[1]);
                            bundle.putString("event_id", eventId);
                            mFrag.setArguments(bundle);

                            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag,
                                    EventDetailsFragment.TAG, EventDetailsFragment.TAG);

                        } else {
                            // Launch timetables
                            Map<String, String> settings = new HashMap<String, String>();
                            // This branch reads the module type from the second part of the action
                            // string, not the third.
                            settings.put("moduleType", moduleAction.split("/")[1]);
                            settings.put("event_id", eventId);

                            settings.put("action_id", moduleAction);

                            ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings);
                        }

                        if (SplashScreen.getInstance().isShowing()) {
                            SplashScreen.getInstance().dismiss();
                        }
                        getIntent().removeExtra("event_id");
                    }

                    break;
                case 25:
                    // The survey id comes from the fourth part of the action string; for
                    // "s/a/survey/5" it is "5".
                    String surveyId = moduleAction.split("/")[3];
                    if (surveyId != null && moduleAction != null) {
                        // Launch survey

                        Map<String, String> settings = new HashMap<String, String>();
                        settings.put("moduleType", moduleAction.split("/")[2]);
                        settings.put("survey_id", surveyId);

                        settings.put("action_id", moduleAction);

                        ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings);
                    }

                    if (SplashScreen.getInstance().isShowing()) {
                        SplashScreen.getInstance().dismiss();
                    }
                    getIntent().removeExtra("survey_id");
                    break;
                case 26:
                    // Launch newsfeed

                    if (!CustomFragmentManager.getInstance().getLastFragmentTag().equals(NewsListFragment.TAG)) {
                        // Launched only when the news list is not already the last fragment, so a
                        // repeated tap does not stack another copy.
                        Map<String, String> settings = new HashMap<String, String>();
                        settings.put("moduleType", moduleAction.split("/")[2]);
                        settings.put("action_id", moduleAction);

                        ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings);

                        if (SplashScreen.getInstance().isShowing()) {
                            SplashScreen.getInstance().dismiss();
                        }
                    }
                    break;
                case 27:
                    // Consultant id is read from the intent extras, not from the action string.
                    String consultantId = getIntent().getStringExtra("consultant_id");
                    if (consultantId != null && moduleAction != null) {
                        // Launch consultant details

                        Map<String, String> settings = new HashMap<String, String>();
                        settings.put("moduleType", moduleAction.split("/")[2]);
                        settings.put("consultant_id", consultantId);

                        settings.put("action_id", moduleAction);

                        ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings);
                    }

                    if (SplashScreen.getInstance().isShowing()) {
                        SplashScreen.getInstance().dismiss();
                    }
                    getIntent().removeExtra("consultant_id");
                    break;
                case 28:
                    String invitation_id = getIntent().getStringExtra("invitation_id");
                    if (invitation_id != null && moduleAction != null) {
                        // Launch invitation

                        Map<String, String> settings = new HashMap<String, String>();
                        // Only the module type and action string are passed; the invitation id
                        // extra is only checked for null.
                        settings.put("moduleType", moduleAction.split("/")[2]);

                        settings.put("action_id", moduleAction);

                        ModuleManager.getInstance().launchExternalyModuleAndFindSelection(settings);
                    }
                    if (SplashScreen.getInstance().isShowing()) {
                        SplashScreen.getInstance().dismiss();
                    }
                    getIntent().removeExtra("invitation_id");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * setUpPush in the next onResume reads the replaced intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Update the existing intent to use new one without this after currently being called
        setIntent(intent);
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    /**
     * Writes the static flag shared with isInBackground.
     */
    private void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * Enables the home button for the drawer toggle and hides the indeterminate progress requested
     * in onCreate.
     */
    private void prepareActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Network monitoring is disabled before the Mint session starts with the key from Constant.
     */
    private void prepareBugsense() {
        Mint.disableNetworkMonitoring();
        Mint.initAndStartSession(this, Constant.BUGSENSE_KEY);
    }

    /**
     * Either exception leaves pluralResources unset; it is logged and startup continues.
     */
    private void preparePlurals() {
        try {
            MainFragmentActivity.pluralResources = new PluralResources(getResources());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back handling: pop the app's own fragment stack, else close the left drawer, else require a
     * second press within two seconds to exit.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back key release is handled here; everything else goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }

            // With more than one entry, for example three, the last is dropped leaving two, and
            // the default back handling also runs.
            if (CustomFragmentManager.getInstance().getLocalStackCount() > 1) {
                CustomFragmentManager.getInstance().clearLastItemFromStack();
                return super.onKeyUp(keyCode, event);
            } else {
                // At the stack root an open menu drawer is closed first instead of counting toward
                // exit.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    // A second press while the flag is still set finishes the activity.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                    }
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, us.elrotro.conferenceappdemo.R.string.common_double_back_press_to_exit,
                            Toast.LENGTH_SHORT).show();
                    // Resets the flag after 2000 ms, ending the window for the second press.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }

            }
            return true;

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * ConfigurationManager notifications show an update toast; NoConfigurationObserver
     * notifications retry the configuration check.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            Toast.makeText(this, us.elrotro.conferenceappdemo.R.string.configuration_update_msg, Toast.LENGTH_SHORT)
                    .show();
        } else if (observable instanceof NoConfigurationObserver) {
            launchConfigurationCheck();
        }
    }

    /**
     * An incomplete login on an app whose login type is "close" or "whitelist" leaves the app,
     * since its content needs a logged-in user.
     */
    public void onEvent(LoginStatusEvent event) {
        if (!event.isComplete()) {
            ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
            // Apps with no stored config or another login type stay open after an incomplete
            // login.
            if (config != null && (config.getLoginType().equals("close") || config.getLoginType().equals("whitelist"))) {
                if (BuildConfig.IS_MOTHER) {
                    MenuFragment.returnToMother(getActivity());
                } else {
                    this.finish();
                }
            }
        } else {
            // A completed login records whether the authorisation content must be set up on the
            // next onResume.
            startAuthContent = event.isNotifyAuthorisationModule();
        }
    }

    /**
     * With a cached configuration the menu and default module launch at once; otherwise the first
     * download runs and its callback launches the module or shows the no-configuration screen.
     */
    private void launchConfigurationCheck() {
        SharedPreferences sh = ServerManager.getInstance().getDownloadsSharedPreferences();
        String lastConfigurationDownloadDate = sh.getString(
                "PREF_LAST_CONF_DOWNLOAD_", "");
        // A non-empty last download date means a cached configuration exists, so no network is
        // needed here.
        if (!lastConfigurationDownloadDate.equals("")) {
            // If we have downloaded at least one configuration, we launch it
            // from cache
            MenuManager.getInstance().reloadMenuRows();
            MenuObserver.update();
            showConferenceLogo();
            // Account and push set-up run only when a default menu row exists and its module
            // launched.
            MenuModel defModule = MenuModel.getDefaultMenuRow();
            if (defModule != null
                    && ModuleManager.getInstance().launchModuleAndFindSelection(
                    defModule.getAction())) {
                setUpKeys();
                checkAccount();
            }
        } else {
            // If we haven't downloaded any configuration so far, it means that
            // this is first time application opens so we show splashscreen or
            // no conf screen
            downloadingConfiguration = true;
            // The downloadingConfiguration flag stays set until this callback, so onResume skips
            // its network work in the meantime.
            ConfigurationManager.getInstance().downloadConfiguration(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    Boolean res = (Boolean) result;
                    // Cleared before anything else in the callback so later resumes run their
                    // normal checks.
                    downloadingConfiguration = false;
                    MenuManager.getInstance().reloadMenuRows();
                    // Menu observers are notified only when the download succeeded; rows are
                    // reloaded in both cases.
                    if (res) {
                        MenuObserver.update();
                    }
                    MenuModel defModule = MenuModel.getDefaultMenuRow();

                    if (defModule != null
                            && ModuleManager.getInstance().launchModuleAndFindSelection(
                            defModule.getAction())) {
                        setUpKeys();

                        showConferenceLogo();

                        // The screens are changed only in the foreground.
                        if (!MainFragmentActivity.isInBackground()) {
                            if (SplashScreen.getInstance().isShowing()) {
                                SplashScreen.getInstance().dismiss();
                                showMenuForFirstTime();
                                checkAccount();
                                checkForFavourites();
                            }

                            // A no-configuration screen shown by an earlier failed attempt is
                            // dismissed once a retry succeeds.
                            if (NoConfigurationScreen.getInstance().isShowing()) {
                                NoConfigurationScreen.getInstance().dismiss();
                                showMenuForFirstTime();
                            }
                        }
                    } else {
                        // Without a launchable default module the no-configuration screen replaces
                        // the splash.
                        if (!MainFragmentActivity.isInBackground()) {
                            NoConfigurationScreen.getInstance().reset();
                            NoConfigurationScreen.getInstance().show();
                            SplashScreen.getInstance().dismiss();
                        }
                    }
                }
            });
        }

        // Runs on both paths, once per configuration check.
        checkForAppointmentsRooms();

    }

    /**
     * Hands the stored conference's logo to the menu. The logo bitmap is read from a file named by
     * the hash of the logo URL string, so it must match the name used when the logo was stored.
     */
    private void showConferenceLogo() {
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.getAPP_ID()));
        // Only mother builds show a conference logo, and only when a config exists for the app id.
        if (BuildConfig.IS_MOTHER && config != null) {
            menu.setConferenceImage(FileUtils.getBitmapFromFile(String.valueOf(config.getLogoUrl().hashCode()), 1, 32));
        }
    }

    /**
     * Once a config exists: sets the analytics app id and starts tracking, subscribes to the app's
     * push topic, and tags crash reports with the app name.
     */
    private void setUpKeys() {
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (config != null) {
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            // The app id is set on the tracker before activityStart.
            easyTracker.set("&aid", String.valueOf(Constant.APP_ID));
            easyTracker.activityStart(this);

            // Parse takes precedence over Firebase when both resource flags are true; when both
            // are false no topic is subscribed.
            if (context.getResources().getBoolean(us.elrotro.conferenceappdemo.R.bool.enableParse)) {
                ParsePush.subscribeInBackground("app-" + config.getAppId());
            } else if (context.getResources().getBoolean(us.elrotro.conferenceappdemo.R.bool.enableFirebase)) {
                FirebaseMessaging.getInstance().subscribeToTopic("/topics/app-" + config.getAppId());
            }
            // Adds the app name to crash reports.
            Mint.addExtraData("app_name", config.getName());
        }
    }

    /**
     * Starts login when the app's login type requires it and the user is not authorised; otherwise
     * handles pending deep links through setUpPush.
     */
    private void checkAccount() {
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (config != null) {
            // "close" and "whitelist" logins start with false as the second argument; "open"
            // logins pass true.
            if (config.getLoginType().equals("close") || config.getLoginType().equals("whitelist")) {
                if (!MainUserModel.getInstance().isAuthorised()) {
                    AuthorisationModule.startLogin(getActivity(), false, false);
                } else {
                    setUpPush();
                }
            } else if (config.getLoginType().equals("open") && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_IS_REGISTRAION_SKIPPED", false)) {
                if (!MainUserModel.getInstance().isAuthorised()) {
                    // For "open" apps login is offered only until the user has skipped
                    // registration, as stored in the default shared preferences.
                    AuthorisationModule.startLogin(getActivity(), true, false);
                } else {
                    setUpPush();
                }
            } else {
                // Apps with any other login type, or "open" apps whose registration was skipped,
                // go straight to deep-link handling.
                setUpPush();
            }
        }
    }

    /**
     * Returns the static context set in onCreate; null before any instance has been created.
     */
    public static Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public static MainFragmentActivity getActivity() {
        return activity;
    }

    private void setActivity(MainFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * After logout the menu drawer opens after the usual delay.
     */
    public void onEvent(LogOutUserEvent event) {
        showMenu();
    }

    /**
     * Opens the menu once per stored preferences: the "menu first show" flag defaults to true and
     * is written false after the first opening.
     */
    public void showMenuForFirstTime() {
        final SharedPreferences preferences = ServerManager.getInstance()
                .getDownloadsSharedPreferences();

        if (preferences.getBoolean("menu first show", true)) {
            showMenu();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("menu first show", false);
            editor.commit();
        }
    }

    /**
     * Opens the left drawer after 1500 ms, using a new Handler each call.
     */
    private void showMenu() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.START);
            }
        }, 1500);
    }

    /**
     * Checks the user's favourites only if a favourites module exists; the result is not observed
     * here.
     */
    private void checkForFavourites() {
        ModuleModel favModuleModel = ModuleModel.getByType("favorites");
        if (favModuleModel != null) {
            CheckUserFavouritesAsyncTask task = new CheckUserFavouritesAsyncTask();
            task.setComponentId(favModuleModel.getId());
            task.executeTask((AsyncTaskListener) null);
        }

    }

    /**
     * Starts fetching appointment rooms without a listener.
     */
    private void checkForAppointmentsRooms() {
        GetRoomsAsyncTask task = new GetRoomsAsyncTask();
        task.executeTask((AsyncTaskListener) null);
    }

    /**
     * Replays pending favourite changes for events when the network is available; each pending
     * request is deleted only after its task reports success, so failures are retried on a later
     * resume.
     */
    private void updateFavourites() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Only pending favourite requests for events are replayed
            ModuleModel favModuleModel = ModuleModel.getByType("favorites");
            if (favModuleModel != null) {
                List<PendingRequestModel> pendingRequestModels = PendingRequestModel
                        .getAll();
                // Requests for object types other than "event" are left untouched.
                for (final PendingRequestModel p : pendingRequestModels) {
                    if (p.getObjectType().equals("event")) {
                        // Type 1 replays an add; any other type replays a removal.
                        if (p.getType() == 1) {
                            AddFavouriteAsyncTask task = new AddFavouriteAsyncTask(false);
                            task.setComponentId(favModuleModel.getId());
                            task.setObjectId(p.getObjectId());
                            task.setObjectType("event");
                            task.executeTask(new AsyncTaskListener() {
                                @Override
                                public void onTaskFinished(Object result) {
                                    Boolean res = (Boolean) result;
                                    if (res) {
                                        PendingRequestModel.delete(p.getId());
                                    }
                                }
                            });
                        } else {
                            RemoveFavouriteAsyncTask task = new RemoveFavouriteAsyncTask(false);
                            task.setComponentId(favModuleModel.getId());
                            // The removal needs the favourite request id stored on the event,
                            // looked up by the pending request's object id.
                            task.setId(EventModel.get(p.getObjectId())
                                    .getFavouriteRequestId());
                            task.executeTask(new AsyncTaskListener() {
                                @Override
                                public void onTaskFinished(Object result) {
                                    Boolean res = (Boolean) result;
                                    if (res) {
                                        PendingRequestModel.delete(p.getId());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public static DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Stored statically so getDrawerLayout and the static drawer methods reach the current layout.
     */
    public static void setDrawerLayout(CustomDrawerLayout drawerLayout) {
        MainFragmentActivity.drawerLayout = drawerLayout;
    }

    public static Fragment getDrawerContent() {
        return drawerContent;
    }

    /**
     * Always records the fragment, but commits the replacement only while the activity is running.
     */
    public static void setDrawerContent(Fragment drawerContent) {
        MainFragmentActivity.drawerContent = drawerContent;
        // The running check keeps fragment transactions from being committed after onDestroy.
        if (MainFragmentActivity.isRunning()) {
            fm.beginTransaction()
                    .replace(us.elrotro.conferenceappdemo.R.id.drawer_content, drawerContent)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Records the given fragment as the drawer content and removes it from the manager while
     * running.
     */
    public static void clearDrawerContent(Fragment drawerContent) {
        MainFragmentActivity.drawerContent = drawerContent;
        if (MainFragmentActivity.isRunning()) {
            fm.beginTransaction().remove(drawerContent).commitAllowingStateLoss();
        }
    }

    public static ActionBarDrawerToggle getmDrawerToggle() {
        return drawerToggle;
    }

    public static void setmDrawerToggle(ActionBarDrawerToggle mDrawerToggle) {
        MainFragmentActivity.drawerToggle = mDrawerToggle;
    }

    /**
     * True between onCreate and onDestroy of the latest instance.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    public static void setRunning(boolean isRunning) {
        MainFragmentActivity.isRunning = isRunning;
    }

    /**
     * Polls the online users and reschedules itself every two minutes; each completed poll posts a
     * sticky change event when the task reports true.
     */
    private void updateWhoIsOnlineStatus() {
        // Skipped when not running, backgrounded or not logged in; no poll is rescheduled in that
        // case, so onResume restarts polling.
        if (!MainFragmentActivity.isRunning() || MainFragmentActivity.isInBackground() || !MainUserModel.getInstance().isLogged()) {
            return;
        }
        WhoIsOnlineAsyncTask whoIsOnlineAsyncTask = new WhoIsOnlineAsyncTask();
        whoIsOnlineAsyncTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                boolean res = (Boolean)result;
                if(res)
                {
                    EventBus.getDefault().postSticky(new OnlineUsersChangeEvent());
                }

                // Poll again in two minutes
                handler = new Handler();
                // Rechecks running and background state when it fires, since the activity may have
                // paused in between.
                whoIsOnlineRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground()) {
                            updateWhoIsOnlineStatus();
                        }
                    }
                };
                // 2 * 60 * 1000 is 120000 ms; onPause cancels this pending run.
                handler.postDelayed(whoIsOnlineRunnable, 2 * 60 * 1000);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround for Android bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public static Pusher getPusher() {
        return pusher;
    }

    public static void setPusher(Pusher pusher) {
        MainFragmentActivity.pusher = pusher;
    }

    /**
     * getChannel returns null for a channel never subscribed, so both checks are needed before
     * reading isSubscribed.
     */
    public static boolean isSubscribedToChannel(String channelName) {
        return getPusher().getChannel(channelName) != null && getPusher().getChannel(channelName).isSubscribed();
    }
}
