// Stand-in for Umeng push's PushAgent: no push server; state kept in SharedPreferences "umeng_push_stand_in".
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    public static final String PREFS = "umeng_push_stand_in";

    private static PushAgent instance;

    private SharedPreferences prefs;
    private UmengNotificationClickHandler notificationClickHandler;

    /** One agent; its state lives in the preferences of the application it is asked from. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        Context app = context.getApplicationContext();
        instance.prefs = (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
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
