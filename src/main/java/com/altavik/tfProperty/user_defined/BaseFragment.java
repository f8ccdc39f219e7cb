/*
 * Base fragment that builds every screen from layout_base and lets subclasses fill the title and
 * content containers. onAttach keeps the host activity and application, and onCreateView finds the
 * two containers, so initBaseTitle and setContentLayout only work after those callbacks. Network
 * requests made through getNetWorkRequestInstance are tracked until they report finishing and are
 * cancelled in onDestroy. Saved state goes through the two abstract hooks.
 */
package com.altavik.tfProperty.user_defined;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.CustomApplication;

import java.util.ArrayList;

/**
 * Fragment 的基类，与 BaseFragmentActivity 相同的 layout_base 结构：标题放在 base_title，内容放在 base_content。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Name of the runtime subclass, not of BaseFragment.
     */
    protected final String TAG = getClass().getSimpleName();

    protected CustomApplication app;
    protected CustomNetworkRequest networkRequest;// 网络请求处理
    protected TextView tvTopTitle;

    private Activity mActivity;
    private LinearLayout base_title;
    private LinearLayout base_content;
    /**
     * Holds each request from creation until its finish listener removes it; whatever remains at
     * onDestroy is cancelled.
     */
    private ArrayList<CustomNetworkRequest> requestList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These casts assume the host context is an Activity and the application is a
        // CustomApplication; otherwise a ClassCastException is thrown here.
        mActivity = (Activity) context;
        app = (CustomApplication) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_base, container, false);
        base_title = (LinearLayout) view.findViewById(R.id.base_title);
        base_content = (LinearLayout) view.findViewById(R.id.base_content);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle is non-null only when the fragment is being recreated, so subclasses restore
        // only then.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Subclass state is written before the superclass saves its own.
        onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 结束还未完成的网络请求
        for (CustomNetworkRequest instance : requestList) {
            instance.cancelRequest();
        }
    }

    /**
     * 网络请求实例获取，结束的请求会从列表中移除
     */
    protected CustomNetworkRequest getNetWorkRequestInstance() {
        // Kept final so the listener can remove this exact instance. It uses the activity stored
        // in onAttach, so call it only after attach.
        final CustomNetworkRequest instance = new CustomNetworkRequest(mActivity);
        instance.setRequestFinishedListener(new CustomNetworkRequest.OnRequestFinishedListener() {
            @Override
            public void onRequestFinished() {
                requestList.remove(instance);
            }
        });
        requestList.add(instance);
        return instance;
    }

    protected Activity getMyActivity() {
        return mActivity;
    }

    protected void changeToActivity(Context packageContext, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(packageContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected String getResourcesStringValue(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 初始化标题
     */
    protected void initBaseTitle(String title) {
        app.setMLayoutParam(base_title, 1, app.TITLE_HEIGHT);
        View titleView = LayoutInflater.from(mActivity).inflate(R.layout.layout_title, null);
        // Clearing first lets a second call replace the title instead of stacking another one.
        base_title.removeAllViews();
        base_title.addView(titleView);
        tvTopTitle = (TextView) titleView.findViewById(R.id.title_text);
        tvTopTitle.setSelected(true);
        tvTopTitle.setText(title);
        tvTopTitle.setTextColor(getResources().getColor(R.color.font_color_deep));
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);
    }

    protected void setContentLayout(int resId) {
        // Inflating without a parent drops the layout parameters of the resource's root element;
        // addView then gives it the container's default ones.
        View contentView = LayoutInflater.from(mActivity).inflate(resId, null);
        base_content.removeAllViews();
        base_content.addView(contentView);
    }

    /**
     * 由子类实现初始化内容
     */
    protected abstract void initContent();

    protected abstract void onSaveState(Bundle outState);

    protected abstract void onRestoreState(Bundle savedInstanceState);
}
