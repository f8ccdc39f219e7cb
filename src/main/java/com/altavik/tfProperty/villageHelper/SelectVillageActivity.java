/*
 * Shows a pull-to-refresh list of villages fetched by a POST request and lets the user pick one.
 * requestData replaces mArrayList with the response's "data" array, and typing in search_edit
 * filters that master list into a new list handed to the adapter, while an empty box hands
 * mArrayList back. A tap clears three shared-preference values, then either returns the row's id
 * and name as the activity result when isPut is set or posts a putEnvent on EventBus, and
 * finishes. A scroll listener records row heights to estimate scroll distance, which shifts
 * mid_tv's top margin and slides the search box in or out.
 */
package com.altavik.tfProperty.villageHelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.user_defined.widget.ListViewForAutoLoad;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.util.T;
import com.altavik.tfProperty.util.TextViewUtils;
import com.altavik.tfProperty.villageHelper.bean.SelectVillageBean;
import com.altavik.tfProperty.villageHelper.event.putEnvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SelectVillageActivity extends BaseActivity {

    private ListViewForAutoLoad mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private Adapter adapter;
    /**
     * Master list of every loaded village. The adapter starts out holding this same list object,
     * so the clear and addAll in requestData show up in the list without a setData call.
     */
    private ArrayList<SelectVillageBean> mArrayList = new ArrayList<>();
    /**
     * Set by the search action and the text watcher; emptying the box sets it to null.
     */
    private String mKeyWord = "";
    private Context context;
    private LinearLayout right_layout;
    private TextView title_tv;
    private ImageView left_iv;
    private EditText search_edit;
    private RelativeLayout top_layout;
    private TextView mid_tv;
    /**
     * When true, a tap returns the choice through setResult; otherwise it goes out as an EventBus
     * event.
     */
    private boolean isPut;
    /**
     * Defaults to false when the extra is absent. When true, the back arrow is hidden, the back
     * key does nothing and the search box gets a left margin.
     */
    private boolean isFrist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before initContent, because initView and initSize read isFrist.
        getData();
        initContent();
    }

    private void getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry an extras bundle, since getExtras returns null when
        // there are none and the bundle is used directly here.
        isPut = bundle.getBoolean("isPut", false);//判断是否要返回该值
        isFrist = bundle.getBoolean("isFrist");
    }

    @Override
    protected void initContent() {
        // The layout must be set before initView looks up views, and initSize and initListener use
        // the views that initView stores.
        setContentLayout(R.layout.activity_select_village);
        initView();
        initSize();
        initListener();
        initData();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onBackPressed() {
        // No super call here, so when isFrist is true the back key is swallowed and only a row tap
        // or the (hidden) back arrow could close the screen.
        if (!isFrist)
            finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initView() {
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.pull_down_refresh1,
                R.color.pull_down_refresh2, R.color.pull_down_refresh3,
                R.color.pull_down_refresh4);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with no connection stops the spinner at once, because no request will
                // clear it.
                if (NetUtils.isConnected(context)) {
                    requestData();
                } else {
                    T.showShort(context, getResources().getString(R.string.connect_fail));
                    mRefreshLayout.setRefreshing(false);
                    // CLICK is also the footer for every request failure.
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
                }

            }
        });

        mListView = (ListViewForAutoLoad) findViewById(R.id.list);
        // Shares mArrayList, so a later filter replaces the adapter's list but never touches the
        // master list.
        adapter = new Adapter(context, mArrayList);
        mListView.initAdapterAndListener(adapter);
        // NONE is the same footer state set after a non-empty load.
        mListView.updateFootView(ListViewForAutoLoad.NONE);
        mListView.setLoadMoreListener(new ListViewForAutoLoad.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (NetUtils.isConnected(context)) {
                    // Loading more reloads the whole list: requestData clears mArrayList and
                    // refills it instead of appending.
                    requestData();
                } else {
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
                }
            }
        });

        left_iv = (ImageView) findViewById(R.id.title_left);
        // Only the visibility of the back arrow follows isFrist; its click listener is still
        // installed in initListener.
        if (isFrist) {
            left_iv.setVisibility(View.GONE);
        } else {
            left_iv.setVisibility(View.VISIBLE);
        }

        right_layout = (LinearLayout) findViewById(R.id.lin_right_add);
        search_edit = (EditText) findViewById(R.id.edittext);
        title_tv = (TextView) findViewById(R.id.title_text);
        mid_tv = (TextView) findViewById(R.id.mid_tv);
    }

    private void initSize() {
        app.setMViewPadding(mListView, 0.0213f, 0.01f, 0.0213f, 0.02f);
        app.setMLayoutParam(top_layout, 1, app.TITLE_HEIGHT);
        app.setMLayoutParam(left_iv, app.TITLE_LEFT_FONT_WIDTH, 1);
        app.setMViewPadding(right_layout, app.TITLE_RIGHT_SPACE, 0, app.TITLE_RIGHT_SPACE, 0);
        app.setMTextSize(title_tv, app.TITLE_CENTER_SIZE);
        // The left margin follows isFrist, matching whether left_iv takes up space beside the box.
        if (isFrist) {
            app.setMViewMargin(search_edit, 0.02f, 0.02f, 0.03f, 0.02f);
        } else {
            app.setMViewMargin(search_edit, 0, 0.02f, 0.03f, 0.02f);
        }
        app.setMViewPadding(search_edit, 0.0747f, 0f, 0f, 0f);
        app.setMTextSize(search_edit, 12);
        // The height fraction 0.0853 is the same one onScroll uses as the furthest mid_tv's top
        // margin is pushed up.
        app.setMLayoutParam(mid_tv, 1, 0.0853f);
    }

    //搜索框动画
    public void showEditAnim() {
        // Starts the box a full screen width to the right and slides it to 0 over one second. The
        // visibility changes happen at once, so the box is visible while it slides in.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(search_edit, "translationX", app.getWidthPixels(), 0);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        right_layout.setVisibility(View.GONE);
        search_edit.setVisibility(View.VISIBLE);
        title_tv.setVisibility(View.GONE);
    }

    //搜索框动画
    public void dissEditAnim() {
        // Reverse of showEditAnim. Here the visibility swap waits for onAnimationEnd, so the box
        // stays visible while it slides out.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(search_edit, "translationX", 0, app.getWidthPixels());
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                right_layout.setVisibility(View.VISIBLE);
                search_edit.setVisibility(View.GONE);
                title_tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
    }


    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes adapter.getData(), which may be the filtered list, so the id
                // and name come from the row as it is shown, not from mArrayList.
                if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
                    // Both keys in the put_filename preference file are reset to empty before the
                    // choice is delivered, whichever branch follows.
                    SPUtils.setSP(SelectVillageActivity.this, fileName, name_key, "");
                    SPUtils.setSP(SelectVillageActivity.this, fileName, home_key, "");
                    if (isPut) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();//该类用作携带数据
                        bundle.putString("id", adapter.getData().get(position).getId());
                        bundle.putString("name", adapter.getData().get(position).getName());
                        intent.putExtras(bundle);
                        SelectVillageActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Posts to the default EventBus with the row's id, name and property
                        // phone, so any registered subscriber receives the choice.
                        EventBus.getDefault().post(new putEnvent(adapter.getData().get(position).getId(), adapter.getData().get(position).getName(), adapter.getData().get(position).getProperty_tel()));
                        finish();
                    }
                }

            }
        });

        left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search box at once, without the slide-in animation used while
                // scrolling.
                right_layout.setVisibility(View.GONE);
                search_edit.setVisibility(View.VISIBLE);
                title_tv.setVisibility(View.GONE);
            }
        });

        ListListener();

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Filtering already happens in the text watcher as the user types; this
                        // action only checks for empty input and hides the keyboard.
                        mKeyWord = v.getText().toString().trim();
                        if (mKeyWord.length() == 0) {
                            T.showShort(context, "输入不能为空");
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
                        }
                        break;
                    default:
                        break;
                }
                // Returns true for every action id, so the editor event is consumed even when it
                // is not a search.
                return true;
            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box puts the full master list back in the adapter.
                if (s.length() == 0) {
                    mKeyWord = null;
                    adapter.setData(mArrayList);
                    mListView.updateFootView(ListViewForAutoLoad.NONE);
                } else {
                    mKeyWord = s.toString();
                    Log.e("输入的内容", mKeyWord);
                    List<SelectVillageBean> select_list = new ArrayList<>();
                    int length = mArrayList.size();
                    for (int i = 0; i < length; i++) {
                        // Case-sensitive substring match: typing "Park" keeps "East Park" but not
                        // "park view". The loop reads mArrayList, so each keystroke filters the
                        // full list, not the previous result.
                        if (mArrayList.get(i).getName().indexOf(mKeyWord) != -1)
                            select_list.add(mArrayList.get(i));
                    }
                    if (select_list.size() > 0) {
                        adapter.setData(select_list);
                        mListView.updateFootView(ListViewForAutoLoad.NONE);
                    } else {
                        adapter.setData(select_list);
                        // NO_SEARCH_RESULT is shown only when the filter matches nothing.
                        mListView.updateFootView(ListViewForAutoLoad.NO_SEARCH_RESULT);
                    }
                }
            }
        });
    }

    /**
     * Top, in pixels, of the first visible row at the last onScroll call; compared to the new top
     * to tell scroll direction within one row.
     */
    public int mLastScrollY;
    /**
     * Index of the first visible row when the last row change was seen.
     */
    public int mPreviousFirstVisibleItem;
    /**
     * Minimum change in pixels counted as a real scroll; while it is 0, any change of one pixel or
     * more counts.
     */
    public int mScrollThreshold;

    private void ListListener() {
        //设置滚动监听事件：
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored for getScrollY, which adds up the heights of the rows above this one.
                mCurrentfirstVisibleItem = firstVisibleItem;
                //获取第一个元素的View
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    // Keeps the latest height and top of the first visible row, keyed by its
                    // position, for later distance sums.
                    ItemRecod itemRecord = recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    // Estimated total distance scrolled from the list's top, clamped below at 0
                    // for the bounce at the top.
                    int h = getScrollY();//滑动的距离

                    if (h < 0)
                        h = 0;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mid_tv.getLayoutParams();
                    // With the same row still on top, direction comes from how its top moved;
                    // after a row change, it comes from whether the index went up or down.
                    if (totalItemCount != 0) {
                        if (isSameRow(firstVisibleItem)) {
                            int newScrollY = getTopItemScrollY();
                            boolean isSignificantDelta = Math.abs(mLastScrollY - newScrollY) > mScrollThreshold;
                            if (isSignificantDelta) {
                                // A smaller top than before means the content moved up. The margin
                                // then drops by h/20, for example 20 px when h is 400, until it
                                // reaches the clamp of -(int)(width*0.0853), about -92 on a 1080
                                // px wide screen.
                                if (mLastScrollY > newScrollY) {
                                    if (lp.topMargin <= -app.getWidthPixels() * 0.0853f) {
                                        lp.topMargin = (int) -(app.getWidthPixels() * 0.0853f);
                                    } else {
                                        lp.topMargin -= h / 20;
                                    }
                                    mid_tv.setLayoutParams(lp);
                                } else {
                                    if (lp.topMargin >= 0) {
                                        lp.topMargin = 0;
                                    } else {
                                        // Sliding back down uses a smaller step, h/100, until the
                                        // margin reaches 0. Within 100 px of the top that step is
                                        // 0, so there the margin goes straight back to 0.
                                        lp.topMargin = h < 100 ? 0 : lp.topMargin + h / 100;
                                    }
                                    mid_tv.setLayoutParams(lp);
                                }
                            }
                            // The baseline moves on every call, even when the change was below the
                            // threshold.
                            mLastScrollY = newScrollY;
                        } else {
                            // A later row on top means the list scrolled toward its end: the
                            // search box slides in if hidden, and mid_tv moves up as in the
                            // same-row case.
                            if (firstVisibleItem > mPreviousFirstVisibleItem) {
                                if (search_edit.getVisibility() == View.GONE) {
                                    showEditAnim();
                                }
                                if (lp.topMargin <= -app.getWidthPixels() * 0.0853f) {
                                    lp.topMargin = (int) -(app.getWidthPixels() * 0.0853f);
                                } else {
                                    lp.topMargin -= h / 20;
                                }
                                mid_tv.setLayoutParams(lp);
                            } else {
                                // Scrolling back toward the start slides the search box out if it
                                // is showing.
                                if (search_edit.getVisibility() == View.VISIBLE) {
                                    dissEditAnim();
                                }
                                if (lp.topMargin >= 0) {
                                    lp.topMargin = 0;
                                } else {
                                    lp.topMargin = h < 100 ? 0 : lp.topMargin + h / 100;
                                }
                                mid_tv.setLayoutParams(lp);
                            }
                            // Resets both baselines for the new top row, so the next same-row
                            // comparison starts from here.
                            mLastScrollY = getTopItemScrollY();
                            mPreviousFirstVisibleItem = firstVisibleItem;
                        }
                    }
                }
            }
        });
    }

    public boolean isSameRow(int firstVisibleItem) {
        return firstVisibleItem == mPreviousFirstVisibleItem;
    }

    //得到第一个item的Y偏移量
    private int getTopItemScrollY() {
        // With no rows laid out there is no top to read, so 0 is returned.
        if (mListView == null || mListView.getChildAt(0) == null)
            return 0;
        View topChild = mListView.getChildAt(0);
        // Negative once the row is partly above the list's top edge.
        return topChild.getTop();
    }

    //滑动的距离
    private int getScrollY() {
        // Sums the recorded heights of all rows above the first visible one, then adds how far
        // that row is pushed up. For example, rows 0 and 1 at 100 px each and row 2 on top with
        // top -30 give 200 + 30 = 230.
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = recordSp.get(i);
            // rows skipped by a fast fling have no record
            if (itemRecod != null) {
                height += itemRecod.height;
            }
        }
        // A row with no record counts as top 0, adding nothing.
        ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }

    /**
     * Last measured height and top of one row, in pixels.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * Keyed by adapter position. Entries are never removed, so values measured before a reload or
     * filter stay in place until that position is measured again.
     */
    private SparseArray<ItemRecod> recordSp = new SparseArray<>(0);
    private int mCurrentfirstVisibleItem = 0;

    private void initData() {
        if (NetUtils.isConnected(context)) {
            // The progress dialog is shown only for this first load; each of requestData's three
            // callbacks dismisses it.
            app.showDialog(context);
            requestData();
        } else {
            mListView.updateFootView(ListViewForAutoLoad.CLICK);
        }
    }


    /**
     * Preference file and keys whose values are cleared when a row is picked.
     */
    private final String fileName = "put_filename";
    private final String name_key = "put_name_key";
    private final String home_key = "put_home_key";

    public void requestData() {
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<>();
        // Sent with an empty parameter map, so the result does not depend on mKeyWord or the
        // search box.
        networkRequest.setRequestParams("https://proprietor.village-service.example/community", requestMap, false);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                app.disMissDialog();
                mRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                Log.e("请求的数据", response.toString());
                // Cleared before parsing, so a missing or empty "data" array leaves the list empty
                // and the footer shows NO_DATA.
                mArrayList.clear();
                // optString gives an empty string when "data" is absent, and Gson then returns
                // null, which the next check covers.
                ArrayList<SelectVillageBean> mDateList = app.gson.fromJson(response.optString("data"), new TypeToken<List<SelectVillageBean>>() {
                }.getType());
                // mDateList is non-null whenever mArrayList ends up non-empty, which the size
                // check on mDateList below relies on.
                if (mDateList != null && mDateList.size() > 0) {
                    mArrayList.addAll(mDateList);

                }

                // The footer goes to NO_DATA only when nothing came back; every non-empty
                // result, whether exactly 20 rows or not, uses NONE.
                if (mArrayList.size() == 0)
                    mListView.updateFootView(ListViewForAutoLoad.NO_DATA);
                else if (mDateList.size() == 20)
                    mListView.updateFootView(ListViewForAutoLoad.NONE);
                else
                    mListView.updateFootView(ListViewForAutoLoad.NONE);
                // If a filter is active, the adapter holds a filtered list rather than mArrayList,
                // so this call alone would not show the new rows.
                adapter.notifyDataSetChanged();
                // A search still in the box filters the reloaded rows again.
                if (search_edit.length() > 0) {
                    // Setting the same text again fires afterTextChanged, which rebuilds the
                    // filtered list from the refreshed mArrayList. setText moves the cursor, so
                    // the next line puts it back at the end.
                    search_edit.setText(search_edit.getText().toString());
                    search_edit.setSelection(search_edit.length());
                }
            }

            @Override
            public void onRequestFail(String errorMsg, int errorCode) {
                app.disMissDialog();
                if (null != mRefreshLayout)
                    mRefreshLayout.setRefreshing(false);
                if (null != mListView)
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
            }
        });

        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String errorMsg) {
                app.disMissDialog();
                if (null != mRefreshLayout)
                    mRefreshLayout.setRefreshing(false);
                if (null != mListView)
                    mListView.updateFootView(ListViewForAutoLoad.CLICK);
            }
        });
        // Only sends the request; the list changes later, in one of the three listeners set above.
        networkRequest.request("post");
    }

    /**
     * Renders either the master list or a filtered copy, depending on the last setData call.
     */
    public class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<SelectVillageBean> dataList;

        public List<SelectVillageBean> getData() {
            return dataList;
        }

        /**
         * Swaps in the list reference as given and redraws; the list is not copied.
         */
        public void setData(List<SelectVillageBean> data) {
            this.dataList = data;
            notifyDataSetChanged();
        }

        public Adapter(Context context, List<SelectVillageBean> dataList) {
            mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null and getItemId returns 0, so the click handler reads rows through
            // getData instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ViewHolder constructor stores itself as the view's tag, so the object created
            // here is found again by the getTag call below.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_select_village_list, null);
                new ViewHolder(convertView);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            SelectVillageBean bean = dataList.get(position);
            // Only the name and address change per row; the image, arrow and line views are sized
            // in the holder but never bound to data.
            TextViewUtils.getStance().setContent(viewHolder.name_tv, bean.getName());
            TextViewUtils.getStance().setContent(viewHolder.address_tv, bean.getAddress());

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name_tv;
            TextView address_tv;
            ImageView arrow_iv;

            TextView line_tv;

            /**
             * The sizing calls run once for each newly inflated row, not for each reused view.
             */
            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.image);
                app.setMLayoutParam(imageView, 0.128f, 0.128f);
                app.setMViewMargin(imageView, 0.0213f, 0.032f, 0.032f, 0.032f);

                name_tv = (TextView) view.findViewById(R.id.name);
                app.setMViewMargin(name_tv, 0, 0.035f, 0, 0);
                app.setMTextSize(name_tv, 15);

                address_tv = (TextView) view.findViewById(R.id.address);
                app.setMViewMargin(address_tv, 0, 0.01f, 0, 0);
                app.setMTextSize(address_tv, 12);

                arrow_iv = (ImageView) view.findViewById(R.id.arrow_iv);
                app.setMViewMargin(arrow_iv, 0, 0, 0.032f, 0);

                view.setTag(this);
            }
        }

    }

}
