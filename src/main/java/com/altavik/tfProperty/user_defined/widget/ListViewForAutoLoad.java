/*
 * Extends ListView so that it asks for more data when scrolled to the end, and shows exactly one
 * footer that reflects the loading state. initAdapterAndListener must be called once before use:
 * it builds all footers, attaches the adapter and installs the internal listeners. A scroll to the
 * bottom, or a tap on the click footer, sets inQuery and calls the OnLoadMoreListener. The caller
 * must then call updateFootView, which clears inQuery, or no further loads fire. Item clicks and
 * scrolls are passed on through the OnMyClickListener and OnMyScrollListener interfaces, because
 * the internal listeners occupy the ListView's own slots.
 */
package com.altavik.tfProperty.user_defined.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.T;

public class ListViewForAutoLoad extends ListView {

	/**
	 * Footer states passed to updateFootView. NONE matches no switch case, so choosing it leaves
	 * the list with no footer.
	 */
	public static final int LOADING = 0;
	public static final int CLICK = 1;
	public static final int NOMORE = 2;
	public static final int NO_DATA = 3;
	public static final int NO_COMMENT = 4;
	public static final int NO_CLASSES = 5;
	public static final int NO_SEARCH_RESULT = 6;
	public static final int NONE = 7;
	
	private Context context;
	private CustomApplication app;
	/**
	 * 当前状况type：是正在loading？还是点击loading？还是没有更多？还是没有数据？还是没有评论？
	 */
	private int type = LOADING;
	/**
	 * 是否正在请求网络数据
	 */
	private boolean inQuery = false;

	/**
	 * loading的footerView
	 */
	private View loadingFooterView;
	/**
	 * 点击的footerView
	 */
	private View clickFooterView;
	/**
	 * 没有更多的footerView
	 */
	private View noMoreFooterView;
	/**
	 * 没有数据的footerView
	 */
	private View noDataFooterView;
	/**
	 * 没有评论的footerView
	 */
	private View noCommentFooterView;
	/**
	 * 没有课程的footerView
	 */
	private View noClassesFooterView;
	/**
	 * 没有搜索结果的footerView
	 */
	private View noSearchResultFooterView;
	
	/**
	 * 加载更多的监听器
	 */
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * listview滑动监听
	 */
	private OnMyScrollListener onMyScrollListener;
	/**
	 * listview点击监听
	 */
	private OnMyClickListener onMyClickListener;

	public ListViewForAutoLoad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ListViewForAutoLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ListViewForAutoLoad(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * app must be set first, because every footer initialiser sizes its views through it. The
	 * loading footer is added before setAdapter, which ListView requires on older Android
	 * versions. It matches the initial type of LOADING, so the first updateFootView(LOADING) call
	 * changes no views.
	 */
	public void initAdapterAndListener(BaseAdapter adapter) {
		app = (CustomApplication) context.getApplicationContext();
		initLoadingFooterView();
		initClickFooterView();
		initNoMoreFooterView();
		initNoDataFooterView();
		initNoCommentFooterView();
		initNoClassesFooterView();
		initNoSearchResultFooterView();
		addFooterView(loadingFooterView);
		setAdapter(adapter);
		initListener();
	}
	
	/** 
	 * 初始化Loading的FooterView
	 */
	private void initLoadingFooterView() {
		loadingFooterView = View.inflate(context, R.layout.item_footerview_loading, null);
		loadingFooterView.setBackgroundResource(R.drawable.selector_list_item);
		ProgressBar footerview_loading_progressBar = (ProgressBar) loadingFooterView.findViewById(R.id.footer_view_loading_progressBar);
		app.setMLayoutParam(footerview_loading_progressBar, 0.05F, 0.05F);
		TextView footerview_loading_textView = (TextView) loadingFooterView.findViewById(R.id.footer_view_loading_textView);
		app.setMTextSize(footerview_loading_textView, 15);
		app.setMViewPadding(footerview_loading_textView, 0.05F, 0F, 0F, 0F);
		app.setMLayoutParam(footerview_loading_textView, 0F, 0.14F);
	}
	
	/**
	 * 初始化clickFooterView
	 */
	private void initClickFooterView() {
		clickFooterView = View.inflate(context, R.layout.item_footerview_click, null);
		clickFooterView.setBackgroundResource(R.drawable.selector_list_item);
		TextView footerview_click_textView = (TextView) clickFooterView.findViewById(R.id.footer_view_click_textView);
		app.setMTextSize(footerview_click_textView, 15);
		app.setMLayoutParam(footerview_click_textView, 0F, 0.14F);
	}

	/**
	 * 初始化NoMoreFooterView
	 */
	private void initNoMoreFooterView() {
		noMoreFooterView = View.inflate(context, R.layout.item_footerview_no_more, null);
		noMoreFooterView.setBackgroundResource(R.drawable.selector_list_item);
		TextView footerview_nomore_textView = (TextView) noMoreFooterView.findViewById(R.id.footerview_nomore_textView);
		app.setMTextSize(footerview_nomore_textView, 15);
		app.setMLayoutParam(footerview_nomore_textView, 0F, 0.14F);
	}
	
	/**
	 * 初始化NoDataFooterView
	 */
	private void initNoDataFooterView() {
		noDataFooterView = View.inflate(context, R.layout.item_footerview_no_data, null);
		TextView footerview_no_data_textView = (TextView) noDataFooterView.findViewById(R.id.footerview_no_data_textView);
		TextView footerview_no_data_textView1 = (TextView) noDataFooterView.findViewById(R.id.footerview_no_data_textView1);
		app.setMTextSize(footerview_no_data_textView, 18);
		app.setMTextSize(footerview_no_data_textView1, 14);
	}
	
	/**
	 * 初始化NoCommentFooterView
	 */
	private void initNoCommentFooterView() {
		noCommentFooterView = View.inflate(context, R.layout.item_footerview_no_comment, null);
		TextView footerview_no_comment_textView = (TextView) noCommentFooterView.findViewById(R.id.footerview_no_comment_textView);
		app.setMTextSize(footerview_no_comment_textView, 14);
	}

	/**
	 * 初始化NoClassesFooterView
	 */
	private void initNoClassesFooterView() {
		noClassesFooterView = View.inflate(context, R.layout.item_footerview_no_classes, null);
		TextView footerview_no_classes_textView = (TextView) noClassesFooterView.findViewById(R.id.footerview_no_classes_textView);
		app.setMTextSize(footerview_no_classes_textView, 14);
	}

	/**
	 * 初始化NoSearchResultFooterView
	 */
	private void initNoSearchResultFooterView() {
		noSearchResultFooterView = View.inflate(context, R.layout.item_footerview_no_search_result, null);
		TextView footerview_no_search_result_textView = (TextView) noSearchResultFooterView.findViewById(R.id.footerview_no_search_result_textView);
		TextView footerview_no_search_result_textView1 = (TextView) noSearchResultFooterView.findViewById(R.id.footerview_no_search_result_textView1);
		app.setMTextSize(footerview_no_search_result_textView, 18);
		app.setMViewMargin(footerview_no_search_result_textView1, 0F, 0.02F, 0F, 0F);
		app.setMTextSize(footerview_no_search_result_textView1, 14);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// Tapping the click footer retries only when the network is connected; otherwise it shows
		// a toast and the click footer stays. inQuery must be set after updateFootView, because
		// updateFootView clears it.
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetUtils.isConnected(context)){
					updateFootView(LOADING);
					inQuery = true;
					onLoadMore();
				}else{
					T.showLong(context, R.string.connect_fail);
				}
			}
		};
		clickFooterView.setOnClickListener(ocl);

		// These replace the ListView's own scroll and item-click listener slots. Callers must use
		// setOnMyScrollListener and setOnMyClickListener, or they will break auto-loading.
		setOnScrollListener(new InnerOnScrollListener());

		setOnItemClickListener(new InnerOnItemClickListener());
	}

	/**
	 * 更新FootView的样式
	 * @param type
	 */
	public void updateFootView(int type) {
		// 如果两次状态相同，只重置请求状态
		if (this.type == type) {
			// Repeating the current type only ends the pending request. This is how a caller
			// reports "page loaded, keep loading" while staying in LOADING without rebuilding
			// footers.
			inQuery = false;
			return;
		}
		// 状态不同，记录新的状态
		this.type = type;

		// All seven footers are removed, whichever is attached, so at most one is present after
		// the switch.
		removeFooterView(loadingFooterView);
		removeFooterView(clickFooterView);
		removeFooterView(noMoreFooterView);
		removeFooterView(noDataFooterView);
		removeFooterView(noCommentFooterView);
		removeFooterView(noClassesFooterView);
		removeFooterView(noSearchResultFooterView);

		switch (type) {
			case LOADING:
				addFooterView(loadingFooterView, null, false);
				break;
			case CLICK:
				// Only the click footer is added as selectable (the one-argument addFooterView),
				// so it can take taps. The others pass false and ignore touches.
				addFooterView(clickFooterView);
				break;
			case NOMORE:
				addFooterView(noMoreFooterView, null, false);
				break;
			case NO_DATA:
				addFooterView(noDataFooterView, null, false);
				break;
			case NO_COMMENT:
				addFooterView(noCommentFooterView, null, false);
				break;
			case NO_CLASSES:
				addFooterView(noClassesFooterView, null, false);
				break;
			case NO_SEARCH_RESULT:
				addFooterView(noSearchResultFooterView, null, false);
				break;
			default:
				break;
		}
		// Clearing inQuery here lets the next scroll to the end trigger a load again when the new
		// type is LOADING.
		inQuery = false;
	}

	/**
	 * 让主界面继续请求网络数据
	 */
	private void onLoadMore() {
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * ListView滑动监听类
	 */
	private class InnerOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 不需要实现
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			onMyScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			// Fires when the last row, footer included, is visible. For example, first 10 plus
			// visible 5 equals total 15. inQuery is set before calling out, so later scroll events
			// during the same request do not trigger duplicate loads.
			boolean loadMore = type == LOADING && !inQuery && (firstVisibleItem + visibleItemCount == totalItemCount);
			if (loadMore) {
				inQuery = true;
				onLoadMore();
			}
		}
	}

	/**
	 * ListView点击监听类
	 */
	private class InnerOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Footer rows report id -1 through ListView's header/footer wrapping adapter, so only
			// real adapter rows reach the caller's listener.
			if(id >= 0){
				onMyClick(parent, view, position, id);
			}
		}
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setLoadMoreListener(OnLoadMoreListener pLoadMoreListener) {
		// A null argument is ignored, so once set, a listener cannot be removed through this
		// setter. The same holds for the other two setters.
		if (pLoadMoreListener != null) {
			mLoadMoreListener = pLoadMoreListener;
		}
	}
	
	/**
	 * 点击监听事件接口
	 */
	public interface OnMyClickListener{
		void onMyClick(AdapterView<?> parent, View view, int position, long id);
	}

	private void onMyClick(AdapterView<?> parent, View view, int position, long id) {
		if (onMyClickListener != null) {
			onMyClickListener.onMyClick(parent, view, position, id);
		}
	}

	public void setOnMyClickListener(OnMyClickListener pOnMyClickListener) {
		if (pOnMyClickListener != null) {
			onMyClickListener = pOnMyClickListener;
		}
	}

	public interface OnMyScrollListener {
		void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onMyScrollListener != null) {
			onMyScrollListener.onMyScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setOnMyScrollListener(OnMyScrollListener pOnMyScrollListener) {
		if (pOnMyScrollListener != null) {
			onMyScrollListener = pOnMyScrollListener;
		}
	}
}
