/*
 * Sets up the speech, xUtils, analytics and push libraries at startup, then serves as an app-wide
 * hub for screen metrics, stored beans, one progress dialog and layout helpers. Screen width,
 * height, density and proportion are kept in fields and in the "size_info" preferences file;
 * calculateWidthAndHeight fills and saves all four together, so any getter that finds one stored
 * value can restore the rest. User, token and village beans go from Gson JSON through DESUtils
 * encryption into SPUtils preferences, and are read back in the reverse order. The view helpers
 * scale sizes by screen width, and push setup picks a path by phone ROM.
 */
package com.altavik.tfProperty.frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.altavik.tfProperty.common.bean.TokenBean;
import com.altavik.tfProperty.common.bean.UserBean;
import com.altavik.tfProperty.common.event.CancleRequestEvent;
import com.altavik.tfProperty.user_defined.CTelephoneInfo;
import com.altavik.tfProperty.user_defined.CustomProgressDialog;
import com.altavik.tfProperty.util.DESUtils;
import com.altavik.tfProperty.util.RomUtil;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.villageHelper.bean.SelectVillageBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class CustomApplication extends Application {
    public String PACKAGE_NAME;       //application 唯一标识
    /**
     * The float constants are in the form setMLayoutParam expects, where values other than 0 and 1
     * are fractions of screen width; the int sizes are base dp values for setMTextSize.
     */
    public final float TITLE_HEIGHT = 0.12f;       //大 标题的 高度
    public final float TITLE_TEXT_WIDTH = 0.55f;       //大 标题的 宽度
    public final int TITLE_CENTER_SIZE = 18;       //大 标题的 内容文字大小
    public final int TITLE_STRING_SIZE = 14;       //中低 标题的 内容文字大小
    public final float TITLE_LEFT_FONT_WIDTH = 0.16f;       //大 标题中 左文字 的宽度
    public final float TITLE_RIGHT_SPACE = 0.026f;       //大 标题中 右文字 离屏幕右侧 的间隔
    public final float CARD_TITLE_HEIGHT = 0.08f;       //中低 标题的 高度
    public final int CARD_TITLE_CENTER_SIZE = 15;       //中低 标题的 内容文字大小

    /**
     * Names of preference files; the *_KEY constants below are entries inside them, e.g.
     * WIDTH_PIXELS_KEY lives in SIZE_INFO.
     */
    public static final String PREF_CONFIG = "config_info";    //当前apk标记
    public static final String PREF_USER = "user_info";    //用户信息
    public static final String PREF_TOKEN = "token_info";    //token信息
    public static final String PREF_VILLAGE = "village_info";    //village信息
    public static final String SIZE_INFO = "size_info";    //手机真实分辨率信息
    public static final String VERSION_INFO = "version_info";    //版本信息
    public static final String PUSH_INFO = "push_info";    //推送信息

    public static final String USER_KEY = "user_key";
    public static final String TOKEN_KEY = "token_key";
    public static final String VILLAGE_KEY = "village_key";
    public static final String IS_WORK_KEY = "work_key";
    public static final String IS_OUT_KEY = "out_key";
    public static final String OUT_START_TIME = "out_start_time";
    public static final String ATTENDANCE_INFO = "attendance_info";
    public static final String SOUND_SETTING_KEY = "sound_setting";
    public static final String CODE_KEY = "code_key"; //组织架构的code

    public static final String WIDTH_PIXELS_KEY = "widthPixels";
    public static final String HEIGHT_PIXELS_KEY = "heightPixels";
    public static final String PROPORTION_KEY = "proportion";
    public static final String DENSITY_KEY = "density";
    public static final String WELCOME_TIME_KEY = "welcome_time";
    public static final String WELCOME_IMG_KEY = "welcome_img";
    public static final String VERSION_CODE_KEY = "version_code";
    public static final String PUSH_MESSAGE_CONTENT_ID = "push_message_content_id";
    public static final String PUSH_MESSAGE_NODE_ID = "push_message_node_id";
    public static final String PUSH_MESSAGE_PROJECT_NAME = "push_message_project_name";
    public static final String PUSH_MESSAGE_PROJECT_ID = "push_message_project_id";
    public static final String PUSH_MESSAGE_PID = "push_message_pid";
    public static final String PUSH_MESSAGE_REPAIR_ID = "push_message_repair_id";
    public static final String TITLE = "TITLE";

    public final String APK_NAME = "TFProperty.apk";                //更新包的名称
    /**
     * Passed to MiPushClient.registerPush by initMiPush, only on MIUI phones.
     */
    public final String APP_ID = "YOUR_MI_PUSH_APP_ID";              //小米推送的id
    public final String APP_KEY = "YOUR_MI_PUSH_APP_KEY";                    //小米推送的key
    public Gson gson;

    /**
     * Screen metrics cache: null or zero means "not loaded yet", which is the trigger each getter
     * uses to read preferences or recompute.
     */
    private BigDecimal PROPORTION;
    private int WIDTH_PIXELS, HEIGHT_PIXELS;
    private float DENSITY;

    /**
     * Loaded lazily by getUserBean; desUtils and gson are created in init, so every bean method
     * depends on onCreate having run first.
     */
    private UserBean USER_BEAN;
    private DESUtils desUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // init must come first, because push setup and any later bean access rely on the objects
        // it creates.
        init();
        initMiPush();
    }


    public void init() {
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        x.Ext.init(this);
        MobclickAgent.setDebugMode(true);
        PACKAGE_NAME = getPackageName();//获取唯一标识
        gson = new Gson();
        desUtils = new DESUtils();
    }

    /**
     * Checks only the field, not preferences, so unless another metric getter has already loaded
     * it, the first call recomputes from DisplayMetrics and rewrites all four stored values.
     */
    public BigDecimal getProportion() {
        if (PROPORTION == null) {
            calculateWidthAndHeight();
        }
        return PROPORTION;
    }

    public int getWidthPixels() {
        // Tries the field, then the stored value; if both are zero it measures the screen,
        // otherwise it loads the other three values from the same file so all fields stay in step.
        if (WIDTH_PIXELS == 0) {
            WIDTH_PIXELS = (int) SPUtils.getSp(getApplicationContext(), SIZE_INFO, WIDTH_PIXELS_KEY, 0);
            if (WIDTH_PIXELS == 0)
                calculateWidthAndHeight();
            else {
                HEIGHT_PIXELS = (int) SPUtils.getSp(getApplicationContext(), SIZE_INFO, HEIGHT_PIXELS_KEY, 0);
                // Proportion is stored as a BigDecimal string by calculateWidthAndHeight, in the
                // same call that stores width, so it is read back as text.
                PROPORTION = new BigDecimal((String) SPUtils.getSp(getApplicationContext(), SIZE_INFO, PROPORTION_KEY, ""));
                DENSITY = (float) SPUtils.getSp(getApplicationContext(), SIZE_INFO, DENSITY_KEY, 0f);
            }
        }
        return WIDTH_PIXELS;
    }

    public int getHeightPixels() {
        // Same lazy loading as getWidthPixels, keyed on height instead.
        if (HEIGHT_PIXELS == 0) {
            HEIGHT_PIXELS = (int) SPUtils.getSp(getApplicationContext(), SIZE_INFO, HEIGHT_PIXELS_KEY, 0);
            if (HEIGHT_PIXELS == 0)
                calculateWidthAndHeight();
            else {
                WIDTH_PIXELS = (int) SPUtils.getSp(getApplicationContext(), SIZE_INFO, WIDTH_PIXELS_KEY, 0);
                PROPORTION = new BigDecimal((String) SPUtils.getSp(getApplicationContext(), SIZE_INFO, PROPORTION_KEY, ""));
                DENSITY = (float) SPUtils.getSp(getApplicationContext(), SIZE_INFO, DENSITY_KEY, 0f);
            }
        }
        return HEIGHT_PIXELS;
    }

    public float getDensity() {
        // Same lazy loading again, keyed on density; a stored density of 0f counts as missing.
        if (DENSITY == 0f) {
            DENSITY = (float) SPUtils.getSp(getApplicationContext(), SIZE_INFO, DENSITY_KEY, 0f);
            if (DENSITY == 0f)
                calculateWidthAndHeight();
            else {
                WIDTH_PIXELS = (int) SPUtils.getSp(getApplicationContext(), SIZE_INFO, WIDTH_PIXELS_KEY, 0);
                PROPORTION = new BigDecimal((String) SPUtils.getSp(getApplicationContext(), SIZE_INFO, PROPORTION_KEY, ""));
                HEIGHT_PIXELS = (int) SPUtils.getSp(getApplicationContext(), SIZE_INFO, HEIGHT_PIXELS_KEY, 0);
            }
        }
        return DENSITY;
    }

    /**
     * Proportion is the screen's width in dp divided by a 320 dp baseline (480 px at density 1.5),
     * every division rounded half-up to 2 places. Example: 1080 px at density 3.0 gives 360.00 dp,
     * and 360.00 / 320.00 = 1.125, which rounds to 1.13.
     */
    private void calculateWidthAndHeight() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        BigDecimal phone = new BigDecimal(dm.widthPixels).divide(new BigDecimal(dm.density), 2, BigDecimal.ROUND_HALF_UP);
        BigDecimal normal = new BigDecimal(480).divide(new BigDecimal(1.5), 2, BigDecimal.ROUND_HALF_UP);
        BigDecimal proportion = phone.divide(normal, 2, BigDecimal.ROUND_HALF_UP);
        PROPORTION = proportion;
        WIDTH_PIXELS = dm.widthPixels;
        HEIGHT_PIXELS = dm.heightPixels;
        DENSITY = dm.density;
        // Saving all four values lets later launches skip measuring; the getters restore
        // everything from this file.
        SPUtils.setSP(getApplicationContext(), SIZE_INFO, WIDTH_PIXELS_KEY, dm.widthPixels);
        SPUtils.setSP(getApplicationContext(), SIZE_INFO, HEIGHT_PIXELS_KEY, dm.heightPixels);
        SPUtils.setSP(getApplicationContext(), SIZE_INFO, PROPORTION_KEY, proportion.toString());
        SPUtils.setSP(getApplicationContext(), SIZE_INFO, DENSITY_KEY, dm.density);
    }

    public UserBean getUserBean() {
        // After the first load the bean is served from memory, so later changes to the stored copy
        // only show through setUserBean.
        if (USER_BEAN == null) {
            this.USER_BEAN = UserBean.getInstance();
            String jsonString = SPUtils.getSp(getApplicationContext(), PREF_USER, USER_KEY, "").toString();
            jsonString = desUtils.decrypt(jsonString);
            this.USER_BEAN = gson.fromJson(jsonString, UserBean.class);
            // When Gson yields null, the shared UserBean instance is used instead, so callers
            // never get null from here.
            if (USER_BEAN == null)
                USER_BEAN = UserBean.getInstance();
        }
        return USER_BEAN;
    }

    public void setUserBean(final UserBean userBean, boolean isSave) {
        // The memory copy is replaced even when nothing is saved; passing null clears it, and the
        // next getUserBean reloads from preferences.
        this.USER_BEAN = userBean;
        if (userBean != null && isSave) {
            String jsonString = gson.toJson(userBean);
            jsonString = desUtils.encrypt(jsonString);
            SPUtils.setSP(getApplicationContext(), PREF_USER, USER_KEY, jsonString);
        }
    }

    public void clearUserInfo() {
        // A fresh bean rather than the shared instance, and the whole user preferences file is
        // wiped, not only USER_KEY.
        this.USER_BEAN = new UserBean();
        SPUtils.cleanAllSP(getApplicationContext(), PREF_USER);
    }

    /**
     * Not cached: every call decrypts and parses the stored string again, and it returns an empty
     * TokenBean rather than null.
     */
    public TokenBean getTokenBean() {
        String jsonString = SPUtils.getSp(getApplicationContext(), PREF_TOKEN, TOKEN_KEY, "").toString();
        jsonString = desUtils.decrypt(jsonString);
        TokenBean tokenBean = gson.fromJson(jsonString, TokenBean.class);
        if (tokenBean == null) {
            tokenBean = new TokenBean();
        }
        return tokenBean;
    }

    public void setTokenBean(final TokenBean tokenBean, boolean isSave) {
        // Only persists; there is no memory copy to update, and null or isSave false does nothing.
        if (tokenBean != null && isSave) {
            String jsonString = gson.toJson(tokenBean);
            jsonString = desUtils.encrypt(jsonString);
            SPUtils.setSP(getApplicationContext(), PREF_TOKEN, TOKEN_KEY, jsonString);
        }
    }

    /**
     * Unlike getTokenBean there is no fallback, so this can return null when Gson finds nothing to
     * parse.
     */
    public SelectVillageBean getVillageBean() {
        String jsonString = SPUtils.getSp(getApplicationContext(), PREF_VILLAGE, VILLAGE_KEY, "").toString();
        jsonString = desUtils.decrypt(jsonString);
        return gson.fromJson(jsonString, SelectVillageBean.class);
    }

    public void setVillageBean(final SelectVillageBean bean, boolean isSave) {
        if (bean != null && isSave) {
            String jsonString = gson.toJson(bean);
            jsonString = desUtils.encrypt(jsonString);
            SPUtils.setSP(getApplicationContext(), PREF_VILLAGE, VILLAGE_KEY, jsonString);
        }
    }

    //清除Token信息
    public void clearTokenInfo() {
        SPUtils.cleanAllSP(getApplicationContext(), PREF_TOKEN);
    }


    /**
     * 友盟统计事件（无参数）
     */
    public static void UMengOnEventId(Context context, String keydata) {
        MobclickAgent.onEvent(context, keydata);
    }

    /**
     * 友盟统计事件（有参数）
     */
    public static void UMengOnEventHashMap(Context context, String keydata, String key, String value) {
        // Sends one attribute per event; the map always holds exactly the single key/value passed
        // in.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, keydata, map);
    }

    //创建旋转的保存对话框
    private CustomProgressDialog dialogWait = null;

    public void showDialog(final Context context) {
        // A new dialog is built only when none is showing, so repeated calls while one is visible
        // reuse it, even if they pass a different context.
        if (dialogWait == null || !dialogWait.isShowing()) {
            dialogWait = CustomProgressDialog.createDialog(context);
            dialogWait.setMessage("");
            dialogWait.setCanceledOnTouchOutside(false);
            // Cancelable, so Back closes the dialog; the key listener also posts
            // CancleRequestEvent on Back key-up so subscribers can abort their request.
            dialogWait.setCancelable(true);
            dialogWait.show();

            dialogWait.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        EventBus.getDefault().post(new CancleRequestEvent());
                    }
                    // Returning false leaves the key unconsumed, so the dialog's default Back
                    // handling still cancels it.
                    return false;
                }
            });
        }
    }

    /**
     * dialogWait is used without a null check, so showDialog must have been called at least once
     * before this.
     */
    public void updateDialog(String contents) {
        dialogWait.setMessage(contents);
    }

    public boolean isShowDialog() {
        return dialogWait != null && dialogWait.isShowing();
    }

    public void disMissDialog() {
        if (dialogWait != null && dialogWait.isShowing()) {
            dialogWait.dismiss();
        }
    }

    //获取手机和SIM信息
    public String getUniqueID() {
        // Produces "MODEL;BRAND;SERIAL;(imei1,imei2)", with empty text for missing parts, e.g.
        // "X;Y;;(,)" when serial and both IMEIs are empty.
        StringBuffer uniqueID = new StringBuffer();
        try {
            String mobileSystemVersionName = Build.MODEL;
            if (TextUtils.isEmpty(mobileSystemVersionName)) {
                mobileSystemVersionName = "";
            }
            String vendor = Build.BRAND;
            if (TextUtils.isEmpty(vendor)) {
                vendor = "";
            }
            String serialNum = Build.SERIAL;
            if (TextUtils.isEmpty(serialNum)) {
                serialNum = "";
            }
            uniqueID.append(mobileSystemVersionName + ";");
            uniqueID.append(vendor + ";");
            uniqueID.append(serialNum + ";");

            CTelephoneInfo telephonyInfo = CTelephoneInfo.getInstance(this);
            telephonyInfo.setCTelephoneInfo();
            String imeiSIM1 = telephonyInfo.getImeiSIM1();
            String imeiSIM2 = telephonyInfo.getImeiSIM2();
            if (TextUtils.isEmpty(imeiSIM1)) {
                imeiSIM1 = "";
            }
            if (TextUtils.isEmpty(imeiSIM2)) {
                imeiSIM2 = "";
            }
            uniqueID.append("(" + imeiSIM1 + "," + imeiSIM2 + ")");
        } catch (Exception e) {
            // Appended after whatever was already built, so a failure during the IMEI lookup still
            // keeps the model, brand and serial prefix.
            uniqueID.append("获取失败");
            e.printStackTrace();
        }
        return uniqueID.toString();
    }

    /**
     * 设置控件的宽和高
     *
     * @param vc
     * @param width  1.所有宽度
     *               2.0自适应
     * @param height 1.所有高度
     *               2.0自适应
     */
    public void setMLayoutParam(View vc, float width, float height) {
        // 1 means MATCH_PARENT, 0 means WRAP_CONTENT, and any other value is a fraction of screen
        // width, e.g. 0.12f on a 1080 px screen gives (int) 129.6 = 129 px.
        vc.getLayoutParams().width = width == 1f ? ViewGroup.LayoutParams.MATCH_PARENT :
                width == 0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (getWidthPixels() * width);
        // Height is also scaled by screen width, not height, so equal fractions give a square view
        // on any screen.
        vc.getLayoutParams().height = height == 1f ? ViewGroup.LayoutParams.MATCH_PARENT :
                height == 0f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (getWidthPixels() * height);
    }

    /**
     * 设置控件的MARGIN
     *
     * @param vc
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setMViewMargin(View vc, float left, float top, float right, float bottom) {
        try {
            // Throws ClassCastException when the parent's params are not MarginLayoutParams; it is
            // caught and logged, and the view keeps its margins.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vc.getLayoutParams();
            mlp.setMargins((int) (getWidthPixels() * left), (int) (getWidthPixels() * top),
                    (int) (getWidthPixels() * right), (int) (getWidthPixels() * bottom));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置控件的边距
     *
     * @param vc
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setMViewPadding(View vc, float left, float top, float right, float bottom) {
        // All four paddings are fractions of screen width, using the same scaling as the margin
        // helper.
        vc.setPadding((int) (getWidthPixels() * left), (int) (getWidthPixels() * top),
                (int) (getWidthPixels() * right), (int) (getWidthPixels() * bottom));
    }

    /**
     * 设置文字的大小（dp，按屏幕比例缩放）
     *
     * @param tv
     * @param size 基准dp大小
     */
    public void setMTextSize(TextView tv, int size) {
        // The base dp size is multiplied by the screen proportion and truncated, e.g. 18 × 1.13 =
        // 20.34 gives 20 dp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getProportion().multiply(new BigDecimal(size)).intValue());
    }

    /**
     * 程序是否在后台运行
     *
     * @return
     */
    public boolean isBackground() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks only at the topmost task; an empty list is treated as foreground.
        List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
        if (!list.isEmpty()) {
            ComponentName cn = list.get(0).topActivity;
            // Background means the top activity belongs to another package.
            if (!TextUtils.equals(cn.getPackageName(), getPackageName()))
                return true;
        }
        return false;
    }


    //小米推送初始化
    private void initMiPush() {
        boolean isMIUI = RomUtil.isMIUI();//判断是不是小米手机
        boolean isEMUI = RomUtil.isEMUI();//判断是不是华为手机
        boolean isFlyMe = RomUtil.isFlyme();//判断是不是魅族手机
        // MIUI is checked first, so a ROM matching several checks takes the Mi push path; EMUI
        // phones get no push setup here, and all others get the Umeng push.
        if (isMIUI) {
            if (shouldInit()) {
                // Registering only from the main process stops each extra app process, which also
                // runs Application.onCreate, from registering again.
                MiPushClient.registerPush(this, APP_ID, APP_KEY);
            }
        } else if (isEMUI) {

        } else {
            initPush();
        }
    }

    /**
     * Returns true only when this pid is listed with a process name equal to the package name,
     * i.e. the app's main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Map<String, String> map = msg.extra;
                String pId = map.get("pId");
                String projectId = map.get("projectId");
                String projectName = map.get("projectName");
                String repairId = map.get("repairId");
                String nodeId = map.get("nodeId");
                String contentId = map.get("contentId");
                Intent intent = new Intent(CustomApplication.this.getApplicationContext(), MainActivity.class);
                // The activity is started from the Application, not an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CustomApplication.this.startActivity(intent);
            }
        };
        // The handler takes effect for notification clicks handled after this call; initPush runs
        // from onCreate on ROMs other than MIUI and EMUI.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
