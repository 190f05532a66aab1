/*
 * Takes the photo path from EUGeneralHelper.selected_gallery_uri, decodes it for display and finds
 * a last known position from the enabled providers. On Save it writes that position into the
 * photo's EXIF tags, then copies the file into a new MediaStore image entry. onCreate sets
 * photo_location once and SavePhoto only reads it, so a position missing at start stays missing
 * until the screen is created again.
 */
package com.garrilio.gps.camera;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Shows the photo in EUGeneralHelper.selected_gallery_uri with the device's last known position,
 * and saves a copy with that position in its EXIF tags into the My Work folder, through MediaStore
 * so that the gallery knows it.
 */
public class GPSGalleryActivity extends AppCompatActivity {

    File photo_file;
    /**
     * Stays null when no enabled provider has a last known location; SavePhoto then refuses to
     * save.
     */
    Location photo_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_gallery);

        // The photo is a file of the app's own: the crop or the camera photo in the cache.
        photo_file = new File(EUGeneralHelper.selected_gallery_uri.getPath());
        ImageView img_photo = findViewById(R.id.gallery_img_photo);
        TextView txt_location = findViewById(R.id.gallery_txt_location);
        img_photo.setImageBitmap(BitmapFactory.decodeFile(photo_file.getPath()));

        LocationManager location_manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; the first one in that order that
        // returns a position wins, and once photo_location is set no later provider is asked.
        for (String provider : location_manager.getProviders(true)) {
            if (photo_location == null)
                photo_location = location_manager.getLastKnownLocation(provider);
        }

        if (photo_location == null)
            txt_location.setText("No location found");
        else
            txt_location.setText(LocationText(photo_location.getLatitude(), photo_location.getLongitude()));

        findViewById(R.id.gallery_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavePhoto();
            }
        });
    }

    private String LocationText(double latitude, double longitude) {
        String text = "Lat " + latitude + ", Long " + longitude;
        try {
            // Asks for one address; a geocoder failure is only logged, so the text falls back to
            // the coordinates alone, e.g. "Lat 12.5, Long -3.25".
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                text += "\n" + addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    private void SavePhoto() {
        if (photo_location == null) {
            Toast.makeText(this, "No location found, photo not saved", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The EXIF tags are written into the cached file itself before the copy, so the
            // MediaStore copy carries the position.
            ExifInterface exif = new ExifInterface(photo_file.getAbsolutePath());
            exif.setLatLong(photo_location.getLatitude(), photo_location.getLongitude());
            exif.saveAttributes();

            ContentValues values = new ContentValues();
            // GPS_ followed by the current time in milliseconds keeps names apart between saves.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "GPS_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, AppHelper.my_work_path);
            Uri saved_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream output = getContentResolver().openOutputStream(saved_uri)) {
                Files.copy(photo_file.toPath(), output);
            }
            Toast.makeText(this, "Photo saved in My Work", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Photo could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
