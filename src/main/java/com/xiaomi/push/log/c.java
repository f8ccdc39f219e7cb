/*
 * Produces a file covering startDate to endDate inside the .logcache folder under the owner's
 * external files directory, then queues it on the owner and asks the owner to schedule an upload.
 * b() must run before c(), because c() reads the packedFile that b() sets. If b() left no existing
 * file, c() queues nothing but still calls scheduleUpload(0L).
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {

    final b owner;
    File packedFile;
    final int days;
    final Date startDate;
    final Date endDate;
    final String prefix;
    final String suffix;
    final boolean compress;

    c(b owner, int days, Date startDate, Date endDate, String prefix, String suffix, boolean compress){
        // The qualified super call supplies the enclosing b instance that the inner superclass
        // b.b_2 requires.
        owner.super();
        this.owner = owner;
        this.days = days;
        this.startDate = startDate;
        this.endDate = endDate;
        this.prefix = prefix;
        this.suffix = suffix;
        this.compress = compress;
    }

    /**
     * Runs only when com.xiaomi.channel.commonutils.file.c.d() returns true; otherwise packedFile
     * stays null.
     */
    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                File dir = new File (owner.b_3.getExternalFilesDir(null) + "/.logcache");
                dir.mkdirs();
                if (dir.isDirectory()) {
                    a packer =  new a();
                    packer.a(days);
                    packedFile = packer.a(owner.b_3, startDate, endDate, dir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void c() {
        if (packedFile != null && packedFile.exists()) {
            owner.a.add(owner.new c(prefix, suffix, packedFile, compress));
        }

        owner.scheduleUpload(0L);
    }
}
