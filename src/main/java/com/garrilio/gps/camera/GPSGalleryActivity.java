package com.garrilio.gps.camera;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Shows the photo in EUGeneralHelper.selected_gallery_uri with the device's last known position,
 * and saves a copy with that position in its EXIF tags into the My Work folder.
 */
public class GPSGalleryActivity extends AppCompatActivity {

    Location photo_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_gallery);

        ImageView img_photo = findViewById(R.id.gallery_img_photo);
        TextView txt_location = findViewById(R.id.gallery_txt_location);
        img_photo.setImageURI(EUGeneralHelper.selected_gallery_uri);

        LocationManager location_manager = (LocationManager) getSystemService(LOCATION_SERVICE);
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

        File photo_file = new File(AppHelper.MyWorkFolder(this), "GPS_" + System.currentTimeMillis() + ".jpg");
        try {
            try (InputStream input = getContentResolver().openInputStream(EUGeneralHelper.selected_gallery_uri);
                 OutputStream output = new FileOutputStream(photo_file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = input.read(buffer)) > 0)
                    output.write(buffer, 0, length);
            }
            ExifInterface exif = new ExifInterface(photo_file.getAbsolutePath());
            exif.setLatLong(photo_location.getLatitude(), photo_location.getLongitude());
            exif.saveAttributes();
            StartActivity.getImageContentUri(this, photo_file);
            Toast.makeText(this, "Photo saved in My Work", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            photo_file.delete();
            Toast.makeText(this, "Photo could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
