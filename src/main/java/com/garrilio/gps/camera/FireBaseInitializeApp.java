/*
 * Application subclass that keeps itself in a static field and sets up FastSave on start, so the
 * two static checks below work from anywhere once onCreate has run.
 */
package com.garrilio.gps.camera;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class FireBaseInitializeApp extends Application {

    private static FireBaseInitializeApp application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        FastSave.init(getApplicationContext());
    }

    /**
     * True only when Google Play installed the app.
     */
    public static boolean IsGooglePlayUser() {
        return "com.android.vending".equals(application.getPackageManager().getInstallerPackageName(application.getPackageName()));
    }

    public static boolean IsAdPurchased() {
        // The flag defaults to false, so ads show until the REMOVE_ADS key is stored as true.
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }
}
