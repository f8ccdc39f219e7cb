/*
 * Title-less waiting dialog built from dialog_progress, with an optional message line.
 */
package com.altavik.tfProperty.user_defined;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altavik.tfProperty.R;

/**
 * 加载中的等待框
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    /**
     * Use this factory rather than the constructor: setMessage looks up progress_message, which
     * exists only after setContentView.
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        return dialog;
    }

    public void setMessage(String message) {
        TextView messageView = (TextView) findViewById(R.id.progress_message);
        messageView.setText(message);
        // A null or empty message hides the text view, so only the rest of the progress layout
        // shows.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
