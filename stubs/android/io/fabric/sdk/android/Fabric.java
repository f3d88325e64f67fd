// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK, not served here): with() only
// writes the started kits to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getSimpleName());
        }
    }
}
