/*
 * Tests the SMS login screen and the agreement page through their views against the backend from
 * Driver.server(). Login itself goes through Driver.login; PushEvents are counted only while the
 * test is registered on the default EventBus. After login the user and token held by
 * CustomApplication are checked, and the saved preferences must not contain the plain token or
 * phone number. The countdown test moves the clock with Driver.advance, and the offline agreement
 * test swaps the active network in Robolectric's ConnectivityManager shadow and restores it.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.frame.event.PushEvent;
import com.altavik.tfProperty.login.LoginActivity;
import com.altavik.tfProperty.login.RemarkActivity;
import com.altavik.tfProperty.standin.BackendStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** SMS login and the agreement page (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Eleven digits, the length that enables the buttons in buttonsNeedElevenDigits.
     */
    private static final String MOBILE = "13800138000";
    private BackendStandIn server;
    private CustomApplication app;
    private int pushEvents;

    public void onEvent(PushEvent event) {
        pushEvents++;
    }

    @Before
    public void setUp() {
        server = Driver.server();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void buttonsNeedElevenDigits() {
        LoginActivity login = open();
        EditText name = login.findViewById(R.id.name);
        // Ten digits, one short, keep both buttons disabled.
        name.setText("1380013800");
        assertFalse(login.findViewById(R.id.send_code).isEnabled());
        assertFalse(login.findViewById(R.id.login).isEnabled());
        name.setText(MOBILE);
        assertTrue(login.findViewById(R.id.send_code).isEnabled());
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void smsCodeLogsInStoresEncryptedAndPrefillsNextTime() {
        EventBus.getDefault().register(this);
        try {
            LoginActivity login = Driver.login(MOBILE);
            // Exactly one PushEvent is expected per successful login.
            assertEquals(1, pushEvents);
            assertTrue(login.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(MOBILE, app.getUserBean().getTel());
        assertEquals("u1", app.getUserBean().getUserId());
        assertTrue(app.getTokenBean().getAccessToken().length() > 0);
        String stored = app.getSharedPreferences(CustomApplication.PREF_TOKEN, Context.MODE_PRIVATE)
                .getString(CustomApplication.TOKEN_KEY, "");
        assertFalse(stored.contains(app.getTokenBean().getAccessToken()));
        String user = app.getSharedPreferences(CustomApplication.PREF_USER, Context.MODE_PRIVATE)
                .getString(CustomApplication.USER_KEY, "");
        assertFalse(user.contains(MOBILE));
        // A freshly opened login screen shows the last phone number already filled in.
        assertEquals(MOBILE, ((EditText) open().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void sendCodeCountsDownSixtySeconds() {
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.name)).setText(MOBILE);
        Button send = login.findViewById(R.id.send_code);
        send.performClick();
        // The button is disabled only after the request, so the test waits rather than asserting
        // at once.
        Driver.until(() -> !send.isEnabled());
        Driver.advance(1000);
        // One second into a sixty-second countdown the label reads 59, which starts with "倒计时(5".
        assertTrue(send.getText().toString().startsWith("倒计时(5"));
        ((EditText) login.findViewById(R.id.name)).setText(MOBILE);
        // Typing a valid number again must not re-enable the button while the countdown runs.
        assertFalse(send.isEnabled());
        // Another 60 seconds carries the clock past the countdown's end, restoring the button and
        // its label.
        Driver.advance(60000);
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedAndNothingStored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.name)).setText(MOBILE);
        login.findViewById(R.id.login).performClick();
        // An empty code is refused with a toast before any code is even requested.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.send_code).performClick();
        Driver.until(() -> server.lastCode(MOBILE) != null);
        // Picks a six-digit code that is certain to differ from the one the server sent.
        String wrong = server.lastCode(MOBILE).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.pass)).setText(wrong);
        login.findViewById(R.id.login).performClick();
        Driver.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused code leaves no token and no phone number in the application.
        assertNull(app.getTokenBean().getAccessToken());
        assertNull(app.getUserBean().getTel());
    }

    @Test
    public void agreementLoadsThePageAndConfirmCloses() {
        LoginActivity login = open();
        login.findViewById(R.id.loging_hint_tv).performClick();
        // The click only records a started intent; Driver.launch builds the activity from it.
        RemarkActivity remark = Driver.launch(Driver.nextStarted());
        assertEquals("用户注册协议", ((TextView) remark.findViewById(R.id.title_text)).getText().toString());
        WebView webView = remark.findViewById(R.id.webView);
        assertEquals("https://rules-test.example/download/rule.php", shadowOf(webView).getLastLoadedUrl());
        remark.findViewById(R.id.confirm_button).performClick();
        assertTrue(remark.isFinishing());
    }

    @Test
    public void agreementWithoutNetworkRetriesOnceItIsBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class).setup().get();
        // Offline, the page has no WebView, only the retry button.
        assertNull(remark.findViewById(R.id.webView));
        remark.findViewById(R.id.no_network_button).performClick();
        // Retrying while still offline still creates no WebView.
        assertNull(remark.findViewById(R.id.webView));
        shadowOf(cm).setActiveNetworkInfo(online);
        remark.findViewById(R.id.no_network_button).performClick();
        // Once the saved network is restored, the retry button loads the page into a new WebView.
        assertNotEquals(null, remark.findViewById(R.id.webView));
        assertEquals("https://rules-test.example/download/rule.php",
                shadowOf((WebView) remark.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
