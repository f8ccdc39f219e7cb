// Stand-in for Umeng share's UMShareAPI: one instance; no share apps behind it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.DeviceConfig;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    /** Returns the single instance and records the application context in DeviceConfig.context. */
    public static synchronized UMShareAPI get(Context context) {
        Context app = context.getApplicationContext();
        DeviceConfig.context = app != null ? app : context;
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Delivers nothing: this stand-in never starts a share, so no result can come back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
