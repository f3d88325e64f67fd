// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK, not served here): the type of
// what Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
