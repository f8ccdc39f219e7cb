/*
 * Runs the SMS-code login screen. The name field's watcher enables the code and login buttons once
 * at least 11 characters are typed. The code button posts the number to the send endpoint and, on
 * success, starts a 60-second countdown that locks the button through the isClick flag. The login
 * button checks the inputs and asks for the PHONE_ID permission, and its callback calls
 * getAccessToken. When that succeeds it stores the token and chains to loginByAsyncHttpPost, which
 * loads the user profile, saves the number for next time, posts a PushEvent and closes the screen.
 * Each request goes through the shared networkRequest field and reads userName and password as
 * captured at the last click.
 */
package com.altavik.tfProperty.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.bean.TokenBean;
import com.altavik.tfProperty.common.bean.UserBean;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.frame.event.PushEvent;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.RomUtil;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.util.SystemUtils;
import com.altavik.tfProperty.util.T;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描    述：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private UserBean      userBean;
    private TokenBean     tokenBean;
    private LinearLayout  contentLayout;
    private ImageView     headerImageView, nameIcon, passIcon;
    private EditText      nameEdit, passEdit;
    private RelativeLayout pass_layout;
    private LinearLayout name_layout;
    private TextView      loginText;
    private TextView      bg_view, hint_tv;
    private LinearLayout  mark_layout;
    private Button        send_code;
    private CheckBox      checkBox;
    /**
     * isClick is true from the start of a countdown until onFinish. While it is set, the name
     * watcher does not re-enable send_code.
     */
    private boolean       isCheck, isClick;
    /**
     * Both are read from the inputs on each button click and then used by the requests; password
     * holds the SMS code, which is sent as msgcode.
     */
    private String        userName, password;
    private long          currentTime   = 0;
    private boolean       isPerformed;
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    @Override protected void initContent() {
        iniTitleLeftLoginView("登录");
        setContentLayout(R.layout.activity_login);
        initView();
        initSize();
        // Order matters here: initListener disables both buttons and attaches the name watcher
        // before initData fills in the saved number. That setText then runs the watcher, so a
        // saved 11-digit number enables the buttons at once.
        initListener();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    // 初始化控件
    private void initView() {
        headerImageView = (ImageView) findViewById(R.id.header_image);
        nameEdit = (EditText) findViewById(R.id.name);
        passEdit = (EditText) findViewById(R.id.pass);
        loginText = (TextView) findViewById(R.id.login);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        nameIcon = (ImageView) findViewById(R.id.name_image);
        passIcon = (ImageView) findViewById(R.id.pass_image);
        bg_view = (TextView) findViewById(R.id.bg_view);
        mark_layout = (LinearLayout) findViewById(R.id.mark_layout);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        hint_tv = (TextView) findViewById(R.id.loging_hint_tv);
        send_code = (Button) findViewById(R.id.send_code);
        name_layout = (LinearLayout) findViewById(R.id.name_layout);
        pass_layout = (RelativeLayout) findViewById(R.id.pass_layout);
    }

    private void initSize() {
        app.setMLayoutParam(headerImageView, .226f, .226f);
        app.setMLayoutParam(contentLayout, .813f, .3f);
        app.setMViewMargin(contentLayout, 0f, .0413f, 0f, 0f);
        app.setMLayoutParam(nameIcon, .04f, .04f);
        app.setMLayoutParam(passIcon, .04f, .04f);
        app.setMLayoutParam(loginText, .78f, .133f);
        app.setMLayoutParam(bg_view, 1f, .6f);
        app.setMViewMargin(headerImageView, 0f, .266f, 0f, .146f);
        app.setMViewMargin(nameIcon, .02f, 0f, .03f, 0f);
        app.setMViewMargin(passIcon, .02f, 0f, .03f, 0f);
        app.setMViewMargin(loginText, 0f, .117f, 0f, .01f);
        app.setMTextSize(loginText, 16);
        app.setMViewMargin(nameEdit, 0f, 0f, 0f, 0f);
        app.setMTextSize(nameEdit, 14);
        app.setMViewMargin(passEdit, 0f, 0f, 0f, 0f);
        app.setMTextSize(passEdit, 14);
        app.setMViewMargin(send_code, .02f, 0f, .01f, 0f);
        app.setMViewPadding(send_code, .01f, 0f, .01f, 0f);
        app.setMTextSize(send_code, 14);
        app.setMViewMargin(mark_layout, .12f, .076f, 0f, 0f);
        app.setMViewMargin(hint_tv, 0f, 0f, 0f, 0f);
        app.setMTextSize(hint_tv, 14);
    }

    // 初始化监听事件
    public void initListener() {
        // Both buttons start disabled; only the name watcher or the countdown's onFinish enables
        // them.
        loginText.setEnabled(false);
        send_code.setEnabled(false);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The test is on length only, not on content. At 10 characters both buttons are
                // disabled. At 11 or more, login is enabled, and so is the code button unless a
                // countdown is running.
                if (s.length() < 11) {
                    send_code.setEnabled(false);
                    send_code.setTextColor(getResources().getColor(R.color.font_color_hint));
                    loginText.setEnabled(false);
                    loginText.setBackgroundResource(R.drawable.shape_login_btn);
                } else {
                    loginText.setEnabled(true);
                    loginText.setBackgroundResource(R.drawable.blue_btn);
                    if (!isClick) {
                        send_code.setEnabled(true);
                        send_code.setTextColor(getResources().getColor(R.color.font_color_blue));

                    }
                }
            }
        });

        hint_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Intent intent=new Intent(LoginActivity.this,RemarkActivity.class);
                startActivity(intent);
            }
        });

        isCheck = true;
        loginText.setOnClickListener(this);
        send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = nameEdit.getText().toString().trim();
                password = passEdit.getText().toString().trim();
                // The number is checked only for emptiness here; the length rule comes from the
                // watcher, which keeps this button disabled below 11 characters.
                if (NetUtils.isConnected(getApplicationContext())) {
                    if (TextUtils.isEmpty(userName)) {
                        T.showShort(LoginActivity.this, getResources().getString(R.string.no_name));
                    } else {
                        getCode();
                    }
                } else {
                    T.showShort(LoginActivity.this, getResources().getString(R.string.connect_fail));
                }
            }
        });
    }

    //开始倒计时
    private void setTime() {
        // setTime is called only from getCode's success callback, so the lock starts only once the
        // server has accepted the request.
        isClick = true;
        send_code.setEnabled(false);
        send_code.setTextColor(getResources().getColor(R.color.font_color_hint));
        // Runs 60,000 ms in 1,000 ms steps. onTick shows the whole seconds left by integer
        // division, so 42,700 ms remaining displays 42.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                //l是还剩余的时间
                send_code.setText("倒计时(" + l / 1000 + ")");
            }

            @Override
            public void onFinish() {
                //倒计时完成
                send_code.setText("获取验证码");
                // As in the name watcher, only a full number gets the button back.
                if (nameEdit.length() >= 11) {
                    send_code.setTextColor(getResources().getColor(R.color.font_color_blue));
                    send_code.setEnabled(true);
                }
                // Cleared after the button state is set, so a later name edit can enable the
                // button again.
                isClick=false;
            }
        };

        countDownTimer.start();
    }

    // 初始化基础数据
    public void initData() {
        // Reads the number that loginByAsyncHttpPost saved after the last successful login; the
        // empty default leaves the field blank.
        String user_name = (String) SPUtils.getSp(this, "login_info", "login_userName", "");
        if (!TextUtils.isEmpty(user_name)) {
            nameEdit.setText(user_name);
        }
        SpannableString spannable = new SpannableString(getResources().getString(R.string.login_hint));
        // Colors the characters at indices 5 to 12 of the login_hint string, because end index 13
        // is exclusive. The string must be at least 13 characters long, or setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color_blue)), 5, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint_tv.setText(spannable);
    }

    // 登录获取信息
    public void loginByAsyncHttpPost() {
        // Called only from getAccessToken's success callback, after the token is stored. It reuses
        // the loading dialog that getAccessToken opened, and each of its paths dismisses it.
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        String url = "https://estate-api.example/v_11/my/info";
        networkRequest.setRequestParams(url, requestMap, true);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                // The number is saved only after the profile loads, so initData pre-fills it on
                // the next launch.
                SPUtils.setSP(LoginActivity.this, "login_info", "login_userName", userName);
                app.disMissDialog();
                // Old user info is cleared before the new UserBean, parsed from the data field, is
                // set.
                app.clearUserInfo();
                userBean = app.gson.fromJson(result.optString("data"), UserBean.class);
                app.setUserBean(userBean, true);
                EventBus.getDefault().post(new PushEvent());
                finish();
            }

            @Override
            public void onRequestFail(String res, int errorCode) {
                app.disMissDialog();
                // clearTokenInfo runs after the token was already stored in getAccessToken, and
                // the screen stays open for another try.
                app.clearTokenInfo();
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String ex) {
                app.disMissDialog();
                app.clearTokenInfo();
            }
        });
        networkRequest.request("post");
    }

    // 获取验证码
    public void getCode() {
        // The dialog opened here is dismissed in each of the three callbacks.
        app.showDialog(this);
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("mobile", userName);
        String url = "https://estate-api.example/sendmsg";
        networkRequest.setRequestParams(url, requestMap, false);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                app.disMissDialog();
                setTime();
            }

            @Override
            public void onRequestFail(String res, int errorCode) {
                app.disMissDialog();
                // On a server refusal, the message it returned is shown. The countdown is not
                // started, so the button stays usable.
                T.showShort(LoginActivity.this, res);
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String ex) {
                app.disMissDialog();
                T.showShort(LoginActivity.this, "获取验证码失败");
            }
        });
        networkRequest.request("post");
    }

    // 登录
    public void getAccessToken() {
        // The dialog stays up on success because loginByAsyncHttpPost takes it over; only the
        // failure paths here dismiss it.
        app.showDialog(this);
        String device_name = android.os.Build.MODEL;
        // An empty Build.MODEL is replaced by a fixed label so the device field is never blank.
        if (TextUtils.isEmpty(device_name)) {
            device_name = "未知设备";
        }
        networkRequest = getNetWorkRequestInstance();
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("client_id", "YOUR_CLIENT_ID");
        requestMap.put("client_secret", "YOUR_CLIENT_SECRET");
        requestMap.put("mobile", userName);
        requestMap.put("msgcode", password);
        boolean isMIUI=RomUtil.isMIUI();
        boolean isEMUI=RomUtil.isEMUI();
        // client_type defaults to 2, becomes 3 on MIUI and 4 on EMUI. EMUI is tested last, so if
        // both checks were true the value sent would be 4.
        String type="2";
        if(isMIUI){
            type="3";
        }
        if(isEMUI){
            type="4";
        }
        requestMap.put("client_type", type);
        requestMap.put("device", device_name);
        requestMap.put("version", SystemUtils.getAppVersionCode(this));
        String url = "https://estate-api.example/login";
        networkRequest.setRequestParams(url, requestMap, false);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                // The data field is parsed into a TokenBean and stored before the profile request
                // that follows it.
                tokenBean = app.gson.fromJson(result.optString("data"), TokenBean.class);
                app.setTokenBean(tokenBean, true);
                loginByAsyncHttpPost();
            }

            @Override
            public void onRequestFail(String res, int errorCode) {
                // Failures only close the dialog; no message is shown and no token is stored.
                app.disMissDialog();
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String ex) {
                app.disMissDialog();
            }
        });
        networkRequest.request("post");
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is gone. The
        // timer is null if no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        setTitleColor();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the login view is registered with this listener; hint_tv and send_code have their
        // own.
        switch (view.getId()) {
            case R.id.login:
                userName = nameEdit.getText().toString().trim();
                password = passEdit.getText().toString().trim();
                // Checks run in order: network, number, code, then the agreement flag. The first
                // check that fails shows its message and stops the flow.
                if (NetUtils.isConnected(getApplicationContext())) {
                    if (TextUtils.isEmpty(userName)) {
                        T.showShort(LoginActivity.this, getResources().getString(R.string.no_name));
                    } else if (TextUtils.isEmpty(password)) {
                        T.showShort(LoginActivity.this, "请输入验证码");
                    } else if (!isCheck) {
                        T.showShort(LoginActivity.this, "请阅读用户注册协议并同意");
                    } else {
                        // Login starts only after permission handling calls back with PHONE_ID
                        // (see requestPermissionsResult).
                        setPermissions(PHONE_ID);
                    }
                } else {
                    T.showShort(LoginActivity.this, getResources().getString(R.string.connect_fail));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestPermissionsResult(int requestCode) {
        // The base class handles the result first.
        super.requestPermissionsResult(requestCode);
        // Only PHONE_ID leads on to getAccessToken. Other codes are left to the base class.
        if (requestCode == PHONE_ID) {
            getAccessToken();
        }
    }
}
