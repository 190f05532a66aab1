package com.garrilio.gps.camera;

import com.garrilio.gps.camera.databases.SavedLocationData;

public class AppConstants {

    public static boolean is_from_saved_location = false;
    public static boolean is_location_edit_mode = false;
    public static boolean is_from_start = false;

    /**
     * The saved location picked on SavedLocationsActivity. In edit mode the home map shows it.
     */
    public static SavedLocationData selected_location_data;
}
