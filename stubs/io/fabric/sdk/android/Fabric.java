// Stand-in for Fabric, the loader of the Crashlytics crash-report service (not rebuilt here).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
