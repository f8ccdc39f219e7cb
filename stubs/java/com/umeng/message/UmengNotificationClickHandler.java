// Stand-in for Umeng push's UmengNotificationClickHandler: a notification click goes to dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Handles a clicked notification; this stand-in knows only the custom action. */
    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    /** Overridden by the app. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
