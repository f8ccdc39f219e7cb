/*
 * Adds nothing to ImageView; NineGridLayout creates one per URL and casts its children to it.
 */
package com.altavik.tfProperty.user_defined.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 九宫格中的图片
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context) {
        super(context);
    }
}
