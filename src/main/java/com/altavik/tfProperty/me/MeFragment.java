/*
 * Runs the personal-centre screen, with rows for the user, the about page, cache clearing and
 * logout. Each resume reads the stored phone number to show the user or a sign-in prompt, and to
 * show or hide the logout row. Reading and clearing the cache need both storage permissions. When
 * they are missing, the permissions are requested with one of two codes, and
 * onRequestPermissionsResult resumes the matching action. Logout asks for confirmation, then posts
 * to the server, and only a successful reply wipes the stored login, push registration,
 * notifications and session.
 */
package com.altavik.tfProperty.me;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.event.OutEvent;
import com.altavik.tfProperty.login.LoginActivity;
import com.altavik.tfProperty.user_defined.BaseFragment;
import com.altavik.tfProperty.user_defined.CustomDialogFragment;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.DataCleanManager;
import com.altavik.tfProperty.util.FileSizeUtils;
import com.altavik.tfProperty.util.MyLog;
import com.altavik.tfProperty.util.RomUtil;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.util.T;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes that tell onRequestPermissionsResult which action to resume after a grant:
     * measuring the cache or clearing it. Any other code, including the dispatcher's own, falls
     * through to MeFragmentPermissionsDispatcher.
     */
    private final int CACHE_SIZE_PERMISSION_CODE = 10001;
    private final int CLEAR_CACHE_PERMISSION_CODE = 20001;
    private final String fileName = "put_filename";//sp文件名
    private final String name_key = "put_name_key";//登录手机号的键
    private final String home_key = "put_home_key";//登录时小区的键

    private View mView;
    private RelativeLayout userRelative;
    private ImageView userImage;
    private TextView userText;
    private RelativeLayout aboutRelative;
    private ImageView aboutImage;
    private TextView aboutText;
    private ImageView aboutArrow;
    private RelativeLayout clearRelative;
    private ImageView clearImage;
    private TextView clearText;
    private TextView clear_cache_value;
    private RelativeLayout exitRelative;
    private ImageView exitImage;
    private TextView exitText;
    private ImageView exitArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that initView can look up the rows through it; initContent must run after this
        // assignment, or every lookup would go through null.
        mView = view;
        initContent();
    }

    @Override
    protected void initContent() {
        initBaseTitle("个人中心");
        setContentLayout(R.layout.fragment_me);
        initView();
        initSize();
        initListener();
        // The cache size is measured here and again after each clear, not on every resume.
        getCacheSize();
    }

    /**
     * A non-empty phone number in the user bean counts as logged in. The number replaces the
     * prompt and the logout row appears; otherwise the row is hidden, so logout is offered only to
     * a signed-in user.
     */
    private void initData() {
        if(!TextUtils.isEmpty(app.getUserBean().getTel())){
            userText.setText(app.getUserBean().getTel());
            exitRelative.setVisibility(View.VISIBLE);
        }else{
            exitRelative.setVisibility(View.GONE);
            userText.setText("您还未登录");
        }
    }

    /**
     * Both permissions must be granted before either directory is read. The image and download
     * directory sizes are added and formatted with at most two decimals. For example, 1.5 and
     * 2.257 give "3.76M", and two empty directories give "0M".
     */
    private void getCacheSize() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MyLog.d(TAG, "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
            double size1 = FileSizeUtils.getFileOrFilesSize(CommonUtils.getImageDirectory(getActivity()), 3);
            double size2 = FileSizeUtils.getFileOrFilesSize(CommonUtils.getDownloadDirectory(getActivity()), 3);
            DecimalFormat df = new DecimalFormat("#.##");
            clear_cache_value.setText(df.format(size1 + size2) + "M");
        } else {
            MyLog.d(TAG, "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
            // Asked through this fragment, so the activity routes the result to its
            // onRequestPermissionsResult.
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CACHE_SIZE_PERMISSION_CODE);
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so coming back from LoginActivity shows the new
        // phone number and the logout row.
        initData();
        super.onResume();
    }

    private void initView() {
        userRelative = (RelativeLayout) mView.findViewById(R.id.user_relative);
        userImage = (ImageView) mView.findViewById(R.id.user_image);
        userText = (TextView) mView.findViewById(R.id.user_text);
        aboutRelative = (RelativeLayout) mView.findViewById(R.id.about_relative);
        aboutImage = (ImageView) mView.findViewById(R.id.about_image);
        aboutText = (TextView) mView.findViewById(R.id.about_text);
        aboutArrow = (ImageView) mView.findViewById(R.id.about_arrow);
        clearRelative = (RelativeLayout) mView.findViewById(R.id.clear_relative);
        clearImage = (ImageView) mView.findViewById(R.id.clear_image);
        clearText = (TextView) mView.findViewById(R.id.clear_text);
        clear_cache_value = (TextView) mView.findViewById(R.id.clear_cache_value);
        exitRelative = (RelativeLayout) mView.findViewById(R.id.exit_relative);
        exitImage = (ImageView) mView.findViewById(R.id.exit_image);
        exitText = (TextView) mView.findViewById(R.id.exit_text);
        exitArrow = (ImageView) mView.findViewById(R.id.exit_arrow);

    }

    /**
     * Every row gets the same proportions: 1 by 0.16 for the row, a 0.093 square icon, and
     * matching margins. Only the cache value uses the smaller text size of 13.
     */
    private void initSize() {
        app.setMLayoutParam(userRelative, 1f, 0.16f);
        app.setMLayoutParam(userImage, 0.093f, 0.093f);
        app.setMViewMargin(userImage, 0.032f, 0.04f, 0f, 0.04f);
        app.setMViewMargin(userText, 0.04f, 0f, 0f, 0f);
        app.setMTextSize(userText, 16);
        app.setMLayoutParam(aboutRelative, 1f, 0.16f);
        app.setMLayoutParam(aboutImage, 0.093f, 0.093f);
        app.setMViewMargin(aboutImage, 0.032f, 0.04f, 0f, 0.04f);
        app.setMViewMargin(aboutText, 0.04f, 0f, 0f, 0f);
        app.setMTextSize(aboutText, 16);
        app.setMViewMargin(aboutArrow, 0f, 0f, 0.032f, 0f);
        app.setMLayoutParam(clearRelative, 1f, 0.16f);
        app.setMLayoutParam(clearImage, 0.093f, 0.093f);
        app.setMViewMargin(clearImage, 0.032f, 0.04f, 0f, 0.04f);
        app.setMViewMargin(clearText, 0.04f, 0f, 0f, 0f);
        app.setMTextSize(clearText, 16);
        app.setMViewMargin(clear_cache_value, 0f, 0f, 0.032f, 0f);
        app.setMTextSize(clear_cache_value, 13);
        app.setMLayoutParam(exitRelative, 1f, 0.16f);
        app.setMLayoutParam(exitImage, 0.093f, 0.093f);
        app.setMViewMargin(exitImage, 0.032f, 0.04f, 0f, 0.04f);
        app.setMViewMargin(exitText, 0.04f, 0f, 0f, 0f);
        app.setMTextSize(exitText, 16);
        app.setMViewMargin(exitArrow, 0f, 0f, 0.032f, 0f);
    }

    /**
     * All four rows share this fragment's onClick, which dispatches on the view id.
     */
    private void initListener() {
        userRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        clearRelative.setOnClickListener(this);
        exitRelative.setOnClickListener(this);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_relative:
                // The user row acts only when signed out; tapping it while signed in does nothing.
                if(TextUtils.isEmpty(app.getUserBean().getTel())){
                    Intent intent = new Intent(getMyActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.about_relative:
                Bundle about = new Bundle();
                // The key "titleName" matches the extra that AboutUsActivity reads for its title
                // bar.
                about.putString("titleName", "关于我们");
                changeToActivity(getActivity(), AboutUsActivity.class, about);
                break;
            case R.id.clear_relative:
                showClearCacheDialog();
                break;
            case R.id.exit_relative:
                // Nothing is cleared here; the session is removed only when the dialog's positive
                // button leads to outClearToken.
                showExitDialog("是否退出移动助手", getResourcesStringValue(R.string.ok), getResourcesStringValue(R.string.cancel));
                break;
        }
    }

    private void showClearCacheDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set after show(), once the dialog has built its own content, so
        // that content does not overwrite it.
        window.setContentView(R.layout.dialog_confirm);
        // With outside touches and Back both disabled, only the two buttons can close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is 85% of app.getWidthPixels(), so 1080 gives 918; the height wraps the
        // content.
        lp.width = (int) (app.getWidthPixels() * 0.85);
        window.setAttributes(lp);
        LinearLayout content_layout = (LinearLayout) window.findViewById(R.id.content_layout);
        TextView text = (TextView) window.findViewById(R.id.text);
        LinearLayout btn_layout = (LinearLayout) window.findViewById(R.id.btn_layout);
        final TextView no = (TextView) window.findViewById(R.id.no);
        final TextView yes = (TextView) window.findViewById(R.id.yes);
        // The content area keeps at least 27% of that width; 1080 gives 291 after int truncation.
        content_layout.setMinimumHeight((int) (app.getWidthPixels() * 0.27));
        app.setMLayoutParam(btn_layout, 1, 0.15f);
        app.setMViewMargin(text, 0.05f, 0.05f, 0.05f, 0.05f);
        app.setMTextSize(text, 18);
        app.setMTextSize(no, 18);
        app.setMTextSize(yes, 18);
        text.setText(getResources().getString(R.string.ask_clear_cache));
        no.setText(getResources().getString(R.string.cancel));
        yes.setText(getResources().getString(R.string.ok));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first in either case. Without both permissions, the clear is
                // deferred to onRequestPermissionsResult under CLEAR_CACHE_PERMISSION_CODE.
                alertDialog.dismiss();
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d(TAG, "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
                    DataCleanManager.cleanCustomCache(CommonUtils.getImageDirectory(getActivity()));
                    DataCleanManager.cleanCustomCache(CommonUtils.getDownloadDirectory(getActivity()));
                    // Measuring again after the clear updates the size label to what remains.
                    getCacheSize();
                    T.showShort(getActivity(), getResourcesStringValue(R.string.clear_cache_success));
                } else {
                    MyLog.d(TAG, "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CLEAR_CACHE_PERMISSION_CODE);
                }

            }
        });
    }

    /**
     * The message and button labels travel in the fragment's arguments, and only the positive
     * button does anything: it starts the server logout. The dialog is added through the
     * activity's framework fragment manager with an empty tag.
     */
    public void showExitDialog(String message, String positive, String negative) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        CustomDialogFragment dialog = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new CustomDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButton() {
                outClearToken();
            }

            @Override
            public void onNegativeButton() {

            }
        });
        dialog.show(ft, "");
    }

    @Override
    @NeedsPermission({android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each of the two own codes needs at least two results, both granted, in the order
        // requested: read, then write. An empty array, as when the request is interrupted, takes
        // the denied branch. That branch only logs, so the size label and the cache stay as they
        // were.
        switch (requestCode) {
            case CACHE_SIZE_PERMISSION_CODE:
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    MyLog.d(TAG, "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
                    double size1 = FileSizeUtils.getFileOrFilesSize(CommonUtils.getImageDirectory(getActivity()), 3);
                    double size2 = FileSizeUtils.getFileOrFilesSize(CommonUtils.getDownloadDirectory(getActivity()), 3);
                    DecimalFormat df = new DecimalFormat("#.##");
                    clear_cache_value.setText(df.format(size1 + size2) + "M");
                } else {
                    MyLog.d(TAG, "REQUEST_PERMISSION_CODE PERMISSION_DENIED");
                }
                break;
            case CLEAR_CACHE_PERMISSION_CODE:
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    MyLog.d(TAG, "READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
                    DataCleanManager.cleanCustomCache(CommonUtils.getImageDirectory(getActivity()));
                    DataCleanManager.cleanCustomCache(CommonUtils.getDownloadDirectory(getActivity()));
                    getCacheSize();
                    T.showShort(getActivity(), getResourcesStringValue(R.string.clear_cache_success));
                } else {
                    MyLog.d(TAG, "REQUEST_PERMISSION_CODE PERMISSION_DENIED");
                }
                break;
            default:
                // Other codes go to the dispatcher, which handles its own request code and replays
                // or reports its pending call.
                MeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }

    }

    @OnShowRationale({android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForMeStorage(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied({android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onMeStorageDenied() {
        T.showShort(getActivity(), "用户权限中已禁止开启存储卡读取权限，请自行到权限管理中设置");
    }

    @OnNeverAskAgain({android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onMeStorageNeverAskAgain() {

    }

    /**
     * 退出登录.
     */
    public void outClearToken() {
        // A progress dialog is shown first, and each of the three outcomes below dismisses it.
        app.showDialog(getMyActivity());
        networkRequest =getNetWorkRequestInstance();
        // 所需参数
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        networkRequest.setRequestParams("https://api.example/v_11/app/unsettoken", requestMap, true);
        networkRequest.setTag(TAG);
        /***事件监听*/
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject json) {
                // The saved login phone and community are overwritten with blanks rather than
                // removed.
                SPUtils.setSP(getMyActivity(), fileName, name_key, "");
                SPUtils.setSP(getMyActivity(), fileName, home_key, "");
                /**清空百度推送的别名.*/
                PushAgent mPushAgent = PushAgent.getInstance(getMyActivity());
                try {
                    // The alias is keyed by the current user id, so this must run before
                    // clearUserInfo below. A failure here is only printed and does not stop the
                    // logout.
                    mPushAgent.deleteAlias(app.getUserBean().getUserId(),"BAIDU");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /**华为手机需发送注销标记*/
                boolean isEMUI = RomUtil.isEMUI();//华为手机
                boolean isMIUI = RomUtil.isMIUI();//小米手机
                // EMUI devices get an OutEvent on the EventBus for its subscribers to handle,
                // while MIUI devices are unregistered through MiPushClient directly.
                if(isEMUI){
                    EventBus.getDefault().post(new OutEvent());
                }
                if(isMIUI){
                    MiPushClient.unregisterPush(getMyActivity());
                }
                // The local session is cleared only after a successful server reply.
                app.clearTokenInfo();
                app.clearUserInfo();
                NotificationManager manager = (NotificationManager)getMyActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels every notification this app has posted.
                manager.cancelAll();
                // Puts the rows into initData's signed-out state now, without waiting for the next
                // resume.
                userText.setText("您还未登录");
                exitRelative.setVisibility(View.GONE);
                app.disMissDialog();
            }

            @Override
            public void onRequestFail(String message, int code) {
                // On a failure or a network error, the message is shown and the local login state
                // is left as it is, so the user stays signed in.
                T.showShort(getMyActivity(), message);
                app.disMissDialog();
            }
        });

        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {

            @Override
            public void onRequestError(String ex) {
                T.showShort(getMyActivity(), ex);
                app.disMissDialog();
            }
        });
        networkRequest.request("post");
    }
}
