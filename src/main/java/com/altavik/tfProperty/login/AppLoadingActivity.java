/*
 * Splash screen that decides where the app goes after launch and handles an optional or forced app
 * update on the way. onCreate lays out and scales the views, then, when a network is present,
 * posts the installed version code to the update endpoint. A newer server edition opens the update
 * dialog; otherwise, or offline, the app moves on to MainActivity. Choosing update asks for
 * storage permission, and only the permission result starts the xUtils download, whose progress
 * feeds both the dialog and a notification before the installer is launched. The parsed UpdateBean
 * is shared by the dialog, the permission result and the download callback. Every navigation goes
 * through delayedStartActivity, which finishes this screen.
 */
package com.altavik.tfProperty.login;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.bean.TokenBean;
import com.altavik.tfProperty.common.bean.UpdateBean;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.MainActivity;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.user_defined.CustomDialogFragment;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.SystemUtils;
import com.altavik.tfProperty.util.T;
import com.umeng.socialize.utils.DeviceConfig;

import java.io.File;
import java.util.HashMap;

import me.nereo.multi_image_selector.utils.FileUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppLoadingActivity extends BaseActivity implements CustomDialogFragment.OnClickListener {
    private RelativeLayout imageLoading;
    private AlertDialog alertDialog;
    private LinearLayout button_layout, progress_layout;
    private TextView progressCount;
    private ProgressBar progress;

    /**
     * Milliseconds passed to postDelayed before each navigation.
     */
    private final int DELAYED_TIME = 1000; // 延时时间
    /**
     * Has no case in the delayedStartActivity switch, so it falls to default and only finishes the
     * activity.
     */
    private final int CLOSE_ACTIVITY = 0; // 关闭当前页面
    private final int LOGIN_ACTIVITY = 1; // 跳到 LoginActivity
    private final int MAIN_ACTIVITY = 2; // 跳到 Main

    // 版本更新
    private UpdateBean bean;
    /**
     * Both are created lazily on the first progress call to downloadNotification and then reused
     * for the same id 0.
     */
    private Notification notification;
    private NotificationManager notificationManager;

    @Override
    protected void initContent() {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    /**
     * Offline start skips the version check entirely and goes to MainActivity after the delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apploading);
        initView();
        // 无网络时直接跳转到首页
        if (NetUtils.isConnected(getApplicationContext())) {
            checkUpdate();
        } else {
            delayedStartActivity(MAIN_ACTIVITY);
        }
    }

    /**
     * Must run before any delayedStartActivity call, because navigation is posted on imageLoading.
     */
    protected void initView() {
        imageLoading = (RelativeLayout) findViewById(R.id.app_loading_image);
        // 自适应
        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
        app.setMViewMargin(top_layout, 0.0f, 0.3f, 0.0f, 0.0f);

        ImageView title_iv = (ImageView) findViewById(R.id.title_iv);
        app.setMViewPadding(title_iv, 0.0f, 0.045f, 0.0f, 0.0f);

        LinearLayout bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        app.setMViewMargin(bottom_layout, 0.0f, 0.0f, 0.0f, 0.1f);

        TextView company_tv = (TextView) findViewById(R.id.company_tv);
        app.setMTextSize(company_tv, 15);

        TextView company_en_tv = (TextView) findViewById(R.id.company_en_tv);
        app.setMViewPadding(company_en_tv, 0.0f, 0.02f, 0.0f, 0.0f);
        app.setMTextSize(company_en_tv, 11);
    }

    /**
     * Not cancelable, so the user must pick a button. The buttons come back to onPositiveButton
     * (retry) or onNegativeButton (close) through this activity as listener.
     */
    public void showConnectionErrorDialog(String message, String positive, String negative) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(this);
        dialog.show(ft, "");
    }


    // 检查更新
    private void checkUpdate() {
        // Repeats the connectivity test because it is also reached from onPositiveButton. Unlike
        // onCreate, the offline case here closes the app instead of opening MainActivity.
        if (NetUtils.isConnected(getApplicationContext())) { // 有网络的情况下进行版本更新检查
            getServerVersionCode();
        } else {
            T.showLong(this, getResources().getString(R.string.connect_fail));
            delayedStartActivity(CLOSE_ACTIVITY);
        }
    }

    // 拿到服务器的版本号
    public void getServerVersionCode() {
        // Final so the success callback can compare against it.
        final int versionCode = SystemUtils.getAppVersionCode(this);
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("client", "android");
        requestMap.put("edition", versionCode + "");
        String url = "https://app.example/update/updateapp";
        networkRequest.setRequestParams(url, requestMap, false);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {

            @Override
            public void onRequestSuccess(JSONObject json) {
                // Missing data or an empty edition is treated as "no update" and proceeds straight
                // on.
                bean = app.gson.fromJson(json.optString("data"), UpdateBean.class);
                if (bean == null || TextUtils.isEmpty(bean.getEdition())) {
                    login();
                    return;
                }
                // Integer.valueOf throws NumberFormatException for a non-numeric edition. For
                // example, with installed 11, edition "12" opens the dialog, while "11" or "10"
                // goes on to login.
                int serviceCode = Integer.valueOf(bean.getEdition());
                if (serviceCode > versionCode) {
                    // 弹出更新列表
                    showUpdateDialog();
                } else {
                    // 直接登录
                    login();
                }
            }

            @Override
            public void onRequestFail(String message, int code) {
                // Both failure paths show the retry/close dialog instead of moving on.
                showConnectionErrorDialog(getResources().getString(R.string.check_update_fail), getResources().getString(R.string.retry), getResources().getString(R.string.close));
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {

            @Override
            public void onRequestError(String ex) {
                showConnectionErrorDialog(getResources().getString(R.string.check_update_fail), getResources().getString(R.string.retry), getResources().getString(R.string.close));
            }
        });
        networkRequest.request("post");
    }

    // 登录
    private void login() {
        // Only navigates to MainActivity after the delay. No credentials are checked here.
        delayedStartActivity(MAIN_ACTIVITY);
    }

    // 提交设备信息
    public void putInfo() {
        // Success, failure and error all lead to MainActivity, so device reporting never blocks
        // startup.
        networkRequest = getNetWorkRequestInstance();
        String os_version = Build.VERSION.RELEASE;
        // Empty values are replaced by fixed Chinese text, so the server never receives a blank
        // field.
        if (TextUtils.isEmpty(os_version)) {
            os_version = "获取系统版本号为空";
        }
        String device_id = app.getUniqueID();
        if (TextUtils.isEmpty(device_id)) {
            device_id = "获取设备唯一标识码为空";
        }
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("os_version", os_version);
        requestMap.put("device_id", device_id);
        requestMap.put("os_system", "android");
        String url = "https://app.example/v_11/app/userdevice";
        networkRequest.setRequestParams(url, requestMap, true);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {

            @Override
            public void onRequestSuccess(JSONObject json) {
                delayedStartActivity(MAIN_ACTIVITY);
            }

            @Override
            public void onRequestFail(String message, int code) {
                delayedStartActivity(MAIN_ACTIVITY);
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {

            @Override
            public void onRequestError(String ex) {
                delayedStartActivity(MAIN_ACTIVITY);
            }
        });
        networkRequest.request("post");
    }


    // 刷新token
    public void refreshToken() {
        // The progress dialog shown here is dismissed in each of the three outcomes before
        // navigating.
        app.showDialog(this);
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("grant_type", "refresh_token");
        requestMap.put("client_id", "YOUR_CLIENT_ID");
        requestMap.put("client_secret", "YOUR_CLIENT_SECRET");
        // Uses the refresh token from the stored TokenBean. On success, the new bean is saved
        // before MainActivity opens.
        requestMap.put("refresh_token", app.getTokenBean().getRefreshToken());
        String url = "https://app.example/login";
        networkRequest.setRequestParams(url, requestMap, false);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {

            @Override
            public void onRequestSuccess(JSONObject json) {
                TokenBean tokenBean = app.gson.fromJson(json.optString("data"), TokenBean.class);
                app.setTokenBean(tokenBean, true);
                app.disMissDialog();
                delayedStartActivity(MAIN_ACTIVITY); // 如果成功，跳转到 MainActivity
            }

            @Override
            public void onRequestFail(String message, int code) {
                app.disMissDialog();
                delayedStartActivity(LOGIN_ACTIVITY); // 登录失败跳转到 LoginActivity
            }

        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {

            @Override
            public void onRequestError(String ex) {
                app.disMissDialog();
                delayedStartActivity(LOGIN_ACTIVITY); // 登录失败跳转到 LoginActivity
            }
        });
        networkRequest.request("post");
    }

    private void showUpdateDialog() {
        // The dialog is shown first so its window exists. Its content is then replaced by the
        // custom dialog_update layout.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_update);
        // Neither an outside touch nor back closes it, so the user must choose update or cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 85% of the screen width; for example, 1080 px gives 918 px.
        lp.width = (int) (app.getWidthPixels() * 0.85);
        window.setAttributes(lp);
        TextView title = (TextView) window.findViewById(R.id.title_text);
        TextView content = (TextView) window.findViewById(R.id.content);
        TextView update = (TextView) window.findViewById(R.id.update);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        // Kept in fields because requestPermissionsResult toggles the layouts and onLoading writes
        // the progress.
        progressCount = (TextView) window.findViewById(R.id.progress_count);
        progress = (ProgressBar) window.findViewById(R.id.progress);
        button_layout = (LinearLayout) window.findViewById(R.id.button_layout);
        progress_layout = (LinearLayout) window
                .findViewById(R.id.progress_layout);

        String contentMessage = "";
        // Must_update "1" marks a forced update. It prefixes the alert text and relabels cancel as
        // logout; any other value labels it ignore.
        if (TextUtils.equals(bean.getMust_update(), "1")) {
            contentMessage = getResources().getString(R.string.update_alert)
                    + "\n";
            cancel.setText(getResources().getString(R.string.logout));
        } else {
            cancel.setText(getResources().getString(R.string.ignore));
        }
        contentMessage += bean.getDescription();
        content.setText(contentMessage);

        app.setMLayoutParam(button_layout, 1f, 0.15f);
        app.setMTextSize(title, 22);
        app.setMTextSize(content, 16);
        app.setMTextSize(update, 18);
        app.setMTextSize(cancel, 18);
        app.setMTextSize(progressCount, 19);

        // 监听
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 申请存储权限后下载 apk
                setPermissions(STORAGE_ID);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a forced update, cancelling closes the app; otherwise startup continues to
                // MainActivity.
                alertDialog.dismiss();
                if (TextUtils.equals(bean.getMust_update(), "1")) {
                    // 强制更新 弹框消失后 关闭应用
                    delayedStartActivity(CLOSE_ACTIVITY);
                } else {
                    login();
                }
            }
        });
    }

    private void downloadApk() {
        // Downloads from the bean's href. Auto-resume and auto-rename are off, so the file lands
        // exactly at the path installApk later reads.
        RequestParams params = new RequestParams(bean.getHref());
        // 不断点续传，不自动重命名
        params.setAutoResume(false);
        params.setAutoRename(false);
        // This path must match the one built in installApk, or the installer finds no file.
        params.setSaveFilePath(CommonUtils.getDownloadDirectory(this) + File.separator + app.APK_NAME);
        params.setCancelFast(true);
        // DownloadCallback receives the progress, success and error events for this request.
        x.http().get(params, new DownloadCallback());
    }

    @Override
    public void onPositiveButton() {
        if (NetUtils.isConnected(getApplicationContext())) { // 有网络的情况下进行版本更新检查
            checkUpdate();
        } else {
            showConnectionErrorDialog(getResources().getString(R.string.connect_fail), getResources().getString(R.string.retry), getResources().getString(R.string.close));
        }
    }

    @Override
    public void onNegativeButton() {
        delayedStartActivity(CLOSE_ACTIVITY);
    }


    /**
     * 下载时显示通知
     *
     * @param progress 下载进度百分比
     */
    @SuppressWarnings("deprecation")
    private void downloadNotification(Context context, int progress, boolean isFinish) {
        // Three states share notification id 0. Finishing cancels it, an existing notification
        // gets its percent and bar updated, and the first call builds it.
        if (isFinish) {
            notificationManager.cancel(0);
        } else if (notificationManager != null && notification != null) {
            RemoteViews contentView = notification.contentView;
            contentView.setTextViewText(R.id.notification_percent,
                    progress + "%");
            contentView.setProgressBar(R.id.notification_progress, 100,
                    progress, false);
            // Notifying again with the same id replaces the shown notification instead of adding a
            // new one.
            notificationManager.notify(0, notification);
        } else {
            notificationManager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(), 0);

            RemoteViews contentView = new RemoteViews(
                    context.getPackageName(),
                    R.layout.layout_notification);
            contentView.setTextViewText(R.id.notification_title,
                    getResources().getString(R.string.app_name) + "下载中");
            // The label starts at "0%" whatever progress is passed. The next update call sets the
            // real percent.
            contentView.setTextViewText(R.id.notification_percent, "0%");
            contentView.setProgressBar(R.id.notification_progress, 100,
                    progress, false);
            notification.contentView = contentView;
            notification.tickerText = "正在下载";
            notification.icon = android.R.drawable.stat_sys_download;

            notificationManager.notify(0, notification);
        }
    }

    /**
     * 弹出 apk 授权更新页面
     */
    private void installApk() {
        // Does nothing if the download file is missing. Otherwise it opens a view intent typed as
        // an Android package archive.
        String strFileName = CommonUtils.getDownloadDirectory(this) + File.separator + app.APK_NAME;
        File file = new File(strFileName);
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);

            i.setDataAndType(FileUtils.restrictedAccess(DeviceConfig.context, i, file),
                    "application/vnd.android.package-archive");

            // FLAG_ACTIVITY_NEW_TASK is added because the installer is started from a screen that
            // may finish right after.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * 延迟跳转
     */
    private void delayedStartActivity(final int type) {
        // Runs on imageLoading's message queue after DELAYED_TIME, so imageLoading must already be
        // set.
        imageLoading.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case LOGIN_ACTIVITY:
                        Intent intent = new Intent(AppLoadingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    case MAIN_ACTIVITY:
                        Intent intent1 = new Intent(AppLoadingActivity.this, MainActivity.class);
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }
                // Runs for every type, so the splash screen never stays on the back stack.
                finish();
            }
        }, DELAYED_TIME);
    }

    // 请求响应后执行的相关操作
    @Override
    public void requestPermissionsResult(int id) {
        // Only STORAGE_ID triggers the download. For an optional update, the dialog closes and
        // startup continues while the download and its notification carry on.
        super.requestPermissionsResult(id);
        if (id == STORAGE_ID) {
            // 下载 apk
            downloadApk();
            if (TextUtils.equals(bean.getMust_update(), "1")) {
                // 强制更新时显示下载进度
                button_layout.setVisibility(View.GONE);
                progress_layout.setVisibility(View.VISIBLE);
            } else {
                alertDialog.dismiss();
                login();
            }
        }
    }

    /**
     * 下载apk过程中的回调方法
     */
    class DownloadCallback implements Callback.CommonCallback<File>,
            Callback.ProgressCallback<File>, Callback.Cancelable {

        /**
         * The notification is cancelled before the installer opens. A forced update then finishes
         * at once, while an optional one has already moved on.
         */
        @Override
        public void onSuccess(File result) {
            // 隐藏 notification
            downloadNotification(AppLoadingActivity.this, 100, true);
            installApk(); // 安装
            if (TextUtils.equals(bean.getMust_update(), "1")) {
                // 强制更新 弹框消失后 关闭应用
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 下载apk文件失败了
            T.showShort(AppLoadingActivity.this, getResources().getString(R.string.download_fail));
            // A forced update cannot proceed without the file, so the app closes. An optional
            // update only shows the toast.
            if (TextUtils.equals(bean.getMust_update(), "1")) {
                // 强制更新 弹框消失后 关闭应用
                delayedStartActivity(CLOSE_ACTIVITY);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            // 开始下载
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // 下载过程中更新进度条
            // Without a content length (total 0 or less) the bar stays at 0.
            int percent = total > 0 ? (int) ((float) current / total * 100) : 0;
            // The same percent drives the dialog text, the dialog bar and the notification.
            progressCount.setText(percent + "%");
            progress.setProgress(percent);
            // 使用通知栏 显示下载的进度
            downloadNotification(AppLoadingActivity.this, percent, false);
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

}
