// Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android); not that library.
package io.fabric.sdk.android;

public abstract class Kit {
}
