/*
 * Base screen that puts every subclass screen into a shared frame from layout_base, made of a
 * root, a title container and a content container. onCreate must run first: it loads that frame,
 * sets the status bar tint, gets the CustomApplication and registers with EventBus, and every
 * title and content helper below depends on those steps. Subclasses then fill the title bar with
 * one of the title helpers and the content with setContentLayout, or with setNoNetWorkContent,
 * whose retry button calls back into initContent. Network requests made through
 * getNetWorkRequestInstance are kept in one list, so a CancleRequestEvent or onDestroy can cancel
 * every request still running. Runtime permissions are requested by integer id through
 * BaseActivityPermissionsDispatcher, and a grant for any id ends in the requestPermissionsResult
 * hook.
 */
package com.altavik.tfProperty.user_defined;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.event.CancleRequestEvent;
import com.altavik.tfProperty.common.event.LogoutEvent;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.L;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.T;
import com.altavik.tfProperty.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions//使用注解
abstract public class BaseActivity extends Activity {
    /**
     * 当前类的TAG
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set in onCreate after setContentView, so it is still null while onRestoreState runs in
     * onCreate.
     */
    protected CustomApplication app;
    protected ImageLoaderUtil imageLoaderUtil;

    protected SystemBarTintManager tintManager;
    /**
     * Ids 0 to 6 are the keys setPermissions switches on, and each annotated grant method passes
     * its id back to requestPermissionsResult.
     */
    protected final static int CAMERA_ID = 0;//相机标识
    protected final static int PHONE_ID = 1;//电话标识
    protected final static int CONTACTS_ID = 2;//通讯录标识
    protected final static int LOCATION_ID = 3;//定位标识
    protected final static int STORAGE_ID = 4;//存储卡标识
    protected final static int PHOTO_ID = 5;//拍照标识
    protected final static int AUDIO_ID = 6;//录音标识
    /**
     * 基本布局
     **/
    private LinearLayout base_root;
    private LinearLayout base_title;
    private LinearLayout base_content;
    /**
     * 标题
     **/
    private View titleView;
    protected TextView tvTopTitle;
    protected ImageView tvTopLeft;
    protected TextView tvTopRight;
    protected ImageView tvTopRightAdd;
    protected LinearLayout linTopRight;
    protected ImageView ivTopRight;
    protected LinearLayout layoutTopCardTitle;
    protected TextView tvCardLeftButton;
    protected TextView tvCardRightButton;
    /**
     * 内容
     **/
    private View contentView;


    /**
     * Holds each request made by getNetWorkRequestInstance until that request's finished listener
     * removes it, so it lists only requests that have not reported finished.
     */
    private ArrayList<CustomNetworkRequest> requestList = new ArrayList<>();

    //网络请求类
    protected CustomNetworkRequest networkRequest;

    protected ViewUtil viewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar tint uses the title_background color, so the status bar matches the
        // default title color.
        tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(getResources().getColor(R.color.title_background));
        tintManager.setStatusBarTintEnabled(true);
        // onRestoreState runs here before setContentView and before app is assigned, so a subclass
        // override must not touch views or app. On recreation it can run twice, once here and once
        // from onRestoreInstanceState.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
        setContentView(R.layout.layout_base);
        app = (CustomApplication) getApplication();

        imageLoaderUtil = new ImageLoaderUtil();

        // Must follow setContentView, because findViewById only finds the base containers once
        // layout_base is the content.
        initView();

        // Registering makes the two onEventMainThread methods receive LogoutEvent and
        // CancleRequestEvent on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        viewUtil = new ViewUtil(BaseActivity.this, app);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Subclass values are written into outState before super saves the view hierarchy state.
        onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        L.e(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    /**
     * A logout event closes every registered BaseActivity that is still alive, not only the one in
     * front.
     */
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    public void onEventMainThread(CancleRequestEvent event) {
        // Cancels each tracked request, but the message is shown only when the list was non-empty,
        // so a cancel event with no open requests stays silent.
        for (CustomNetworkRequest customNetworkRequest : requestList) {
            customNetworkRequest.cancelRequest();
        }
        if (requestList.size() > 0) {
            T.showShort(this, "网络请求已取消");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Requests still open when the screen is destroyed are cancelled, so none of them outlives
        // the activity.
        for (CustomNetworkRequest customNetworkRequest : requestList) {
            customNetworkRequest.cancelRequest();
        }
    }

    /**
     * Each call makes a new request bound to this activity and tracks it. Its finished listener
     * removes that same instance, which is why it is captured as final, so only unfinished
     * requests stay in requestList.
     */
    protected CustomNetworkRequest getNetWorkRequestInstance() {
        final CustomNetworkRequest instance = new CustomNetworkRequest(this);
        instance.setRequestFinishedListener(new CustomNetworkRequest.OnRequestFinishedListener() {
            @Override
            public void onRequestFinished() {
                requestList.remove(instance);
            }
        });
        requestList.add(instance);
        return instance;
    }

    private void initView() {
        base_root = (LinearLayout) findViewById(R.id.base_root);
        base_title = (LinearLayout) findViewById(R.id.base_title);
        base_content = (LinearLayout) findViewById(R.id.base_content);
    }

    /**
     * 设置标题布局
     **/
    protected void setTitleLayout(int viewId) {
        // The title container is sized through app to the full width and TITLE_HEIGHT before any
        // view goes into it.
        app.setMLayoutParam(base_title, 1f, app.TITLE_HEIGHT);
        // Inflated with no parent, so layout params on the root of the inflated XML are not
        // applied when it is added below.
        titleView = LayoutInflater.from(this).inflate(viewId, null);
        if (base_title != null) {
            // Clearing first makes each call replace the title instead of stacking a second one
            // under it.
            base_title.removeAllViews();
            base_title.addView(titleView);
        }
    }

    /**
     * 设置内容布局
     **/
    protected void setContentLayout(int viewId) {
        // Like the title, the content replaces whatever was there; it is inflated with no parent,
        // so its root layout params are dropped.
        contentView = LayoutInflater.from(this).inflate(viewId, null);
        if (base_content != null) {
            base_content.removeAllViews();
            base_content.addView(contentView);
        }

    }

    /**
     * Shows the no-network page with a back button titled as given. A tap on retry checks the
     * connection: if connected it calls initContent to build the real page, else it rebuilds this
     * same page.
     */
    protected void setNoNetWorkContent(final String title) {
        //无网络的点击事件
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isConnected(getApplicationContext())) {
                    initContent();
                } else {
                    setNoNetWorkContent(title);
                }
            }
        };
        //标题
        iniTitleLeftView(title);
        contentView = LayoutInflater.from(this).inflate(R.layout.layout_no_network, null);
        TextView no_network_text = (TextView) contentView.findViewById(R.id.no_network_text);
        TextView no_network_text1 = (TextView) contentView.findViewById(R.id.no_network_text1);
        TextView no_network_button = (TextView) contentView.findViewById(R.id.no_network_button);
        no_network_button.setOnClickListener(ocl);
        // Text sizes 18 for the main line and 14 for the second line and the button go through
        // app.setMTextSize, not straight to setTextSize.
        app.setMTextSize(no_network_text, 18);
        app.setMTextSize(no_network_text1, 14);
        app.setMTextSize(no_network_button, 14);
        if (base_content != null) {
            base_content.removeAllViews();
            base_content.addView(contentView);
        }
    }

    /**
     * 设置布局内容
     **/
    protected abstract void initContent();

    /**
     * 设置需要保存的参数
     **/
    protected abstract void onSaveState(Bundle outState);

    /**
     * 存储数据恢复
     **/
    protected abstract void onRestoreState(Bundle savedInstanceState);

    /**
     * 初始化头布局
     **/
    protected void initBaseTitle(String title) {
        // The title layout must be in place before findViewById, since title_text only exists once
        // the inflated title view is in the window. No left button is shown here.
        setTitleLayout(R.layout.layout_title);
        tvTopTitle = (TextView) findViewById(R.id.title_text);
        tvTopTitle.setText(title);
        tvTopTitle.setSelected(true);
        tvTopTitle.setTextColor(getResources().getColor(R.color.white_color));
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1f);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);
    }

    /**
     * 初始化头布局左边控件
     **/
    protected void iniTitleLeftView(View.OnClickListener onClickListener) {
        // Does not inflate a title, so a title layout with a title_left view must already be set
        // by an earlier helper.
        tvTopLeft = (ImageView) findViewById(R.id.title_left);
        app.setMLayoutParam(tvTopLeft, app.TITLE_LEFT_FONT_WIDTH, 1f);
        tvTopLeft.setOnClickListener(onClickListener);
        tvTopLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化头布局左边控件
     **/
    protected void iniTitleLeftView(String title) {
        // Same title setup as initBaseTitle but without the white text color, plus a left button
        // that finishes this activity.
        setTitleLayout(R.layout.layout_title);
        tvTopTitle = (TextView) findViewById(R.id.title_text);
        tvTopTitle.setText(title);
        tvTopTitle.setSelected(true);
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1f);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);
        tvTopLeft = (ImageView) findViewById(R.id.title_left);
        app.setMLayoutParam(tvTopLeft, app.TITLE_LEFT_FONT_WIDTH, 1f);
        tvTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTopLeft.setVisibility(View.VISIBLE);

    }

    /**
     * 设置标题栏与内容的背景色
     **/
    protected void setTitleColor() {
        // Uses base_content and base_title directly, so it needs only onCreate to have run, not a
        // title helper.
        base_content.setBackgroundColor(getResources().getColor(R.color.bg_color));
        base_title.setBackgroundColor(getResources().getColor(R.color.font_color_blue));
    }

    /**
     * 初始化头布局左边控件
     **/
    protected void iniTitleLeftLoginView(String title) {
        // The login variant makes both title and content white and sets deep text color, so the
        // title blends into the page.
        base_content.setBackgroundColor(getResources().getColor(R.color.white_color));
        base_title.setBackgroundColor(getResources().getColor(R.color.white_color));
        setTitleLayout(R.layout.layout_title);
        tvTopTitle = (TextView) findViewById(R.id.title_text);
        tvTopTitle.setText(title);
        tvTopTitle.setSelected(true);
        tvTopTitle.setTextColor(getResources().getColor(R.color.font_color_deep));
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1f);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);
        tvTopLeft = (ImageView) findViewById(R.id.title_left);
        // Swaps the left image for the close icon before it is sized and shown; the click still
        // finishes the activity.
        tvTopLeft.setImageResource(R.mipmap.close_icon);
        app.setMLayoutParam(tvTopLeft, app.TITLE_LEFT_FONT_WIDTH, 1f);
        tvTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTopLeft.setVisibility(View.VISIBLE);

    }

    protected void iniTitleLeftAddView(String title) {
        // Uses layout_title_add instead of layout_title, so a later iniTitleRightAddView can find
        // lin_right_add and title_right_add.
        setTitleLayout(R.layout.layout_title_add);
        tvTopTitle = (TextView) findViewById(R.id.title_text);
        tvTopTitle.setText(title);
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1f);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);
        tvTopLeft = (ImageView) findViewById(R.id.title_left);
        app.setMLayoutParam(tvTopLeft, app.TITLE_LEFT_FONT_WIDTH, 1f);
        tvTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTopLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化头布局右边控件
     **/
    protected void iniTitleRightView(String title, View.OnClickListener onClickListener) {
        // Needs a title layout with a title_right view already set by one of the title helpers
        // above.
        tvTopRight = (TextView) findViewById(R.id.title_right);
        tvTopRight.setText(title);
        app.setMTextSize(tvTopRight, app.TITLE_STRING_SIZE);
        // Only left and right padding is set, both TITLE_RIGHT_SPACE, with top and bottom 0.
        app.setMViewPadding(tvTopRight, app.TITLE_RIGHT_SPACE, 0, app.TITLE_RIGHT_SPACE, 0);
        tvTopRight.setOnClickListener(onClickListener);
        tvTopRight.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化头布局右边控件
     **/
    protected void iniTRightView(int resID, View.OnClickListener onClickListener) {
        // resID is a drawable resource id passed to setImageResource.
        ivTopRight = (ImageView) findViewById(R.id.iv_right);
        ivTopRight.setImageResource(resID);
        app.setMViewPadding(ivTopRight, app.TITLE_RIGHT_SPACE, 0, app.TITLE_RIGHT_SPACE, 0);
        ivTopRight.setOnClickListener(onClickListener);
        ivTopRight.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化头布局右边带加号的控件
     **/
    protected void iniTitleRightAddView(String title, View.OnClickListener onClickListener) {
        // All three views must exist in the current title, which iniTitleLeftAddView provides
        // through layout_title_add.
        linTopRight = (LinearLayout) findViewById(R.id.lin_right_add);
        tvTopRight = (TextView) findViewById(R.id.title_right);
        tvTopRightAdd = (ImageView) findViewById(R.id.title_right_add);
        tvTopRight.setText(title);
        app.setMTextSize(tvTopRight, app.TITLE_STRING_SIZE);
        app.setMViewPadding(linTopRight, app.TITLE_RIGHT_SPACE, 0, app.TITLE_RIGHT_SPACE, 0);
        // The add icon gets a fixed 0.010f padding on each side, while the container uses
        // TITLE_RIGHT_SPACE.
        app.setMViewPadding(tvTopRightAdd, 0.010f, 0, 0.010f, 0);
        // The click goes to the whole container, so a tap on the text or on the add icon fires the
        // same listener. Only the text is made visible here.
        linTopRight.setOnClickListener(onClickListener);
        tvTopRight.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏背景色
     **/
    protected void setTitleBackgroundColor(int color) {
        // color is a color resource id, not an ARGB value. titleView is null until a title helper
        // or setTitleLayout has run.
        titleView.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * 设置状态栏背景色
     **/
    protected void setStatusBarBackgroundColor(int color) {
        // Colors base_root, the root container of layout_base.
        base_root.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * TITLE为卡片样式的TITLE
     **/
    protected void initCardTitle(String left, String right, int leftTextColor, int rightTextColor, int leftBack, int rightBack, View.OnClickListener leftOnclick, View.OnClickListener rightOnClick) {
        // Two tab-like buttons replace the title. The text colors are color resource ids, and
        // leftBack and rightBack are drawable resource ids.
        setTitleLayout(R.layout.layout_title_card);
        layoutTopCardTitle = (LinearLayout) findViewById(R.id.title_card_layout);
        app.setMLayoutParam(layoutTopCardTitle, app.TITLE_TEXT_WIDTH, app.CARD_TITLE_HEIGHT);
        tvCardLeftButton = (TextView) findViewById(R.id.title_card_left_button);
        tvCardLeftButton.setText(left);
        tvCardLeftButton.setTextColor(getResources().getColor(leftTextColor));
        tvCardLeftButton.setBackgroundResource(leftBack);
        app.setMTextSize(tvCardLeftButton, app.CARD_TITLE_CENTER_SIZE);

        tvCardRightButton = (TextView) findViewById(R.id.title_card_right_button);
        tvCardRightButton.setText(right);
        tvCardRightButton.setTextColor(getResources().getColor(rightTextColor));
        tvCardRightButton.setBackgroundResource(rightBack);
        app.setMTextSize(tvCardRightButton, app.CARD_TITLE_CENTER_SIZE);

        tvCardLeftButton.setOnClickListener(leftOnclick);
        tvCardRightButton.setOnClickListener(rightOnClick);

        // The left button starts selected; the listeners passed in must change the selected states
        // themselves, since nothing here toggles them on click.
        tvCardLeftButton.setSelected(true);
        tvCardRightButton.setSelected(false);
    }

    /**
     * 直接跳转到下个activity
     **/
    protected void changeToActivity(Context mContext, Class<?> mClass, Bundle bundle) {
        // mContext only builds the Intent; the start always goes through this activity. A null
        // bundle starts the activity with no extras.
        Intent mIntent = new Intent(mContext, mClass);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        startActivity(mIntent);
    }

    /**
     * 设置未读数
     */
    protected void setNoReadNumber(TextView noReadNumber, String noRead) {
        // Empty, null or "0" hides the badge with INVISIBLE, so it keeps its space. Any other text
        // must be a decimal integer, since Integer.valueOf throws NumberFormatException on text
        // like "abc".
        if (!TextUtils.isEmpty(noRead) && !TextUtils.equals("0", noRead)) {
            noReadNumber.setVisibility(View.VISIBLE);
            noReadNumber.setText(noRead);
            // Two digits or more get the ROUND_LARGE shape: "42" shows 42 on that shape, and "150"
            // gets the same shape but its text becomes "99+".
            if (Integer.valueOf(noRead) >= 10) {
                viewUtil.setBackgroundOfVersion(noReadNumber,
                        viewUtil.setShapeDrawable(-1, -1, viewUtil.ROUND_LARGE, getResources().getColor(R.color.un_read_color), -1));
                if (Integer.valueOf(noRead) > 99) {
                    noReadNumber.setText("99+");
                }
            } else if (Integer.valueOf(noRead) < 10) {
                viewUtil.setBackgroundOfVersion(noReadNumber,
                        viewUtil.setShapeDrawable(-1, -1, -1, getResources().getColor(R.color.un_read_color), 1));
            }
        } else {
            noReadNumber.setVisibility(View.INVISIBLE);
        }
    }

    //设置权限
    public void setPermissions(int inter) {
        // Each id starts the dispatcher's WithCheck call for its permission group: if the
        // permissions are already granted the annotated method runs at once, else a request
        // follows. An id outside 0 to 6 does nothing.
        switch (inter) {
            case CAMERA_ID:
                BaseActivityPermissionsDispatcher.showCameraWithCheck(this);
                break;
            case PHONE_ID:
                BaseActivityPermissionsDispatcher.showPhoneWithCheck(this);
                break;
            case CONTACTS_ID:
                BaseActivityPermissionsDispatcher.showContactsWithCheck(this);
                break;
            case LOCATION_ID:
                BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
                break;
            case STORAGE_ID:
                BaseActivityPermissionsDispatcher.showStorageWithCheck(this);
                break;
            case PHOTO_ID:
                BaseActivityPermissionsDispatcher.showPhotoWithCheck(this);
                break;
            case AUDIO_ID:
                BaseActivityPermissionsDispatcher.showAudioWithCheck(this);
                break;

        }
    }

    /**
     * Empty hook that subclasses override to act once the permission group for permission_id has
     * been granted.
     */
    public void requestPermissionsResult(int permission_id) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera() {
        requestPermissionsResult(BaseActivity.CAMERA_ID);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(PermissionRequest request) {
        L.e(TAG, "showRationaleForCamera-显示一个理由来解释为什么需要的权限");
        // Continues straight to the system prompt; the only other step is the L.e log call, and no
        // explanation is shown to the user.
        request.proceed();

    }

    //当权限被拒绝时调用
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        // A plain denial for the camera only logs; nothing is passed to requestPermissionsResult,
        // so the subclass hook is not called.
        L.e(TAG, "onCameraDenied-当权限被拒绝时调用");
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        L.e(TAG, "onCameraNeverAskAgain-当用户勾选了不再提示时调用");
        // After never-ask-again, the request cannot prompt again, so the only response is a
        // message through T.showShort telling the user to enable the permission in the system
        // settings.
        T.showShort(this, "用户权限中已禁止开启相机权限，请自行到权限管理中设置");
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStorage() {
        // Storage covers both read and write external storage, and the hook receives STORAGE_ID
        // only when both are granted.
        requestPermissionsResult(BaseActivity.STORAGE_ID);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForStorage(PermissionRequest request) {
        // Proceeds at once with no explanation, as does every rationale method after the camera
        // one.
        request.proceed();
    }

    //当权限被拒绝时调用
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStorageDenied() {
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStorageNeverAskAgain() {
        // As with the camera, the only response is a T.showShort message naming the storage
        // permission.
        T.showShort(this, "用户权限中已禁止开启存储卡读取权限，请自行到权限管理中设置");
    }

    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showContacts() {
        // Contacts covers both read and write contacts, so either one missing keeps CONTACTS_ID
        // from reaching the hook.
        requestPermissionsResult(BaseActivity.CONTACTS_ID);
    }

    @OnShowRationale({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showRationaleForContacts(PermissionRequest request) {
        request.proceed();
    }

    //当权限被拒绝时调用
    @OnPermissionDenied({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void onContactsDenied() {
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void onContactsNeverAskAgain() {
        // T.showShort message naming the contacts permission.
        T.showShort(this, "用户权限中已禁止开启通讯录权限，请自行到权限管理中设置");
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void showPhone() {
        // Phone covers only CALL_PHONE.
        requestPermissionsResult(BaseActivity.PHONE_ID);
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showRationaleForPhone(PermissionRequest request) {
        request.proceed();
    }

    //当权限被拒绝时调用
    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void onPhoneDenied() {
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void onPhoneNeverAskAgain() {
        // T.showShort message naming the call permission.
        T.showShort(this, "用户权限中已禁止开启电话拨打权限，请自行到权限管理中设置");
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocation() {
        // Location asks for both fine and coarse location together, and the hook receives
        // LOCATION_ID only after both are granted.
        requestPermissionsResult(BaseActivity.LOCATION_ID);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocation(PermissionRequest request) {
        request.proceed();
    }

    //当权限被拒绝时调用
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationDenied() {
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationNeverAskAgain() {
        // T.showShort message naming the location permission.
        T.showShort(this, "用户权限中已禁止开启定位权限，请自行到权限管理中设置");
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPhoto() {
        // Photo joins camera and both storage permissions, so one call can cover taking and saving
        // a picture; PHOTO_ID reaches the hook only when all three are granted.
        requestPermissionsResult(BaseActivity.PHOTO_ID);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForPhoto(PermissionRequest request) {
        request.proceed();
    }

    //当权限被拒绝时调用
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPhotoDenied() {
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPhotoNeverAskAgain() {
        // T.showShort message naming both the camera and storage permissions.
        T.showShort(this, "用户权限中已禁止开启拍照与存储卡读取权限，请自行到权限管理中设置");
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void showAudio() {
        // Audio covers only RECORD_AUDIO.
        requestPermissionsResult(BaseActivity.AUDIO_ID);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRationaleForAudio(PermissionRequest request) {
        request.proceed();
    }

    //当权限被拒绝时调用
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onAudioDenied() {
    }

    //当用户勾选了不再提示时调用
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void onAudioNeverAskAgain() {
        // T.showShort message naming the recording permission; like the other denial methods,
        // nothing reaches requestPermissionsResult.
        T.showShort(this, "用户权限中已禁止开启录音权限，请自行到权限管理中设置");
    }

}
