/*
 * Opens the system photo picker for several images, reads a GPS position from each picked photo's
 * EXIF tags, and drops a pin for each on a Google map, centred on the first. The picker result and
 * the map can arrive in either order, so both the result callback and onMapReady call AddMarkers,
 * which does nothing until the map exists and at least one position has been read.
 */
package com.garrilio.gps.camera;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows on the map where each picked photo was taken, read from its EXIF GPS tags.
 */
public class MultiImagePickActivity extends AppCompatActivity implements OnMapReadyCallback {

    GoogleMap mGoogleMap;
    /**
     * Filled by the picker callback in pick order, skipping photos without a position.
     */
    List<LatLng> photo_positions = new ArrayList<>();

    /**
     * Registered in a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(),
            new ActivityResultCallback<List<Uri>>() {
                @Override
                public void onActivityResult(List<Uri> uris) {
                    // The picker returns an empty list on cancel, so the screen closes without
                    // showing the map.
                    if (uris.isEmpty()) {
                        finish();
                        return;
                    }

                    int without_position = 0;
                    for (Uri uri : uris) {
                        LatLng position = ReadPosition(uri);
                        if (position == null)
                            without_position++;
                        else
                            photo_positions.add(position);
                    }
                    // Counts rather than lists the photos without a position, e.g. three picked
                    // with one untagged gives "1 photo(s) without location".
                    if (without_position > 0)
                        Toast.makeText(MultiImagePickActivity.this, without_position + " photo(s) without location", Toast.LENGTH_SHORT).show();
                    AddMarkers();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_pick);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.multi_map_fragment)).getMapAsync(this);
        // Only on a fresh start; after the activity is created again, the result goes to the
        // launcher already registered instead of a second picker opening.
        if (savedInstanceState == null)
            launcher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
    }

    /**
     * The GPS tags are only in the original, which ACCESS_MEDIA_LOCATION unlocks.
     */
    private LatLng ReadPosition(Uri uri) {
        try (InputStream input = getContentResolver().openInputStream(MediaStore.setRequireOriginal(uri))) {
            // getLatLong gives null when the tags hold no usable position; the method then returns
            // null, as it does on a read error.
            double[] lat_long = new ExifInterface(input).getLatLong();
            if (lat_long != null)
                return new LatLng(lat_long[0], lat_long[1]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        this.mGoogleMap = mGoogleMap;
        AddMarkers();
    }

    private void AddMarkers() {
        if (mGoogleMap == null || photo_positions.isEmpty())
            return;

        for (LatLng position : photo_positions)
            mGoogleMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
        // Only the first position places the camera, at the shared zoom, so other pins may lie off
        // screen.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(photo_positions.get(0), AppHelper.map_zoom_value));
    }
}
