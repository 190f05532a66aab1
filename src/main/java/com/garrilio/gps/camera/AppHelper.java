package com.garrilio.gps.camera;

import android.os.Environment;

import java.io.File;

public class AppHelper {

    public static float map_zoom_value = 15f;

    /**
     * The app's "My Work" folder in shared storage: GPSGalleryActivity saves into it through
     * MediaStore, MyCapturedActivity lists it.
     */
    public static final String my_work_path = Environment.DIRECTORY_PICTURES + "/My Work";

    public static File MyWorkFolder() {
        return new File(Environment.getExternalStorageDirectory(), my_work_path);
    }
}
