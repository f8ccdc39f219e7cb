// Stand-in for the MiPush SDK's log uploader b: queues packed log files and "uploads" them by recording them (no server).
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class b {

    private static final String TAG = "MiPushLog";

    final Context b_3;
    /** Pending uploads. */
    final ConcurrentLinkedQueue<c> a = new ConcurrentLinkedQueue<>();
    /** Files "uploaded" so far, in order. */
    public final List<File> uploaded = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public b(Context context) {
        b_3 = context;
    }

    /** One pending upload. */
    class c {
        final String prefix;
        final String suffix;
        final File file;
        final boolean compress;

        c(String prefix, String suffix, File file, boolean compress) {
            this.prefix = prefix;
            this.suffix = suffix;
            this.file = file;
            this.compress = compress;
        }
    }

    /** A task: b() is the background part, c() the completion part. */
    abstract class b_2 {
        public abstract void b();

        public abstract void c();
    }

    /** Runs a task the way the SDK does: work first, then completion. */
    void a(b_2 task) {
        task.b();
        task.c();
    }

    /** After delayMs, on the main looper, takes every queued item and records it as uploaded. */
    void scheduleUpload(long delayMs) {
        handler.postDelayed(() -> {
            c item;
            while ((item = a.poll()) != null) {
                uploaded.add(item.file);
                Log.i(TAG, "uploaded " + item.file.getAbsolutePath());
            }
        }, delayMs);
    }
}
