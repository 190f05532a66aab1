package com.garrilio.gps.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppHelper {

    public static float map_zoom_value = 15f;

    /**
     * The app's "My Work" folder: GPSGalleryActivity saves into it, MyCapturedActivity lists it.
     */
    public static File MyWorkFolder(Context context) {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "My Work");
        folder.mkdirs();
        return folder;
    }
}
