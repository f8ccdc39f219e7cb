// Stand-in for HMS's HuaweiApiAvailability: which errors the user can fix; no HMS installer to start.
package com.huawei.hms.api;

import android.app.Activity;
import android.util.Log;

public class HuaweiApiAvailability {

    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** True when HMS core is missing or needs an update. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /** The real SDK opens the HMS install/update screen; there is none here, so it only logs. */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
        Log.w("HuaweiApiAvailability", "resolveError " + errorCode + " (request " + requestCode + "): no HMS installer");
    }
}
