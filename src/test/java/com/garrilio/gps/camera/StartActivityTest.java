/*
 * Exercises the home screen under Robolectric: its tiles and the screens they start, the storage
 * and media-location permission flows, the GPS and network checks, the exit dialog, the location
 * callback and the remove-ads purchase flow. Each test first calls start from HostTest, which sets
 * activity. tap returns the intent a tile fired, or null when the tile stopped short, and next
 * reads the next started intent. playUser must run before start wherever a test needs the
 * Play-installed behaviour. purchase and purchasesUpdated feed hand-built billing results into the
 * activity's purchase listener.
 */
package com.garrilio.gps.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garrilio.gps.camera.opencamera.GPSCameraActivity;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends HostTest {

    @Test
    public void startShowsHomeScreen() {
        start(true, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_lin_camera).getVisibility());
        // The saved-locations database is already open once start returns.
        assertTrue(activity.saved_locations_query.database.isOpen());
        // The ad layout holds one child even without playUser.
        assertEquals(1, activity.<android.view.ViewGroup>findViewById(R.id.ad_layout).getChildCount());
        // Without playUser the ad-free button stays hidden; the purchase tests show it once the
        // installer is set.
        assertEquals(View.GONE, activity.rel_ad_free.getVisibility());
        assertTrue(activity.mFusedLocationClient != null);
    }

    @Test
    public void tilesOpenTheirScreens() {
        start(true, true);
        assertEquals(GPSCameraActivity.class.getName(), screen(tap(R.id.start_lin_camera)));
        // The gallery tile fires the system image-picker action instead of a screen of this app.
        assertEquals("android.provider.action.PICK_IMAGES", tap(R.id.start_lin_gallery).getAction());
        assertEquals(MultiImagePickActivity.class.getName(), screen(tap(R.id.start_lin_view_on_map)));
        assertEquals(MyCapturedActivity.class.getName(), screen(tap(R.id.start_lin_my_work)));
        // Setting edit mode first shows that the add-location tile resets it to false while
        // setting is_from_start.
        AppConstants.is_location_edit_mode = true;
        assertEquals(SavedLocationsActivity.class.getName(), screen(tap(R.id.start_lin_add_location)));
        assertTrue(AppConstants.is_from_start);
        assertFalse(AppConstants.is_location_edit_mode);

        Intent info = tap(R.id.start_rel_info);
        // The info screen is built from the tapped intent to check its name and version text.
        InfoActivity info_activity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals("GPS Camera\nVersion 1.0", info_activity.<TextView>findViewById(R.id.info_txt).getText().toString());
    }

    @Test
    public void storageGrantResumesTheTileAndRefusalForGoodOpensSettings() {
        // With the first flag false, start asks for the whole PermissionClass list and leaves the
        // location client unset.
        start(false, true);
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(PermissionClass.Permissions().length, requested.length);
        assertNull(activity.mFusedLocationClient);

        // A grant with no tile tapped prepares the map.
        shadowOf(app()).grantPermissions(PermissionClass.Permissions());
        activity.onRequestPermissionsResult(PermissionClass.STORAGE_PERMISSION_REQUEST, requested, new int[]{GRANTED});
        assertTrue(activity.mFusedLocationClient != null);

        // With storage denied again, the my-work tile starts nothing and asks again under the
        // storage request code.
        shadowOf(app()).denyPermissions(PermissionClass.Permissions());
        assertNull(tap(R.id.start_lin_my_work));
        assertEquals(PermissionClass.STORAGE_PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(PermissionClass.Permissions());
        // The grant resumes the tile that was waiting, so the my-work screen starts without a
        // second tap.
        activity.onRequestPermissionsResult(PermissionClass.STORAGE_PERMISSION_REQUEST, requested, new int[]{GRANTED});
        assertEquals(MyCapturedActivity.class.getName(), screen(next(activity)));

        shadowOf(app()).denyPermissions(PermissionClass.Permissions());
        // A DENIED result while still denied brings up a dialog whose yes opens this app's details
        // page in settings.
        activity.onRequestPermissionsResult(PermissionClass.STORAGE_PERMISSION_REQUEST, requested, new int[]{DENIED});
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        Intent settings = next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garrilio.gps.camera", settings.getDataString());
    }

    @Test
    public void mediaLocationIsAskedForAndARefusalIsToldOf() {
        start(true, false);
        assertNull(tap(R.id.start_lin_camera));
        // The camera tile asks with request code 1001, the same code the results below are fed
        // with.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] media = {Manifest.permission.ACCESS_MEDIA_LOCATION};
        activity.onRequestPermissionsResult(1001, media, new int[]{DENIED});
        assertEquals("Access Media Location Permission Denied", ShadowToast.getTextOfLatestToast());
        // After the refusal toast, a grant under the same code resumes the camera screen.
        activity.onRequestPermissionsResult(1001, media, new int[]{GRANTED});
        assertEquals(GPSCameraActivity.class.getName(), screen(next(activity)));
    }

    @Test
    public void gpsOffAndOfflineStopTheCameraWithADialog() {
        start(true, true);
        LocationManager location_manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the gallery tile stops at a dialog whose yes opens the
        // location source settings.
        shadowOf(location_manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertNull(tap(R.id.start_lin_gallery));
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(activity).getAction());

        // GPS is switched back on so the next tap reaches the network check instead of the GPS
        // one.
        shadowOf(location_manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null active network counts as offline, and the camera tap stops at a dialog about the
        // internet.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap(R.id.start_lin_camera));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("internet"));
    }

    @Test
    public void backAsksBeforeClosing() {
        start(true, false);
        // Back finishes nothing by itself; only the dialog's yes finishes the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("exit"));
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());

        playUser();
        // After playUser the exit dialog comes from MyExitView, titled "Exit", and its yes also
        // finishes the activity.
        start(true, false).onBackPressed();
        assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeMapFollowsTheLocation() {
        start(true, false);
        // Coordinates of the fix land in the activity as strings, so 12.5 becomes "12.5".
        activity.mLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location(12.5, -3.25))));
        assertEquals("12.5", activity.current_latitude);
        assertEquals("-3.25", activity.current_longitude);
    }

    static void playUser() {
        // Naming the Play Store package as installer makes the home screen show both ad views, as
        // adsShown checks.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
    }

    static Purchase purchase(int state) throws Exception {
        // Builds a purchase from JSON with the remove-ads product id, the given purchaseState, an
        // acknowledged flag and an empty signature.
        return new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":true,\"purchaseToken\":\"token\"}", "");
    }

    void purchasesUpdated(int code, Purchase purchase) {
        // A null purchase becomes a null list rather than an empty one.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(),
                purchase == null ? null : Collections.singletonList(purchase));
    }

    boolean adsShown() {
        // True only when the ad layout and the ad-free button are both visible.
        return activity.findViewById(R.id.ad_layout).getVisibility() == View.VISIBLE
                && activity.rel_ad_free.getVisibility() == View.VISIBLE;
    }

    @Test
    public void purchaseDialogLeavesTheAppUnpaid() {
        playUser();
        start(true, false);
        assertTrue(adsShown());
        activity.rel_ad_free.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("In-App Purchase", dialog.<TextView>findViewById(R.id.dialog_conform_txt_header).getText().toString());
        // Confirming the dialog closes it but buys nothing, so the purchased flag stays false and
        // the ads stay.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertTrue(adsShown());

        activity.rel_ad_free.performClick();
        // The no button closes the dialog as well.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingOrCancelledPurchasesChangeNothing() throws Exception {
        playUser();
        start(true, false);
        // A purchase in state 4 under OK, then a cancel with no purchases, leave the flag false
        // and the ads showing.
        purchasesUpdated(BillingClient.BillingResponseCode.OK, purchase(4));
        purchasesUpdated(BillingClient.BillingResponseCode.USER_CANCELED, null);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertTrue(adsShown());
    }

    @Test
    public void ownedOrAcknowledgedPurchaseRemovesTheAds() throws Exception {
        for (int code : new int[]{BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, BillingClient.BillingResponseCode.OK}) {
            // Clears the FastSave preferences so a purchased flag from the previous round cannot
            // carry over.
            app().getSharedPreferences("FastSave", Context.MODE_PRIVATE).edit().clear().commit();
            playUser();
            start(true, false);
            // ITEM_ALREADY_OWNED passes no purchase list; OK passes a purchase in state 0. Both
            // set the flag and hide both ad views.
            purchasesUpdated(code, code == BillingClient.BillingResponseCode.OK ? purchase(0) : null);
            assertTrue(FireBaseInitializeApp.IsAdPurchased());
            assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
            assertEquals(View.GONE, activity.rel_ad_free.getVisibility());
            // The ad views stay hidden after another resume.
            activity.onResume();
            assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
            assertEquals(View.GONE, activity.rel_ad_free.getVisibility());
        }
    }
}
