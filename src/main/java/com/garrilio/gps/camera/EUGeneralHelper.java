package com.garrilio.gps.camera;

import android.net.Uri;

public class EUGeneralHelper {

    public static boolean is_show_open_ad = true;
    public static boolean is_ad_closed = false;

    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    public static final String ad_mob_banner_rectangle_ad_id = "banner_rectangle";

    /**
     * The photo that GPSGalleryActivity shows and saves: a cropped gallery photo or a camera
     * photo.
     */
    public static Uri selected_gallery_uri;
}
