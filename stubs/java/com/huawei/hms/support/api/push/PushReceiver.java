// Stand-in for HMS push's PushReceiver: base receiver that hands the registration token to onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_REGISTRATION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras != null ? extras : new Bundle());
        }
    }

    /** Called with a new token; subclasses override it. */
    public void onToken(Context context, String token, Bundle extras) {
    }
}
