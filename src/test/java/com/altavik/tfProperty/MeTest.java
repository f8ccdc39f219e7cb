/*
 * Tests the me tab of MainActivity: meTab() builds the activity, switches to the tab and runs
 * pending fragment transactions so the tab's views can be found. Logged-out and logged-in states
 * are told apart by the user text and the exit row. answer() plays the system's part in a
 * permission prompt, so the cache test can deny the prompt from startup and grant the one the tab
 * raises. The logout test finally posts the old token to the info endpoint to confirm the server
 * now refuses it.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.frame.MainActivity;
import com.altavik.tfProperty.login.LoginActivity;
import com.altavik.tfProperty.me.AboutUsActivity;
import com.altavik.tfProperty.util.CommonUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private static final String MOBILE = "13900139000";
    private CustomApplication app;

    @Before
    public void setUp() {
        Driver.server();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me_layout).performClick();
        // Fragment transactions are queued; without running them now the tab's views are not yet
        // in the hierarchy.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** Answers the open permission prompt as the system does: a result to the activity that asked. */
    private void answer(MainActivity main, int result) {
        Intent prompt;
        do {
            // Activities started before the prompt are skipped until the permission request intent
            // is reached.
            prompt = shadowOf(app).getNextStartedActivity();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.getAction()));
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application as well keeps later permission checks in line
            // with the answer delivered.
            shadowOf(app).grantPermissions(names);
        }
        // A result for the permission request action is routed by the framework to the activity's
        // permission callback, as a real prompt's would be.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutAsksToLogIn() {
        MainActivity main = meTab();
        assertEquals("您还未登录", text(main, R.id.user_text));
        assertEquals(View.GONE, main.findViewById(R.id.exit_relative).getVisibility());
        // Drops the intent already queued, so the next one read is the one the click starts.
        Driver.nextStarted();
        main.findViewById(R.id.user_relative).performClick();
        assertEquals(LoginActivity.class.getName(), Driver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = meTab();
        Driver.nextStarted();
        main.findViewById(R.id.about_relative).performClick();
        AboutUsActivity about = Driver.launch(Driver.nextStarted());
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_text)).getText().toString());
        // The version text is the app name followed directly by 1.0.0.
        assertEquals(app.getString(R.string.app_name) + "1.0.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
    }

    @Test
    public void cacheSizeInMegabytesAfterTheGrantAndClearingEmptiesTheFolders() throws Exception {
        // Two files are made by setting their lengths: 1048576 bytes in the image folder and
        // 524288 in the download folder.
        try (RandomAccessFile image = new RandomAccessFile(new File(CommonUtils.getImageDirectory(app), "a.jpg"), "rw");
             RandomAccessFile apk = new RandomAccessFile(new File(CommonUtils.getDownloadDirectory(app), "b.apk"), "rw")) {
            image.setLength(1024 * 1024);
            apk.setLength(512 * 1024);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying the startup prompt first leaves the tab's own prompt as the next one for
        // answer() to find.
        answer(main, PackageManager.PERMISSION_DENIED); // the start's own storage prompt
        main.findViewById(R.id.me_layout).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Without storage permission the size reads 0M even though both files exist.
        assertEquals("0M", text(main, R.id.clear_cache_value));
        answer(main, PackageManager.PERMISSION_GRANTED); // the me tab's
        // After the grant the total is 1572864 bytes, which is 1572864 / 1048576 = 1.5 megabytes,
        // hence "1.5M".
        assertEquals("1.5M", text(main, R.id.clear_cache_value));
        main.findViewById(R.id.clear_relative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("0M", text(main, R.id.clear_cache_value));
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        // Clearing leaves both folders existing but empty.
        assertEquals(0, new File(CommonUtils.getImageDirectory(app)).list().length);
        assertEquals(0, new File(CommonUtils.getDownloadDirectory(app)).list().length);
    }

    @Test
    public void showsThePhoneAndLogoutRevokesTheToken() {
        Driver.login(MOBILE);
        String token = app.getTokenBean().getAccessToken();
        MainActivity main = meTab();
        assertEquals(MOBILE, text(main, R.id.user_text));
        main.findViewById(R.id.exit_relative).performClick();
        // The exit confirmation goes through the framework fragment manager, not the support one
        // used for the tab.
        main.getFragmentManager().executePendingTransactions();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否退出移动助手", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.yes).performClick();
        // Logout finishes asynchronously, so the test waits for the logged-out text.
        Driver.until(() -> "您还未登录".equals(text(main, R.id.user_text)));
        assertEquals(View.GONE, main.findViewById(R.id.exit_relative).getVisibility());
        assertNull(app.getTokenBean().getAccessToken());
        assertNull(app.getUserBean().getTel());
        // The old token gets code 1003 from the info endpoint, which the test takes as the server
        // no longer accepting it.
        assertEquals(1003, Driver.post("https://estate-api.example/v_11/my/info", token));
    }
}
