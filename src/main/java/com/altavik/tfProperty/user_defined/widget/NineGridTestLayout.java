/*
 * Fills the image cells of the NineGridLayout base class: it loads each URL into its
 * RatioImageView with loading and failure placeholders. On tap, it opens ZoomViewPagerActivity on
 * the tapped image. A single image is sized to the full parent width and half that height before
 * loading. The isShow value set through setmIsShow is handed unchanged to the zoom screen.
 */
package com.altavik.tfProperty.user_defined.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.common.imageloader.ImageLoader;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：九宫格展示图片的自定义控件
 */
public class NineGridTestLayout extends NineGridLayout {
	
	private Context mContext;
	/**
	 * Defaults to 1 until setmIsShow is called, and is read only when building the zoom Intent.
	 */
	private int isShow = 1;
	
	public NineGridTestLayout(Context context) {
		super(context);
		mContext = context;
	}

	public NineGridTestLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected boolean displayOneImage(RatioImageView imageView, String url, final int parentWidth) {
		MyLog.d("NineGridTestLayout", "displayOneImage, url = "+url);
		MyLog.d("NineGridTestLayout", "displayOneImage, parentWidth = "+parentWidth);
		// A lone image gets a 2:1 box: a parent width of 600 gives 600 by 300.
		setOneImageLayoutParams(imageView, parentWidth, (int) (parentWidth*0.5));
		// The URL is passed through CommonUtils.changeSDCardPath before loading. Each call builds
		// a new ImageLoader and ImageLoaderUtil rather than sharing one.
		ImageLoader imageLoader = new ImageLoader.Builder().url(CommonUtils.changeSDCardPath(url)).imgView(imageView)
				.placeHolder(R.mipmap.ic_loading).errorHolder(R.mipmap.ic_load_fail).scaleType(1).build();
		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
		imageLoaderUtil.loadImage(mContext,imageLoader);
		return false;
	}

	@Override
	protected void displayImage(RatioImageView imageView, String url) {
		MyLog.d("NineGridTestLayout", "displayImage, url = "+url);
		ImageLoader imageLoader = new ImageLoader.Builder().url(CommonUtils.changeSDCardPath(url)).imgView(imageView)
				.placeHolder(R.mipmap.ic_loading).errorHolder(R.mipmap.ic_load_fail).scaleType(1).build();
		ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
		imageLoaderUtil.loadImage(mContext,imageLoader);
	}

	@Override
	protected void onClickImage(int i, String url, List<String> urlList) {
		MyLog.d("NineGridTestLayout", "onClickImage, i = "+i);
		MyLog.d("NineGridTestLayout", "onClickImage, url = "+url);
		Intent intent = new Intent(mContext, ZoomViewPagerActivity.class);
		intent.putExtra("index", i);
		// putStringArrayListExtra needs an ArrayList, so the incoming List is copied. "max"
		// carries the image count, for example 4 for four URLs, and "index" is the tapped position
		// within it.
		ArrayList<String> list = new ArrayList<>();
		list.addAll(urlList);
		intent.putStringArrayListExtra("imageUrls", list);
		intent.putExtra("max", list.size());
		intent.putExtra("isShow",isShow);
		mContext.startActivity(intent);
	}

	@Override
	protected void setmIsShow(int isShow) {
		this.isShow = isShow;
	}


}
