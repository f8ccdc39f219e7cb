/*
 * Shows a paged list of repair reports for one community, read from the starting intent, and lets
 * the user open putActivity to post a new one. onCreate reads the extras first and then builds the
 * screen, where initView wires the swipe-refresh layout and the auto-loading list before initData
 * sends the first request. requestData posts the community id and page number, and its callbacks
 * fill mArrayList, which the inner Adapter reads to draw rows. pageIndex is shared between
 * requests: a refresh resets it to 1, and a full page of 20 advances it. The title text and
 * onEventMainThread let an event switch the community and reload from page 1.
 */
package com.altavik.tfProperty.villageHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.user_defined.widget.ListViewForAutoLoad;
import com.altavik.tfProperty.util.DateUtils;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.T;
import com.altavik.tfProperty.util.TextViewUtils;
import com.altavik.tfProperty.villageHelper.adapter.PersonAdapter;
import com.altavik.tfProperty.villageHelper.adapter.PersonAdapter2;
import com.altavik.tfProperty.villageHelper.bean.RepairBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RepairListActivity extends BaseActivity {
    /**
     * Holds the activity itself so anonymous listeners and the adapter can pass it as a Context.
     */
    private Context context;

    private SwipeRefreshLayout mRefreshLayout;
    private Adapter adapter;
    private ListViewForAutoLoad mListView;
    /**
     * Rows for the whole list across all loaded pages; the request callbacks write it and Adapter
     * reads it, all on the main thread's callbacks.
     */
    private ArrayList<RepairBean> mArrayList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it only moves forward when a response returns exactly
     * 20 rows.
     */
    private int pageIndex = 1;
    /**
     * Community id and display name from the intent extras, or from a later event; name is also
     * prefixed to each row's address.
     */
    private String id, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before initContent, because the publish button and the first request both use
        // id and name.
        getData();
        initContent();
    }

    /**
     * Expects the intent to carry extras; a missing "id" or "name" key falls back to an empty
     * string.
     */
    private void getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        id = bundle.getString("id", "");
        name = bundle.getString("name", "");
    }

    @Override
    protected void initContent() {
        // The layout is set before initView so findViewById can find the refresh layout and list.
        setContentLayout(R.layout.activity_list);
        iniTitleLeftView("报事报修");
        // Publishing passes the current community id and name on to putActivity under the keys it
        // reads.
        iniTitleRightView("发布", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, putActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("community_id", id);
                bundle.putString("name", name);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // initView has to come before initData, since the request callbacks use mRefreshLayout,
        // mListView and adapter.
        initView();
        initSize();
        initListener();
        initData();
    }

    private void initView() {

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.pull_down_refresh1
                , R.color.pull_down_refresh2
                , R.color.pull_down_refresh3
                , R.color.pull_down_refresh4);
        // Pull-to-refresh reloads page 1; offline, it stops the spinner at once and turns the
        // footer to CLICK.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.isConnected(context)) {
                    requestData(true);
                } else {
                    T.showShort(context, getResources().getString(R.string.connect_fail));
                    mRefreshLayout.setRefreshing(false);
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
                }
            }
        });
        mListView = (ListViewForAutoLoad) findViewById(R.id.list);
        adapter = new Adapter(context);
        mListView.initAdapterAndListener(adapter);
        // NONE is shown until the first response or network check replaces it.
        mListView.updateFootView(ListViewForAutoLoad.NONE);
        // Called by the list when it reaches the footer; it asks for pageIndex without resetting
        // it, and offline just shows CLICK.
        mListView.setLoadMoreListener(new ListViewForAutoLoad.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (NetUtils.isConnected(context)) {
                    requestData(false);
                } else {
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
                }
            }
        });
    }

    private void initSize() {
        app.setMViewPadding(mListView, 0.0213f, 0.03f, 0.0213f, 0.02f);
    }

    private void initListener() {

    }

    /**
     * The first load shows the app's dialog, which every request callback dismisses; later
     * refreshes rely on the swipe spinner only.
     */
    private void initData() {

        if (NetUtils.isConnected(context)) {
            app.showDialog(context);
            requestData(true);
        } else {
            mListView.updateFootView(ListViewForAutoLoad.CLICK);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    /**
     * Draws each RepairBean in mArrayList, so the count follows the shared list after each
     * notifyDataSetChanged.
     */
    public class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled convertView already has its ViewHolder as its tag; every visual state is set
         * again on both branches so old row content doesn't leak.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list, null);
                // 获取控件对象
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            RepairBean bean = mArrayList.get(position);
            // Pro_sex "1" picks the blue circle; any other value, null included, picks the default
            // circle.
            if (TextUtils.equals(bean.getPro_sex(), "1")) {
                holder.avatar_tv.setBackgroundResource(R.drawable.shape_cicle_blue);
            }else{
                holder.avatar_tv.setBackgroundResource(R.drawable.shape_cicle);
            }
            String short_name = "";
            if(!TextUtils.isEmpty(bean.getPro_name()) && bean.getPro_name().trim().length() > 0){
                // Takes the first character of the trimmed name as the avatar text. A name of only
                // spaces leaves the avatar empty.
                short_name = bean.getPro_name().trim().substring(0, 1);
            }
            TextViewUtils.getStance().setContent(holder.avatar_tv, short_name);
            TextViewUtils.getStance().setContent(holder.name_tv, bean.getPro_name());
            // create_time must be whole seconds written as decimal digits; multiplying by 1000
            // gives milliseconds, e.g. 1500000000 becomes 1500000000000.
            TextViewUtils.getStance().setContent(holder.date_tv, DateUtils.formatDataTime2(Long.parseLong(bean.getCreate_time()) * 1000));
            // A status outside the three known values is shown as it came, on a grey badge, so a
            // recycled row doesn't keep what it showed before.
            switch (bean.getStatus()) {
                case "待受理":
                    holder.status_tv.setBackgroundColor(Color.parseColor("#ffa742"));
                    holder.status_tv.setText("待受理");
                    break;
                case "已受理":
                    holder.status_tv.setBackgroundColor(Color.parseColor("#0cd754"));
                    holder.status_tv.setText("已受理");
                    break;
                case "已完成":
                    holder.status_tv.setBackgroundColor(Color.parseColor("#0f73ed"));
                    holder.status_tv.setText("已完成");
                    break;
                default:
                    holder.status_tv.setBackgroundColor(Color.parseColor("#999999"));
                    holder.status_tv.setText(bean.getStatus());
                    break;
            }

            TextViewUtils.getStance().setContent(holder.content_tv, bean.getRemark());

            // A fresh horizontal layout manager and PersonAdapter are built on every bind, so a
            // recycled row always shows only this bean's pictures; with no pictures the strip is
            // hidden.
            if (bean.getPictures() != null && bean.getPictures().size() > 0) {
                holder.recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager =
                        new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.recyclerView.setLayoutManager(linearLayoutManager);
                holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
                PersonAdapter imageGridAdapter = new PersonAdapter(context, bean.getPictures(), imageLoaderUtil);
                holder.recyclerView.setAdapter(imageGridAdapter);
            } else {
                holder.recyclerView.setVisibility(View.GONE);
            }

            // The address is the community name joined directly to the house number, with no
            // separator.
            TextViewUtils.getStance().setContent(holder.address_tv, name + bean.getHouse_number());

            // Only finished reports show the second image strip and its hint, filled from
            // getRepair_img through PersonAdapter2.
            if(bean.getStatus().equals("已完成")){
                holder.recyclerView2.setVisibility(View.VISIBLE);
                holder.hint.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager =
                        new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.recyclerView2.setLayoutManager(linearLayoutManager);
                holder.recyclerView2.setItemAnimator(new DefaultItemAnimator());
                PersonAdapter2 imageGridAdapter2 = new PersonAdapter2(context, bean.getRepair_img(), imageLoaderUtil);
                holder.recyclerView2.setAdapter(imageGridAdapter2);
                // While this strip is being dragged or settling, pull-to-refresh is switched off,
                // and it is switched back on when scrolling goes idle, so a sideways swipe on the
                // images can't start a refresh. Setting the listener again on each bind replaces
                // the one from the row's previous bean.
                holder.recyclerView2.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        switch (newState) {
                            //当前状态为停止滑动状态SCROLL_STATE_IDLE时
                            case RecyclerView.SCROLL_STATE_IDLE:
                                mRefreshLayout.setEnabled(true);
                                break;
                            //当前状态为外部拖拽状态SCROLL_STATE_DRAGGING时
                            case RecyclerView.SCROLL_STATE_DRAGGING:
                                mRefreshLayout.setEnabled(false);
                                break;
                            //当前状态为惯性滑动状态SCROLL_STATE_SETTLING时
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                mRefreshLayout.setEnabled(false);
                                break;
                        }
                    }
                });
            }else {
                holder.recyclerView2.setVisibility(View.GONE);
                holder.hint.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Finds each child once per inflated row and applies the app's size, margin, padding and
         * text-size settings, so getView only fills in content.
         */
        class ViewHolder {
            TextView avatar_tv;
            TextView name_tv, date_tv, status_tv, line_tv, content_tv;
            RecyclerView recyclerView;
            RecyclerView recyclerView2;
            TextView line1_tv;
            ImageView local_iv;
            TextView address_tv, hint;

            public ViewHolder(View view) {
                // The avatar is a TextView under the frame_layout id, and status_tv is read from
                // the arrow_iv id.
                avatar_tv = (TextView) view.findViewById(R.id.frame_layout);
                app.setMLayoutParam(avatar_tv, 0.128f, 0.128f);
                app.setMViewMargin(avatar_tv, 0.0213f, 0.032f, 0.032f, 0.032f);

                name_tv = (TextView) view.findViewById(R.id.name);
                app.setMViewMargin(name_tv, 0f, 0.035f, 0f, 0f);
                app.setMTextSize(name_tv, 15);

                date_tv = (TextView) view.findViewById(R.id.date);
                app.setMViewMargin(date_tv, 0f, 0.01f, 0f, 0f);
                app.setMTextSize(date_tv, 12);

                status_tv = (TextView) view.findViewById(R.id.arrow_iv);
                app.setMViewMargin(status_tv, 0f, 0.07f, 0.032f, 0f);
                app.setMViewPadding(status_tv, 0.02f, 0f, 0.02f, 0f);
                app.setMTextSize(status_tv, 12);

                line_tv = (TextView) view.findViewById(R.id.line);
                app.setMViewMargin(line_tv, 0f, 0.032f, 0f, 0f);

                content_tv = (TextView) view.findViewById(R.id.content);
                app.setMViewPadding(content_tv, 0.0533f, 0.032f, 0.032f, 0f);
                app.setMTextSize(content_tv, 14);

                recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                app.setMViewPadding(recyclerView, 0f, 0.032f, 0.0213f, 0f);

                recyclerView2 = (RecyclerView) view.findViewById(R.id.recyclerView2);
                app.setMViewPadding(recyclerView2, 0f, 0.0f, 0.0213f, 0f);

                line1_tv = (TextView) view.findViewById(R.id.line1);
                app.setMViewMargin(line1_tv, 0f, 0.032f, 0f, 0f);

                local_iv = (ImageView) view.findViewById(R.id.local_iv);
                app.setMViewMargin(local_iv, 0.0213f, 0.028f, 0f, 0.02f);
                address_tv = (TextView) view.findViewById(R.id.address);
                app.setMViewMargin(address_tv, 0.02f, 0.02f, 0f, 0.02f);
                app.setMTextSize(address_tv, 12);

                hint = (TextView) view.findViewById(R.id.hint);
                app.setMViewMargin(hint, 0.02f, 0.02f, 0f, 0.02f);
                app.setMTextSize(hint, 12);


                // 设置控件的Tag为viewHolder
                view.setTag(this);
            }

        }

    }

    /**
     * isRefresh resets paging to page 1; otherwise the current pageIndex is fetched and appended.
     */
    public void requestData(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 1;
        }
        // A new request object is taken for each call and kept in the inherited networkRequest
        // field.
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("community_id", id);
        requestMap.put("page_number", pageIndex);

        networkRequest.setRequestParams("https://proprietor.example/v_11/list/service", requestMap, true);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject json) {
                Log.d("RepairList", "json = " + json.toString());
                app.disMissDialog();
                mRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();

                // The list is cleared for a refresh and also for any page-1 response, so a
                // load-more that still points at page 1 replaces rather than duplicates rows.
                if (isRefresh || pageIndex == 1) {
                    mArrayList.clear();
                }
                //解析列表的
                ArrayList<RepairBean> list = app.gson.fromJson(json.optString("data"), new TypeToken<List<RepairBean>>() {}.getType());

                if (list != null && list.size() > 0) {
                    mArrayList.addAll(list);
                }

                // Footer states chosen here: NO_DATA when there are no rows at all, LOADING when
                // more pages may follow, NOMORE when the last page is reached. CLICK is used
                // elsewhere when there is no network or the request fails.
                if (mArrayList.size() == 0) {
                    mListView.updateFootView(ListViewForAutoLoad.NO_DATA);
                } else if (list != null && list.size() == 20) {
                    pageIndex++;
                    mListView.updateFootView(ListViewForAutoLoad.LOADING);
                } else {
                    mListView.updateFootView(ListViewForAutoLoad.NOMORE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(String result, int code) {
                app.disMissDialog();
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                if (mListView != null) {
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
                }
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String result) {
                app.disMissDialog();
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                if (mListView != null) {
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
                }
            }
        });
        networkRequest.request("post");
    }

    /**
     * Switches the screen to the event's community: the id and name are replaced, the title shows
     * the new name when the title view exists, and page 1 is requested again, which clears the old
     * rows when it returns.
     */
    public void onEventMainThread(putRefrshEnvent event) {
        this.id = event.getId();
        this.name = event.getName();
        if (tvTopTitle != null) {
            tvTopTitle.setText(name);
        }
        requestData(true);
    }
}
