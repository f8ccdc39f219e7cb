// Stand-in for the MiPush SDK's log packer a: zips the daily log files of a date range.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class a {

    private int days = 7;

    /** The most days of logs to pack, counting back from the end date. */
    public void a(int days) {
        this.days = days;
    }

    /**
     * Zips the files MiPushLog/log-yyyyMMdd.txt (under the external files dir) dated from..to and
     * within the day limit into dir/<from>-<to>.zip. Returns null when none match or on IO error.
     */
    public File a(Context ctx, Date from, Date to, File dir) {
        File base = ctx.getExternalFilesDir(null);
        File[] files = base == null ? null : new File(base, "MiPushLog").listFiles();
        if (files == null) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String fromDay = fmt.format(from);
        String toDay = fmt.format(to);
        Calendar cal = Calendar.getInstance();
        cal.setTime(to);
        cal.add(Calendar.DAY_OF_MONTH, -(days - 1));
        String lowest = fmt.format(cal.getTime());
        if (lowest.compareTo(fromDay) < 0) {
            lowest = fromDay;
        }
        List<File> picked = new ArrayList<>();
        for (File f : files) {
            String name = f.getName();
            if (f.isFile() && name.matches("log-\\d{8}\\.txt")) {
                String day = name.substring(4, 12);
                if (day.compareTo(lowest) >= 0 && day.compareTo(toDay) <= 0) {
                    picked.add(f);
                }
            }
        }
        if (picked.isEmpty()) {
            return null;
        }
        Collections.sort(picked);
        File zip = new File(dir, fromDay + "-" + toDay + ".zip");
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : picked) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zip.delete();
            return null;
        }
        return zip;
    }
}
