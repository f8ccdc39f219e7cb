/*
 * Drives the photo editor under Robolectric: each test opens it on a 64x64 photo passed as a file
 * URL with index 2, waits until the drawing view inside the container has a size, then feeds it
 * touch strokes and button clicks. Results are checked in one of two ways. The first is saving to
 * the album and reading pixels back from the JPEG under DCIM/Camera named by the MD5 of the image
 * path. The second is catching the EditDrawEvent that onEvent stores while the test object is
 * registered on the default EventBus. Registration must wrap only the click, with unregistering in
 * finally, so no other event can reach the shared field.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.altavik.tfProperty.common.event.EditDrawEvent;
import com.altavik.tfProperty.common.graffiti.ColorPickGradient;
import com.altavik.tfProperty.common.graffiti.GraffitiActivity;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

/** The photo editor (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class GraffitiTest {
    /**
     * Colour expected wherever no stroke covers the saved picture; it is compared through
     * Pixels.near because the album copy is a lossy JPEG.
     */
    private static final int SOURCE = 0xffc83c3c;
    private GraffitiActivity activity;
    private View graffiti;
    private String imagePath;
    /**
     * Stays null unless an EditDrawEvent is delivered while this object is registered, which is
     * what the failed-save test checks.
     */
    private EditDrawEvent edited;

    /**
     * EventBus finds this handler by its name and parameter type once the test calls
     * register(this).
     */
    public void onEvent(EditDrawEvent event) {
        edited = event;
    }

    @Before
    public void setUp() {
        Driver.server();
        imagePath = "file://" + Driver.photo("photo.png").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraffitiActivity.class)
                .putExtra("imagePath", imagePath).putExtra("index", 2);
        activity = Robolectric.buildActivity(GraffitiActivity.class, intent).setup().get();
        FrameLayout container = activity.findViewById(R.id.graffiti_container);
        // The drawing view is added to the container later and has zero width until laid out, and
        // stroke() divides by its size, so the test waits for both.
        Driver.untilDrawn(() -> container.getChildCount() > 0 && container.getChildAt(0).getWidth() > 0);
        graffiti = container.getChildAt(0);
    }

    /** A finger stroke across the picture (64 x 64, centred in the view) along picture row y. */
    private void stroke(int y) {
        // The 64x64 picture is fitted to the view's shorter side and centred: a 720x1000 view
        // gives scale 11.25, left 0, top (1000-720)/2 = 140, so picture point (24, 16) lands at
        // (270, 320).
        float scale = Math.min(graffiti.getWidth(), graffiti.getHeight()) / 64f;
        float left = (graffiti.getWidth() - 64 * scale) / 2, top = (graffiti.getHeight() - 64 * scale) / 2;
        // Every event shares the same down time and is 10 ms later than the one before, so the
        // four form one gesture.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The stroke runs from column 8 to 56 and so passes column 32, where every assertion
        // samples.
        float[] xs = {8, 24, 40, 56};
        for (int i = 0; i < actions.length; i++) {
            graffiti.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], left + xs[i] * scale, top + y * scale, 0));
        }
    }

    private Bitmap saveToAlbum() {
        activity.findViewById(R.id.tv_save_photo).performClick();
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast());
        // Pixels.read fails the test if DCIM/Camera/<md5 of imagePath>.jpg does not decode as an
        // image.
        return Pixels.read(new File(new File(FileUtils.getExtraPath("DCIM"), "Camera"), MD5.md5(imagePath) + ".jpg"));
    }

    @Test
    public void strokesTakeColourAndSizeAndUndoAndClearRemoveThem() {
        ((SeekBar) activity.findViewById(R.id.seek_bar)).setProgress(67);
        // The expected pen colour is the gradient at 0.67, matching the progress of 67 set on the
        // seek bar just above.
        int blue = new ColorPickGradient().getColor(0.67f);
        activity.findViewById(R.id.check_image_large).performClick();
        stroke(16);
        activity.findViewById(R.id.check_image_mini).performClick();
        stroke(44);
        Bitmap saved = saveToAlbum();
        assertTrue(Pixels.near(blue, saved.getPixel(32, 16)));
        // Row 24 is 8 rows from the large stroke's centre at row 16, inside its 20-row width.
        assertTrue(Pixels.near(blue, saved.getPixel(32, 24)));   // large: 20 wide
        assertTrue(Pixels.near(blue, saved.getPixel(32, 44)));
        // Row 50 is 6 rows from the mini stroke at 44, outside its 5-row width, so the source
        // colour shows.
        assertTrue(Pixels.near(SOURCE, saved.getPixel(32, 50)));  // mini: 5 wide
        // Row 34 lies between the two strokes, 18 rows from one and 10 from the other, and neither
        // reaches it.
        assertTrue(Pixels.near(SOURCE, saved.getPixel(32, 34)));
        // Undo removes only the latest stroke, the mini one at row 44; the large one at row 16
        // survives the next save.
        activity.findViewById(R.id.image_undo).performClick();
        saved = saveToAlbum();
        assertTrue(Pixels.near(blue, saved.getPixel(32, 16)));
        assertTrue(Pixels.near(SOURCE, saved.getPixel(32, 44)));
        stroke(44);
        // Clear removes both the remaining large stroke and the new one drawn just before it.
        activity.findViewById(R.id.image_clear).performClick();
        saved = saveToAlbum();
        assertTrue(Pixels.near(SOURCE, saved.getPixel(32, 16)));
        assertTrue(Pixels.near(SOURCE, saved.getPixel(32, 44)));
    }

    @Test
    public void saveToEditWritesTheImageFolderAndPostsThePath() {
        // With no colour or size chosen, the stroke at row 32 is expected near 0xffcc0000 in the
        // file the editor writes.
        stroke(32);
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.tv_operation).performClick();
        } finally {
            // Unregistering in finally keeps this test object off the bus even if the click
            // throws.
            EventBus.getDefault().unregister(this);
        }
        // The index passed in setUp comes back unchanged in the event's bundle.
        assertEquals(2, edited.getBundle().getInt("index"));
        File file = new File(edited.getBundle().getString("imagePath"));
        assertEquals(CommonUtils.getImageDirectory(activity), file.getParent());
        assertTrue(Pixels.near(0xffcc0000, Pixels.read(file).getPixel(32, 32)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedSaveToEditKeepsTheEditorOpen() throws Exception {
        // the image folder can't be written: a file stands in its place
        File images = new File(CommonUtils.getImageDirectory(activity));
        // The folder's files are deleted first because File.delete does not remove a directory
        // that still has entries.
        for (File f : images.listFiles()) assertTrue(f.delete());
        // A plain file put where the folder was makes any write into the image folder fail.
        assertTrue(images.delete() && images.createNewFile());
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.tv_operation).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
            // The folder is restored empty in finally, even when the click throws, so the image
            // directory exists again afterwards.
            assertTrue(images.delete() && images.mkdirs());
        }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // On a failed save no event is posted and the editor is not finishing.
        assertNull(edited);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedLoadClosesTheDialogAndLeavesOnlyBack() {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GraffitiActivity.class).putExtra("imagePath", "file:///missing.png");
        GraffitiActivity failed = Robolectric.buildActivity(GraffitiActivity.class, intent).setup().get();
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // instead of throwing.
        Driver.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片错误"));
        assertFalse(app.isShowDialog());
        ((SeekBar) failed.findViewById(R.id.seek_bar)).setProgress(50);
        // Each control is clicked with no image loaded; the test only gets past this loop if none
        // of the clicks throws.
        for (int id : new int[]{R.id.image_undo, R.id.image_clear, R.id.check_image_large, R.id.tv_save_photo, R.id.tv_operation}) {
            failed.findViewById(id).performClick();
        }
        failed.findViewById(R.id.image_back).performClick();
        assertTrue(failed.isFinishing());
    }
}
