/*
 * Lets a resident file a repair report: it shows the chosen community, prefills name and house
 * number from the last successful submit, and keeps up to nine photo paths in a grid. The adapter
 * reads mList itself, where "add" is kept last while fewer than nine photos are held, so each
 * change is followed by notifyDataSetChanged. Community picks, photo picks and removals from the
 * zoom screen return through onActivityResult by request code; publish uploads all fields and
 * photos, then saves name and house number, posts putRefrshEnvent and finishes.
 */
package com.altavik.tfProperty.villageHelper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.ZoomViewPagerActivity;
import com.altavik.tfProperty.common.event.EditDrawEvent;
import com.altavik.tfProperty.common.network.CustomNetworkRequest;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.util.SPUtils;
import com.altavik.tfProperty.util.T;
import com.altavik.tfProperty.villageHelper.adapter.PhotoBaseAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 发布报事报修：小区、姓名、门牌号、问题描述和最多9张照片
 */
public class putActivity extends BaseActivity {
    /**
     * The file and keys under which the last submitted name and house number are stored.
     */
    private final String fileName = "put_filename";
    private final String name_key = "put_name_key";
    private final String home_key = "put_home_key";
    private final int VILLAGE_CODE = 1;
    private final int PICTURE_CODE = 2;
    private final int ZOOM_CODE = 3;
    private final int MAX = 9;

    private TextView put_village;
    private EditText put_name, put_home, put_remark;
    private PhotoBaseAdapter adapter;
    // 照片路径，最后一项 "add" 为添加按钮
    private ArrayList<String> mList = new ArrayList<>();
    private String community_id, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The caller must pass extras; missing keys fall back to an empty community id and name.
        community_id = bundle.getString("community_id", "");
        name = bundle.getString("name", "");
        // The sentinel is seeded before initContent hands mList to the adapter, so an empty form
        // shows just the add button.
        mList.add("add");
        initContent();
    }

    @Override
    protected void initContent() {
        setContentLayout(R.layout.activity_put);
        iniTitleLeftView("发布报修");
        iniTitleRightView("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publish();
            }
        });
        put_village = (TextView) findViewById(R.id.put_village);
        put_name = (EditText) findViewById(R.id.put_name);
        put_home = (EditText) findViewById(R.id.put_home);
        put_remark = (EditText) findViewById(R.id.put_remark);
        put_village.setText(name);
        // getSp reads a string here because the default is a String, which makes the cast hold.
        put_name.setText((String) SPUtils.getSp(this, fileName, name_key, ""));
        put_home.setText((String) SPUtils.getSp(this, fileName, home_key, ""));
        put_village.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(putActivity.this, SelectVillageActivity.class);
                intent.putExtra("isPut", true);
                intent.putExtra("isFrist", false);
                // The chosen community returns to onActivityResult under VILLAGE_CODE with id and
                // name extras.
                startActivityForResult(intent, VILLAGE_CODE);
            }
        });
        GridView put_grid = (GridView) findViewById(R.id.put_grid);
        adapter = new PhotoBaseAdapter(this, mList);
        put_grid.setAdapter(adapter);
        put_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the sentinel asks for permission first; the picker opens only from
                // requestPermissionsResult.
                if (TextUtils.equals(mList.get(position), "add")) {
                    setPermissions(PHOTO_ID);
                } else {
                    Intent intent = new Intent(putActivity.this, ZoomViewPagerActivity.class);
                    // Passes a copy of mList, which may still hold "add"; the zoom screen's result
                    // under ZOOM_CODE carries the index to delete.
                    intent.putStringArrayListExtra("imageUrls", new ArrayList<>(mList));
                    intent.putExtra("index", position);
                    intent.putExtra("isShow", 4);
                    intent.putExtra("max", MAX);
                    startActivityForResult(intent, ZOOM_CODE);
                }
            }
        });
    }

    @Override
    public void requestPermissionsResult(int id) {
        super.requestPermissionsResult(id);
        if (id == PHOTO_ID) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICTURE_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == VILLAGE_CODE) {
            community_id = data.getStringExtra("id");
            name = data.getStringExtra("name");
            put_village.setText(name);
        } else if (requestCode == PICTURE_CODE) {
            String path = getPath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                // Inserts before the last element, which is "add" while fewer than nine photos are
                // held: [a, add] becomes [a, b, add].
                mList.add(mList.size() - 1, path);
                // 满9张后去掉添加按钮
                if (mList.size() > MAX) {
                    // Nine photos plus the sentinel make size 10, above MAX, so remove(Object)
                    // drops "add" and no more photos can be picked.
                    mList.remove("add");
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == ZOOM_CODE) {
            int index = data.getIntExtra("index", -1);
            if (index >= 0 && index < mList.size()) {
                // remove(int), by position; below nine photos the sentinel is appended back, so
                // nine photos minus one gives eight plus "add".
                mList.remove(index);
                if (!mList.contains("add")) {
                    mList.add("add");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 相册返回的 uri 对应的文件路径
     */
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path; a content uri is resolved through the MediaStore
        // DATA column, and no row gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /**
     * 涂鸦编辑后替换原来的照片
     */
    public void onEventMainThread(EditDrawEvent event) {
        // EditDrawEvent carries an index and an edited image path; a valid index has its entry
        // replaced in place, so the list size and the sentinel stay as they were.
        int index = event.getBundle().getInt("index");
        if (index >= 0 && index < mList.size()) {
            mList.set(index, event.getBundle().getString("imagePath"));
            adapter.notifyDataSetChanged();
        }
    }

    private void publish() {
        final String pro_name = put_name.getText().toString().trim();
        final String house_number = put_home.getText().toString().trim();
        String remark = put_remark.getText().toString().trim();
        // Only the description is required; name, house number and photos may be empty.
        if (TextUtils.isEmpty(remark)) {
            T.showShort(this, "请描述需要报修的问题");
            return;
        }
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so fields go out in this order with the files last.
        requestMap.put("community_id", community_id);
        requestMap.put("pro_name", pro_name);
        requestMap.put("house_number", house_number);
        requestMap.put("remark", remark);
        // 上传文件的请求不带请求头，token 放在参数中
        requestMap.put("access_token", app.getTokenBean().getAccessToken());
        int i = 0;
        // Counts only real photos, so file keys run files[0], files[1], ... with no gap for "add";
        // three photos end at files[2].
        for (String path : mList) {
            if (!TextUtils.equals(path, "add")) {
                requestMap.put("files[" + i++ + "]", new File(path));
            }
        }
        app.showDialog(this);
        networkRequest = getNetWorkRequestInstance();
        networkRequest.setRequestParams("https://proprietor.example/v_11/put/service", requestMap, true, 60000);
        networkRequest.setTag(TAG);
        networkRequest.setRequestSuccessListener(new CustomNetworkRequest.OnRequestSuccessListener() {
            @Override
            public void onRequestSuccess(JSONObject json) {
                app.disMissDialog();
                // Name and house number are saved only after a successful upload, so the next form
                // prefills them; description and photos are not kept.
                SPUtils.setSP(putActivity.this, fileName, name_key, pro_name);
                SPUtils.setSP(putActivity.this, fileName, home_key, house_number);
                // Carries the community of this report, which differs from the launch extras if
                // the user picked another.
                EventBus.getDefault().post(new putRefrshEnvent(community_id, name));
                finish();
            }

            @Override
            public void onRequestFail(String msg, int code) {
                // Failures only close the dialog and leave the form filled for another try.
                app.disMissDialog();
            }
        });
        networkRequest.setRequestErrorListener(new CustomNetworkRequest.OnRequestErrorListener() {
            @Override
            public void onRequestError(String ex) {
                app.disMissDialog();
            }
        });
        networkRequest.request("post");
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }
}
