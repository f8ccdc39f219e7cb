/*
 * Opens the repair list for several villages against the backend from Driver and checks paging,
 * row binding, the empty and offline footers, photo taps and the adapter's log. open is static and
 * package-visible because PublishTest uses it to reach the list, and it passes the village id and
 * name as intent extras. The village id picks the data set: 1 has 20 rows on page one and 5 on
 * page two, 3 has none, and 4 has one row with a blank name. Each test logs in first.
 */
package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.DateUtils;
import com.altavik.tfProperty.villageHelper.RepairListActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The repair list (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class RepairListTest {

    @Before
    public void setUp() {
        Driver.server();
        Driver.login("13600136000");
    }

    /**
     * setup() runs create, start and resume, so the first page request is already under way when
     * the activity is returned.
     */
    static RepairListActivity open(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairListActivity.class)
                .putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(RepairListActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageNewestFirstWithEveryPart() {
        RepairListActivity activity = open("1", "翠湖花园");
        ListView list = activity.findViewById(R.id.list);
        Driver.until(() -> Driver.rows(list) == 20);
        // getView with a null convertView binds a fresh row for position 0, whatever the ListView
        // itself has laid out.
        View first = list.getAdapter().getView(0, null, list);
        // The avatar text is the first character of the name field shown on the next line.
        assertEquals("陈", text(first, R.id.frame_layout));
        assertEquals("陈静", text(first, R.id.name));
        // The date is formatted with the same DateUtils method, from the record's epoch millis.
        assertEquals(DateUtils.formatDataTime2(1506308904000L), text(first, R.id.date));
        assertEquals("待受理", text(first, R.id.arrow_iv));
        // The status background colour follows the state: 0xffffa742 for "待受理", 0xff0f73ed for
        // "已完成", and 0xff0cd754 for the state of row 2.
        assertEquals(0xffffa742, ((ColorDrawable) first.findViewById(R.id.arrow_iv).getBackground()).getColor());
        assertEquals("厨房水龙头漏水", text(first, R.id.content));
        assertEquals("翠湖花园1幢1单元269室", text(first, R.id.address));
        // A pending repair shows its 2 report photos, while the second photo strip and the hint
        // stay hidden.
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, first.findViewById(R.id.recyclerView2).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.hint).getVisibility());
        View done = list.getAdapter().getView(1, null, list);
        assertEquals("已完成", text(done, R.id.arrow_iv));
        assertEquals(0xff0f73ed, ((ColorDrawable) done.findViewById(R.id.arrow_iv).getBackground()).getColor());
        // A finished repair swaps this around: the first strip is hidden, the hint is shown, and
        // the second strip holds 1 photo.
        assertEquals(View.GONE, done.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.hint).getVisibility());
        assertEquals(1, ((RecyclerView) done.findViewById(R.id.recyclerView2)).getAdapter().getItemCount());
        assertEquals(0xff0cd754, ((ColorDrawable) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.arrow_iv).getBackground()).getColor());
    }

    @Test
    public void scrollingToTheEndLoadsPageTwoThenRefreshReloadsPageOne() {
        RepairListActivity activity = open("1", "翠湖花园");
        ListView list = activity.findViewById(R.id.list);
        Driver.until(() -> Driver.rows(list) == 20);
        // While another page may exist, the footer shows the loading text.
        assertEquals(Arrays.asList("加载中…"), Driver.footer(list));
        Driver.scrollToEnd(list);
        // Page two appends 5 rows (20 + 5 = 25), and the footer then reports that there is nothing
        // more.
        Driver.until(() -> Driver.rows(list) == 25);
        assertEquals(Arrays.asList("没有更多了"), Driver.footer(list));
        Driver.scrollToTop(list);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        Driver.pullToRefresh(refresh);
        // Refresh replaces rows rather than appending, so the count falls back to 20; the
        // indicator must also have stopped.
        Driver.until(() -> Driver.rows(list) == 20 && !refresh.isRefreshing());
        assertEquals(Arrays.asList("加载中…"), Driver.footer(list));
    }

    @Test
    public void emptyVillageShowsNoData() {
        ListView list = open("3", "阳光新城").findViewById(R.id.list);
        // An empty village ends with the no-data footer and 0 rows.
        Driver.until(() -> Driver.footer(list).contains("暂无数据"));
        assertEquals(0, Driver.rows(list));
    }

    @Test
    public void withoutNetworkTheFooterOffersAClick() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, nothing loads and the footer offers a tap instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = open("1", "翠湖花园").findViewById(R.id.list);
        assertEquals(Arrays.asList("点击加载更多"), Driver.footer(list));
        assertEquals(0, Driver.rows(list));
    }

    @Test
    public void aPhotoOpensTheViewerAtThatPhoto() {
        RepairListActivity activity = open("1", "翠湖花园");
        ListView list = activity.findViewById(R.id.list);
        Driver.until(() -> Driver.rows(list) == 20);
        // Lets the first row's photo RecyclerView lay out before it is read.
        Driver.advance(100);
        RecyclerView photos = list.getChildAt(0).findViewById(R.id.recyclerView);
        // rows bound again keep one url a photo
        photos.getAdapter().notifyDataSetChanged();
        Driver.advance(100);
        photos.getChildAt(1).findViewById(R.id.image).performClick();
        Intent zoom = Driver.nextStarted();
        assertEquals(ZoomViewPagerActivity.class.getName(), zoom.getComponent().getClassName());
        // The index is the tapped position, and both urls of the row are passed along; the second
        // carries picid p1002.
        assertEquals(1, zoom.getIntExtra("index", -1));
        assertEquals(2, zoom.getStringArrayListExtra("imageUrls").size());
        assertTrue(zoom.getStringArrayListExtra("imageUrls").get(1).contains("picid=p1002&"));
        // the rows' log leaves out the token in those urls
        String token = ((CustomApplication) RuntimeEnvironment.getApplication()).getTokenBean().getAccessToken();
        // Reads the current access token from the application and checks that no adapter_debug log
        // entry contains it.
        assertTrue(ShadowLog.getLogsForTag("adapter_debug").stream().noneMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void aBlankNameLeavesTheAvatarEmpty() {
        ListView list = open("4", "绿洲雅居").findViewById(R.id.list);
        Driver.until(() -> Driver.rows(list) == 1);
        // A blank name yields an empty avatar text rather than a first character.
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.frame_layout));
    }
}
