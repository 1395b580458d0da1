package us.elrotro.conferenceapp2.module;

import android.support.v4.app.Fragment;

import us.elrotro.conferenceapp2.module.news.NewsListFragment;

/**
 * Knows the modules a menu action may name and the screen of each module type.
 */
public class ModuleFactory {

    /**
     * The first segment of a menu action, as in "news/social_feed/". HomeApplication maps the
     * routes of each.
     */
    public static final String[] SUPPORTED_MODULES = {"news", "favourites", "appointments", "inbox",
            "profile", "surveys"};

    /**
     * "social_feed" has its own screen; every other type gets the plain ModuleFragment.
     */
    public static Fragment getFragment(String moduleType) {
        if (moduleType.equals("social_feed")) {
            return new NewsListFragment();
        }
        return new ModuleFragment();
    }
}
