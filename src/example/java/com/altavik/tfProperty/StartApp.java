package com.altavik.tfProperty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.altavik.tfProperty.standin.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays the device. It starts the app from its manifest (CustomApplication,
 * then the launcher activity) with the servers' stand-in running, steps the main looper until the
 * app waits for the user, and prints each activity it reached with the texts on its screen, writing
 * a PNG of each to target/. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Activities in launch order; the last one is the screen now in front. Screens are numbered by
     * their position, starting at 1.
     */
    private final List<Activity> reached = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Called first, so it is up before the launcher activity starts.
        BackendStandIn.get();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        reached.add(Driver.launch(launcher));
        // the app is waiting for the user once nothing new has happened for 3 s of its time
        for (int quiet = 0; quiet < 30; quiet++) {
            // Each pass moves app time by 100 ms, so 30 quiet passes make the 3 s. A newly started
            // activity resets the count, so the loop ends only after 3 s with no new screen.
            Driver.advance(100);
            Driver.sleep(50);
            Intent next = Driver.nextStarted();
            if (next != null && next.getComponent() != null) {
                // The current screen is recorded before the next activity replaces it.
                show(reached.get(reached.size() - 1), reached.size());
                reached.add(Driver.launch(next));
                quiet = 0;
            }
        }
        // The loop never shows the last activity it reached, so it is shown here.
        show(reached.get(reached.size() - 1), reached.size());
    }

    /** Prints the activity's texts (and a dialog over it) and writes its PNG. */
    private void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + n + ". " + name + (activity.isFinishing() ? " (finished)" : "") + ": " + Driver.texts(decor));
        write(decor, n + "-" + name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only when this activity owns it.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("   dialog: " + Driver.texts(dialogDecor));
            write(dialogDecor, n + "-" + name + "-dialog");
        }
    }

    private void write(View view, String name) throws Exception {
        // A view that was never laid out has no size, and createBitmap rejects a zero width or
        // height, so nothing is written.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The folder comes from the test.out.dir system property and defaults to target.
        File png = new File(System.getProperty("test.out.dir", "target"), "start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + png);
    }
}
