/*
 * Base for Robolectric tests that drive StartActivity: start grants the chosen permissions and
 * builds the screen, tap clicks a view and returns the next started intent, and next skips the
 * permission request intents the screen may start first. start sets the activity field, so it must
 * run before tap.
 */
package com.garrilio.gps.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests do as the host: start the home screen, tap, and read the screens started.
 */
abstract class HostTest {

    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    StartActivity activity;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the home screen as the host does, with the storage permissions and, if asked, media location. */
    StartActivity start(boolean storage, boolean media_location) {
        if (storage)
            shadowOf(app()).grantPermissions(PermissionClass.Permissions());
        if (media_location)
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        return activity;
    }

    Intent tap(int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    /** The next screen started, past the host's permission requests. */
    static Intent next(Activity from) {
        // Runs posted main-thread work first, so that any start a click triggers is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drops permission request intents and returns the first other start, or null when none is
        // queued.
        do intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    static void clickYes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String screen(Intent intent) {
        // Compares screens by class name, which needs an explicit intent with a component set.
        return intent.getComponent().getClassName();
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
