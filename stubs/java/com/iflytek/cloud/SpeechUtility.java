// Stand-in for the iFlytek speech SDK's SpeechUtility: no speech service; the app only creates the one instance at start.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    /** params are the SDK's "key=value" settings, e.g. "appid=xyz"; the stand-in has nothing to set up with them. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
