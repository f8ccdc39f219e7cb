/*
 * Wraps xUtils HTTP calls. A caller builds a request with a set...Params method or
 * setStringParams, registers listeners, then calls request or requestDownload. The built
 * RequestParams and the returned Cancelable are held in fields, so an instance tracks its latest
 * request and cancelRequest acts on that one. UploadCallback parses text responses as JSON and
 * sends code 200 to the success listener. Other codes go through disposeFailRequest, which may
 * open the login or loading screen, and then reach the fail listener. DownloadCallback saves to a
 * file and reports through the same optional listeners.
 */
package com.altavik.tfProperty.common.network;

import android.content.Context;
import android.content.Intent;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.login.AppLoadingActivity;
import com.altavik.tfProperty.login.LoginActivity;
import com.altavik.tfProperty.util.DESUtils;
import com.altavik.tfProperty.util.L;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.util.T;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CustomNetworkRequest {
    /**
     * Server result codes handled by disposeFailRequest: 1023 clears the session and opens login,
     * 1003 and 1020 open login without clearing, and 10001 restarts at the loading screen.
     */
    private final int Error_1023 = 1023;
    private final int Error_1003 = 1003;
    private final int Error_1020 = 1020;
    private final int Error_10001 = 10001;
    //post请求
    public static final String POST = "post";
    //get请求
    public static final String GET = "get";
    /**
     * 完整的请求地址
     */
    private String url;
    //请求参数封装
    private RequestParams params;
    //可取消请求
    private Callback.Cancelable cancelable;

    /**
     * 返回数据json
     */
    private JSONObject json;
    //请求成功回调
    private OnRequestSuccessListener mRequestSuccessListener;

    //记录日志输出
    private String tag = "CustomNetworkRequest";
    /**
     * Used for the connectivity check, toasts, string resources, preferences and starting
     * activities.
     */
    private Context mContext;

    /**
     * Supplies the token bean, dialog dismissal and the session clearing used for code 1023.
     */
    private CustomApplication app;

    /**
     * Preference file and keys whose values code 1023 resets to empty strings.
     */
    private final String fileName = "put_filename";
    private final String name_key = "put_name_key";
    private final String home_key = "put_home_key";

    public CustomNetworkRequest(Context context) {
        mContext = context;
        // The context's application object must be a CustomApplication, or this cast throws
        // ClassCastException.
        app = (CustomApplication) mContext.getApplicationContext();
    }

    /**
     * @param url        请求地址
     * @param requestMap 请求封装
     * @param tokenFlag  token标示
     */
    public void setRequestParams(String url, Map<String, Object> requestMap, boolean tokenFlag) {
        // Kept so that error reports can name the address that was called.
        this.url = url;
        params = new RequestParams(url);
        // 60000 ms is a 60 second connect timeout; the DES variant sets none and keeps the library
        // default.
        params.setConnectTimeout(60000);
        if (tokenFlag) {
            // When tokenFlag is true, the application's token bean must be non-null or this line
            // throws.
            params.addHeader("Authorization", "Bearer " + app.getTokenBean().getAccessToken());   // 统一在这里加头
        }
        params.addHeader("client", "android");
        // The edition header carries the larger of the saved and installed version codes, from
        // getVersionCode.
        params.addHeader("edition", "" + getVersionCode());
        //遍历添加请求参数
        Iterator<Map.Entry<String, Object>> iter = requestMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            // A null value is sent as an empty string; any other value is sent as its toString, so
            // Integer 5 becomes "5".
            params.addBodyParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
    }

    /**
     * des加密传值
     *
     * @param url
     * @param requestMap
     * @param tokenFlag
     */
    public void setDesRequestParams(String url, Map<String, Object> requestMap, boolean tokenFlag) {
        this.url = url;
        DESUtils desUtils = new DESUtils();
        StringBuffer stringBuffer = new StringBuffer();
        params = new RequestParams(url);
        if (tokenFlag) {
            // This header uses the token's own type as its prefix, while the plain variant always
            // writes "Bearer".
            params.addHeader("Authorization", app.getTokenBean().getTokenType() + " " + app.getTokenBean().getAccessToken());
        }
        params.addHeader("client", "android");
        params.addHeader("edition", "" + getVersionCode());
        //遍历添加请求参数
        Iterator<Map.Entry<String, Object>> iter = requestMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            // Each pair is appended as "key=value&". A null value becomes the text "null" through
            // string concatenation, not an empty string as in the plain variant.
            stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // The trailing "&" is cut off before encryption: {a=1, b=2} gives "a=1&b=2". Math.max
        // keeps an empty map at an empty string instead of a negative substring end. Spaces are
        // then stripped from the cipher text, which is sent as the single field "s".
        params.addBodyParameter("s", desUtils.encrypt(stringBuffer.substring(0, Math.max(stringBuffer.length() - 1, 0))).replaceAll(" ", ""));
    }

    /**
     * @param url            请求地址
     * @param requestMap     请求封装
     * @param multipart      容许上传多类型
     * @param connectTimeout 连接超时时间
     */
    public void setRequestParams(String url, Map<String, Object> requestMap,
                                 boolean multipart, int connectTimeout) {
        this.url = url;
        params = new RequestParams(url);
        // This variant adds no Authorization, client or edition headers.
        params.setMultipart(multipart);
        params.setConnectTimeout(connectTimeout);
        //遍历添加请求参数
        Iterator<Map.Entry<String, Object>> iter = requestMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            // The value object itself is handed to xUtils rather than its string form, with no
            // content type given.
            params.addBodyParameter(entry.getKey(), entry.getValue(), null);
        }
    }

    /**
     * get形式请求
     *
     * @param mUrl     请求地址
     * @param fileName 存储地址
     */
    public void setStringParams(String mUrl, String fileName) {
        // Only prepares a download to the given file path; it must be followed by requestDownload.
        params = new RequestParams(mUrl);
        //保存本地路径
        params.setSaveFilePath(fileName);
        //支持断点下载,如果服务器不支持断点下载，效果等于false
        params.setAutoResume(false);
        //是否在下载是自动升级文件名
        params.setAutoRename(false);
        // 取消的时候是否立即停止下载,不等待callback结束
        params.setCancelFast(true);
    }

    /**
     * 设置请求TAG,用来标记请求
     *
     * @param pTag
     */
    public void setTag(String pTag) {
        this.tag = pTag;
    }

    /**
     * 开始网络请求
     */
    public void request(String method) {
        // When offline, only a toast is shown and the app dialog is dismissed; none of the
        // listeners is called.
        if (!NetUtils.isConnected(mContext)) {
            T.showShort(mContext, "请检查网络连接状态");
            app.disMissDialog();
        } else {
            // One of the set...Params methods must run first so that params is built. A method
            // other than POST or GET starts nothing, and a null method throws NullPointerException
            // from the string switch.
            switch (method) {
                case POST:
                    cancelable = x.http().post(params, new UploadCallback());
                    break;
                case GET:
                    cancelable = x.http().get(params, new UploadCallback());
                    break;
            }
        }
    }

    public void requestDownload() {
        // Unlike request, there is no connectivity check here.
        cancelable = x.http().get(params, new DownloadCallback());
    }

    /**
     * 获取返回的json数据
     *
     * @return
     */
    public JSONObject getJson() {
        // Set only when UploadCallback parses a response, so this is null before the first one. A
        // later unparsable response leaves the previous value in place.
        return json;
    }

    /**
     * 网络取消请求
     */
    public void cancelRequest() {
        // Does nothing before any request has started or once the current one is already
        // cancelled.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
    }

    /**
     * 返回成功的数据
     *
     * @param mJson json数据
     */
    private void onRequestSuccess(JSONObject mJson) {
        if (mRequestSuccessListener != null) {
            mRequestSuccessListener.onRequestSuccess(mJson);
        }
    }

    /**
     * @param msg  返回错误信息
     * @param code 返回的错误码
     */
    private void onRequestFail(String msg, int code) {
        if (mRequestSuccessListener != null) {
            mRequestSuccessListener.onRequestFail(msg, code);
        }
    }

    public void setRequestSuccessListener(OnRequestSuccessListener pRequestSuccessListener) {
        // A null argument is ignored, so passing null cannot remove a listener; a non-null one
        // replaces the previous one.
        if (pRequestSuccessListener != null) {
            mRequestSuccessListener = pRequestSuccessListener;
        }
    }

    public interface OnRequestSuccessListener {
        //成功字符串返回码为200的平台返回数据
        void onRequestSuccess(JSONObject json);

        //返回错误信息
        void onRequestFail(String msg, int code);
    }

    /**
     * 文件上传回调
     */
    class UploadCallback implements Callback.CommonCallback<String>, Callback.ProgressCallback<String> {
        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // The float division turns current 512 of total 2048 into 0.25, which gives 25. With
            // total 0 and current 0 it yields NaN, which casts to 0.
            int percent = (int) (((float) current / (float) total) * 100);
            onRequestLoading(percent);
        }

        @Override
        public void onSuccess(String result) {
            L.i(tag, "onSuccess = " + result);
            try {
                // If parsing fails, the exception goes to the catch below before json is assigned.
                json = new JSONObject(result);
                // A response without "code" reads as 0 through optInt and takes the failure
                // branch.
                switch (json.optInt("code")) {
                    case 200:// 标示请求数据返回正常
                        //将json数据返回出去
                        onRequestSuccess(json);
                        break;
                    default:
                        //请求对话错误信息弹出
                        disposeFailRequest(json.optInt("code"), mContext, json.optString("msg"));
                        onRequestFail(json.optString("msg"), json.optInt("code"));
                        MobclickAgent.reportError(mContext, "调用方法：" + url + "\nCODE：" + json.optInt("code") + "\n错误信息：" + json.optString("msg"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                T.showLong(mContext, mContext.getResources().getString(R.string.act_fail));
                onRequestError(e.toString());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            L.i(tag, "onError = " + ex.toString());
            String msg = "";
            if (ex instanceof HttpException) {
                HttpException httpException = (HttpException) ex;
                // Only an HttpException adds its code to the toast, so a 404 shows the failure
                // text followed by 404. Other errors show the text alone.
                msg = httpException.getErrorCode() + "";
            }
            T.showLong(mContext, mContext.getResources().getString(R.string.act_fail) + msg);
            onRequestError(ex.toString());
            MobclickAgent.reportError(mContext, "调用方法：" + url + "\n" + "错误信息：" + ex.toString());
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            L.i(tag, "onCancelled = " + cex.toString());
            onRequestCancelled();
        }

        @Override
        public void onFinished() {
            L.i(tag, "onFinished");
            onRequestFinished();
        }
    }

    class DownloadCallback implements Callback.CommonCallback<File>,
            Callback.ProgressCallback<File>, Callback.Cancelable {
        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {
            L.i(tag, "onStarted");
            onRequestStarted();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            L.i(tag, "onLoading");
            // Same percentage as in the upload callback: 512 of 2048 gives 25.
            int progress = (int) (((float) current / (float) total) * 100);
            onRequestLoading(progress);
        }

        @Override
        public void onSuccess(File result) {
            // The File is not forwarded. The success listener receives null and must take the file
            // from the path given to setStringParams.
            onRequestSuccess(null);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onRequestError(ex.toString());
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            L.i(tag, "onCancelled = " + cex.toString());
            onRequestCancelled();
        }

        @Override
        public void onFinished() {
            L.i(tag, "onFinished");
            onRequestFinished();
        }
    }

    /**
     * 请求加载百分比,初始化百分比，加载中的百分比
     */
    private void onRequestLoading(int progress) {
        if (mRequestLoadingListener != null) {
            mRequestLoadingListener.onRequestLoading(progress);
        }
    }

    private void onRequestStarted() {
        if (mRequestLoadingListener != null) {
            mRequestLoadingListener.onRequestStarted();
        }
    }

    public void setRequestLoadingListener(OnRequestLoadingListener pRequestLoadingListener) {
        if (pRequestLoadingListener != null) {
            mRequestLoadingListener = pRequestLoadingListener;
        }
    }

    public interface OnRequestLoadingListener {
        void onRequestLoading(int progress);

        void onRequestStarted();
    }

    private OnRequestLoadingListener mRequestLoadingListener;

    /**
     * 请求错误
     */
    private void onRequestError(String ex) {
        if (mRequestErrorListener != null) {
            mRequestErrorListener.onRequestError(ex);
        }
    }

    public void setRequestErrorListener(OnRequestErrorListener pRequestErrorListener) {
        if (pRequestErrorListener != null) {
            mRequestErrorListener = pRequestErrorListener;
        }
    }

    public interface OnRequestErrorListener {
        void onRequestError(String ex);
    }

    private OnRequestErrorListener mRequestErrorListener;

    /**
     * 请求取消后回调
     */
    private void onRequestCancelled() {
        if (mRequestCancelledListener != null) {
            mRequestCancelledListener.onRequestCancelled();
        }
    }

    public void setRequestCancelledListener(OnRequestCancelledListener pRequestCancelledListener) {
        if (pRequestCancelledListener != null) {
            mRequestCancelledListener = pRequestCancelledListener;
        }
    }

    public interface OnRequestCancelledListener {
        void onRequestCancelled();
    }

    private OnRequestCancelledListener mRequestCancelledListener;

    /**
     * 请求结束回调
     */
    private void onRequestFinished() {
        if (mRequestFinishedListener != null) {
            mRequestFinishedListener.onRequestFinished();
        }
    }

    public void setRequestFinishedListener(OnRequestFinishedListener pRequestFinishedListener) {
        if (pRequestFinishedListener != null) {
            mRequestFinishedListener = pRequestFinishedListener;
        }
    }

    public interface OnRequestFinishedListener {
        void onRequestFinished();
    }

    private OnRequestFinishedListener mRequestFinishedListener;


    /**
     * 处理失败的请求
     *
     * @param code
     * @param mContext
     */
    public void disposeFailRequest(int code, Context mContext, String msg) {
        // 1023, 1003 and 1020 share a branch, and only 1023 goes on to clear the stored session.
        switch (code) {
            case Error_1023:
            case Error_1003:
            case Error_1020:
                if (code == Error_1023) {
                    SPUtils.setSP(mContext, fileName, name_key, "");
                    SPUtils.setSP(mContext, fileName, home_key, "");
                    app.clearTokenInfo();
                    app.clearUserInfo();
                }
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                break;
            case Error_10001:
                Intent intent1 = new Intent(mContext, AppLoadingActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing task, so the loading
                // activity becomes the new root.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent1);
        }
        // The server message is shown as a toast for every code, including ones not matched above.
        T.showShort(mContext, msg);
    }

    /**
     * 获取版本号
     *
     * @return 保存的版本号与当前应用版本号中较大的一个
     */
    private int getVersionCode() {
        int code = 0;
        try {
            // If the saved value cannot be cast to an int, the exception skips the
            // installed-version lookup and the method returns 0.
            code = (int) SPUtils.getSp(app.getApplicationContext(), "version_info", "code_key", 0);
            int localCode = app.getApplicationContext().getPackageManager().
                    getPackageInfo(app.getApplicationContext().getPackageName(), 0).versionCode;
            // Returns the larger value: saved 12 and installed 10 give 12, while saved 0 and
            // installed 10 give 10.
            if (localCode > code) {
                code = localCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

}
