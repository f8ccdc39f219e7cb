// Stand-in for HMS push's HuaweiPush: no push server; getToken makes a random token and broadcasts it to the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    public static final Object PUSH_API = new Object();

    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {

        /** When connected, makes a token and delivers it by broadcast, as HMS does; the result carries it too. */
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            String token = null;
            if (client != null && client.isConnected()) {
                token = UUID.randomUUID().toString().replace("-", "");
                Context context = client.getContext();
                Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION)
                        .setPackage(context.getPackageName())
                        .putExtra(PushReceiver.EXTRA_TOKEN, token);
                context.sendBroadcast(intent);
            }
            return new PendingResult<>(new TokenResult(token));
        }
    }
}
