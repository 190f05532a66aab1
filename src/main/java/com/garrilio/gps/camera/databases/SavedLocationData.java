package com.garrilio.gps.camera.databases;

/**
 * One row of the saved-locations table. Latitude and longitude are kept as text.
 */
public class SavedLocationData {

    public long id;
    public String location_name;
    public String location_latitude;
    public String location_longitude;
}
