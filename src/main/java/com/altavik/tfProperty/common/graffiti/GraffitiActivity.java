/*
 * Lets the user draw over an image named in the intent, then saves the result to the gallery or
 * hands it back to an editing screen. The "imagePath" extra is downloaded through imageLoaderUtil,
 * and onSuccess writes it to a cache file before it creates the GraffitiView, so mGraffitiView
 * stays null and the controls do nothing until the load ends. A seek bar picks the pen colour, and
 * four swatches pick the pen width, with selectSize tying the chosen swatch to paintSizes. Saving
 * takes two steps: onClick sets saveFlag and calls the view's save(), and the view returns the
 * bitmap through onSaved, which writes a JPEG and then posts an EditDrawEvent and finishes, or
 * registers the file with the gallery. A tap without movement on the drawing shows or hides the
 * control panel after a delay.
 */
package com.altavik.tfProperty.common.graffiti;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.event.EditDrawEvent;
import com.altavik.tfProperty.common.imageloader.DownloadDelegate;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.util.CommonUtils;
import com.altavik.tfProperty.util.FileUtils;
import com.altavik.tfProperty.util.ImageFactory;
import com.altavik.tfProperty.util.T;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xutils.common.util.MD5;

public class GraffitiActivity extends BaseActivity implements DownloadDelegate, View.OnClickListener, GraffitiView.GraffitiListener, View.OnTouchListener {

    public static final int RESULT_ERROR = -111;
    /**
     * Bundle key under which onSaveState stores mGraffitiParams and onRestoreState reads it back.
     */
    public static final String KEY_PARAMS = "key_graffiti_params";
    public static final String KEY_IMAGE_PATH = "key_image_path";
    private boolean mIsBusy = false;
    /**
     * Read from the "type" extra; it is -1 when the extra is absent.
     */
    private int mType;
    /**
     * Read from the "index" extra (0 when absent) and returned unchanged in the EditDrawEvent
     * bundle.
     */
    private int mIndex;
    private boolean mIsStatic = false;

    private GraffitiView mGraffitiView;
    private FrameLayout mFrameLayout;
    private LinearLayout graffitiControl;
    private ImageView imageUndo;
    private ImageView imageClear;
    private ImageView imageBack;
    private RelativeLayout linearMiddle;
    private RelativeLayout linearBottom;
    private TextView savePhoto;
    private TextView operation;
    private View middleFirst;
    private View middleSecond;
    private View bottomFirst;
    private View bottomSecond;
    private SeekBar mSeekBar;
    private ImageView imageMini;
    private ImageView imageSmall;
    private ImageView imageMedium;
    private ImageView imageLarge;

    /**
     * Both fades are built in initListener and played by showView and hideView on the control
     * panel.
     */
    private AlphaAnimation mViewShowAnimation;
    private AlphaAnimation mViewHideAnimation;
    /**
     * Posted to and removed from graffitiControl by onTouch, which needs the same Runnable
     * instances so removeCallbacks can cancel a pending toggle.
     */
    private Runnable mHideDelayRunnable;
    private Runnable mShowDelayRunnable;

    /**
     * Pointer position at ACTION_DOWN; onTouch compares it with the up position to tell a tap from
     * a stroke.
     */
    private float startX = 0;
    private float startY = 0;

    /**
     * Carries the source image path and the drawing-view settings (eraser path, drawable-outside
     * flag, panel delay); it is saved and restored as one Parcelable.
     */
    private GraffitiParams mGraffitiParams = new GraffitiParams();
    /**
     * Turns a seek-bar ratio between 0 and 1 into a pen colour.
     */
    private ColorPickGradient mColorPickGradient = new ColorPickGradient();
    /**
     * Index 0 to 3 that selects both the pen width in paintSizes and the swatch (mini, small,
     * medium, large) that shows the current colour.
     */
    private int selectSize = 0;
    /**
     * Pen widths by swatch, e.g. selectSize 2 gives setPaintSize(15).
     */
    private int[] paintSizes = {5, 10, 15, 20};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_graffiti);
        // The layout must be set first, because every init step looks up views in it.
        initContent();
    }

    @Override
    protected void initContent() {
        // Views are found first, since the sizing, listener, data and colour-bar steps all use
        // these fields; initData starts the download, whose callback also needs mFrameLayout.
        initView();
        initSize();
        initListener();
        initData();
        initColorBar();
    }

    @Override
    protected void onDestroy() {
        // Only requests a collection before teardown; the VM may ignore it.
        System.gc();
        super.onDestroy();
    }

    public void initView(){
        // The dialog is dismissed in onSuccess or onFailed, once the download has ended.
        app.showDialog(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.graffiti_container);
        //控制按钮
        imageUndo = (ImageView) findViewById(R.id.image_undo);
        imageClear = (ImageView) findViewById(R.id.image_clear);
        imageBack = (ImageView) findViewById(R.id.image_back);
        graffitiControl = (LinearLayout) findViewById(R.id.graffiti_control);
        linearMiddle = (RelativeLayout) findViewById(R.id.linear_middle);
        linearBottom = (RelativeLayout) findViewById(R.id.linear_bottom);
        savePhoto = (TextView) findViewById(R.id.tv_save_photo);
        operation = (TextView) findViewById(R.id.tv_operation);
        middleFirst = findViewById(R.id.middle_first);
        middleSecond = findViewById(R.id.middle_second);
        bottomFirst = findViewById(R.id.bottom_first);
        bottomSecond = findViewById(R.id.bottom_second);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        imageMini = (ImageView) findViewById(R.id.check_image_mini);
        imageSmall = (ImageView) findViewById(R.id.check_image_small);
        imageMedium = (ImageView) findViewById(R.id.check_image_medium);
        imageLarge = (ImageView) findViewById(R.id.check_image_large);
    }

    public void initSize(){
        // Sizes and margins below go to the app helpers as fractional values, such as 0.26f for
        // the control panel and 0.002f for the divider views, rather than fixed pixel values.
        app.setMLayoutParam(graffitiControl, 1, 0.26f);
        app.setMLayoutParam(linearMiddle, 1, 0.13f);
        app.setMLayoutParam(linearBottom, 1, 0.13f);
        app.setMLayoutParam(findViewById(R.id.line1), 1, 0.002f);
        app.setMLayoutParam(findViewById(R.id.line2), 1, 0.002f);
        app.setMLayoutParam(middleFirst, 0.002f, 1);
        app.setMLayoutParam(middleSecond, 0.002f, 1);
        app.setMLayoutParam(bottomFirst, 0.002f, 1);
        app.setMLayoutParam(bottomSecond, 0.002f, 1);
        app.setMViewMargin(middleFirst, 0.22f, 0.013f, 0, 0.013f);
        app.setMViewMargin(middleSecond, 0.54f, 0.013f, 0, 0.013f);
        app.setMViewMargin(bottomFirst, 0.22f, 0.013f, 0, 0.013f);
        app.setMViewMargin(bottomSecond, 0.54f, 0.013f, 0, 0.013f);
        app.setMViewMargin(imageUndo, 0.026f, 0, 0, 0);
        app.setMViewMargin(imageClear, .04f, 0, .02f, 0);
        app.setMViewMargin(imageBack, .09f, 0, .09f, 0);
        app.setMLayoutParam(savePhoto, 0.32f, 1);
        // Both text buttons get the same text size through the app helper.
        app.setMTextSize(savePhoto, 15);
        app.setMTextSize(operation, 15);
        app.setMViewMargin(mSeekBar, .026f, 0, 0, .026f);
        app.setMLayoutParam(imageMini, .02f, .02f);
        app.setMLayoutParam(imageSmall, .03f, .03f);
        app.setMLayoutParam(imageMedium, .04f, .04f);
        app.setMLayoutParam(imageLarge, .05f, .05f);
        app.setMViewMargin(imageMini, .026f, 0,0,0);
        app.setMViewMargin(imageSmall, .04f, 0, 0, 0);
        app.setMViewMargin(imageMedium, .04f, 0, 0, 0);
        app.setMViewMargin(imageLarge, .04f, 0, 0, 0);
    }

    public void initListener() {
        savePhoto.setOnClickListener(this);
        operation.setOnClickListener(this);
        imageUndo.setOnClickListener(this);
        imageClear.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        imageMini.setOnClickListener(this);
        imageSmall.setOnClickListener(this);
        imageMedium.setOnClickListener(this);
        imageLarge.setOnClickListener(this);

        // Moving the bar recolours the pen and the currently selected width swatch, so the swatch
        // always previews the active colour.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float cast matters: with int division every progress below the maximum would
                // give 0. For example, progress 50 of max 100 gives 0.5f.
                float ratio = (float) progress / mSeekBar.getMax();
                // mGraffitiView exists only after onSuccess; before the image loads the bar does
                // nothing.
                if (mGraffitiView == null) {
                    return;
                }
                mGraffitiView.setColor(mColorPickGradient.getColor(ratio));
                // A new oval drawable is built on each change; only the swatch at selectSize gets
                // it, and the other three keep their gray background.
                GradientDrawable generalDrawable = new GradientDrawable();
                generalDrawable.setColor(mColorPickGradient.getColor(ratio));
                generalDrawable.setShape(GradientDrawable.OVAL);
                switch (selectSize){
                    case 0:
                        imageMini.setBackgroundDrawable(generalDrawable);
                        break;
                    case 1:
                        imageSmall.setBackgroundDrawable(generalDrawable);
                        break;
                    case 2:
                        imageMedium.setBackgroundDrawable(generalDrawable);
                        break;
                    case 3:
                        imageLarge.setBackgroundDrawable(generalDrawable);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Fade in and fade out, each lasting 500 ms.
        mViewShowAnimation = new AlphaAnimation(0, 1);
        mViewShowAnimation.setDuration(500);
        mViewHideAnimation = new AlphaAnimation(1, 0);
        mViewHideAnimation.setDuration(500);
        // Wrapping the calls in fields lets onTouch cancel a pending show or hide by identity
        // before it posts a new one.
        mHideDelayRunnable = new Runnable() {
            @Override
            public void run() {
                hideView(graffitiControl);
            }
        };
        mShowDelayRunnable = new Runnable() {
            @Override
            public void run() {
                showView(graffitiControl);
            }
        };
    }

    public void initData(){
        //获取图片地址
        mGraffitiParams.mImagePath = getIntent().getStringExtra("imagePath");
        // Missing extras fall back to -1 for type and 0 for index; a missing imagePath leaves
        // mImagePath null and is still passed to the loader.
        mType = getIntent().getIntExtra("type", -1);
        mIndex = getIntent().getIntExtra("index", 0);

        // The result comes back through this activity's onSuccess or onFailed, and either one
        // dismisses the dialog opened in initView.
        imageLoaderUtil.downloadImage(this, mGraffitiParams.mImagePath, this);
        // The starting swatch state matches selectSize 0 and the red pen colour that onSuccess
        // sets: mini is red and the rest are gray.
        imageMini.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.holo_red_dark)));
        imageSmall.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
        imageMedium.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
        imageLarge.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));

    }

    private void initColorBar(){
        // The shader is rebuilt for each size the drawable gets, so the gradient from
        // ColorPickGradient's colour and position arrays always spans the bar's full width and
        // height.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, width, height,
                        ColorPickGradient.PICK_COLOR_BAR_COLORS, ColorPickGradient.PICK_COLOR_BAR_POSITIONS, Shader.TileMode.REPEAT);
            }
        };

        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        // The corner radius is 1% of the screen width reported by app; for example, 1080 px gives
        // 10.8.
        paint.setCornerRadius((float) (app.getWidthPixels() * 0.01));
        paint.setShaderFactory(shaderFactory);
        mSeekBar.setProgressDrawable(paint);
    }
    /**
     * Builds an oval filled with one colour; the swatches use it for both the gray and the
     * selected states.
     */
    private GradientDrawable setBackgroundDrawable(int color){
        GradientDrawable generalDrawable = new GradientDrawable();
        generalDrawable.setColor(color);
        generalDrawable.setShape(GradientDrawable.OVAL);
        return generalDrawable;
    }

    /**
     * Euclidean distance between the first two pointers; the event must carry at least two
     * pointers. For example, pointers at (0,0) and (3,4) give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Replaces the whole params object with the one stored under KEY_PARAMS, including the
        // image path and view settings.
        mGraffitiParams = savedInstanceState.getParcelable(KEY_PARAMS);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putParcelable(KEY_PARAMS, mGraffitiParams);
    }

    @Override
    public void onSuccess(String path, Bitmap bitmap) {
        // The downloaded bitmap is freed at once; the drawing view is built from the file that the
        // next steps write, not from this object.
        bitmap.recycle();//释放图片资源
        // A fresh cache file receives the processed copy of the source.
        final File cacheFile = CommonUtils.getImageFile(false, this);
        final String cacheFilePath = cacheFile.getAbsolutePath();
        String localPath = path.replaceAll("file://","");
        try {
            // A failure here is only logged, so getBitmap below then reads whatever the cache file
            // holds.
            ImageFactory.ratioAndGenThumb(localPath, cacheFilePath, 480, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view gets the cached bitmap, the eraser settings from mGraffitiParams and this
        // activity as listener, which receives onSaved, onError and onReady.
        mGraffitiView = new GraffitiView(this, ImageFactory.getBitmap(cacheFilePath), mGraffitiParams.mEraserPath, mGraffitiParams.mEraserImageIsResizeable, this);
        mGraffitiView.setIsDrawableOutside(mGraffitiParams.mIsDrawableOutside);
        mGraffitiView.setOnTouchListener(this);
        //设置默认画笔大小
        mGraffitiView.setPaintSize(paintSizes[selectSize]);
        mGraffitiView.setColor(getResources().getColor(android.R.color.holo_red_dark));
        // Added only now, so the click, seek and touch handlers stay inert until the image has
        // loaded.
        mFrameLayout.addView(mGraffitiView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        app.disMissDialog();
    }

    @Override
    public void onFailed(String path) {
        // The dialog must be dismissed here too, because no drawing view will be created, and the
        // toast shows the failing path.
        app.disMissDialog();
        T.showShort(this, "图片错误:" + path);
    }

    @Override
    public void onClick(View view) {
        // Until the image has loaded there is no drawing view; only back works then.
        if (mGraffitiView == null && view.getId() != R.id.image_back) {
            return;
        }
        switch (view.getId()) {
            // Undo and clear act only on the drawing view; they touch neither the swatches nor
            // selectSize.
            case R.id.image_undo:
                mGraffitiView.undo();
                break;
            case R.id.image_clear:
                mGraffitiView.clear();
                break;
            // Each size case sets selectSize, applies its width, paints its own swatch in the
            // current pen colour and resets the other three to gray.
            case R.id.check_image_mini:
                selectSize = 0;
                mGraffitiView.setPaintSize(paintSizes[selectSize]);
                imageMini.setBackgroundDrawable(setBackgroundDrawable(mGraffitiView.getColor()));
                imageSmall.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageMedium.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageLarge.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                break;
            case R.id.check_image_small:
                selectSize = 1;
                mGraffitiView.setPaintSize(paintSizes[selectSize]);
                imageMini.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageSmall.setBackgroundDrawable(setBackgroundDrawable(mGraffitiView.getColor()));
                imageMedium.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageLarge.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                break;
            case R.id.check_image_medium:
                selectSize = 2;
                mGraffitiView.setPaintSize(paintSizes[selectSize]);
                imageMini.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageSmall.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageMedium.setBackgroundDrawable(setBackgroundDrawable(mGraffitiView.getColor()));
                imageLarge.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                break;
            case R.id.check_image_large:
                selectSize = 3;
                mGraffitiView.setPaintSize(paintSizes[selectSize]);
                imageMini.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageSmall.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageMedium.setBackgroundDrawable(setBackgroundDrawable(getResources().getColor(android.R.color.darker_gray)));
                imageLarge.setBackgroundDrawable(setBackgroundDrawable(mGraffitiView.getColor()));
                break;
            case R.id.image_back:
                // Allowed before the image loads, thanks to the guard above.
                finish();
                break;
            case R.id.tv_save_photo:
                //保存到相册
                saveFlag = false;
                mGraffitiView.save();
                break;
            case R.id.tv_operation:
                //保存到编辑
                saveFlag = true;
                mGraffitiView.save();
                break;
        }
    }
    /**
     * Selects the onSaved branch: true means return to the editor, false means save to the
     * gallery.
     */
    private boolean saveFlag = false;
    @Override
    public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {
        // Only the drawing is written, so the eraser bitmap is freed straight away.
        if (bitmapEraser != null) {
            bitmapEraser.recycle();
        }
        if (saveFlag){
            //保存原图
            File appDir = new File(CommonUtils.getImageDirectory(this));
            // A millisecond timestamp gives each editor save a new file name.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);

            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Try-with-resources closes the stream even when compress or flush throws; the
                // JPEG quality is 95.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

                    fos.flush();
                }
            } catch (Exception e) {
                T.showShort(this, "保存失败");
                e.printStackTrace();
                // The write failed, so the editor gets no path and this screen stays.
                bitmap.recycle();
                return;
            }

            //返回到编辑页面
            executeOperation(CommonUtils.getImageDirectory(this)+ File.separator + fileName);
        }else {
            //保存到相册
            String path = FileUtils.getExtraPath("DCIM");
            // The gallery copy goes into DCIM/Camera under the path FileUtils returns, and the
            // folder is created if it is missing.
            File appDir = new File(path, "Camera");
            if (!appDir.exists()) {//文件夹不存在则创建文件夹
                appDir.mkdir();
            }
            // The name comes from the MD5 of the source image path, so saving the same source
            // again overwrites the same file, because FileOutputStream truncates it.
            String fileName = MD5.md5(mGraffitiParams.mImagePath) + ".jpg";
            File file = new File(appDir, fileName);

            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

                    fos.flush();
                }
            } catch (Exception e) {
                T.showShort(this, "保存失败");
                e.printStackTrace();
                // The write failed, so the gallery is not told of the file.
                bitmap.recycle();
                return;
            }
            try {
                // Registers the saved image with MediaStore under fileName; a
                // FileNotFoundException is only logged, and the scan broadcast below is still
                // sent.
                MediaStore.Images.Media.insertImage(this.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan request names the saved file by its file URI.
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            T.showShort(this, "保存到相册");
        }

        // Both failure paths recycle before they return, so each path through this method frees
        // the bitmap exactly once.
        bitmap.recycle();
    }

    @Override
    public void onError(int i, String msg) {
        // Errors reported by the drawing view only show a toast; the activity stays open.
        T.showShort(this, "图片错误:" + msg);
    }

    @Override
    public void onReady() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap needs exactly zero movement: down at (100,200) and up at (100,200) toggles
                // the panel, while any shift, even one pixel, counts as a stroke and leaves the
                // panel alone.
                if (((event.getX() - startX) == 0) && ((event.getY() - startY) == 0)) {
                    // Pending toggles are cancelled first, so quick repeated taps leave at most
                    // one show or hide queued.
                    graffitiControl.removeCallbacks(mHideDelayRunnable);//移除线程
                    graffitiControl.removeCallbacks(mShowDelayRunnable);
                    if (graffitiControl.getVisibility() == View.GONE) {
                        // The panel's current visibility decides the action: a hidden panel is
                        // shown after mChangePanelVisibilityDelay, and a visible one is hidden.
                        graffitiControl.postDelayed(mShowDelayRunnable, mGraffitiParams.mChangePanelVisibilityDelay);//出现
                    } else {
                        graffitiControl.postDelayed(mHideDelayRunnable, mGraffitiParams.mChangePanelVisibilityDelay);//消失
                    }
                }
                break;
        }
        // Returning false lets the GraffitiView still handle the same event, so drawing works
        // while taps are watched here.
        return false;
    }
    private void showView(View view) {
        // Acts only when the visibility really changes, which stops the fade from replaying on a
        // panel that is already shown; it depends on mGraffitiView, which exists once touches can
        // reach this code.
        if (view.getVisibility() != View.VISIBLE) {
            view.clearAnimation();
            view.startAnimation(mViewShowAnimation);
            view.setVisibility(View.VISIBLE);
            mGraffitiView.setAmplifierScale(-1);
        }
    }

    private void hideView(View view) {
        // Mirrors showView: it plays the fade out and sets GONE only when the panel is visible.
        if (view.getVisibility() == View.VISIBLE) {
            view.clearAnimation();
            view.startAnimation(mViewHideAnimation);
            view.setVisibility(View.GONE);
            mGraffitiView.setAmplifierScale(-1);
        }
    }
    private void executeOperation(String imagePath) {
        // The bundle carries the saved file path and the original index; finish() follows the
        // post, so this screen closes once the event is sent.
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", imagePath);
        bundle.putInt("index", mIndex);
        EventBus.getDefault().post(new EditDrawEvent(bundle));
        finish();
    }
}
