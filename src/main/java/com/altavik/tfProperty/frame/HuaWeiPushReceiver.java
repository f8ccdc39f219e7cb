/*
 * Receives the push token from the HMS push service and posts it on the default EventBus as a
 * HuaWeiTokenEvent; the extras bundle is not read.
 */
package com.altavik.tfProperty.frame;

import android.content.Context;
import android.os.Bundle;

import com.altavik.tfProperty.frame.event.HuaWeiTokenEvent;
import com.huawei.hms.support.api.push.PushReceiver;

import de.greenrobot.event.EventBus;

/**
 * 接收华为推送的token，交给 MainActivity 上传
 */
public class HuaWeiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        EventBus.getDefault().post(new HuaWeiTokenEvent(token));
    }
}
