/*
 * Drives the repair-publishing screen end to end under Robolectric. setUp logs in against the
 * backend from Driver, grants camera and storage permissions, and opens the repair list of village
 * "2", waiting until it shows 3 rows, so every test starts from that list. openPublish reaches the
 * publish screen through the list's title button. pick, view and submit then act on that
 * putActivity as a user would, and pick answers the photo picker by hand through receiveResult.
 * view stores the viewer's intent in zoomIntent, because the delete test needs that same request
 * to hand the viewer's result back to the publish screen.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.common.graffiti.GraffitiActivity;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.villageHelper.RepairListActivity;
import com.altavik.tfProperty.villageHelper.SelectVillageActivity;
import com.altavik.tfProperty.villageHelper.putActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a repair with photos (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * List opened in setUp; openPublish taps its title button, and the first test reads its rows
     * again after publishing, so it must stay alive for the whole test.
     */
    private RepairListActivity list;
    private Intent zoomIntent;

    @Before
    public void setUp() {
        Driver.server();
        Driver.login("13500135000");
        // Granted before any screen opens, so tapping add and the viewer buttons runs without a
        // permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list = RepairListTest.open("2", "金桂苑");
        // The list loads asynchronously, and the tests count on exactly 3 rows here; the first
        // test sees the new repair arrive as the 4th.
        Driver.until(() -> Driver.rows((ListView) list.findViewById(R.id.list)) == 3);
    }

    private putActivity openPublish() {
        list.findViewById(R.id.title_right).performClick();
        // Launches the activity from the intent that the tap started, so the screen under test is
        // the one the list actually asked for.
        return Driver.launch(Driver.nextStarted());
    }

    /** Taps "add" and answers the picker with the photo. */
    private void pick(putActivity put, File photo) {
        GridView grid = put.findViewById(R.id.put_grid);
        // The add tile is the grid's last item: with one photo picked the grid counts 2, so index
        // getCount() - 1 is always the tile, never a photo.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent picker = Driver.nextStarted();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Robolectric runs no picker, so the OK result is delivered directly with the photo's file
        // Uri, as a gallery would return it.
        shadowOf(put).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Taps the photo at index and opens the viewer it asks for. */
    private ZoomViewPagerActivity view(putActivity put, int index) {
        ((GridView) put.findViewById(R.id.put_grid)).performItemClick(null, index, 0);
        zoomIntent = Driver.nextStarted();
        // isShow 4 is the mode the publish screen asks for; ViewerTest expects that mode to show
        // delete and edit.
        assertEquals(4, zoomIntent.getIntExtra("isShow", 0));
        ZoomViewPagerActivity zoom = Driver.launch(zoomIntent);
        // Waits until edit is visible, because the callers go on to tap delete or edit.
        Driver.untilDrawn(() -> zoom.findViewById(R.id.edit_image).getVisibility() == View.VISIBLE);
        return zoom;
    }

    private void submit(putActivity put, String remark) {
        ((EditText) put.findViewById(R.id.put_remark)).setText(remark);
        // The remark is set before the tap because the submit handler reads it; a blank remark is
        // refused.
        put.findViewById(R.id.title_right).performClick();
    }

    @Test
    public void publishedRepairWithItsPhotosInOrderHeadsTheList() throws Exception {
        // Name and home stored earlier under put_filename are expected to prefill the form.
        SPUtils.setSP(list, "put_filename", "put_name_key", "张三");
        SPUtils.setSP(list, "put_filename", "put_home_key", "3幢101室");
        putActivity put = openPublish();
        assertEquals("金桂苑", ((TextView) put.findViewById(R.id.put_village)).getText().toString());
        assertEquals("张三", ((EditText) put.findViewById(R.id.put_name)).getText().toString());
        assertEquals("3幢101室", ((EditText) put.findViewById(R.id.put_home)).getText().toString());
        File teal = Driver.photo("teal.png"), amber = Driver.photo("amber.png", "p1002");
        pick(put, teal);
        pick(put, amber);
        // Two picked photos plus the add tile make 3 grid items.
        assertEquals(3, ((GridView) put.findViewById(R.id.put_grid)).getCount());
        ((EditText) put.findViewById(R.id.put_home)).setText("3幢102室");
        submit(put, "楼道灯不亮");
        // Publishing finishes the screen only after the request completes; waiting on isFinishing
        // keeps the checks below from running too early.
        Driver.until(put::isFinishing);
        assertEquals("3幢102室", SPUtils.getSp(put, "put_filename", "put_home_key", ""));
        ListView rows = list.findViewById(R.id.list);
        // After publishing, the list reloads from 3 rows to 4, with the new repair at position 0.
        Driver.until(() -> Driver.rows(rows) == 4);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("楼道灯不亮", ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertEquals("待受理", ((TextView) first.findViewById(R.id.arrow_iv)).getText().toString());
        // The address joins the village name and the edited home with no separator.
        assertEquals("金桂苑3幢102室", ((TextView) first.findViewById(R.id.address)).getText().toString());
        // Advances the clock so the first row's photo RecyclerView is laid out before its child is
        // tapped.
        Driver.advance(100);
        ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.image).performClick();
        // Tapping the first thumbnail starts the viewer with every photo url of that row.
        ArrayList<String> urls = Driver.nextStarted().getStringArrayListExtra("imageUrls");
        assertEquals(2, urls.size());
        // The urls keep the pick order: the first serves teal's bytes and the second amber's.
        assertArrayEquals(Files.readAllBytes(teal.toPath()), Driver.fetch(urls.get(0)));
        assertArrayEquals(Files.readAllBytes(amber.toPath()), Driver.fetch(urls.get(1)));
    }

    @Test
    public void emptyDescriptionIsRefused() {
        putActivity put = openPublish();
        submit(put, " ");
        // A remark of a single space counts as empty and is answered with this toast.
        assertEquals("请描述需要报修的问题", ShadowToast.getTextOfLatestToast());
        // The sleep and the clock advance give any delayed finish time to happen, so the false
        // below means the screen really stayed open.
        Driver.sleep(300);
        Driver.advance(100);
        assertFalse(put.isFinishing());
    }

    @Test
    public void theVillageCanBeChangedThroughThePicker() {
        putActivity put = openPublish();
        put.findViewById(R.id.put_village).performClick();
        Intent picker = Driver.nextStarted();
        assertEquals(SelectVillageActivity.class.getName(), picker.getComponent().getClassName());
        // isPut marks the picker as opened from publishing; the first-run picker in StartTest has
        // it false.
        assertTrue(picker.getBooleanExtra("isPut", false));
        // Answers the picker by hand with village id 3 and its name.
        shadowOf(put).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", "3").putExtra("name", "阳光新城"));
        assertEquals("阳光新城", ((TextView) put.findViewById(R.id.put_village)).getText().toString());
        submit(put, "电梯异响");
        Driver.until(put::isFinishing);
        // the open list follows the village the repair went to
        ListView rows = list.findViewById(R.id.list);
        // Village 3 starts with no repairs (see RepairListTest.emptyVillageShowsNoData), so the
        // published repair is its only row.
        Driver.until(() -> Driver.rows(rows) == 1);
        assertEquals("阳光新城", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void deletingInTheViewerRemovesThePhoto() {
        putActivity put = openPublish();
        pick(put, Driver.photo("a.png"));
        ZoomViewPagerActivity zoom = view(put, 0);
        zoom.findViewById(R.id.delete_image).performClick();
        // Runs pending fragment transactions so the confirmation dialog exists before it is looked
        // up.
        zoom.getFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(zoom.isFinishing());
        // Feeds the viewer's result code and intent back to the publish screen; a count of 1
        // afterwards means only the add tile is left.
        shadowOf(put).receiveResult(zoomIntent, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        assertEquals(1, ((GridView) put.findViewById(R.id.put_grid)).getCount());
    }

    @Test
    public void editingInTheViewerReplacesThePhoto() {
        putActivity put = openPublish();
        pick(put, Driver.photo("b.png"));
        ZoomViewPagerActivity zoom = view(put, 0);
        zoom.findViewById(R.id.edit_image).performClick();
        GraffitiActivity graffiti = Driver.launch(Driver.nextStarted());
        // The editor adds its drawing view asynchronously; the operation button is tapped only
        // once that view is present.
        Driver.until(() -> ((FrameLayout) graffiti.findViewById(R.id.graffiti_container)).getChildCount() > 0);
        graffiti.findViewById(R.id.tv_operation).performClick();
        assertTrue(graffiti.isFinishing());
        ((GridView) put.findViewById(R.id.put_grid)).performItemClick(null, 0, 0);
        ArrayList<String> urls = Driver.nextStarted().getStringArrayListExtra("imageUrls");
        // The first url now lies in the app's image directory, so the edited copy took the picked
        // file's place.
        assertTrue(urls.get(0).startsWith(CommonUtils.getImageDirectory(put)));
        assertEquals(2, urls.size());
    }
}
