// Stand-in for the iFlytek speech SDK's SpeechUtility: one instance keeping the app id from its params.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    /** params is "key=value" pairs split by commas, e.g. "appid=xyz". */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            String appId = null;
            for (String pair : (params == null ? "" : params).split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "appid".equals(pair.substring(0, eq).trim())) {
                    appId = pair.substring(eq + 1).trim();
                }
            }
            utility = new SpeechUtility(appId);
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public String getAppId() {
        return appId;
    }
}
