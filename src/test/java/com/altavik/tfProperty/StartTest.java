package com.altavik.tfProperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altavik.tfProperty.frame.CustomApplication;
import com.altavik.tfProperty.login.AppLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndLauncherShowsSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        ActivityController<AppLoadingActivity> controller = Robolectric.buildActivity(AppLoadingActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.app_loading_image));
        assertNotNull(controller.get().findViewById(R.id.company_tv));
    }
}
