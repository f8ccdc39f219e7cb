/*
 * Checks how the application sets up push delivery for each ROM, as chosen by which system
 * property is present, and what login and logout change for each. It also checks where a
 * notification click leads and how the device id string is built. The push clients' state is read
 * back from named SharedPreferences files, and the uploaded token from the backend returned by
 * Driver.server(). loginFromMain and logout are shared by the three ROM tests, and tearDown resets
 * overridden system properties so that one test's ROM does not carry into the next.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.frame.MainActivity;
import com.altavik.tfProperty.standin.BackendStandIn;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Push set-up by ROM, the notification click and the device id (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One number for every test, so the token uploaded at login can be looked up again under the
     * same key.
     */
    private static final String MOBILE = "13200132000";
    private BackendStandIn server;
    private CustomApplication app;

    @Before
    public void setUp() {
        server = Driver.server();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ShadowSystemProperties.reset();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Logs in with the main screen open, as from its me tab; returns the main screen. */
    private MainActivity loginFromMain() {
        // The main screen is built before logging in so that logout can later go through its me
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Driver.login(MOBILE);
        return main;
    }

    /** Logs out through the me tab. */
    private void logout(MainActivity main) {
        main.findViewById(R.id.me_layout).performClick();
        // The me tab lives in the support fragment manager, while the exit confirmation goes
        // through the framework one, so each is flushed before the next lookup.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.exit_relative).performClick();
        main.getFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Logout counts as done once the user text shows the not-logged-in string.
        Driver.until(() -> "您还未登录".equals(((TextView) main.findViewById(R.id.user_text)).getText().toString()));
    }

    @Test
    public void miuiRegistersAtStartSetsTheAliasAtLoginAndUnregistersAtLogout() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        // Lists the app's own package and pid as the running process before onCreate is run again
        // under the overridden property.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        app.onCreate();
        // The default false means the assertion passes only if registration was actually written.
        assertTrue(prefs("mipush_stand_in").getBoolean("registered", false));
        assertEquals(app.APP_ID, prefs("mipush_stand_in").getString("app_id", null));
        MainActivity main = loginFromMain();
        // Login sets the alias "u1" for the logged-in user.
        assertEquals("u1", prefs("mipush_stand_in").getString("alias", null));
        logout(main);
        // The default is true here, so the assertion passes only if logout wrote registered as
        // false.
        assertFalse(prefs("mipush_stand_in").getBoolean("registered", true));
    }

    @Test
    public void emuiUploadsTheHmsTokenAfterLoginAndDisconnectsAtLogout() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1");
        MainActivity main = loginFromMain();
        Driver.until(() -> server.hwToken(MOBILE) != null);
        // The token uploaded for this number has 32 characters.
        assertEquals(32, server.hwToken(MOBILE).length());
        assertTrue(main.isConnected());
        logout(main);
        assertFalse(main.isConnected());
    }

    @Test
    public void otherRomsUseUmengWithTheAliasUntilLogout() {
        MainActivity main = loginFromMain();
        assertTrue(prefs("umeng_push_stand_in").getBoolean("enabled", false));
        // With neither property set, the alias goes to the other push client under the key
        // alias_BAIDU.
        assertEquals("u1", prefs("umeng_push_stand_in").getString("alias_BAIDU", null));
        logout(main);
        // Logout removes that alias and leaves no alias in the first client's file either.
        assertNull(prefs("umeng_push_stand_in").getString("alias_BAIDU", null));
        assertNull(prefs("mipush_stand_in").getString("alias", null));
    }

    @Test
    public void notificationClickOpensMainInANewTask() {
        UMessage message = new UMessage();
        message.extra.put("repairId", "25");
        // Calls the click handler registered with PushAgent directly, with a message carrying a
        // repairId extra.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
        Intent main = Driver.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent is started from the application context, so it carries NEW_TASK; the mask
        // tests that bit and allows other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void deviceIdJoinsModelBrandSerialAndBothImeis() {
        // The id is model, brand and serial, each followed by ";", and then a phone part.
        String head = Build.MODEL + ";" + Build.BRAND + ";" + Build.SERIAL + ";";
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setReadPhoneStatePermission(false);
        // Without the phone-state permission, the phone part is the failure text.
        assertEquals(head + "获取失败", app.getUniqueID());
        shadowOf(tm).setReadPhoneStatePermission(true);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setDeviceId(0, "860000000000001");
        shadowOf(tm).setDeviceId(1, "860000000000002");
        // With two slots, both ids appear in parentheses, comma-separated, slot 0 first.
        assertEquals(head + "(860000000000001,860000000000002)", app.getUniqueID());
    }
}
