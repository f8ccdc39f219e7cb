package com.altavik.tfProperty;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

/** Reads pixels of saved images (JPEG: colours compared with a tolerance). */
public final class Pixels {

    private Pixels() {
    }

    /**
     * Fails the test instead of returning null when the file is missing or cannot be decoded.
     */
    public static Bitmap read(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertNotNull("not an image: " + file, bitmap);
        return bitmap;
    }

    /**
     * Alpha is ignored. Example: 0xffc83c3c against 0xffcc0000 gives red 4 but green 60, so they
     * are not near.
     */
    public static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /** How many pixels of the two images are not near each other. */
    public static int differing(Bitmap a, Bitmap b) {
        // Walks a's size, so b must be at least as large or getPixel throws.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (!near(a.getPixel(x, y), b.getPixel(x, y))) n++;
            }
        }
        return n;
    }
}
