/*
 * Robolectric tests of the photo flows, run through the activities: the gallery pick and crop from
 * the home screen, saving on the gallery screen with and without a device position, the camera
 * hand-off, the My Work list, and the map of picked photos' positions. Photos are tiny JPEGs
 * written to the cache and geotagged with ExifInterface when a position is given; the device
 * position is set through the shadow LocationManager. Checks read the static selected_gallery_uri
 * and the My Work folder, which the screens under test write.
 */
package com.garrilio.gps.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.exifinterface.media.ExifInterface;

import com.garrilio.gps.camera.opencamera.GPSCameraActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends HostTest {

    /** A small JPEG, with the GPS position in its EXIF tags when one is given. */
    static Uri jpeg(String name, double... lat_long) throws IOException {
        // Each name has its own file under the cache's photos folder, so reusing a name overwrites
        // the earlier photo.
        File file = new File(app().getCacheDir(), "photos/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Exactly two numbers mean a position; none leaves the JPEG untagged, as for b.jpg in the
        // map test.
        if (lat_long.length == 2) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setLatLong(lat_long[0], lat_long[1]);
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    @Test
    public void galleryPhotoIsPickedCroppedAndShown() throws Exception {
        start(true, true);
        // A cancelled pick must show the toast and start nothing more; the same tap then runs
        // again with a real result.
        shadowOf(activity).receiveResult(tap(R.id.start_lin_gallery), Activity.RESULT_CANCELED, null);
        assertEquals("No image Selected", ShadowToast.getTextOfLatestToast());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // Inserted into the shadow MediaStore only to get a content Uri to hand back as the picked
        // photo.
        Uri picked = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(activity).receiveResult(tap(R.id.start_lin_gallery), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next(activity);
        assertEquals(UCropActivity.class.getName(), screen(crop));
        Uri cropped = UCrop.getOutput(crop);
        // The crop output goes to the cache under the picked photo's display name.
        assertEquals(new File(activity.getCacheDir(), "picked.jpg").getPath(), cropped.getPath());

        // Delivering the crop result must open the gallery screen with the cropped Uri stored for
        // it.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertEquals(GPSGalleryActivity.class.getName(), screen(next(activity)));
        assertEquals(cropped, EUGeneralHelper.selected_gallery_uri);
    }

    /** Saves the photo on the gallery screen, with the device's last position where one is given. */
    static void saveOnGalleryScreen(String name, double... lat_long) throws IOException {
        // Without a position nothing is set on the LocationManager, so the gallery screen finds no
        // last known location.
        if (lat_long.length == 2) {
            LocationManager location_manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(location_manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(lat_long[0], lat_long[1]));
        }
        // The file is written untagged each call, so any EXIF position in the saved copy comes
        // from the device position at save time.
        EUGeneralHelper.selected_gallery_uri = jpeg(name);
        // The gallery screen is built after the position is set, since its onCreate reads the last
        // known location only once.
        Robolectric.buildActivity(GPSGalleryActivity.class).setup().get().findViewById(R.id.gallery_btn_save).performClick();
    }

    @Test
    public void galleryScreenSavesThePhotoWithItsPositionOrNothing() throws Exception {
        saveOnGalleryScreen("cropped.jpg");
        assertEquals("No location found, photo not saved", ShadowToast.getTextOfLatestToast());
        // list returns null when the folder does not exist, which shows that the refused save
        // wrote nothing.
        assertNull(AppHelper.MyWorkFolder().list());

        // The same name is written again untagged; the saved copy's position can then come only
        // from the device, 12.5 and -3.25.
        saveOnGalleryScreen("cropped.jpg", 12.5, -3.25);
        assertEquals("Photo saved in My Work", ShadowToast.getTextOfLatestToast());
        double[] lat_long = new ExifInterface(AppHelper.MyWorkFolder().listFiles()[0].getPath()).getLatLong();
        // EXIF stores degrees as rationals, so the position read back is compared with a small
        // tolerance.
        assertEquals(12.5, lat_long[0], 1e-4);
        assertEquals(-3.25, lat_long[1], 1e-4);
    }

    @Test
    public void cameraPhotoGoesToTheGalleryScreenAndACancelCloses() {
        GPSCameraActivity camera = Robolectric.buildActivity(GPSCameraActivity.class).setup().get();
        Intent capture = next(camera);
        // TakePicture sends the capture action with the FileProvider Uri in EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(GPSGalleryActivity.class.getName(), screen(next(camera)));
        Uri written = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last segment is compared, since the content Uri sent to the camera and the file
        // Uri handed on differ while both name the same cache file.
        assertEquals(written.getLastPathSegment(), EUGeneralHelper.selected_gallery_uri.getLastPathSegment());

        camera = Robolectric.buildActivity(GPSCameraActivity.class).setup().get();
        // A cancel gives a false result, which must start nothing and finish the screen.
        shadowOf(camera).receiveResult(next(camera), Activity.RESULT_CANCELED, null);
        assertNull(next(camera));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void myWorkListsTheSavedPhotosNewestFirstAndOpensOne() throws Exception {
        // Built before any save, when the folder holds no files.
        MyCapturedActivity empty = Robolectric.buildActivity(MyCapturedActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.my_work_txt_empty).getVisibility());

        saveOnGalleryScreen("first.jpg", 12.5, -3.25);
        saveOnGalleryScreen("second.jpg", 12.5, -3.25);
        File[] saved = AppHelper.MyWorkFolder().listFiles();
        // Backdates the first listed file to 1000 ms so the order is certain; the other, written
        // just now, must then come first.
        saved[0].setLastModified(1000);
        MyCapturedActivity screen = Robolectric.buildActivity(MyCapturedActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.my_work_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the newest file.
        assertEquals(saved[1].getName(), list.getAdapter().getItem(0));

        // Tapping position 1 must open the backdated file, through a content Uri and not a file
        // Uri.
        list.performItemClick(null, 1, 1);
        Intent view = next(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(StartActivity.getImageContentUri(screen, saved[0]), view.getData());
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void viewOnMapReadsThePickedPhotosPositions() throws Exception {
        MultiImagePickActivity map = Robolectric.buildActivity(MultiImagePickActivity.class).setup().get();
        // Three photos with the middle one untagged, so two positions are expected, in pick order.
        ClipData picked = ClipData.newRawUri(null, jpeg("a.jpg", 12.5, -3.25));
        picked.addItem(new ClipData.Item(jpeg("b.jpg")));
        picked.addItem(new ClipData.Item(jpeg("c.jpg", 48.5, 2.25)));
        Intent result = new Intent();
        result.setClipData(picked);
        // The result goes to the picker launched in onCreate; the ClipData carries the picked
        // Uris.
        shadowOf(map).receiveResult(next(map), Activity.RESULT_OK, result);
        assertEquals(2, map.photo_positions.size());
        // Index 1 holds c.jpg's position, since b.jpg was skipped.
        assertEquals(48.5, map.photo_positions.get(1).latitude, 1e-4);
        assertEquals(2.25, map.photo_positions.get(1).longitude, 1e-4);
        assertEquals("1 photo(s) without location", ShadowToast.getTextOfLatestToast());

        map = Robolectric.buildActivity(MultiImagePickActivity.class).setup().get();
        // A cancelled pick yields an empty list, which must close the screen.
        shadowOf(map).receiveResult(next(map), Activity.RESULT_CANCELED, null);
        assertTrue(map.isFinishing());
    }
}
