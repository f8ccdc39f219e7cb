/*
 * Confirmation dialog whose message and button labels come from the arguments bundle under
 * message, positive and negative. Each button dismisses the dialog and then calls the optional
 * listener.
 */
package com.altavik.tfProperty.user_defined;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.altavik.tfProperty.R;

/**
 * 带确定、取消按钮的提示框，参数 message、positive、negative
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Held only in a field, not in the arguments. After the fragment is recreated it is null until
     * set again, and the buttons only dismiss.
     */
    private OnClickListener mListener;

    public interface OnClickListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        TextView yes = (TextView) view.findViewById(R.id.yes);
        TextView no = (TextView) view.findViewById(R.id.no);
        // Arguments must be set before the dialog is shown; a missing key leaves that text empty.
        Bundle bundle = getArguments();
        text.setText(bundle.getString("message"));
        yes.setText(bundle.getString("positive"));
        no.setText(bundle.getString("negative"));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback closes the dialog whether or not a listener is
                // set.
                dismiss();
                if (mListener != null) {
                    mListener.onPositiveButton();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onNegativeButton();
                }
            }
        });
        return view;
    }
}
