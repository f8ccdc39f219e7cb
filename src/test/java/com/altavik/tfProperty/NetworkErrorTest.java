/*
 * Tests how CustomNetworkRequest reacts to refusal codes and to cancelling from the progress
 * dialog. A token the server refuses sends the user to the login screen with a message. Codes
 * passed directly to disposeFailRequest decide between login with or without clearing the stored
 * user, and a full restart. The cancel test holds the server object's monitor so a refresh request
 * stays unanswered while back is pressed on the dialog, then checks that the late answer leaves
 * the screen as it was.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.ListView;

import com.altavik.tfProperty.common.bean.TokenBean;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.login.AppLoadingActivity;
import com.altavik.tfProperty.login.LoginActivity;
import com.altavik.tfProperty.standin.BackendStandIn;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.villageHelper.RepairListActivity;
import com.altavik.tfProperty.villageHelper.SelectVillageActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** How CustomNetworkRequest handles refusals, and cancelling from the progress dialog (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {
    private CustomApplication app;
    private BackendStandIn server;

    @Before
    public void setUp() {
        server = Driver.server();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void revokedTokenOpensLoginAndShowsTheMessage() {
        app.setTokenBean(new Gson().fromJson("{\"accessToken\":\"revoked\"}", TokenBean.class), true);
        Intent intent = new Intent(app, RepairListActivity.class).putExtra("id", "1").putExtra("name", "翠湖花园");
        Robolectric.buildActivity(RepairListActivity.class, intent).setup();
        // The refusal arrives asynchronously, so the test waits for the started activity rather
        // than reading it at once.
        assertEquals(LoginActivity.class.getName(), Driver.awaitStarted().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherRefusalCodes() {
        Driver.login("13700137000");
        // A saved name lets the test see which codes clear the "put" preferences.
        SPUtils.setSP(app, "put_filename", "put_name_key", "李四");
        Activity activity = Robolectric.buildActivity(SelectVillageActivity.class,
                new Intent(app, SelectVillageActivity.class).putExtra("isPut", false)).setup().get();
        // Drops any intent started while the activity came up, so each check reads the intent the
        // code under test starts.
        Driver.nextStarted();
        CustomNetworkRequest request = new CustomNetworkRequest(activity);
        request.disposeFailRequest(1020, activity, "请重新登录");
        assertEquals(LoginActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // Code 1020 opens login with the message but keeps the logged-in user.
        assertEquals("13700137000", app.getUserBean().getTel());
        request.disposeFailRequest(1023, activity, "账号已在其他设备登录");
        assertEquals(LoginActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
        // Code 1023 also clears the token, the phone number and, as the next line shows, the saved
        // name.
        assertNull(app.getTokenBean().getAccessToken());
        assertNull(app.getUserBean().getTel());
        assertEquals("", SPUtils.getSp(app, "put_filename", "put_name_key", "x"));
        request.disposeFailRequest(10001, activity, "请重新启动");
        Intent restart = Driver.nextStarted();
        assertEquals(AppLoadingActivity.class.getName(), restart.getComponent().getClassName());
        // Code 10001 restarts at the loading screen in a new task that replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void backOnTheProgressDialogCancelsTheRequests() {
        SelectVillageActivity activity = Robolectric.buildActivity(SelectVillageActivity.class,
                new Intent(app, SelectVillageActivity.class).putExtra("isPut", false)).setup().get();
        // Waits for the first load's four rows, so the refresh below is a second, separate
        // request.
        Driver.until(() -> Driver.rows((ListView) activity.findViewById(R.id.list)) == 4);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // the stand-in answers only once the test lets go of it: the request is still open
        synchronized (server) {
            // The progress dialog is shown here so that back can be pressed on it.
            app.showDialog(activity);
            Driver.pullToRefresh(refresh);
            // Gives the refresh request time to be sent before it is cancelled.
            Driver.sleep(300);
            Dialog progress = ShadowDialog.getLatestDialog();
            // Back is sent as a down and up pair, as a real key press would be.
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertEquals("网络请求已取消", ShadowToast.getTextOfLatestToast());
        // After the monitor is released the server can answer; the sleep and the clock advance
        // give that answer time to arrive and be handled.
        Driver.sleep(500);
        Driver.advance(100);
        // the answer never reaches the screen: the refresh is left as it was
        assertTrue(refresh.isRefreshing());
    }
}
