// Stand-in for the Fabric SDK (io.fabric.sdk.android); not that library. Records the kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static List<Kit> kits;

    public static Fabric with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
        return new Fabric();
    }
}
