/*
 * Shows a bitmap fitted and centered in the view and records finger strokes over it in image pixel
 * coordinates. drawContent draws those paths scaled onto the screen, and save draws them unscaled
 * onto a full-size copy. The listener gets onError from the constructor when no bitmap is given,
 * onReady once after the first layout, and onSaved from save.
 */
package com.altavik.tfProperty.common.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 在图片上用手指涂鸦。笔画按图片坐标保存，save() 把笔画画到一张原图大小的图片上。
 */
public class GraffitiView extends View {
    public static final int ERROR_INIT = -1;

    public interface GraffitiListener {
        void onSaved(Bitmap image, Bitmap eraser);

        void onError(int i, String msg);

        void onReady();
    }

    /**
     * The width is applied after the canvas scale, so it is in image pixels and looks thinner on
     * screen when the image is shrunk.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, float size) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(color);
            paint.setStrokeWidth(size);
        }
    }

    private final GraffitiListener mListener;
    private final Bitmap mBitmap;
    private Bitmap mEraserBitmap;
    private final List<Stroke> mStrokes = new ArrayList<>();
    private Stroke mCurrent;
    /**
     * mScale, mLeft and mTop map image to view pixels as view = left + image * scale; mLastX and
     * mLastY are in image pixels, mTouchX and mTouchY in view pixels.
     */
    private float mScale = 1, mLeft, mTop, mLastX, mLastY, mTouchX, mTouchY;
    private float mPaintSize = 10;
    private int mColor = Color.RED;
    private boolean mIsDrawableOutside;
    private float mAmplifierScale = -1;
    /**
     * Makes onReady fire only on the first size change.
     */
    private boolean mReady;

    public GraffitiView(Context context, Bitmap bitmap, String eraserPath, boolean eraserImageIsResizeable, GraffitiListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        if (bitmap == null) {
            listener.onError(ERROR_INIT, "bitmap is null");
            return;
        }
        if (eraserPath != null) {
            mEraserBitmap = BitmapFactory.decodeFile(eraserPath);
            // Scaling to the main bitmap's size keeps eraser pixels aligned with image pixels; if
            // decoding fails the eraser stays null.
            if (mEraserBitmap != null && eraserImageIsResizeable) {
                mEraserBitmap = Bitmap.createScaledBitmap(mEraserBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap == null) return;
        // 图片居中，完整显示
        mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        // A 1000x500 image in a 500x500 view gives scale 0.5, left 0 and top (500 - 250) / 2 =
        // 125.
        mLeft = (w - mBitmap.getWidth() * mScale) / 2;
        mTop = (h - mBitmap.getHeight() * mScale) / 2;
        if (!mReady) {
            mReady = true;
            mListener.onReady();
        }
    }

    private void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(mLeft, mTop);
        canvas.scale(mScale, mScale);
        // Clipping hides any part of a stroke that runs off the image.
        canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        canvas.drawBitmap(mBitmap, 0, 0, null);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (mCurrent != null) {
            canvas.drawPath(mCurrent.path, mCurrent.paint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) return;
        drawContent(canvas);
        // 放大镜：涂鸦时在左上角放大显示手指下的区域
        if (mAmplifierScale > 0 && mCurrent != null) {
            float r = getWidth() / 6f;
            Path circle = new Path();
            circle.addCircle(r, r, r, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            // After this shift and scale, the touch point lands on the circle's center at (r, r).
            canvas.translate(r - mTouchX * mAmplifierScale, r - mTouchY * mAmplifierScale);
            canvas.scale(mAmplifierScale, mAmplifierScale);
            drawContent(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        mTouchX = event.getX();
        mTouchY = event.getY();
        // Inverts the display mapping: touch (300, 225) with left 0, top 125 and scale 0.5 gives
        // image point (600, 200).
        float x = (mTouchX - mLeft) / mScale;
        float y = (mTouchY - mTop) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch starting outside the image is consumed but starts no stroke, so its
                // moves and release do nothing while mCurrent is null.
                if (!mIsDrawableOutside && (x < 0 || y < 0 || x > mBitmap.getWidth() || y > mBitmap.getHeight())) {
                    return true;
                }
                mCurrent = new Stroke(mColor, mPaintSize);
                mCurrent.path.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    // Curving to the midpoint of the last and new points, with the last point as
                    // control, smooths the line between touch samples.
                    mCurrent.path.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    // Cancel finishes the stroke just like up, so an interrupted gesture still
                    // keeps its line.
                    mCurrent.path.lineTo(x, y);
                    mStrokes.add(mCurrent);
                    mCurrent = null;
                }
                break;
        }
        invalidate();
        return true;
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            mStrokes.remove(mStrokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        mStrokes.clear();
        invalidate();
    }

    /**
     * 把笔画画到原图大小的新图片上，交给 GraffitiListener.onSaved
     */
    public void save() {
        // Paths are already in image pixels, so no transform is needed; a stroke still in progress
        // is left out and the view's bitmap is not changed.
        Bitmap image = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        mListener.onSaved(image, mEraserBitmap == null ? null : mEraserBitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
    }

    /**
     * Size and color are read when a stroke starts, so changing them does not alter existing
     * strokes.
     */
    public void setPaintSize(float paintSize) {
        mPaintSize = paintSize;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * 放大镜倍数，小于等于 0 时不显示
     */
    public void setAmplifierScale(float amplifierScale) {
        mAmplifierScale = amplifierScale;
        invalidate();
    }
}
