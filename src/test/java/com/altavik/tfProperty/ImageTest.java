/*
 * Tests the image loader helpers against the backend from Driver.server() with a logged-in user,
 * whose access token goes into every URL url() builds. load() puts each image into a fresh 64x64
 * ImageView and the listener appends one line per callback to results. The tests poll until the
 * expected number of callbacks has arrived, then compare the centre pixel that centre() draws.
 * Downloading and gallery saving are checked by the folder they write to, the bytes written and
 * pixel comparisons.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavik.tfProperty.common.imageloader.DownloadDelegate;
import com.altavik.tfProperty.common.imageloader.GlideImageLoaderStrategy;
import com.altavik.tfProperty.common.imageloader.ImageLoader;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.CommonUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Image loading and saving (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private CustomApplication app;
    /**
     * JUnit builds a new instance per test, so each test starts with an empty list; callbacks
     * append in arrival order, so index 0 is the first load.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        Driver.server();
        Driver.login("13300133000");
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    private String url(String picid) {
        // The listener reports this same string as the model, so the expected text is rebuilt by
        // calling url again with the same picid.
        return CommonUtils.changeHeaderUrl(picid, app.getTokenBean().getAccessToken(), "img", "480", "800");
    }

    private ImageView load(ImageLoaderUtil util, String url) {
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(64, 64));
        util.loadImage(app, new ImageLoader.Builder().url(url).imgView(view)
                .placeHolder(R.mipmap.ic_loading).errorHolder(R.mipmap.ic_load_fail).build());
        return view;
    }

    /** The colour in the middle of what the view shows (the image a fade-in ends on). */
    private int centre(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Drawable drawable = view.getDrawable();
        // A fade-in leaves a TransitionDrawable; drawing only layer 1, the image it ends on,
        // avoids reading a half-blended frame.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(32, 32);
    }

    @Test
    public void loadsTheServersImageOrShowsTheErrorImage() {
        ImageLoaderUtil util = new ImageLoaderUtil();
        util.setImageLoadingListener(new GlideImageLoaderStrategy.OnImageLoadingListener() {
            @Override
            public void onSuccess(String model, GlideDrawable resource) {
                results.add("ok " + model);
            }

            @Override
            public void onError(String model) {
                results.add("error " + model);
            }
        });
        ImageView loaded = load(util, url("p1001"));
        // Loading is asynchronous, so the first assertion waits for exactly one callback.
        Driver.until(() -> results.size() == 1);
        assertEquals("ok " + url("p1001"), results.get(0));
        assertTrue(Pixels.near(0xffc83c3c, centre(loaded)));
        ImageView failed = load(util, url("missing"));
        Driver.until(() -> results.size() == 2);
        assertEquals("error " + url("missing"), results.get(1));
        Bitmap error = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_load_fail);
        // The error image is compared exactly, not with Pixels.near, against the centre of the
        // same resource decoded here.
        assertEquals(error.getPixel(error.getWidth() / 2, error.getHeight() / 2), centre(failed));
    }

    @Test
    public void downloadGivesALocalFileInTheImageFolderAndItsBitmap() throws Exception {
        // One-element arrays let the anonymous callback hand results out; path stays null until a
        // callback arrives.
        String[] path = new String[1];
        Bitmap[] bitmap = new Bitmap[1];
        new ImageLoaderUtil().downloadImage(app, url("p1002"), new DownloadDelegate() {
            @Override
            public void onSuccess(String url, Bitmap b) {
                path[0] = url;
                bitmap[0] = b;
            }

            @Override
            public void onFailed(String message) {
                // Failure still sets path, so the wait below ends and the file checks then fail
                // instead of waiting on.
                path[0] = "failed";
            }
        });
        Driver.until(() -> path[0] != null);
        File file = new File(path[0]);
        // Glide's disk cache (GlideCache) is the image folder of the app that first started Glide
        assertEquals(new File(CommonUtils.getImageDirectory(app)).getName(), file.getParentFile().getName());
        // The downloaded file must match byte for byte images/p1002.png under the directory named
        // by the standin.data system property.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("standin.data"), "images/p1002.png").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(64, bitmap[0].getWidth());
    }

    @Test
    public void galleryCopiesAreJpegsAndTheWatermarkShows() throws Exception {
        Bitmap source = Pixels.read(Driver.photo("src.png"));
        File plain = ImageLoaderUtil.saveImageToGallery(app, source);
        File marked = ImageLoaderUtil.addWaterToGallery(app, source, "用户8888");
        for (File file : new File[]{plain, marked}) {
            assertEquals("Camera", file.getParentFile().getName());
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Every JPEG file begins with the bytes FF D8, so both copies are checked to be JPEGs
            // whatever their names.
            assertEquals((byte) 0xff, bytes[0]);
            assertEquals((byte) 0xd8, bytes[1]);
        }
        assertEquals(0, Pixels.differing(source, Pixels.read(plain)));
        // The plain copy matches the source within tolerance at every pixel, while the watermark
        // must change more than 20 pixels.
        assertTrue(Pixels.differing(source, Pixels.read(marked)) > 20);
    }
}
