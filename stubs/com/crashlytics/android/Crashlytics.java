// Stand-in for Crashlytics crash reporting (com.crashlytics.android); not that library.
package com.crashlytics.android;

public class Crashlytics extends io.fabric.sdk.android.Kit {
}
