/*
 * Process-wide holder for up to two device IMEIs. The values stay null until setCTelephoneInfo
 * reads them from the telephony service.
 */
package com.altavik.tfProperty.user_defined;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 双卡手机的 IMEI 信息。电话服务拒绝读取时抛出的异常交给调用者处理。
 */
public class CTelephoneInfo {
    private static CTelephoneInfo instance;

    private Context mContext;
    private String imeiSIM1;
    private String imeiSIM2;

    private CTelephoneInfo(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance.
     */
    public static synchronized CTelephoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CTelephoneInfo(context);
        }
        return instance;
    }

    public void setCTelephoneInfo() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // From API 23, the first slot is read by index and the second only when the device reports
        // more than one phone. Earlier versions give a single id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imeiSIM1 = tm.getDeviceId(0);
            imeiSIM2 = tm.getPhoneCount() > 1 ? tm.getDeviceId(1) : null;
        } else {
            imeiSIM1 = tm.getDeviceId();
            imeiSIM2 = null;
        }
    }

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2;
    }
}
