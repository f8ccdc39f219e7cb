/*
 * Drives SelectVillageActivity and MainActivity under Robolectric to check the village search
 * filter and its footer, pull-to-refresh, how a pick is handed back (an EventBus event or an
 * activity result), the back key on a first run, and the village shown on the main tab. Each test
 * starts from setUp, which calls Driver.server() and keeps the application. The picker helper
 * opens the activity with the isPut and isFrist extras and waits for four rows before the test
 * touches it. Only one test registers this class on the default EventBus, and only around its
 * click, so onEvent fills picked just there.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.frame.MainActivity;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.villageHelper.RepairListActivity;
import com.altavik.tfProperty.villageHelper.SelectVillageActivity;
import com.altavik.tfProperty.villageHelper.event.putEnvent;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The village picker and the application tab (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class VillageTest {
    private CustomApplication app;
    /**
     * Set only by onEvent while this test is registered on EventBus; it stays null in every other
     * test.
     */
    private putEnvent picked;

    /**
     * EventBus 2 finds this handler by its onEvent name and putEnvent parameter, so renaming
     * either stops picked from being set.
     */
    public void onEvent(putEnvent event) {
        picked = event;
    }

    @Before
    public void setUp() {
        Driver.server();
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Waiting for four rows means the village list has loaded, so later row counts are compared
     * against the full list rather than a half-loaded one.
     */
    private SelectVillageActivity picker(boolean isPut, boolean isFrist) {
        Intent intent = new Intent(app, SelectVillageActivity.class).putExtra("isPut", isPut).putExtra("isFrist", isFrist);
        SelectVillageActivity activity = Robolectric.buildActivity(SelectVillageActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        Driver.until(() -> Driver.rows(list) == 4);
        return activity;
    }

    @Test
    public void typingFiltersByNameAndClearingRestores() {
        SelectVillageActivity activity = picker(false, false);
        ListView list = activity.findViewById(R.id.list);
        EditText search = activity.findViewById(R.id.edittext);
        // One of the four villages matches this text; while there are matches the footer must stay
        // empty.
        search.setText("金");
        assertEquals(1, Driver.rows(list));
        assertEquals(Collections.emptyList(), Driver.footer(list));
        // With no match the list shows zero rows and the footer shows the no-result text.
        search.setText("不存在");
        assertEquals(0, Driver.rows(list));
        assertTrue(Driver.footer(list).contains("没有搜索结果"));
        search.setText("");
        assertEquals(4, Driver.rows(list));
        assertEquals(Collections.emptyList(), Driver.footer(list));
    }

    @Test
    public void refreshReloadsTheVillages() {
        SelectVillageActivity activity = picker(false, false);
        ListView list = activity.findViewById(R.id.list);
        ((EditText) activity.findViewById(R.id.edittext)).setText("不存在");
        assertTrue(Driver.footer(list).contains("没有搜索结果"));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // The wait on isRefreshing below makes the footer check run only after the reload has
        // finished.
        Driver.pullToRefresh(refresh);
        // the reloaded list is still under the search
        Driver.until(() -> !refresh.isRefreshing());
        assertTrue(Driver.footer(list).contains("没有搜索结果"));
    }

    @Test
    public void pickingPostsTheVillageAndClearsTheLastReporter() {
        // The default "x" in the read below tells an emptied value ("") from a removed key, so the
        // pick must write an empty string.
        SPUtils.setSP(app, "put_filename", "put_name_key", "张三");
        SelectVillageActivity activity = picker(false, false);
        ListView list = activity.findViewById(R.id.list);
        // Registering after picker() and unregistering in finally keeps this subscription from
        // outliving the test on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            // Position 1 is the second row, which must carry id "2".
            list.performItemClick(null, 1, 0);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("2", picked.getId());
        assertEquals("金桂苑", picked.getName());
        assertEquals("", SPUtils.getSp(app, "put_filename", "put_name_key", "x"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingForAReportReturnsIdAndName() {
        // With isPut true the pick must come back as a RESULT_OK intent; position 2, the third
        // row, carries id "3".
        SelectVillageActivity activity = picker(true, false);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("id"));
        assertEquals("阳光新城", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDoesNothingOnAFirstRunOnly() {
        // With isFrist true the picker must stay open after back; with false, back finishes it.
        SelectVillageActivity first = picker(false, true);
        first.onBackPressed();
        assertFalse(first.isFinishing());
        SelectVillageActivity later = picker(false, false);
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }

    @Test
    public void applicationTabKeepsThePickedVillageAndOpensItsRepairs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity is expected to start the picker; Driver.nextStarted takes that
        // intent and Driver.launch opens it.
        SelectVillageActivity activity = Driver.launch(Driver.nextStarted());
        ListView list = activity.findViewById(R.id.list);
        Driver.until(() -> Driver.rows(list) == 4);
        list.performItemClick(null, 1, 0);
        // One click must update both the tab label and the village held by the application.
        assertEquals("金桂苑", ((TextView) main.findViewById(R.id.village_name)).getText().toString());
        assertEquals("2", app.getVillageBean().getId());
        // the next start opens no picker
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(Driver.nextStarted());
        main.findViewById(R.id.change_village).performClick();
        Intent change = Driver.nextStarted();
        assertEquals(SelectVillageActivity.class.getName(), change.getComponent().getClassName());
        // The default true in this read makes a missing isFrist extra fail the check, so the
        // change path must send false explicitly.
        assertFalse(change.getBooleanExtra("isFrist", true));
        main.findViewById(R.id.repair_entry).performClick();
        Intent repairs = Driver.nextStarted();
        assertEquals(RepairListActivity.class.getName(), repairs.getComponent().getClassName());
        // The repair list gets the id and name of the village picked above.
        assertEquals("2", repairs.getStringExtra("id"));
        assertEquals("金桂苑", repairs.getStringExtra("name"));
    }
}
