/*
 * Drives the saved-locations screen opened from the home screen's add-location tile under
 * Robolectric. The save helper fills the name, latitude and longitude fields and presses save, and
 * rows reads the results back from the list adapter. open must run before save or rows, since both
 * work on the screen it builds. Calling open again builds a fresh screen, which is how the tests
 * check that rows outlive one screen instance.
 */
package com.garrilio.gps.camera;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest extends HostTest {

    /**
     * Reassigned by every open(), so save and rows always act on the newest screen.
     */
    SavedLocationsActivity screen;

    /** The Add-location tile's screen, started from the home screen. */
    void open() {
        start(true, true);
        // tap returns the intent the tile fired, and that intent builds the screen, so the screen
        // sees the same extras the home screen sends.
        screen = Robolectric.buildActivity(SavedLocationsActivity.class, tap(R.id.start_lin_add_location)).setup().get();
    }

    void save(String name, String latitude, String longitude) {
        screen.et_name.setText(name);
        screen.et_latitude.setText(latitude);
        screen.et_longitude.setText(longitude);
        screen.findViewById(R.id.saved_btn_save).performClick();
    }

    ListAdapter rows() {
        return screen.list_locations.getAdapter();
    }

    @Test
    public void addedLocationsAreListedAndKept() {
        open();
        save("Home", "12.5", "-3.25");
        save("Work", "48.5", "2.25");
        assertEquals(2, rows().getCount());

        // A second, freshly built screen still lists both rows, so they are kept beyond the first
        // screen instance.
        open();
        assertEquals(2, rows().getCount());
        // Each row reads as the name, a newline, then "latitude, longitude", for example
        // "Home\n12.5, -3.25".
        assertEquals("Home\n12.5, -3.25", rows().getItem(0));
        assertEquals("Work\n48.5, 2.25", rows().getItem(1));
    }

    @Test
    public void aTappedLocationIsUpdatedAndShownOnTheHomeMap() {
        open();
        save("Home", "12.5", "-3.25");
        // Clicking row 0 loads that location into the fields, as the name check shows.
        screen.list_locations.performItemClick(null, 0, 0);
        assertEquals("Home", screen.et_name.getText().toString());
        // Saving after the tap replaces the tapped row rather than adding one, so the count stays
        // 1 with latitude 40.5.
        save("Home", "40.5", "-3.25");
        assertEquals(1, rows().getCount());
        assertEquals("Home\n40.5, -3.25", rows().getItem(0));

        // The fix reports (1, 1), yet the home screen ends up with the edited saved location, 40.5
        // and -3.25.
        activity.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location(1, 1))));
        assertEquals("40.5", activity.current_latitude);
        assertEquals("-3.25", activity.current_longitude);
    }

    @Test
    public void anEmptyFieldSavesNothing() {
        open();
        // An empty latitude shows the toast below and leaves the list empty.
        save("Home", "", "2.25");
        assertEquals("Please enter a name, latitude and longitude", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getCount());
    }
}
