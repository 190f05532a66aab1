package com.garrilio.gps.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startShowsHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionClass.Permissions());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.start_lin_camera).getVisibility() == View.VISIBLE);
        assertTrue(activity.saved_locations_query.database.isOpen());
    }
}
