// Stand-in for the MiPush SDK's MiPushClient: no push server; state kept in SharedPreferences "mipush_stand_in".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    public static final String PREFS = "mipush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putBoolean("registered", true).putString("app_id", appId).apply();
    }

    /**
     * Ignores category and only stores the alias locally; MiPush sends it to its server.
     */
    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().putBoolean("registered", false).remove("alias").apply();
    }
}
