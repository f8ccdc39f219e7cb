/*
 * Opens ZoomViewPagerActivity with local or server image urls and checks the buttons each isShow
 * mode shows, the page counter, downloads to the camera folder, the watermark, sharing, and the
 * storage-permission path. open builds the viewer on two local photos at index 0 and waits until
 * the application's dialog flag clears. saved names the file that a download of the first photo is
 * expected to produce. pageUrl reads the private mapUrl by reflection to see which url each page
 * currently uses, and centre samples a drawable's middle pixel so the coloured test photos can be
 * told apart.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.common.bean.UserBean;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.FileUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

/** The photo viewer (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Both storage permissions, in the order that tapThenGrant expects the viewer to request them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private CustomApplication app;
    private File first;

    @Before
    public void setUp() {
        Driver.server();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        // The first photo is created anew for each test, and saved() derives its expected download
        // name from that photo's path.
        first = Driver.photo("one.png");
    }

    private ZoomViewPagerActivity open(int isShow) {
        Intent intent = new Intent(app, ZoomViewPagerActivity.class).putExtra("isShow", isShow).putExtra("index", 0)
                .putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList(first.getAbsolutePath(),
                        Driver.photo("two.png").getAbsolutePath())));
        ZoomViewPagerActivity zoom = Robolectric.buildActivity(ZoomViewPagerActivity.class, intent).setup().get();
        // Waits until the viewer's loading dialog flag on the application is cleared.
        Driver.untilDrawn(() -> !app.isShowDialog());
        return zoom;
    }

    private String shown(ZoomViewPagerActivity zoom) {
        StringBuilder out = new StringBuilder();
        // ids and names are parallel arrays; the result lists the visible buttons in this order,
        // joined by single spaces.
        int[] ids = {R.id.delete_image, R.id.download_image, R.id.edit_image, R.id.share_image};
        String[] names = {"delete", "download", "edit", "share"};
        for (int i = 0; i < ids.length; i++) {
            if (zoom.findViewById(ids[i]).getVisibility() == View.VISIBLE) out.append(names[i]).append(' ');
        }
        return out.toString().trim();
    }

    private File saved() {
        return new File(new File(FileUtils.getExtraPath("DCIM"), "Camera"), MD5.md5("file://" + first.getAbsolutePath()) + ".jpg");
    }

    @Test
    public void eachModeShowsItsButtonsAndTheCounterFollowsSwipes() {
        // The index is the isShow mode: 0 shows delete only, 1 and 3 show download and share, 2
        // adds delete, and 4 shows delete and edit.
        String[] expected = {"delete", "download share", "delete download share", "download share", "delete edit"};
        for (int mode = 0; mode < expected.length; mode++) {
            assertEquals("mode " + mode, expected[mode], shown(open(mode)));
        }
        ZoomViewPagerActivity zoom = open(1);
        TextView counter = zoom.findViewById(R.id.zoom_text);
        // The counter is 1-based: page 0 of 2 shows "1/2", and after the swipe it shows "2/2".
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) zoom.findViewById(R.id.zoom_viewPager)).setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());
    }

    @Test
    public void downloadSavesToTheCameraFolderWatermarkedInModeThree() {
        shadowOf(app).grantPermissions(STORAGE);
        ZoomViewPagerActivity zoom = open(1);
        zoom.findViewById(R.id.download_image).performClick();
        Driver.until(() -> app.getString(R.string.download_image_success).equals(ShadowToast.getTextOfLatestToast()));
        Bitmap plain = Pixels.read(saved());
        // The plain copy is deleted so the mode 3 download has to write a fresh file under the
        // same name.
        assertTrue(saved().delete());
        // A user with a name is set before the mode 3 download.
        app.setUserBean(new Gson().fromJson("{\"userName\":\"用户8888\"}", UserBean.class), false);
        ShadowToast.reset();
        open(3).findViewById(R.id.download_image).performClick();
        Driver.until(() -> app.getString(R.string.download_image_success).equals(ShadowToast.getTextOfLatestToast()));
        // More than 20 pixels must differ between the plain save and the mode 3 save.
        assertTrue(Pixels.differing(plain, Pixels.read(saved())) > 20);
    }

    @Test
    public void shareOffersTheSavedFile() {
        shadowOf(app).grantPermissions(STORAGE);
        open(1).findViewById(R.id.share_image).performClick();
        Intent chooser = Driver.awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share saves the image first and sends that saved file's Uri through a chooser.
        assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(saved().exists());
    }

    /** The url that the viewer's download, share and edit use for the page. */
    @SuppressWarnings("unchecked")
    private static String pageUrl(ZoomViewPagerActivity zoom, int page) {
        try {
            Field field = ZoomViewPagerActivity.class.getDeclaredField("mapUrl");
            field.setAccessible(true);
            // Returns null when the page has no entry in the map.
            return ((Map<Integer, String>) field.get(zoom)).get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int centre(Drawable drawable) {
        // Draws into a fixed 64×64 bitmap and samples (32, 32), so the result depends only on the
        // image's centre colour, not on the view's size.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(32, 32);
    }

    @Test
    public void swipesKeepEachPageOnItsOwnFullSizeImageAndDownload() {
        Driver.login("13700137000");
        shadowOf(app).grantPermissions(STORAGE);
        ArrayList<String> small = new ArrayList<>(), full = new ArrayList<>();
        for (String picid : new String[]{"p1001", "p1002", "p1003"}) {
            // Each of the three picture ids gets a 480×800 url and a url at the application's
            // reported screen width and height.
            small.add(CommonUtils.changeHeaderUrl(picid, app.getTokenBean().getAccessToken(), "img", "480", "800"));
            full.add(CommonUtils.changeHeaderUrl(picid, app.getTokenBean().getAccessToken(), "img",
                    "" + app.getWidthPixels(), "" + app.getHeightPixels()));
        }
        // Opened at index 1 with the small urls and no isShow extra.
        Intent intent = new Intent(app, ZoomViewPagerActivity.class).putExtra("index", 1).putStringArrayListExtra("imageUrls", small);
        ZoomViewPagerActivity zoom = Robolectric.buildActivity(ZoomViewPagerActivity.class, intent).setup().get();
        ViewPager pager = zoom.findViewById(R.id.zoom_viewPager);
        // opened at a later page, it and the page before it get their full-size images
        Driver.untilDrawn(() -> full.get(1).equals(pageUrl(zoom, 1)) && full.get(0).equals(pageUrl(zoom, 0)));
        // on and back: the pager drops page 0 and makes it again
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        // After the pager drops page 0 and makes it again, the page comes back with its small url
        // before it is upgraded to the full one.
        Driver.untilDrawn(() -> small.get(0).equals(pageUrl(zoom, 0)));
        Driver.untilDrawn(() -> full.get(0).equals(pageUrl(zoom, 0)));
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(centre(((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable()));
        }
        // Each of the three photo colours must show at the centre of some page.
        for (int colour : new int[]{0xffc83c3c, 0xff3ca050, 0xff3c5ac8}) {
            assertTrue(shown.stream().anyMatch(c -> Pixels.near(colour, c)));
        }
        // a swipe while page 1 downloads still saves page 1 under its own name
        zoom.findViewById(R.id.download_image).performClick();
        pager.setCurrentItem(2);
        Driver.until(() -> app.getString(R.string.download_image_success).equals(ShadowToast.getTextOfLatestToast()));
        File camera = new File(FileUtils.getExtraPath("DCIM"), "Camera");
        // The saved file is named after page 1's full url and keeps its green centre, although the
        // pager had already moved to page 2.
        assertTrue(Pixels.near(0xff3ca050, Pixels.read(new File(camera, MD5.md5(full.get(1)) + ".jpg")).getPixel(32, 32)));
    }

    /** Taps the button without the storage permission, then grants it as the system's prompt would. */
    private void tapThenGrant(ZoomViewPagerActivity zoom, int button) {
        zoom.findViewById(button).performClick();
        // The tap without permission must request exactly the two storage permissions, in STORAGE
        // order.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(zoom).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(STORAGE);
        // Replays the grant as the system prompt would, which lets the viewer resume the tapped
        // action.
        zoom.onRequestPermissionsResult(shadowOf(zoom).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void grantingStorageResumesTheDownload() {
        tapThenGrant(open(1), R.id.download_image);
        Driver.until(() -> app.getString(R.string.download_image_success).equals(ShadowToast.getTextOfLatestToast()));
        // The resumed download writes the same file that a direct download of the first photo
        // produces.
        assertTrue(saved().exists());
    }

    @Test
    public void grantingStorageResumesTheShare() {
        tapThenGrant(open(1), R.id.share_image);
        assertEquals(Intent.ACTION_CHOOSER, Driver.awaitStarted().getAction());
    }
}
