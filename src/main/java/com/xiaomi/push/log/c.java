package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {

    final b h;
    File a;
    final int b_3;
    final Date c_2;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    c(b owner, int days, Date startDate, Date endDate, String prefix, String suffix, boolean compress){
        owner.super();
        h = owner;
        b_3 = days;
        c_2 = startDate;
        d = endDate;
        e = prefix;
        f = suffix;
        g = compress;
    }

    /**
     * Runs only when com.xiaomi.channel.commonutils.file.c.d() returns true; otherwise a stays
     * null.
     */
    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                // Files go in a .logcache folder under the app's external files directory.
                File dir = new File (h.b_3.getExternalFilesDir(null) + "/.logcache");
                dir.mkdirs();
                // mkdirs may fail; packing proceeds only if the folder exists.
                if (dir.isDirectory()) {
                    a packer =  new a();
                    packer.a(b_3);
                    a = packer.a(h.b_3, c_2, d, dir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void c() {
        // Queues the packed file only if it was produced and still exists.
        if (a != null && a.exists()) {
            h.a.add(h.new c(e, f, a, g));
        }

        // Upload is scheduled with zero delay even when nothing was queued.
        h.scheduleUpload(0L);
    }
}
