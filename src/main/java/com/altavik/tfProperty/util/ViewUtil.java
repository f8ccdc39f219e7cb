/*
 * Builds GradientDrawable backgrounds from stroke, radius, fill and shape values and sets a view's
 * background across API levels. It also holds a large corner radius tied to the screen width.
 */
package com.altavik.tfProperty.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.altavik.tfProperty.frame.CustomApplication;

public class ViewUtil {

    //大圆角：屏幕宽度的 5%
    public final int ROUND_LARGE;

    public ViewUtil(Context context, CustomApplication app) {
        // Truncated to int: a 1080 px wide screen gives 54.
        ROUND_LARGE = (int) (app.getWidthPixels() * 0.05f);
    }

    /**
     * strokeWidth/strokeColor/radius/shape 传 -1 表示不设置；shape 为 1 时是椭圆，否则矩形
     */
    public GradientDrawable setShapeDrawable(int strokeWidth, int strokeColor, int radius, int fillColor, int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        // The stroke is set only when both width and color differ from -1; as a color int, -1 is
        // opaque white, so that stroke color is read as not set.
        if (strokeWidth != -1 && strokeColor != -1) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (radius != -1) {
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundOfVersion(View view, Drawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
