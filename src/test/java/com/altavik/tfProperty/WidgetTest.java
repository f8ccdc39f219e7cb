/*
 * Checks two custom widgets, using an AboutUsActivity built in setUp only as their Context. The
 * grid test re-lays one NineGridTestLayout with 1, 3, 4 and 9 file paths through layout(), checks
 * cell sizes and positions, then clicks a cell and reads the viewer intent. The progress test
 * draws CustomProgressView into a bitmap and samples one pixel on each side of the halfway point.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.me.AboutUsActivity;
import com.altavik.tfProperty.user_defined.widget.CustomProgressView;
import com.altavik.tfProperty.user_defined.widget.NineGridTestLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nine-image grid and the progress bar (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    /** Lays the grid out 300 px wide with the first n of nine urls; returns its height. */
    private int layout(NineGridTestLayout grid, int n) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < n; i++) urls.add("/sdcard/p" + i + ".png");
        grid.setUrlList(urls);
        // Width is fixed at exactly 300 and height left unspecified, so the measured height is the
        // grid's own answer for n images.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // layout must follow measure so the children get the positions that getLeft and getTop
        // report.
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        return grid.getMeasuredHeight();
    }

    @Test
    public void gridSizesOneToNineImagesAndATapOpensTheViewer() {
        NineGridTestLayout grid = new NineGridTestLayout(activity);
        // A single image must take the full width of 300 and half of it, 150, as height.
        assertEquals(150, layout(grid, 1));
        assertEquals(300, grid.getChildAt(0).getWidth());
        int height = layout(grid, 3);
        // Three images must fit one row of square cells: the grid height equals a cell's width and
        // the third cell still has top 0.
        assertEquals(grid.getChildAt(0).getWidth(), height);
        assertEquals(0, grid.getChildAt(2).getTop());
        layout(grid, 4);
        // With four images the third wraps to a second row, directly under the first.
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(2).getLeft());
        assertTrue(grid.getChildAt(2).getTop() > 0);
        layout(grid, 9);
        assertEquals(9, grid.getChildCount());
        // Nine cells must take at least three cell heights; the >= leaves room for spacing.
        assertTrue(grid.getMeasuredHeight() >= 3 * grid.getChildAt(0).getHeight());
        // Clicking cell 5 must open ZoomViewPagerActivity at index 5, with all nine paths and max
        // 9.
        grid.getChildAt(5).performClick();
        Intent zoom = Driver.nextStarted();
        assertEquals(ZoomViewPagerActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(5, zoom.getIntExtra("index", -1));
        assertEquals("/sdcard/p5.png", zoom.getStringArrayListExtra("imageUrls").get(5));
        assertEquals(9, zoom.getIntExtra("max", 0));
    }

    @Test
    public void progressViewDrawsTheTrackThenTheFill() {
        CustomProgressView view = new CustomProgressView(activity);
        view.layout(0, 0, 200, 20);
        view.setProgress(0.5f, Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Laid out 200 wide at progress 0.5, the fill covers the left half, so x 50 is red and x
        // 150 shows the track colour.
        assertEquals(Color.RED, bitmap.getPixel(50, 10));
        assertEquals(Color.parseColor("#dbdee1"), bitmap.getPixel(150, 10));
    }
}
