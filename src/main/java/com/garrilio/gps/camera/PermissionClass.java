package com.garrilio.gps.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions that the home screen's flows need: storage (media images from Android 13 on),
 * camera and location. Any request code but 1001 (media location) comes back as this request.
 */
public class PermissionClass {

    public static final int STORAGE_PERMISSION_REQUEST = 100;

    static Activity activity;

    public PermissionClass(Activity activity) {
        PermissionClass.activity = activity;
    }

    static String[] Permissions() {
        String storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return new String[]{storage, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static boolean HasPermission() {
        for (String permission : Permissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void RequestStoragePermissions() {
        ActivityCompat.requestPermissions(activity, Permissions(), STORAGE_PERMISSION_REQUEST);
    }

    /**
     * True while the system would still explain a refused permission, so it can be asked again.
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : Permissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    /**
     * A permission refused for good can only be granted in this app's settings screen.
     */
    public static void openSettingDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Permissions Required")
                .setMessage("Please allow the permissions in the app settings to use this feature.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
