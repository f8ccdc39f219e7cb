package com.altavik.tfProperty;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altavik.tfProperty.login.LoginActivity;
import com.altavik.tfProperty.standin.BackendStandIn;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the app under Robolectric: runs the main looper while the app's requests reach the stand-in. */
public final class Driver {

    private Driver() {
    }

    /** Runs due main-looper tasks, waiting for background work, until cond holds (15 s at most). */
    public static void until(BooleanSupplier cond) {
        // The limit is wall-clock time because background threads run in real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks other threads posted, then checks cond.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Gives background threads such as network and decoding real time before the next
            // pass.
            sleep(10);
        }
    }

    /** Like until, but lets frames be drawn meanwhile (16 ms of the app's clock a step): for images that wait for a size. */
    public static void untilDrawn(BooleanSupplier cond) {
        until(() -> {
            // Moves the looper clock 16 ms per pass so frame callbacks and delayed posts run.
            advance(16);
            return cond.getAsBoolean();
        });
    }

    /** Advances the app's clock (delayed posts run). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started (permission prompts left out), or null. */
    public static Intent nextStarted() {
        Intent intent;
        do {
            // getNextStartedActivity removes each intent from the queue, so skipped prompts are
            // gone for later calls.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Waits until something is posted to run later on the main looper (a delayed start, a timer). */
    public static void untilDelayedTask() {
        // Zero means nothing is scheduled.
        until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    /** Waits until the app starts an activity and returns its intent. */
    public static Intent awaitStarted() {
        // Uses an array because the lambda can't assign a local variable.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component. An implicit intent fails here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume, then makes the window visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditTexts and Buttons are TextViews, so their texts count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Pulls the list down, as a finger would, to refresh it. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // No public call triggers a refresh, so this reads the private listener. The field
            // name must match the SwipeRefreshLayout in use.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Turns the spinner on first, as a real pull shows it before the listener runs.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the list to its last row, as a fling to the end would. */
    public static void scrollToEnd(ListView list) {
        // Runs at most getCount passes, so a list that can't scroll further still stops.
        for (int i = 0; i < list.getCount() && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
    }

    /** Scrolls the list back to its first row (where a pull can refresh it). */
    public static void scrollToTop(ListView list) {
        for (int i = 0; i < list.getCount() && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
    }

    /** Rows of the list's own adapter (footers left out). */
    public static int rows(ListView list) {
        // Works only when the list has headers or footers, since only then does ListView wrap its
        // adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Texts of the footer the list shows, empty when it shows none. */
    public static List<String> footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        if (adapter.getFootersCount() == 0) return new ArrayList<>();
        // The footer is the last item, and getView returns the footer view itself.
        return texts(adapter.getView(adapter.getCount() - 1, null, list));
    }

    /** Signs in through the app's own login screen with the code the stand-in sent; returns the screen. */
    public static LoginActivity login(String mobile) {
        // Granted before the screen starts, so any check for it there passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText(mobile);
        login.findViewById(R.id.send_code).performClick();
        // The send button turning off is taken as the sign that the code was sent and lastCode can
        // read it.
        until(() -> !login.findViewById(R.id.send_code).isEnabled());
        ((EditText) login.findViewById(R.id.pass)).setText(BackendStandIn.get().lastCode(mobile));
        login.findViewById(R.id.login).performClick();
        // The screen finishes on a successful sign-in.
        until(login::isFinishing);
        return login;
    }

    /** Posts to one of the servers' urls as the app does, with a Bearer token; returns the answer's code. */
    public static int post(String url, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);
            // Closing the empty body sends the POST.
            connection.getOutputStream().close();
            // A non-2xx status makes getInputStream throw, which ends as an AssertionError.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The bytes a GET of the url answers. */
    public static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A copy of one of the stand-in's seed images, as a photo on the device. */
    public static File photo(String name) {
        return photo(name, "p1001");
    }

    public static File photo(String name, String seed) {
        try {
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
            // Seed images live under the directory named by the standin.data system property.
            // REPLACE_EXISTING lets tests reuse a name.
            Files.copy(new File(System.getProperty("standin.data"), "images/" + seed + ".png").toPath(), photo.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return photo;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in, back at its seed state. */
    public static BackendStandIn server() {
        BackendStandIn server = BackendStandIn.get();
        // Drops any state that earlier tests left behind.
        server.reset();
        return server;
    }
}
