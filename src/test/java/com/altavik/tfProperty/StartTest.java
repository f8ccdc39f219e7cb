/*
 * Runs the splash screen through its update check against the backend from Driver, whose release
 * number, forced flag, description and apk each test sets. After awaitCheck, tests tap dialog
 * buttons by id, advance the clock by 1000 ms, and read the next started intent through mainOrNull
 * to see whether MainActivity was opened. The install test also grants storage permission by
 * replaying the permission result to the splash activity. The last test builds MainActivity
 * directly to check the first-run village picker and tab switching.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.frame.MainActivity;
import com.altavik.tfProperty.login.AppLoadingActivity;
import com.altavik.tfProperty.standin.BackendStandIn;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.villageHelper.SelectVillageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, update check and download, and the main screen (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendStandIn server;
    private Context app;

    @Before
    public void setUp() {
        server = Driver.server();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity startSplash() {
        return Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
    }

    /** Runs the app until the update check has been answered (it then shows a dialog or waits 1 s). */
    private void awaitCheck() {
        // getNextScheduledTaskTime is zero while nothing is queued on the main looper, so a
        // positive value means the delayed start of the main screen has been posted.
        Driver.until(() -> ShadowDialog.getLatestDialog() != null
                || shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    private String mainOrNull() {
        Intent next = Driver.nextStarted();
        // Returns null when no activity was started, so tests can assert that nothing opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    private TextView view(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void splashChecksUpdateThenOpensMainAfterOneSecond() {
        // The running application is the app's own CustomApplication.
        assertTrue(app instanceof CustomApplication);
        Activity splash = startSplash();
        assertTrue(splash.findViewById(R.id.app_loading_image).isShown());
        awaitCheck();
        // the stand-in's release is the app's own versionCode: nothing to offer
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing starts before the 1000 ms delay has passed.
        assertNull(Driver.nextStarted());
        Driver.advance(1000);
        assertEquals(MainActivity.class.getName(), mainOrNull());
        // The splash finishes as it hands over to the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkGoesStraightToMain() {
        // With no active network, no check is made, so there is no awaitCheck, only the 1000 ms
        // delay.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = startSplash();
        Driver.advance(1000);
        assertEquals(MainActivity.class.getName(), mainOrNull());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateShowsDescriptionAndIgnoreGoesOn() {
        // a newer release with no forced-update flag at all is offered as optional
        server.setRelease(2, null, "修复了若干问题");
        Activity splash = startSplash();
        awaitCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了若干问题", view(dialog, R.id.content).getText().toString());
        // For an optional update the cancel button reads "ignore", and tapping it dismisses the
        // dialog.
        assertEquals(app.getString(R.string.ignore), view(dialog, R.id.cancel).getText().toString());
        view(dialog, R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        Driver.advance(1000);
        assertEquals(MainActivity.class.getName(), mainOrNull());
    }

    @Test
    public void forcedUpdateCancelClosesTheApp() {
        // Release 2 with forced flag "1".
        server.setRelease(2, "1", "必须更新");
        Activity splash = startSplash();
        awaitCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update prefixes the description with the update_alert string and a newline.
        assertEquals(app.getString(R.string.update_alert) + "\n必须更新", view(dialog, R.id.content).getText().toString());
        // The cancel button reads "logout", and tapping it closes the app: the splash finishes and
        // nothing starts even after 1000 ms.
        assertEquals(app.getString(R.string.logout), view(dialog, R.id.cancel).getText().toString());
        view(dialog, R.id.cancel).performClick();
        Driver.advance(1000);
        assertTrue(splash.isFinishing());
        assertNull(Driver.nextStarted());
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndInstalls() throws Exception {
        // The expected apk bytes are read from the directory named by the standin.data system
        // property.
        byte[] apk = Files.readAllBytes(new File(System.getProperty("standin.data"), "TFProperty.apk").toPath());
        server.setRelease(2, "1", "必须更新");
        Activity splash = startSplash();
        awaitCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        view(dialog, R.id.update).performClick();
        // the storage permission is asked first; the download starts once it is granted
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The update tap first requests both storage permissions; the test grants them and replays
        // the callback as the system would.
        assertArrayEquals(storage, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // While downloading, the progress layout replaces the button row.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_layout).getVisibility());
        // Waits for the install intent, which follows only once the download has finished.
        Intent install = Driver.awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(CommonUtils.getDownloadDirectory(app), "TFProperty.apk");
        // The install intent points at TFProperty.apk in the app's download directory, and the
        // file's bytes must equal the served apk.
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("100%", view(dialog, R.id.progress_count).getText().toString());
        // the progress notification is gone once the download is done
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The splash finishes once it has handed the apk to the installer.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedDownloadIsToldAndForcedUpdateCloses() {
        server.setRelease(2, "1", "必须更新");
        // No apk is served, so the download fails; permissions are granted before start so that no
        // prompt comes in between.
        server.setApk(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = startSplash();
        awaitCheck();
        view(ShadowDialog.getLatestDialog(), R.id.update).performClick();
        // After the download_fail toast, the forced update closes the splash without opening the
        // main screen.
        Driver.until(() -> app.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
        Driver.advance(1000);
        assertTrue(splash.isFinishing());
        assertNull(Driver.nextStarted());
    }

    @Test
    public void failedCheckOffersRetryThatChecksAgain() {
        // With the server stopped, the check fails and a retry or close dialog appears instead of
        // the update dialog.
        server.stop();
        Activity splash = startSplash();
        Driver.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.check_update_fail), view(dialog, R.id.text).getText().toString());
        assertEquals(app.getString(R.string.retry), view(dialog, R.id.yes).getText().toString());
        assertEquals(app.getString(R.string.close), view(dialog, R.id.no).getText().toString());
        // A server is obtained again before retry so that the second check can succeed.
        BackendStandIn.get();
        view(dialog, R.id.yes).performClick();
        // Retry posts the new check as a delayed task; it is waited for before the 1000 ms start
        // delay is advanced.
        Driver.untilDelayedTask();
        Driver.advance(1000);
        assertEquals(MainActivity.class.getName(), mainOrNull());
    }

    @Test
    public void mainScreenSwitchesTabsAndOpensThePickerOnFirstRun() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent picker = Driver.nextStarted();
        assertEquals(SelectVillageActivity.class.getName(), picker.getComponent().getClassName());
        // On first run the picker is opened with isFrist true and isPut false, unlike the publish
        // screen's picker.
        assertTrue(picker.getBooleanExtra("isFrist", false));
        assertFalse(picker.getBooleanExtra("isPut", true));
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("application").isVisible());
        main.findViewById(R.id.me_layout).performClick();
        // Tab clicks commit fragment transactions; running them makes visibility reflect the click
        // before it is asserted.
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("me").isVisible());
        assertFalse(fm.findFragmentByTag("application").isVisible());
        main.findViewById(R.id.application_layout).performClick();
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("application").isVisible());
        assertFalse(fm.findFragmentByTag("me").isVisible());
    }
}
