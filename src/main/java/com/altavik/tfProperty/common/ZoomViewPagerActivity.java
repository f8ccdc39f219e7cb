/*
 * Shows a list of image URLs, received by Intent, as a swipeable pager of zoomable pages with a
 * 1-based page counter, plus download, delete, share and edit buttons picked by the isShow mode.
 * Each page loads its URL into a PhotoView and records the loaded URL in mapUrl under its
 * position. A delayed message to imageHandler then reloads URLs that carry "&width=" at screen
 * size, and replaces the page's mapUrl entry. Download and share both fetch the current page's
 * mapUrl entry and write it as a JPEG under DCIM/Camera, adding a watermark in mode 3. Download
 * then shows a toast, and share opens a send chooser. Permission requests are tagged with
 * SHARE_CODE or DOWNLOAD_CODE, so the result callback resumes the right action. Confirming delete
 * returns the current index to the caller.
 */
package com.altavik.tfProperty.common;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.graffiti.GraffitiActivity;
import com.altavik.tfProperty.common.imageloader.DownloadDelegate;
import com.altavik.tfProperty.common.imageloader.GlideImageLoaderStrategy;
import com.altavik.tfProperty.common.imageloader.ImageLoader;
import com.altavik.tfProperty.common.imageloader.ImageLoaderUtil;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.user_defined.CustomDialogFragment;
import com.altavik.tfProperty.user_defined.widget.ZoomViewPager;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.FileUtils;
import com.altavik.tfProperty.util.L;
import com.altavik.tfProperty.util.MyLog;
import com.altavik.tfProperty.util.T;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.MD5;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements the delete dialog's button listener, which confirms deletion through goBack. It also
 * implements DownloadDelegate, whose callbacks save into the gallery and watermark in mode 3.
 */
public class ZoomViewPagerActivity extends BaseActivity implements CustomDialogFragment.OnClickListener,DownloadDelegate{
    private SamplePagerAdapter samplePagerAdapter;
    private ZoomViewPager zoomViewPager;
    private TextView zoom_text;
    /**
     * Starts empty because the adapter is attached in initView before initData replaces this list,
     * so getCount returns 0 until then.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Position of the page shown now, kept current by onPageSelected. Download, share and edit
     * read mapUrl with it, and goBack returns it.
     */
    private int index;
    String savePath;
    private ImageView shareBtn;
    /**
     * Page position to the URL that last finished loading on that page: first the adjusted
     * original URL, later the full-size one. A page with no entry yet is skipped by download and
     * share.
     */
    private Map<Integer, String> mapUrl;
    /**
     * Button mode: 0 and 4 hide share, 4 shows edit, and 3 watermarks saved images with the user
     * name.
     */
    private int isShow;
    private int MAX;
    /**
     * URLs of the pages that are currently instantiated, in the order they were created, so index i
     * is the pager's child i. destroyItem drops the destroyed page's entry. The handler looks
     * positions up here, not in imageUrls.
     */
    private ArrayList<String> liveUrls = new ArrayList<String>();

    /**
     * Request codes for the permission dialog, so onRequestPermissionsResult knows whether to
     * share or to download once access is granted.
     */
    private final int SHARE_CODE = 10001;
    private final int DOWNLOAD_CODE = 10002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBackgroundColor(R.color.black_color);
        setContentLayout(R.layout.activity_zoomviewpager);
        initContent();
    }

    @Override
    protected void initContent() {
        initView();
        initSize();
        initListener();
        initData();
    }

    /**
     * 初始化 view
     */
    public void initView() {
        // Created before any page can load, since page callbacks write into it.
        mapUrl = new HashMap<Integer, String>();
        zoomViewPager = (ZoomViewPager) findViewById(R.id.zoom_viewPager);
        zoom_text = (TextView) findViewById(R.id.zoom_text);
        samplePagerAdapter = new SamplePagerAdapter();
        zoomViewPager.setAdapter(samplePagerAdapter);
        shareBtn = (ImageView)findViewById(R.id.share_image);
    }

    /**
     * 初始化控件尺寸
     */
    public void initSize() {
        app.setMTextSize(zoom_text, 18);
    }

    /**
     * 设置监听
     */
    public void initListener() {
        zoomViewPager.addOnPageChangeListener(new ZoomViewPageChangeListener());
    }

    /**
     * 灌入数据
     */
    public void initData() {
        // Without extras, the start page is 0, the mode is 1 (download only) and max is 0.
        index = getIntent().getIntExtra("index",0);
        imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        isShow = getIntent().getIntExtra("isShow",1);
        MAX = getIntent().getIntExtra("max",0);

        // When "add" appears anywhere in the list, the last element is dropped; for example [a, b,
        // add] becomes [a, b].
        if(imageUrls.contains("add")){
            imageUrls.remove(imageUrls.size() - 1);
        }

        // The counter is 1-based: starting at index 2 of 5 URLs shows "3/5".
        zoom_text.setText((index + 1) + "/" + imageUrls.size());
        // Tells the pager the list size changed, before setCurrentItem needs that page to exist.
        samplePagerAdapter.notifyDataSetChanged();
        zoomViewPager.setCurrentItem(index);
        // Modes 0 and 4 show only delete, 1 and 3 only download, 2 both, and any other value
        // neither.
        switch (isShow){
            case 0://显示删除按钮
                findViewById(R.id.delete_image).setVisibility(View.VISIBLE);
                break;
            case 1://默认显示
                findViewById(R.id.download_image).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.download_image).setVisibility(View.VISIBLE);
                findViewById(R.id.delete_image).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.download_image).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.delete_image).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Needs both storage permissions. Without them it asks for them with DOWNLOAD_CODE, and the
     * download runs from onRequestPermissionsResult after the grant. It does nothing while the
     * current page has no loaded URL in mapUrl.
     */
    public void downloadClick(View view){
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MyLog.d(TAG, "CAMERA READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
            if (!TextUtils.isEmpty(mapUrl.get(index))) {
                // The page's url is kept, so a swipe during the download doesn't rename the file.
                final String url = mapUrl.get(index);
                app.showDialog(this);
                imageLoaderUtil.downloadImage(ZoomViewPagerActivity.this, url, new DownloadDelegate() {
                    @Override
                    public void onSuccess(String path, Bitmap bitmap) {

                        // A non-null Uri means the file was written or already existed. On failure
                        // getLocalBitmapUri has already shown its own error toast.
                        Uri uri = getLocalBitmapUri(bitmap, url);

                        if (uri != null) {
                            T.showShort(ZoomViewPagerActivity.this, getResources().getString(R.string.download_image_success));
                        }
                        app.disMissDialog();


                    }

                    @Override
                    public void onFailed(String path) {
                        app.disMissDialog();
                        T.showShort(ZoomViewPagerActivity.this, getResources().getString(R.string.download_image_fail));
                    }
                });
            }
        } else {
            MyLog.d(TAG, "申请权限 CAMERA READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, DOWNLOAD_CODE);
        }

    }

    public void deleteClick(View view){
        // The dialog's positive button reaches onPositiveButton and so goBack.
        showDeleteDialog(getResources().getString(R.string.delete_photo_info),getResources().getString(R.string.ok),getResources().getString(R.string.cancel));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the viewer without setting a result; the key is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回activity 传递值
     */
    protected void goBack() {
        Intent intent = new Intent();
        intent.putExtra("index", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Reads back the same three keys that onSaveState writes.
        index = savedInstanceState.getInt("index");
        imageUrls = savedInstanceState.getStringArrayList("imageUrls");
        isShow = savedInstanceState.getInt("isShow");
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putInt("index",index);
        outState.putStringArrayList("imageUrls",imageUrls);
        outState.putInt("isShow", isShow);
    }

    /**
     * 下载成功之后
     * @param path
     * @param bitmap
     */
    @Override
    public void onSuccess(String path, Bitmap bitmap) {
        // Mode 3 saves a copy with the user name drawn on it; every other mode saves the bitmap
        // unchanged.
        if(isShow == 3) {
            ImageLoaderUtil.addWaterToGallery(this, bitmap, app.getUserBean().getUserName());
        }else{
            ImageLoaderUtil.saveImageToGallery(this,bitmap);
        }
        T.showShort(this,getResources().getString(R.string.download_image_success));
    }

    @Override
    public void onFailed(String path) {
        T.showShort(this,getResources().getString(R.string.download_image_fail));
    }


    @Override
    public void onPositiveButton() {
        goBack();
    }

    @Override
    public void onNegativeButton() {

    }

    /**
     * dialog 消息提示
     * @param message
     * @param pos
     * @param neg
     */
    public void showDeleteDialog(String message,String pos,String neg){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        CustomDialogFragment dialog = new CustomDialogFragment();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);

        Bundle bundle = new Bundle();
        bundle.putString("message",message);
        bundle.putString("positive",pos);
        bundle.putString("negative",neg);
        dialog.setArguments(bundle);

        dialog.setOnClickListener(this);
        dialog.show(ft,"");
    }

    /**
     * 分享结果回调
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            T.showShort(ZoomViewPagerActivity.this, platform + " 分享成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            T.showShort(ZoomViewPagerActivity.this, platform + " 分享失败了");
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            T.showShort(ZoomViewPagerActivity.this, platform + " 分享取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UMShareAPI, so the share SDK can finish its own flows
        // and fire its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Downloads the URL, saves it through getLocalBitmapUri, and sends the file Uri in an
     * ACTION_SEND chooser with read permission granted to the receiver. Any failure shows a toast
     * instead.
     */
    private void share(String url) {

        app.showDialog(this);
        imageLoaderUtil.downloadImage(ZoomViewPagerActivity.this, url, new DownloadDelegate() {
            @Override
            public void onSuccess(String path, Bitmap bitmap) {
                app.disMissDialog();
                Uri bmpUri = getLocalBitmapUri(bitmap, url);
                if (bmpUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)+"图片分享"));
                } else {
                    T.showShort(ZoomViewPagerActivity.this, "分享图片失败");
                }
            }

            @Override
            public void onFailed(String path) {
                app.disMissDialog();
                T.showShort(ZoomViewPagerActivity.this, "分享图片失败");
            }
        });


    }

    /**
     * Saves the bitmap as DCIM/Camera/<MD5 of url>.jpg and returns its file Uri, or null when
     * writing failed. Because the name depends only on the URL, saving the same URL again finds
     * the file and returns it at once. That early return also skips the MediaStore insert and the
     * scan broadcast.
     */
    private Uri getLocalBitmapUri(Bitmap bmp, String url) {
        if(isShow == 3){
            // The watermark is drawn before the file check, so mode 3 watermarks every new file it
            // writes.
            bmp = addWaterMarking(bmp,app.getUserBean().getUserName());
        }
        Uri bmpUri = null;
        String path = FileUtils.getExtraPath("DCIM");
        File appDir = new File(path, "Camera");
        if (!appDir.exists()) {
            // Creates only the last folder level, and its result is not checked; a missing parent
            // shows up as an exception below.
            appDir.mkdir();
        }

        String fileName = MD5.md5(url) + ".jpg";
        File file = new File(appDir, fileName);
        try {
            if (file.exists()){//如果图片已经存在，那么不在重新保存
                bmpUri = Uri.fromFile(file);
                return bmpUri;
            }
            file.createNewFile();
            // The stream is closed even if compress throws; quality 100 keeps the JPEG at maximum
            // quality.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            bmpUri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            T.showShort(this, "下载或分享图片失败");
            e.printStackTrace();
        } catch (IOException e) {
            T.showShort(this, "下载或分享图片失败");
            e.printStackTrace();
        } catch (Exception e) {
            T.showShort(this, "下载或分享图片失败");
            e.printStackTrace();
        }
        if (bmpUri == null) {
            // A partial file would otherwise be handed out as this url's saved image next time.
            file.delete();
        }
        try {

            // Also registers the image with MediaStore. On the failure path the file has been
            // deleted, so this can throw FileNotFoundException, which is only logged.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the file, so gallery apps can list it.
        Uri uri = Uri.fromFile(file);
        scannerIntent.setData(uri);
        sendBroadcast(scannerIntent);
        return bmpUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == SHARE_CODE){
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                MyLog.d(TAG, "GALLERY_REQUEST_CODE PERMISSION_GRANTED");
                if (!TextUtils.isEmpty(mapUrl.get(index))) {
                    share(mapUrl.get(index));
                }
            } else {
                MyLog.d(TAG, "GALLERY_REQUEST_CODE PERMISSION_DENIED");
            }
        }else if(requestCode == DOWNLOAD_CODE){
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                MyLog.d(TAG, "GALLERY_REQUEST_CODE PERMISSION_GRANTED");
                if (!TextUtils.isEmpty(mapUrl.get(index))) {
                    // Repeats downloadClick's download for the current page once the permissions
                    // are granted.
                    final String url = mapUrl.get(index);
                    app.showDialog(this);
                    imageLoaderUtil.downloadImage(ZoomViewPagerActivity.this, url, new DownloadDelegate() {
                        @Override
                        public void onSuccess(String path, Bitmap bitmap) {

                            app.disMissDialog();
                            Uri uri = getLocalBitmapUri(bitmap, url);

                            if (uri != null) {
                                T.showShort(ZoomViewPagerActivity.this, getResources().getString(R.string.download_image_success));
                            }
                        }

                        @Override
                        public void onFailed(String path) {
                            app.disMissDialog();
                            T.showShort(ZoomViewPagerActivity.this, getResources().getString(R.string.download_image_fail));
                        }
                    });
                }
            } else {
                MyLog.d(TAG, "GALLERY_REQUEST_CODE PERMISSION_DENIED");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 为图片添加水印
     * @param bitmap 原图片
     * @param water 水印文字
     * @return 生成水印后的图片
     */
    public Bitmap addWaterMarking(Bitmap bitmap, String water) {
        int width = bitmap.getWidth();
        int hight = bitmap.getHeight();
        Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        Paint photoPaint = new Paint();
        photoPaint.setDither(true); // 获取跟清晰的图像采样
        photoPaint.setFilterBitmap(true);// 过滤一些

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());// 得到需要截图的大小
        Rect dst = new Rect(0, 0, width, hight);// 得到要画的范围

        canvas.drawBitmap(bitmap, src, dst, photoPaint);// 把要画的图片画到指定好得范围内

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(18);
        // ARGB color: partly transparent white.
        textPaint.setColor(Color.parseColor("#aeffffff"));

        canvas.drawText(water,width - textPaint.measureText(water,0,water.length())-20,hight-20,textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return icon;
    }

    /**
     * 编辑图片
     * @param view
     */
    public void editClick(View view) {
        Intent intent = new Intent(this,GraffitiActivity.class);
        intent.putExtra("imagePath",mapUrl.get(index));
        intent.putExtra("index", index);
        startActivity(intent);

        finish();

    }

    /**
     * Builds one page per entry of imageUrls. It is also the image utility's loading listener,
     * whose callbacks feed imageHandler.
     */
    class SamplePagerAdapter extends PagerAdapter implements GlideImageLoaderStrategy.OnImageLoadingListener {
        private ImageLoader imageLoader;
        private LayoutInflater inflater;

        public SamplePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Reads the activity's list, so any change to it must be followed by
            // notifyDataSetChanged.
            return imageUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.item_zoompager_image, container, false);
            assert imageLayout != null;
            final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
            if (index == position) {
                app.showDialog(ZoomViewPagerActivity.this);
            }
            imageLoader = new ImageLoader.Builder().url(CommonUtils.changeSDCardPath(imageUrls.get(position))).
                    imgView(photoView).
                    placeHolder(R.mipmap.ic_loading).
                    errorHolder(R.mipmap.ic_load_fail).
                    callback(false).build();
            imageLoaderUtil.loadShareImage(getApplicationContext(),imageLoader, new BitmapImageViewTarget(photoView) {
                @Override
                public void onResourceReady(Bitmap bmp, GlideAnimation anim) {
                    // Recording the URL here, only after a successful load, is what lets download
                    // and share act on this page.
                    mapUrl.put(position, CommonUtils.changeSDCardPath(imageUrls.get(position)));

                    photoView.setImageBitmap(bmp);
                    if(isShow == 0 || isShow == 4) {
                        shareBtn.setVisibility(View.GONE);
                    }else{
                        shareBtn.setVisibility(View.VISIBLE);
                    }
                    if(isShow == 4){
                        findViewById(R.id.edit_image).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.edit_image).setVisibility(View.GONE);
                    }
                    // Each loaded page binds a new listener, but the click reads mapUrl with index
                    // at click time, so it always shares the page on screen.
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                MyLog.d(TAG, "CAMERA READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
                                if (!TextUtils.isEmpty(mapUrl.get(index))) {
                                    share(mapUrl.get(index));
                                }
                            } else {
                                MyLog.d(TAG, "申请权限 CAMERA READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
                                ActivityCompat.requestPermissions(ZoomViewPagerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_CODE);
                            }
                        }
                    });

                    Drawable drawableBmp = new BitmapDrawable(getResources(),bmp);
                    app.disMissDialog();
                    // The message carries this page's position in arg1, the thumbnail in obj and
                    // the URL under "model", all of which the handler needs for the full-size
                    // reload.
                    Message message = imageHandler.obtainMessage();
                    message.what = CORD;
                    message.arg1 = position;
                    message.obj = drawableBmp;
                    Bundle bundle = new Bundle();
                    bundle.putString("model", CommonUtils.changeSDCardPath(imageUrls.get(position)));
                    message.setData(bundle);
                    // Waits TIME (1000 ms) before the handler looks for a full-size version.
                    imageHandler.sendMessageDelayed(message,TIME);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    app.disMissDialog();
                }
            });
            // Points the utility's loading callbacks at this adapter; each page sets the same
            // object again.
            imageLoaderUtil.setImageLoadingListener(this);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A single tap on the photo closes the viewer.
                    finish();
                }
            });
            // Must stay paired with the removal in destroyItem so that liveUrls holds only live
            // pages.
            liveUrls.add(imageUrls.get(position));
            // The returned root view is the page's key object, compared by isViewFromObject.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes this page's entry, at its child index, so liveUrls keeps matching the
            // children.
            liveUrls.remove(container.indexOfChild((View) object));
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key object only when it is the very same view.
            return view == object;
        }

        /**
         * Messages from the loading listener carry no arg1, so arg1 stays 0 and a full-size image
         * they start is recorded for page 0.
         */
        @Override
        public void onSuccess(String model, GlideDrawable resource) {
            app.disMissDialog();
            Message message = new Message();
            message.obj = resource;
            message.what = CORD;
            Bundle bundle = new Bundle();
            bundle.putString("model",model);
            message.setData(bundle);
            // Uses the same CORD path as a page's own load, so the handler treats both in one way.
            imageHandler.sendMessageDelayed(message,TIME);
        }

        @Override
        public void onError(String model) {
            // A failed load only dismisses the loading dialog.
            app.disMissDialog();
        }
    }


    private class ZoomViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps index on the selected page, so download, share, edit and goBack act on it.
            index = arg0;
            // File.separator is "/" on Android, so this prints the same "3/5" form as initData.
            zoom_text.setText((index + 1) + File.separator + imageUrls.size());
        }
    }

    /**
     * Message type that imageHandler turns into a full-size load.
     */
    private final int CORD = 100;
    private final int TIME = 1000;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it runs on the main looper and may touch views.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing or empty model becomes "", so the later contains and equals checks never
            // see null.
            String model = "";
            if(TextUtils.isEmpty(msg.getData().getString("model"))){
                model = "";
            }else{
                model = msg.getData().getString("model");
            }

            Drawable drawableBmp = (Drawable) msg.obj;
            final int page = msg.arg1;

            // Position of the model in the live list (the page's child index), or -1 when the page
            // is gone.
            int position = -1;
            // Takes the first live entry equal to the model; when the same URL is live twice, the
            // first one wins.
            for (int i = 0; i < liveUrls.size(); i++) {
                if (TextUtils.equals(model, liveUrls.get(i))) {
                    position = i;
                    break;
                }

            }
            switch (msg.what) {
                case CORD://加载完小图之后开始加载大图

                    // Only URLs with "&width=" are upgraded. For "x?id=7&width=200&height=300" the
                    // width is read from after "&width=" up to "&height=", here 200.
                    if (model.contains("&width=")) {
                        int start = model.indexOf("&width=");
                        int end = model.indexOf("&height=");
                        final StringBuffer stringBuffer = new StringBuffer();

                        // A width equal to the screen width means the URL is already full size.
                        // Stopping here keeps its own success message from starting the same load
                        // again.
                        if (app.getWidthPixels() == Integer.valueOf(model.substring(start + 7, end))){
                            L.e(TAG, "加载大图完成" + model);


                            break;
                        }
                        // Continues only while the page is live. getChildAt(position) relies on
                        // the pager's children lining up with the live list.
                        if (position != -1) {
                            final ImageView imageView = (ImageView)
                                    (zoomViewPager.getChildAt(position)).
                                            findViewById(R.id.image);
                            // Keeps everything before "&width=" and appends the screen size. On a
                            // 1080x1920 screen the example becomes
                            // "x?id=7&width=1080&height=1920"; anything after the height value is
                            // dropped.
                            stringBuffer.append(model.substring(0, start));
                            stringBuffer.append("&width=" + app.getWidthPixels() + "&height=" + app.getHeightPixels());
                            L.e(TAG, "加载大图地址" + stringBuffer.toString());

                            // The thumbnail serves as both placeholder and error image, so the
                            // page keeps showing it while the large image loads or if that load
                            // fails.
                            ImageLoader imageLoader = new ImageLoader.Builder().url(stringBuffer.toString()).
                                    imgView(imageView).
                                    placeDrawable(drawableBmp).
                                    errorDrawable(drawableBmp).
                                    callback(false).build();
                            imageLoaderUtil.loadShareImage(getApplicationContext(),imageLoader, new BitmapImageViewTarget(imageView) {
                                @Override
                                public void onResourceReady(Bitmap bmp, GlideAnimation anim) {
                                    // Replaces the page's entry with the full-size URL, so later
                                    // downloads and shares use the large image. The page comes
                                    // from the message's arg1.
                                    mapUrl.put(page, stringBuffer.toString());
                                    imageView.setImageBitmap(bmp);

                                    if(isShow == 0 || isShow == 4){
                                        shareBtn.setVisibility(View.GONE);
                                    }else{
                                        shareBtn.setVisibility(View.VISIBLE);
                                    }
                                    if(isShow == 4){
                                        findViewById(R.id.edit_image).setVisibility(View.VISIBLE);
                                    }else {
                                        findViewById(R.id.edit_image).setVisibility(View.GONE);
                                    }

                                    shareBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                MyLog.d(TAG, "CAMERA READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE 有权限");
                                                if (!TextUtils.isEmpty(mapUrl.get(ZoomViewPagerActivity.this.index))) {
                                                    share(mapUrl.get(ZoomViewPagerActivity.this.index));
                                                }
                                            } else {
                                                MyLog.d(TAG, "申请权限 CAMERA READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE");
                                                ActivityCompat.requestPermissions(ZoomViewPagerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_CODE);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                }
                            });

                            L.e(TAG, "加载大图" + model);
                        } else {
                            // The page is no longer live, so there is no view to load into and the
                            // message is dropped.
                            return;
                        }
                    }
                // CORD falls through to here, and both paths end in the same break.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
