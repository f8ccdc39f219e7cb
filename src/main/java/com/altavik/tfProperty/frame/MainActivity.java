/*
 * Hosts the app's two bottom tabs, an application tab and a me tab, in one activity, and picks a
 * push channel for the stored user. onCreate builds the screen through initContent. That finds the
 * views, pads them, wires the clicks, opens the application tab, starts push setup when a user id
 * exists, and opens the village picker when no village is stored. Each tab click restyles the bar
 * with setTabSelector and then swaps fragments with changeTab. setPush sends MIUI devices to
 * MiPush, EMUI devices to an HMS client whose connection leads to a token request, and every other
 * device to Umeng. Event-bus handlers re-run setPush, disconnect HMS, or upload a Huawei token.
 */
package com.altavik.tfProperty.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.event.HuaWeiTokenEvent;
import com.altavik.tfProperty.frame.event.OutEvent;
import com.altavik.tfProperty.frame.event.PushEvent;
import com.altavik.tfProperty.me.MeFragment;
import com.altavik.tfProperty.user_defined.BaseFragmentActivity;
import com.altavik.tfProperty.util.RomUtil;
import com.altavik.tfProperty.util.T;
import com.altavik.tfProperty.villageHelper.SelectVillageActivity;
import com.altavik.tfProperty.villageHelper.bean.SelectVillageBean;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Relies on app, TAG, networkRequest, getNetWorkRequestInstance, setPermissions and STORAGE_ID,
 * none of which is declared in this class, so they come from the base class.
 */
public class MainActivity extends BaseFragmentActivity {
    /**
     * Key read from the HMS resolution result in onActivityResult; a missing extra reads as 0,
     * which the code treats as resolved.
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    private Context context;
    /**
     * Reassigned on every changeTab call, so it only ever holds the transaction most recently
     * committed.
     */
    private FragmentTransaction ft;
    /**
     * 控件 底部布局
     * FrameLayout tabContent
     * LinearLayout application_layout、me_layout
     * ImageView application_image、me_image
     * TextView application_tv、me_tv
     */
    private FrameLayout tabContent;
    private LinearLayout application_layout, me_layout;
    private ImageView applicationImageView, meImageView;
    private TextView application_tv, me_tv;

    /**
     * 常量 底部标签标识
     * APPLICATION、ME
     * String APPLICATION_TAG、ME_TAG
     */
    private final int APPLICATION = 0, ME = 2;
    /**
     * These tags serve both as the FragmentManager lookup keys and as the tabId values that
     * changeTab compares case-insensitively.
     */
    private final String APPLICATION_TAG = "application", ME_TAG = "me";

    /**
     * Fragment 各个Fragment
     * ApplicationFragment applicationFragment
     * MeFragment meFragment
     */
    private ApplicationFragment applicationFragment;
    private MeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout and the first tab are set up before the storage permission is requested.
        initContent();
        setPermissions(STORAGE_ID);
    }

    /**
     * Picks exactly one channel per call, checking MIUI before EMUI, so a device that reports both
     * uses MiPush; on EMUI each call builds and connects a new HuaweiApiClient, replacing the
     * field.
     */
    private void setPush() {
        boolean isMiui = RomUtil.isMIUI();
        boolean isHuawei = RomUtil.isEMUI();
        boolean isMeizu = RomUtil.isFlyme();
        if (isMiui) {
            // The stored user id becomes the MiPush alias for this device.
            MiPushClient.setAlias(this, app.getUserBean().getUserId(), null);
        } else if (isHuawei) {
            initHuaWeiPush();
        } else {
            initUmengPush();
        }
    }
    /**
     * Stays null until initHuaWeiPush runs; isConnected, the OutEvent handler and onActivityResult
     * all read it.
     */
    public HuaweiApiClient huaweiApiClient;

    /**
     * Builds an HMS client with the push API and connects it asynchronously. A successful
     * connection triggers getToken, a suspension reconnects unless the activity is closing, and a
     * failure may offer the user a resolution screen.
     */
    private void initHuaWeiPush() {

        //接入华为push
        huaweiApiClient = new HuaweiApiClient.Builder(this).addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        // HMS连接成功后进行业务操作，例如获取pushToken。
                        getToken();
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onConnectionSuspended(int i) {

                        // isDestroyed needs API 17, hence the NewApi suppression; skipping the
                        // reconnect here avoids reconnecting on behalf of an activity that is
                        // going away.
                        if (isDestroyed() || isFinishing()) {
                            // 在进程销毁，不必重连

                            return;
                        } else {
                            huaweiApiClient.connect();

                        }


                    }
                }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        // HMS sdk可引导用户升级HMS
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
                            // Copied into a final local so the Runnable can still read it after
                            // this callback has returned.
                            final int errorCode = result.getErrorCode();
                            // A Handler bound to the main looper runs the Runnable on the UI
                            // thread, whichever thread delivers this callback.
                            Handler handler = new Handler(getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 此方法必须在主线程调用
                                    HuaweiApiAvailability.getInstance().resolveError(MainActivity.this, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        }
                        // The toast and the log run on every failure, whether or not a resolution
                        // screen was offered.
                        T.showShort(MainActivity.this, "华为推送链接失败");
                        Log.e("华为链接失败", result.getErrorCode() + "");
                    }
                }).build();
        huaweiApiClient.connect();

    }

    /**
     * 判断HMS Core是否已经连接上
     */
    public boolean isConnected() {


        // Returns false both before initHuaWeiPush has created the client and while that client is
        // disconnected.
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }

    /**
     * get token
     */
    private void getToken() {
        // Returns early because the token request below needs a connected client; the connection
        // can drop after onConnected fired.
        if (!isConnected()) {
            Log.e(TAG, "get token failed, HMS is disconnect.");
            T.showShort(this, "get token failed, HMS is disconnect.");
            return;
        }
        // The request is asynchronous; the upload path in this class starts from a
        // HuaWeiTokenEvent and goes through huaweiToken.
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

            @Override
            public void onResult(TokenResult result) {
            }
        });
    }

    /**
     * Enables Umeng push and records an app start on every call; the alias is set with the type
     * string exactly as written.
     */
    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.onAppStart();
        // TextUtils.isEmpty is true for null as well as for "", so either case skips the alias
        // while push stays enabled.
        if (!TextUtils.isEmpty(app.getUserBean().getUserId()))
            mPushAgent.setAlias(app.getUserBean().getUserId(), "BAIDU");

    }

    @Override
    protected void initContent() {
        // The order matters: initView must find the views before initSize pads them and
        // initListener wires them, and initData styles and fills those same views.
        setContentView(R.layout.activity_main);
        // 初始化控件
        initView();
        // 初始化控件尺寸
        initSize();
        // 初始化控件监听
        initListener();
        // 初始化数据
        initData();
        // 是否选择小区
        isSelect();
    }

    /**
     * A null stored village means none has been chosen yet, so SelectVillageActivity opens on top
     * with isPut false and isFrist true; when a village exists, nothing happens.
     */
    private void isSelect() {
        SelectVillageBean bean = app.getVillageBean();
        if (bean == null) {
            Intent intent = new Intent(context, SelectVillageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPut", false);
            bundle.putBoolean("isFrist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void initView() {
        // 底部内容
        tabContent = (FrameLayout) findViewById(R.id.tab_content);
        // 底部按钮
        // 应用
        application_layout = (LinearLayout) findViewById(R.id.application_layout);
        applicationImageView = (ImageView) findViewById(R.id.application_image);
        application_tv = (TextView) findViewById(R.id.application_tv);
        //我的
        me_layout = (LinearLayout) findViewById(R.id.me_layout);
        meImageView = (ImageView) findViewById(R.id.me_image);
        me_tv = (TextView) findViewById(R.id.me_tv);
    }

    /**
     * An icon and its label get the same values except the second argument, which is 0 for the
     * labels.
     */
    protected void initSize() {
        //底部尺寸
        //       应用
        app.setMViewPadding(applicationImageView, 0.05f, 0.01f, 0.05f, 0.01f);
        app.setMViewPadding(application_tv, 0.05f, 0f, 0.05f, 0.01f);
//       我的
        app.setMViewPadding(meImageView, 0.05f, 0.01f, 0.05f, 0.01f);
        app.setMViewPadding(me_tv, 0.05f, 0f, 0.05f, 0.01f);
    }

    /**
     * Each button restyles the bar before it swaps the content; both pass isHidden true, so
     * fragments are hidden and kept rather than detached.
     */
    protected void initListener() {
        // 底部按钮监听
        // 应用按钮
        application_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置按下按钮样式
                setTabSelector(APPLICATION);
                // 切换应用界面
                changeTab(APPLICATION_TAG, true);
            }
        });
        // 我的按钮
        me_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //按钮更换
                setTabSelector(ME);
                //内容更换
                changeTab(ME_TAG, true);
            }
        });
    }

    /**
     * Always opens the application tab first; push is set up only when the stored user has a
     * non-empty id, and a later PushEvent can run setPush again.
     */
    protected void initData() {
        // 设置应用按钮按下后样式
        setTabSelector(APPLICATION);
        changeTab(APPLICATION_TAG, true);
        if (!TextUtils.isEmpty(app.getUserBean().getUserId()))
            setPush();
    }

    //按钮显示隐藏
    protected void setTabSelector(int flag) {
        // Only the APPLICATION and ME constants are handled. Any other flag leaves both tab styles
        // unchanged.
        switch (flag) {
            case APPLICATION:
                //应用
                applicationImageView.setImageResource(R.mipmap.application_press);
                application_tv.setTextColor(getResources().getColor(R.color.font_color_blue));
                //我的
                meImageView.setImageResource(R.mipmap.me_unpress);
                me_tv.setTextColor(getResources().getColor(R.color.font_color_hint));
                break;
            // ME is 2, not 1; the value only has to differ from APPLICATION for this switch to
            // work.
            case ME:
                //应用
                applicationImageView.setImageResource(R.mipmap.application_unpress);
                application_tv.setTextColor(getResources().getColor(R.color.font_color_hint));
                //我的
                meImageView.setImageResource(R.mipmap.me_press);
                me_tv.setTextColor(getResources().getColor(R.color.font_color_blue));
                break;
        }
    }

    //内容显示隐藏
    private void changeTab(String tabId, boolean isHidden) {

        // Fragments are looked up by tag on every call, so ones the FragmentManager restored after
        // a recreation are reused instead of being added a second time.
        FragmentManager fm = getSupportFragmentManager();
        applicationFragment = (ApplicationFragment) fm.findFragmentByTag(APPLICATION_TAG);
        meFragment = (MeFragment) fm.findFragmentByTag(ME_TAG);
        ft = fm.beginTransaction();
        //隐藏
        if (applicationFragment != null) {
            // When isHidden is true the fragment stays attached with its views, so its screen
            // state survives a switch back; detach would tear down its view hierarchy.
            if (isHidden) ft.hide(applicationFragment);
            else ft.detach(applicationFragment);
        }
        if (meFragment != null) {
            if (isHidden) ft.hide(meFragment);
            else ft.detach(meFragment);
        }
        // 应用
        if (tabId.equalsIgnoreCase(APPLICATION_TAG)) {
            if (applicationFragment == null) {
                ft.add(R.id.tab_content, new ApplicationFragment(), APPLICATION_TAG);
            } else {
                ft.attach(applicationFragment);
                ft.show(applicationFragment);
            }
        }
        // 我的
        else if (tabId.equalsIgnoreCase(ME_TAG)) {
            if (meFragment == null) {
                ft.add(R.id.tab_content, new MeFragment(), ME_TAG);
            } else {
                ft.attach(meFragment);
                ft.show(meFragment);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState, at
        // the cost that the change may be missing if the saved state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The event bus delivers this on the main thread; it re-runs the ROM-based push choice for the
     * current user id.
     */
    public void onEventMainThread(PushEvent event) {
        setPush();
    }
    /**
     * Only the HMS client is disconnected; MiPush and Umeng registrations are left as they are.
     */
    public void onEventMainThread(OutEvent event) {
        if (huaweiApiClient!=null){
            huaweiApiClient.disconnect();
        }
    }

    @Override
    public void requestPermissionsResult(int id) {
        super.requestPermissionsResult(id);

    }

    /**
     * 处理调用HMS APK的返回结果回调
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code that onConnectionFailed passes to resolveError is handled here.
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                int result = data.getIntExtra(EXTRA_RESULT, 0);
                // Only this result reconnects, and only when the client is neither connecting nor
                // connected, so a connection already in progress is not started twice.
                if (result == 0) {
                    Log.e(TAG, "错误成功解决");
                    // 进行业务操作
                    if (!huaweiApiClient.isConnecting() && !huaweiApiClient.isConnected()) {
                        huaweiApiClient.connect();
                    }

                } else if (result == 13) {
                    Log.e(TAG, "解决错误过程被用户取消");
                } else if (result == 8) {
                    Log.e(TAG, "发生内部错误，重试可以解决");
                } else {
                    Log.e(TAG, "未知返回码");
                }
            } else {
                Log.e(TAG, "调用解决方案发生错误");
            }
        }

    }

    /**
     * Passes the token carried by the event on to the upload in huaweiToken.
     */
    public void onEventMainThread(HuaWeiTokenEvent event) {
        huaweiToken(event.token);
    }

    //    上传华为推送token
    public void huaweiToken(String token) {
        String device_id = app.getUniqueID();
        Log.e("标识码", device_id);
        // networkRequest is a shared field that each upload replaces; tagging the request with TAG
        // groups it under this activity's tag.
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("hw_device_token", token);
        String url = "https://property-service.example/v_11/app/hwtoken";
        // The token is posted under the hw_device_token key to the fixed hwtoken endpoint.
        networkRequest.setRequestParams(url, requestMap, true);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject json) {
            }

            @Override
            public void onRequestFail(String message, int code) {
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String ex) {
            }
        });
        networkRequest.request("post");
    }
}
