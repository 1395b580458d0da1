/*
 * Sets up process-wide services when the app starts: two crash-reporting sessions, the Parse
 * backend when the enableParse resource is true, URL routes for every supported module, and the
 * shared image loader. The application context is kept in a static field so that getContext can
 * hand it to code that has no Context of its own. Order matters: the static context is assigned
 * before the Parse check reads resources through it, and the router gets its context before any
 * route is mapped.
 */
package us.elrotro.conferenceapp2;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.parse.Parse;
import com.splunk.mint.Mint;

import io.fabric.sdk.android.Fabric;

import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.module.ModuleFactory;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceappdemo.R;

public class HomeApplication extends MultiDexApplication {

    long time;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TAGGG", "on create application");

        initTimber();
        initSplunk();
        initFabric();

        // time the app was started
        time = System.currentTimeMillis();
        // getContext returns null until this assignment runs, and the resource lookup just below
        // reads through this field.
        HomeApplication.context = getApplicationContext();

        // Initialize Parse
        if (context.getResources().getBoolean(R.bool.enableParse)) {
            Parse.initialize(this, Constant.PARSE_APPLICATION_KEY, Constant.PARSE_CLIENT_KEY);
        }

        Router.sharedRouter().setContext(getApplicationContext());
        for (String moduleName : ModuleFactory.SUPPORTED_MODULES) {
            // Two patterns are registered for each module name M: "M/:moduleType/:action_id/" for
            // a URL that carries an action id, and "M/:moduleType/" for one that doesn't. Both go
            // to the same ModuleManager singleton.
            Router.sharedRouter().map(moduleName + "/:moduleType/:action_id/", ModuleManager.getInstance());
            Router.sharedRouter().map(moduleName + "/:moduleType/", ModuleManager.getInstance());
        }
        HomeApplication.initImageLoader(getApplicationContext());
    }

    public static Context getContext() {
        return context;
    }

    public static void initImageLoader(Context mContext) {
        // Memory cache uses 1/8 of the maximum heap
        final int cacheSizeDivisor = 8;

        // The size is in bytes. For example, a 256 MB heap limit gives a 32 MB LRU memory cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / cacheSizeDivisor);
        MemoryCache cache = new LruMemoryCache(maxMemory);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Three loader threads run at maximum priority, and LIFO order loads the most recently
        // requested image first. Only one decoded size of each image is kept in memory, capped at
        // the screen dimensions. Disk cache files are named by the MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority(Thread.MAX_PRIORITY)
                .memoryCache(cache).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheExtraOptions(screenWidth, screenHeight) // device screen dimensions
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // This has to run before any image is requested from the shared ImageLoader.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Init splunk.
     */
    private void initSplunk() {
        Mint.initAndStartSession(this, Constant.BUGSENSE_KEY);
    }

    /**
     * Init fabric.
     */
    private void initFabric() {
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Init timber.
     */
    private void initTimber() {
    }
}
