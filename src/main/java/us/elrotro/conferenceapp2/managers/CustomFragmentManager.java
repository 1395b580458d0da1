package us.elrotro.conferenceapp2.managers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Stack;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.R;

/**
 * Shows module screens in the content frame of MainFragmentActivity. Every screen goes on the back
 * stack, and its tag on a local stack kept in step with it: the activity pops the local stack with
 * clearLastItemFromStack and then lets the system pop the back stack.
 */
public class CustomFragmentManager {

    private static final String LOG_TAG = CustomFragmentManager.class.getSimpleName();

    private static CustomFragmentManager instance;

    private final Stack<String> localStack = new Stack<String>();

    /**
     * Each activity has a new back stack, so each call starts a new, empty local stack.
     */
    public static void initialize() {
        CustomFragmentManager.instance = new CustomFragmentManager();
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    public static CustomFragmentManager getInstance() {
        if (CustomFragmentManager.instance == null) {
            CustomFragmentManager.instance = new CustomFragmentManager();
        }
        return CustomFragmentManager.instance;
    }

    private FragmentManager getFragmentManager() {
        return MainFragmentActivity.getActivity().getSupportFragmentManager();
    }

    public void replaceWithAnimationAndAddToBackStack(Fragment fragment, String tag, String backStackName) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(backStackName)
                .commitAllowingStateLoss();
        localStack.push(tag);
        CustomLog.debug(LOG_TAG, "Showing " + tag + ", local stack " + localStack.size());
    }

    /**
     * Removes the fragment from the screen; the back stack and the local stack stay as they are.
     */
    public void remove(Fragment fragment) {
        getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public String getLastFragmentTag() {
        return localStack.isEmpty() ? "" : localStack.peek();
    }

    public Fragment getLastFragment() {
        return getFragmentManager().findFragmentByTag(getLastFragmentTag());
    }

    public int getLocalStackCount() {
        return localStack.size();
    }

    public void clearLastItemFromStack() {
        localStack.pop();
    }
}
