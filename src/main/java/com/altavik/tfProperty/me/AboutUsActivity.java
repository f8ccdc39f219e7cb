/*
 * Shows an "about" screen with a logo and a line made of the app name followed by the installed
 * version name. The title comes from the "titleName" intent extra and is saved and restored under
 * that same key. initContent sets the layout, then finds the views, sizes them and fills in the
 * text, in that order.
 */
package com.altavik.tfProperty.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.user_defined.BaseActivity;

public class AboutUsActivity extends BaseActivity{

    private String titleName;
    private ImageView logoImage;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The title may be null if the caller did not put a "titleName" extra; it is passed to the
        // title bar as is.
        titleName = intent.getStringExtra("titleName");
        initContent();
    }

    @Override
    protected void initContent() {
        setContentLayout(R.layout.activity_about_us);
        iniTitleLeftView(titleName);
        initView();
        initSize();
        initData();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Reads back the value that onSaveState stores under the same "titleName" key.
        titleName = savedInstanceState.getString("titleName");
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putString("titleName",titleName);
    }

    private void initView() {
        logoImage = (ImageView) findViewById(R.id.logo_image);
        versionText = (TextView) findViewById(R.id.version_text);
    }

    private void initSize() {
        app.setMLayoutParam(logoImage,0.24f,0.24f);
        app.setMViewMargin(logoImage,0f,0.45f,0f,0f);
        app.setMTextSize(versionText,16);
        app.setMViewMargin(versionText,0f,0.04f,0f,0f);
    }

    private void initData() {
        String versionName = "";
        try {
            // If the package lookup throws, versionName stays "" and the line shows the app name
            // alone.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The app name and version are joined with no separator between them.
        versionText.setText(getResources().getString(R.string.app_name)+versionName);
    }
}
