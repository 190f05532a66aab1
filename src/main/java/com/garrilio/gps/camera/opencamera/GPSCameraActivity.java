/*
 * Screen with no layout of its own that launches the camera app to write into a fixed cache file
 * through a FileProvider Uri. On success it points EUGeneralHelper.selected_gallery_uri at that
 * file and opens GPSGalleryActivity; it finishes after either outcome.
 */
package com.garrilio.gps.camera.opencamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.garrilio.gps.camera.EUGeneralHelper;
import com.garrilio.gps.camera.GPSGalleryActivity;

import java.io.File;

/**
 * Takes a photo with the device camera, then hands it to GPSGalleryActivity the same way as a
 * cropped gallery photo, which gives it the location and saves it.
 */
public class GPSCameraActivity extends AppCompatActivity {

    File photo_file;

    ActivityResultLauncher<Uri> camera_launcher = registerForActivityResult(new ActivityResultContracts.TakePicture(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean taken) {
                    if (taken) {
                        EUGeneralHelper.selected_gallery_uri = Uri.fromFile(photo_file);
                        startActivity(new Intent(GPSCameraActivity.this, GPSGalleryActivity.class));
                    }
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same name each time, so every capture overwrites the previous one in the cache.
        photo_file = new File(getCacheDir(), "camera_photo.jpg");
        // Launches only on first creation, so a screen created again waits for the pending result
        // instead of opening the camera twice.
        if (savedInstanceState == null)
            camera_launcher.launch(FileProvider.getUriForFile(this, getPackageName() + ".provider", photo_file));
    }
}
