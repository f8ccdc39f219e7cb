// Stand-in for Umeng push's PushAgent: no push server; state kept in SharedPreferences "umeng_push_stand_in".
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    public static final String PREFS = "umeng_push_stand_in";

    private static PushAgent instance;

    private final SharedPreferences prefs;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PushAgent(app != null ? app : context);
        }
        return instance;
    }

    public void enable() {
        prefs.edit().putBoolean("enabled", true).apply();
    }

    /** Counts app starts in "app_starts". */
    public void onAppStart() {
        prefs.edit().putInt("app_starts", prefs.getInt("app_starts", 0) + 1).apply();
    }

    public void setAlias(String alias, String type) {
        prefs.edit().putString("alias_" + type, alias).apply();
    }

    /** Removes the alias of this type if it is the one given. */
    public void deleteAlias(String alias, String type) {
        if (alias != null && alias.equals(prefs.getString("alias_" + type, null))) {
            prefs.edit().remove("alias_" + type).apply();
        }
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
