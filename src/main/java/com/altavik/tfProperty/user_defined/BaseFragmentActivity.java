/*
 * Base activity that screen subclasses build on. onCreate tints the status bar, inflates a shared
 * layout with a title slot and a content slot, and registers with EventBus so that a LogoutEvent
 * closes the screen. Subclasses fill the slots through setTitleLayout, setContentLayout or the
 * title helpers, and each call replaces whatever the slot held. Requests handed out by
 * getNetWorkRequestInstance are tracked until they report finishing, and onDestroy cancels any
 * still pending. Runtime permissions go through setPermissions, which routes an ID to the
 * generated dispatcher; once the permission is granted, requestPermissionsResult is called back
 * with the same ID for the subclass to act on.
 */
package com.altavik.tfProperty.user_defined;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.event.LogoutEvent;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.util.L;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.T;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes PermissionsDispatcher generate BaseFragmentActivityPermissionsDispatcher,
 * whose WithCheck methods and onRequestPermissionsResult are called below. The annotated
 * permission methods stay package-private so that generated class can call them.
 */
@RuntimePermissions
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * getClass() gives the runtime subclass, so log lines from the permission callbacks name the
     * concrete screen rather than this base class.
     */
    protected final String TAG = getClass().getSimpleName();

    protected SystemBarTintManager tintManager;
    /**
     * The title widgets stay null until initBaseTitle, iniTitleLeftView, iniTitleRightView or
     * initCardTitle looks them up, so a subclass must call one of those before touching them.
     */
    protected TextView tvTopTitle;
    protected ImageView tvTopLeft;
    protected TextView tvTopRight;
    protected CustomApplication app;
    protected CustomNetworkRequest networkRequest;// 网络请求处理

    protected ImageLoaderUtil imageLoaderUtil; // 图片加载工具

    // CardTitle
    protected LinearLayout layoutTopCardTitle;
    protected TextView tvCardLeftButton;
    protected TextView tvCardRightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager = new SystemBarTintManager(this);
        tintManager.setTintColor(getResources().getColor(R.color.title_background));
        tintManager.setStatusBarTintEnabled(true);
        // setContentView must come before initView, because initView finds the title and content
        // slots inside this layout.
        setContentView(R.layout.layout_base);
        // The cast holds only if the manifest declares CustomApplication as the application class;
        // otherwise it throws ClassCastException at startup.
        app = (CustomApplication) getApplication();
        imageLoaderUtil = new ImageLoaderUtil();

        initView();

        // Once registered, EventBus delivers LogoutEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 友盟统计代码
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 友盟统计代码
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register in onCreate; without it the bus would keep the destroyed activity
        // and still call finish on it at logout.
        EventBus.getDefault().unregister(this);

        // 若有未结束的网络请求，在activity关闭时，结束该网络请求
        for (CustomNetworkRequest instance : requestList) {
            // Every instance still in the list has not reported finishing, because finished ones
            // remove themselves through the listener set in getNetWorkRequestInstance.
            instance.cancelRequest();
        }
    }

    // activity跳转
    protected void changeToActivity(Context packageContext, Class<?> cls, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(packageContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

        // finish runs after startActivity, so with isFinish true the Back key from the new screen
        // skips this one.
        if (isFinish) {
            finish();
        }
    }

    /**
     * 网络请求实例获取
     */
    private ArrayList<CustomNetworkRequest> requestList = new ArrayList<>();

    /**
     * Each call builds a fresh request bound to this activity and adds it to requestList. The
     * request removes itself when it reports finishing, so the list holds only requests that
     * onDestroy still has to cancel.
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

    /**
     * 事件响应
     */
    // 登出事件的响应
    public void onEventMainThread(LogoutEvent event) {
        // Every registered screen receives the same event, so a logout finishes all open
        // subclasses, not just the top one.
        finish();
    }

    /**
     * 初始化界面
     */
    private LinearLayout base_title;

    private LinearLayout base_content;
    private View titleView;// 装载title的容器
    private View contentView;// 装载内容的容器

    /**
     * If layout_base lacks either id, the field is null and the slot setters below skip adding
     * views.
     */
    private void initView() {
        base_title = (LinearLayout) findViewById(R.id.base_title);
        base_content = (LinearLayout) findViewById(R.id.base_content);
    }

    protected void setTitleLayout(int resId) {
        // The title container is sized through the application helper to the full width and
        // TITLE_HEIGHT before any title view is added to it.
        app.setMLayoutParam(base_title, 1, app.TITLE_HEIGHT);
        // Inflating with a null parent drops the root's layout_ attributes; the container size
        // comes from the sizing call above instead.
        titleView = LayoutInflater.from(this).inflate(resId, null);
        if (base_title != null) {
            // Clearing first makes repeated calls replace the title rather than stack it. For
            // example, initCardTitle after initBaseTitle swaps layout_title for layout_title_card.
            base_title.removeAllViews();
            base_title.addView(titleView);
        }
    }

    protected void setContentLayout(int resId) {
        // Also replaces the no-network placeholder, so a subclass's initContent can call this to
        // restore real content after a retry.
        contentView = LayoutInflater.from(this).inflate(resId, null);
        if (base_content != null) {
            base_content.removeAllViews();
            base_content.addView(contentView);
        }
    }

    /**
     * Shows a placeholder in the content slot whose button retries. When connected, it calls the
     * subclass's initContent; when still offline, it rebuilds this placeholder with the same
     * title. A null or empty title leaves the current title as it is.
     */
    protected void setNoNetWorkContent(final String title) {
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isConnected(getApplicationContext())) {
                    initContent();
                } else {
                    // This runs again only on a click, not in a loop.
                    setNoNetWorkContent(title);
                }
            }
        };
        if(!TextUtils.isEmpty(title)){
            iniTitleLeftView(title);
        }

        contentView = LayoutInflater.from(this).inflate(R.layout.layout_no_network, null);
        TextView no_network_text = (TextView) contentView.findViewById(R.id.no_network_text);
        TextView no_network_button = (TextView) contentView.findViewById(R.id.no_network_button);
        no_network_button.setOnClickListener(ocl);

        // Both labels get size 14 through the application's scaling helper, like every other text
        // size here.
        app.setMTextSize(no_network_text, 14);
        app.setMTextSize(no_network_button, 14);

        if (base_content != null) {
            base_content.removeAllViews();
            base_content.addView(contentView);
        }
    }

    /**
     * 由子类实现初始化内容
     */
    protected abstract void initContent();

    /**
     * 初始化标题
     */
    protected void initBaseTitle(String title) {
        // Replaces the title slot first; findViewById on the activity then finds title_text
        // because the inflated title now sits inside the content view.
        setTitleLayout(R.layout.layout_title);
        tvTopTitle = (TextView) findViewById(R.id.title_text);
        tvTopTitle.setSelected(true);
        tvTopTitle.setText(title);
        tvTopTitle.setTextColor(getResources().getColor(R.color.font_color_deep));
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);

    }

    /**
     * 初始化左侧为<-的标题
     */
    protected void iniTitleLeftView(View.OnClickListener onClickListener) {
        // This overload does not inflate a title layout, so one containing title_left must already
        // be in place, for example from initBaseTitle. Otherwise the lookup returns null and the
        // calls below throw.
        tvTopLeft = (ImageView) findViewById(R.id.title_left);
        app.setMLayoutParam(tvTopLeft, app.TITLE_LEFT_FONT_WIDTH, 1);
        tvTopLeft.setOnClickListener(onClickListener);
        tvTopLeft.setVisibility(View.VISIBLE);
    }
    /**
     * Builds the whole title in one step, with a back arrow that simply finishes this activity.
     * Unlike initBaseTitle, it leaves the title text color as the layout defines it.
     */
    protected void iniTitleLeftView(String  title) {
        setTitleLayout(R.layout.layout_title);
        tvTopTitle = (TextView) findViewById(R.id.title_text);
        tvTopTitle.setText(title);
        tvTopTitle.setSelected(true);
        app.setMLayoutParam(tvTopTitle, app.TITLE_TEXT_WIDTH, 1);
        app.setMTextSize(tvTopTitle, app.TITLE_CENTER_SIZE);
        tvTopLeft = (ImageView) findViewById(R.id.title_left);
        app.setMLayoutParam(tvTopLeft, app.TITLE_LEFT_FONT_WIDTH, 1);
        tvTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTopLeft.setVisibility(View.VISIBLE);
    }
    /**
     * 初始化右侧标题
     */
    protected void iniTitleRightView(String text, View.OnClickListener onClickListener) {
        // Like the listener overload of iniTitleLeftView, this needs a title layout containing
        // title_right to be present already; it pads the label by TITLE_RIGHT_SPACE on the left
        // and right only.
        tvTopRight = (TextView) findViewById(R.id.title_right);
        tvTopRight.setText(text);

        app.setMTextSize(tvTopRight, app.TITLE_STRING_SIZE);
        app.setMViewPadding(tvTopRight, app.TITLE_RIGHT_SPACE, 0, app.TITLE_RIGHT_SPACE, 0);
        tvTopRight.setOnClickListener(onClickListener);
        tvTopRight.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化标题的卡片按钮
     */
    protected void initCardTitle(                                          /* 初始化卡片上的按钮标题 */
                                 String leftText,                          /* 左按标题内容 */
                                 String rightText,                         /* 右按标题内容 */
                                 int leftTextColorResid,                   /* 左按标题的颜色资源id */
                                 int rightTextColorResid,                  /* 右按标题的颜色资源id */
                                 int leftBackResid,                        /* 左按底板的颜色资源id */
                                 int rightBackResid,                       /* 右按底板的颜色资源id */
                                 View.OnClickListener leftOnClick,         /* 左按回调 */
                                 View.OnClickListener rightOnClick         /* 右按回调 */
    ) {
        // Replaces any plain title with the two-button card layout. The text color arguments must
        // be color resources because they go through getColor, and the background arguments go to
        // setBackgroundResource.
        setTitleLayout(R.layout.layout_title_card);
        layoutTopCardTitle = (LinearLayout) findViewById(R.id.title_card_layout);
        app.setMLayoutParam(layoutTopCardTitle, app.TITLE_TEXT_WIDTH, app.CARD_TITLE_HEIGHT);
        tvCardLeftButton = (TextView) findViewById(R.id.title_card_left_button);
        tvCardLeftButton.setText(leftText);
        tvCardLeftButton.setTextColor(getResources().getColor(leftTextColorResid));
        tvCardLeftButton.setBackgroundResource(leftBackResid);
        app.setMTextSize(tvCardLeftButton, app.CARD_TITLE_CENTER_SIZE);

        tvCardRightButton = (TextView) findViewById(R.id.title_card_right_button);
        tvCardRightButton.setText(rightText);
        tvCardRightButton.setTextColor(getResources().getColor(rightTextColorResid));
        tvCardRightButton.setBackgroundResource(rightBackResid);
        app.setMTextSize(tvCardRightButton, app.CARD_TITLE_CENTER_SIZE);

        tvCardLeftButton.setOnClickListener(leftOnClick);
        tvCardRightButton.setOnClickListener(rightOnClick);
        // The left button starts selected; moving the selection between the two buttons on a click
        // is left to the passed listeners.
        tvCardLeftButton.setSelected(true);
        tvCardRightButton.setSelected(false);
    }

    //----------------------------------------------申请权限开始------------------------------------------------------

    /**
     * 根据传入相应的ID设置权限
     * <p/>
     * 页面中再重写requestPermissionsResult来获取权限申请回调
     */

    protected final static int CAMERA_ID = 0;  //相机权限
    /**
     * These IDs are the values accepted by setPermissions and passed back to
     * requestPermissionsResult.
     */
    protected final static int PHONE_ID = 1;   //电话权限
    protected final static int CONTACTS_ID = 2; //通讯录
    protected final static int LOCATION_ID = 3; //定位
    protected final static int STORAGE_ID = 4; //存储卡读写
    protected final static int PHOTO_ID = 5; //拍照
    protected final static int AUDIO_ID = 6;  //录音权限

    /**
     * Each known ID maps to one WithCheck call: if the permissions are already granted, the
     * matching show method runs at once; otherwise the dispatcher shows the rationale or asks the
     * system. An unknown ID does nothing.
     */
    public void setPermissions(int ID){
        switch(ID){
            case CAMERA_ID: //相机权限
                BaseFragmentActivityPermissionsDispatcher.showCameraWithCheck(BaseFragmentActivity.this);
                break;
            case PHONE_ID: //电话权限
                BaseFragmentActivityPermissionsDispatcher.showPhoneWithCheck(BaseFragmentActivity.this);
                break;
            case CONTACTS_ID: //通讯录
                BaseFragmentActivityPermissionsDispatcher.showContactsWithCheck(BaseFragmentActivity.this);
                break;
            case LOCATION_ID: //定位
                BaseFragmentActivityPermissionsDispatcher.showLocationWithCheck(BaseFragmentActivity.this);
                break;
            case STORAGE_ID: //存储卡读写
                BaseFragmentActivityPermissionsDispatcher.showStorageWithCheck(BaseFragmentActivity.this);
                break;
            case PHOTO_ID: //拍照
                BaseFragmentActivityPermissionsDispatcher.showPhotoWithCheck(BaseFragmentActivity.this);
                break;
            case AUDIO_ID: //录音权限
                BaseFragmentActivityPermissionsDispatcher.showAudioWithCheck(BaseFragmentActivity.this);
                break;
            default:break;
        }
    }
    /**
     * An empty hook reached only through the show methods after a grant; a subclass overrides it
     * and switches on the ID to carry on with the guarded action.
     */
    public void requestPermissionsResult(int ID){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the system result to the dispatcher is what runs the show, denied or
        // never-ask-again method after the dialog; without it a first-time grant would never reach
        // requestPermissionsResult.
        BaseFragmentActivityPermissionsDispatcher.onRequestPermissionsResult(BaseFragmentActivity.this,requestCode,grantResults);
    }

    /**
     * 相机权限获取
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera() {
        requestPermissionsResult(CAMERA_ID);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(PermissionRequest request) {
        L.e(TAG,"showRationaleForCamera-显示一个理由来解释为什么需要的权限");
        // The rationale step only logs and proceeds at once, so the system dialog appears with no
        // explanation shown first.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        // A plain denial is only logged; the user sees a message only after choosing never ask
        // again.
        L.e(TAG,"onCameraDenied-当权限被拒绝时调用");

    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        L.e(TAG,"onCameraNeverAskAgain-当用户勾选了不再提示时调用");
        T.showShort(this,"用户权限中已禁止开启相机权限，请自行到权限管理中设置");
    }

    /**
     * 存储卡读写权限获取
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStorage() {
        requestPermissionsResult(STORAGE_ID);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForStorage(PermissionRequest request) {
        // Proceeds straight to the system dialog, as for every group below.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStorageDenied() {

    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onStorageNeverAskAgain() {
        // The storage group is silent on a plain denial and shows this toast only on never ask
        // again.
        T.showShort(this, "用户权限中已禁止开启存储卡读取权限，请自行到权限管理中设置");
    }

    /**
     * 通讯录权限获取
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showContacts() {
        requestPermissionsResult(CONTACTS_ID);
    }

    @OnShowRationale({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showRationaleForContacts(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void onContactsDenied() {

    }

    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void onContactsNeverAskAgain() {
        T.showShort(this, "用户权限中已禁止开启通讯录权限，请自行到权限管理中设置");
    }

    /**
     * 拨打电话权限获取
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void showPhone() {
        requestPermissionsResult(PHONE_ID);
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showRationaleForPhone(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void onPhoneDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void onPhoneNeverAskAgain() {
        T.showShort(this, "用户权限中已禁止开启电话拨打权限，请自行到权限管理中设置");
    }

    /**
     * 定位权限获取
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocation() {
        requestPermissionsResult(LOCATION_ID);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocation(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationDenied() {
        // Location differs from the other groups: the toast shows on a plain denial, and never ask
        // again does nothing.
        T.showShort(this, "用户权限中已禁止开启定位权限，请自行到权限管理中设置");
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationNeverAskAgain() {

    }

    /**
     * 拍照，存储卡读写权限获取
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPhoto() {
        // The dispatcher reaches this only when camera and both storage permissions are all
        // granted; with any one missing, the photo callbacks below run instead.
        requestPermissionsResult(PHOTO_ID);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForPhoto(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPhotoDenied() {

    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPhotoNeverAskAgain() {
        T.showShort(this, "用户权限中已禁止开启拍照与存储卡读取权限，请自行到权限管理中设置");
    }

    /**
     * 录音权限获取
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void showAudio() {
        // A grant reports AUDIO_ID back to requestPermissionsResult, the same path every other
        // group uses.
        requestPermissionsResult(AUDIO_ID);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRationaleForAudio(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onAudioDenied() {

    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void onAudioNeverAskAgain() {
        // This toast is the only feedback for audio; a plain denial shows nothing.
        T.showShort(this, "用户权限中已禁止开启录音权限，请自行到权限管理中设置");
    }
}
