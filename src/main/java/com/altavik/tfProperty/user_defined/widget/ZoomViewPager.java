/*
 * Acts as a plain ViewPager, except that an IllegalArgumentException from its touch interception
 * is caught.
 */
package com.altavik.tfProperty.user_defined.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片用的 ViewPager。PhotoView 缩放时多指事件会让 ViewPager 抛出越界异常，这里忽略它。
 */
public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take the gesture, so the child keeps
            // receiving it instead of the app crashing.
            return false;
        }
    }
}
