/*
 * Eager singleton, reached through getStance, that sets a TextView's text, showing null as an
 * empty string.
 */
package com.altavik.tfProperty.util;

import android.widget.TextView;

public class TextViewUtils {

    /**
     * Built at class load; the private constructor keeps it the only instance.
     */
    private static final TextViewUtils INSTANCE = new TextViewUtils();

    private TextViewUtils() {
    }

    public static TextViewUtils getStance() {
        return INSTANCE;
    }

    //null 显示为空串
    public void setContent(TextView textView, String content) {
        textView.setText(content == null ? "" : content);
    }
}
