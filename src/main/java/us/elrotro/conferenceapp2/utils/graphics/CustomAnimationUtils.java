/*
 * Builds one-step alpha fades wrapped in an AnimationSet. The hide fade runs from fully opaque to
 * the given alpha, the show fade from that alpha back to opaque, and both last duration
 * milliseconds.
 */
package us.elrotro.conferenceapp2.utils.graphics;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

public class CustomAnimationUtils {

    public static AnimationSet customAlphaAndHideAnimation(float alpha, int duration) {
        return alphaAnimation(1f, alpha, duration);
    }

    public static AnimationSet customAlphaAndShowAnimation(float alpha, int duration) {
        return alphaAnimation(alpha, 1f, duration);
    }

    private static AnimationSet alphaAnimation(float from, float to, int duration) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // Fill-after keeps the view at the end alpha once the fade finishes; without it the view
        // would snap back to its earlier opacity.
        set.setFillAfter(true);
        return set;
    }
}
