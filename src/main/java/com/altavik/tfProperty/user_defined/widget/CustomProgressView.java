/*
 * Draws a pill-shaped progress bar: a light grey rounded track across the whole view, then a
 * rounded bar in the caller's colour whose width is the progress fraction of the view width.
 * setProgress stores the value and colour and uses postInvalidate to schedule a redraw, so it may
 * be called off the UI thread. onDraw reads that stored state.
 */
package com.altavik.tfProperty.user_defined.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressView extends View{
    private Paint mPaint, mTrackPaint;
    private float mProgress;

    public CustomProgressView(Context context) {
        super(context);
        init();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        mPaint = new Paint();
        mTrackPaint = new Paint();
        mTrackPaint.setColor(Color.parseColor("#dbdee1"));
    }

    /**
     * progress is a fraction of the width and is not clamped: 0.25 on a 400px-wide view fills
     * 100px, and 1.5 would draw past the track.
     */
    public void setProgress(float progress, int color){
        mProgress = progress;
        mPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height rounds both ends fully. It uses integer division, so
        // a height of 31 gives a radius of 15.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), getHeight()/2, getHeight()/2, mTrackPaint);
        canvas.drawRoundRect(new RectF(0, 0, mProgress*getWidth(), getHeight()), getHeight()/2, getHeight()/2, mPaint);
    }
}
