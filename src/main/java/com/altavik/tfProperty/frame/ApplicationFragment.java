/*
 * Shows the chosen village and opens either its repair list or the village picker. The fragment
 * stays registered with EventBus from onCreate to onDestroy. When a putEnvent arrives on the main
 * thread, it stores the chosen village in the app object and refreshes the name if the view
 * exists.
 */
package com.altavik.tfProperty.frame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.user_defined.BaseFragment;
import com.altavik.tfProperty.villageHelper.RepairListActivity;
import com.altavik.tfProperty.villageHelper.SelectVillageActivity;
import com.altavik.tfProperty.villageHelper.bean.SelectVillageBean;
import com.altavik.tfProperty.villageHelper.event.putEnvent;

import de.greenrobot.event.EventBus;

/**
 * 应用：显示当前小区，可切换小区，进入报事报修
 */
public class ApplicationFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private TextView villageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be stored before initContent, which looks up its children through mView.
        mView = view;
        initContent();
    }

    @Override
    protected void initContent() {
        initBaseTitle("应用");
        setContentLayout(R.layout.fragment_application);
        villageName = (TextView) mView.findViewById(R.id.village_name);
        mView.findViewById(R.id.change_village).setOnClickListener(this);
        mView.findViewById(R.id.repair_entry).setOnClickListener(this);
        showVillage();
    }

    private void showVillage() {
        SelectVillageBean bean = app.getVillageBean();
        villageName.setText(bean == null ? "请选择小区" : bean.getName());
    }

    @Override
    public void onClick(View v) {
        // With no village chosen, the repair entry falls through to the picker, just as the change
        // button does.
        SelectVillageBean bean = app.getVillageBean();
        Bundle bundle = new Bundle();
        if (v.getId() == R.id.repair_entry && bean != null) {
            // The repair list receives the village id and name under the keys id and name.
            bundle.putString("id", bean.getId());
            bundle.putString("name", bean.getName());
            changeToActivity(getMyActivity(), RepairListActivity.class, bundle);
        } else {
            // 切换小区，或还没有选择小区
            bundle.putBoolean("isPut", false);
            bundle.putBoolean("isFrist", false);
            changeToActivity(getMyActivity(), SelectVillageActivity.class, bundle);
        }
    }

    /**
     * 选择小区后保存
     */
    public void onEventMainThread(putEnvent event) {
        // Builds a new bean from the event's id, name and property phone, then stores it app-wide.
        SelectVillageBean bean = new SelectVillageBean();
        bean.setId(event.getId());
        bean.setName(event.getName());
        bean.setProperty_tel(event.getPropertyTel());
        app.setVillageBean(bean, true);
        // villageName is null until the view is created, so an event that arrives earlier is saved
        // but not shown until initContent runs.
        if (villageName != null) {
            showVillage();
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
