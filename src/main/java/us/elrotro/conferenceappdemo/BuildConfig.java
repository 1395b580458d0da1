package us.elrotro.conferenceappdemo;

/**
 * Build flavour switches. Plain fields, so a test or run can choose the dedicated flavour.
 */
public final class BuildConfig {
    // the conference chooser is the launcher
    public static boolean IS_MOTHER = true;
    // the chooser lists the dedicated conferences instead of searching
    public static boolean IS_DEDICATED_MOTHER = false;
}
