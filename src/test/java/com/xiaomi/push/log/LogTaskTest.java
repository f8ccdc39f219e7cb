/*
 * Checks how the log task c behaves when handed to uploader.a, using four dated log files written
 * under MiPushLog in setUp. task() builds a task whose two parsed days bracket the middle two
 * files. With external storage mounted, the test expects a zip of just those two under .logcache
 * and one queued entry in uploader.a. The upload reaches uploader.uploaded only after the main
 * looper is idled. With storage removed, nothing is packed or queued, a main-looper message is
 * still pending, and running it uploads nothing.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The MiPush log task c: pack the logs between two dates and queue them for upload (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class LogTaskTest {
    /**
     * Locale.US keeps the yyyyMMdd parse independent of the device locale.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private Context context;
    private b uploader;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        uploader = new b(context);
        File logs = new File(context.getExternalFilesDir(null), "MiPushLog");
        logs.mkdirs();
        // File names carry the day in the same yyyyMMdd form as the task bounds, so the first and
        // last fall outside the range and the middle two inside.
        for (String date : new String[]{"20261201", "20261205", "20261206", "20261210"}) {
            Files.write(new File(logs, "log-" + date + ".txt").toPath(), ("log of " + date).getBytes());
        }
    }

    private c task() throws Exception {
        return new c(uploader, 7, day.parse("20261204"), day.parse("20261208"), "mipush", ".zip", true);
    }

    @Test
    public void packsTheLogsBetweenTheDatesAndUploadsThem() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c task = task();
        uploader.a(task);
        assertEquals(new File(context.getExternalFilesDir(null), ".logcache"), task.packedFile.getParentFile());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(task.packedFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
        }
        // Sorting makes the check independent of the order of the zip entries.
        Collections.sort(names);
        assertEquals(List.of("log-20261205.txt", "log-20261206.txt"), names);
        assertEquals(1, uploader.a.size());
        // Before idling, the upload is only queued; idling the main looper runs it, which fills
        // uploaded and empties the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(task.packedFile), uploader.uploaded);
        assertTrue(uploader.a.isEmpty());
    }

    @Test
    public void withoutExternalStoragePacksNothingButStillSchedulesTheUpload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        c task = task();
        uploader.a(task);
        assertNull(task.packedFile);
        assertTrue(uploader.a.isEmpty());
        // A pending main-looper message proves the upload was still scheduled even though nothing
        // was packed.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uploader.uploaded.isEmpty());
    }
}
