/*
 * Lays out up to nine image cells. setUrlList creates one RatioImageView per URL and clears the
 * bound width. The next onMeasure with a new width asks the subclass to load the images and then
 * sizes every cell. A single image takes its own size when displayOneImage calls
 * setOneImageLayoutParams. Otherwise cells are squares a third of the width wide, placed by column
 * and row with the same spacing.
 */
package com.altavik.tfProperty.user_defined.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格展示最多九张图片：一张时由子类决定大小，四张时 2x2，其余每行三张。
 */
public abstract class NineGridLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private final float mSpacing;
    private final List<String> mUrlList = new ArrayList<>();
    private int mBoundWidth;
    private boolean mOneImageSized;
    private int mOneWidth, mOneHeight;

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels converted to pixels; at density 2.0 the gap is 6 px.
        mSpacing = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setUrlList(List<String> urlList) {
        mUrlList.clear();
        if (urlList != null) {
            // URLs beyond the ninth are dropped; a null list clears the grid.
            mUrlList.addAll(urlList.subList(0, Math.min(MAX_COUNT, urlList.size())));
        }
        removeAllViews();
        for (int i = 0; i < mUrlList.size(); i++) {
            final int index = i;
            RatioImageView imageView = new RatioImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured per cell; the listener receives the grid's own list.
                    onClickImage(index, mUrlList.get(index), mUrlList);
                }
            });
            addView(imageView);
        }
        // 图片在下一次测量拿到宽度后再加载
        mBoundWidth = 0;
        requestLayout();
    }

    protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        // Only counts when there is exactly one child, and is cleared before each rebind.
        mOneImageSized = true;
        mOneWidth = width;
        mOneHeight = height;
    }

    private int getColumns() {
        int count = getChildCount();
        // Four images use two columns (2x2). Otherwise up to three: 1 gives 1, 2 gives 2, and 3 or
        // 5 to 9 give 3.
        return count == 4 ? 2 : Math.min(count, 3);
    }

    private int getCellWidth(int width) {
        // Always a third of the width minus two gaps, even with fewer columns. Width 300 and
        // spacing 6 give (300 − 12) / 3 = 96.
        return (int) ((width - mSpacing * 2) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Images are bound only when the width changes, so repeated measure passes do not reload
        // them.
        if (count > 0 && width > 0 && width != mBoundWidth) {
            mBoundWidth = width;
            mOneImageSized = false;
            if (count == 1) {
                // 返回 true 时按普通格子显示
                if (displayOneImage((RatioImageView) getChildAt(0), mUrlList.get(0), width)) {
                    // A true result keeps the single image in an ordinary grid cell.
                    mOneImageSized = false;
                }
            } else {
                for (int i = 0; i < count; i++) {
                    displayImage((RatioImageView) getChildAt(i), mUrlList.get(i));
                }
            }
        }
        int height = 0;
        if (count == 1 && mOneImageSized) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(mOneWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mOneHeight, MeasureSpec.EXACTLY));
            height = mOneHeight;
        } else if (count > 0) {
            int cell = getCellWidth(width);
            // Rounds up: five images in three columns give (5 + 2) / 3 = 2 rows, and height 2 × 96
            // + 6 = 198.
            int rows = (count + getColumns() - 1) / getColumns();
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
            height = (int) (rows * cell + (rows - 1) * mSpacing);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int columns = getColumns();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With cell 96 and spacing 6, child 4 of a three-column grid is at column 1, row 1, so
            // left 102 and top 102.
            int left = (int) ((i % columns) * (child.getMeasuredWidth() + mSpacing));
            int top = (int) ((i / columns) * (child.getMeasuredHeight() + mSpacing));
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    protected abstract void displayImage(RatioImageView imageView, String url);

    protected abstract void onClickImage(int i, String url, List<String> urlList);

    protected abstract void setmIsShow(int isShow);
}
