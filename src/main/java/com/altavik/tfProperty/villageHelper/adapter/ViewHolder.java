/*
 * Looks up a row's picture and edit-marker views once and stores itself as the view's tag, so
 * PhotoBaseAdapter can reuse it for recycled rows.
 */
package com.altavik.tfProperty.villageHelper.adapter;

import android.view.View;
import android.widget.ImageView;

import com.altavik.tfProperty.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

class ViewHolder {
    ImageView picture;
    PercentRelativeLayout iv_edit;
    public ViewHolder(View view) {
        picture = (ImageView) view.findViewById(R.id.picture);
        iv_edit = (PercentRelativeLayout) view.findViewById(R.id.picture_edit);

        view.setTag(this);
    }

}
