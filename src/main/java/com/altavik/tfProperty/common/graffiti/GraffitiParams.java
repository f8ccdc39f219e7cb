/*
 * Bundles the settings for a doodling screen and writes them to and reads them from a Parcel, so
 * they can be passed between Android components.
 */
package com.altavik.tfProperty.common.graffiti;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 涂鸦页面的参数
 */
public class GraffitiParams implements Parcelable {
    /** 图片路径 */
    public String mImagePath;
    /** 橡皮擦底图路径，为空时不使用 */
    public String mEraserPath;
    /** 橡皮擦底图是否缩放到原图大小 */
    public boolean mEraserImageIsResizeable = true;
    /** 是否可以在图片以外的区域开始涂鸦 */
    public boolean mIsDrawableOutside;
    /** 点击后显示/隐藏面板的延迟（毫秒） */
    public long mChangePanelVisibilityDelay = 800;

    public GraffitiParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same place in both methods.
     */
    protected GraffitiParams(Parcel in) {
        mImagePath = in.readString();
        mEraserPath = in.readString();
        // Booleans travel as ints: 1 reads back as true and any other value as false.
        mEraserImageIsResizeable = in.readInt() == 1;
        mIsDrawableOutside = in.readInt() == 1;
        mChangePanelVisibilityDelay = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeString(mEraserPath);
        dest.writeInt(mEraserImageIsResizeable ? 1 : 0);
        dest.writeInt(mIsDrawableOutside ? 1 : 0);
        dest.writeLong(mChangePanelVisibilityDelay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field named CREATOR to rebuild instances, or arrays of them, from
     * a Parcel.
     */
    public static final Creator<GraffitiParams> CREATOR = new Creator<GraffitiParams>() {
        @Override
        public GraffitiParams createFromParcel(Parcel in) {
            return new GraffitiParams(in);
        }

        @Override
        public GraffitiParams[] newArray(int size) {
            return new GraffitiParams[size];
        }
    };
}
