/*
 * StartActivity is the app's home screen. It centres a map on one location fix, and offers five
 * tiles that each pass storage, GPS, connectivity and media-location checks before opening another
 * screen. It also runs a Play Billing purchase that removes ads. action_name records the last
 * tapped tile, so the permission callbacks can resume that flow after a system prompt. A gallery
 * pick goes from the photo picker to cropImage, on to the uCrop screen, back through
 * onActivityResult and handleUCropResult, and ends in GPSGalleryScreen. A purchase goes from the
 * billing flow to onPurchasesUpdated and handlePurchase, whose acknowledgement stores the
 * REMOVE_ADS flag and hides the ad views.
 */
package com.garrilio.gps.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.gps.camera.appads.AdNetworkClass;
import com.garrilio.gps.camera.databases.SQLiteSavedLocations;
import com.garrilio.gps.camera.opencamera.GPSCameraActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;
import java.util.Locale;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implements both callback interfaces itself: the map fragment hands the ready GoogleMap to
 * onMapReady, and the BillingClient built in InAppBillingSetup reports purchase results to
 * onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements OnMapReadyCallback, PurchasesUpdatedListener {

    /**
     * Request code for the system location-settings screen opened from NoGPSOnDialog.
     * onActivityResult only reacts to crop results, so coming back from settings does not restart
     * a flow; the user taps the tile again.
     */
    public static final int GPS_REQUEST = 1;

    LinearLayout lin_camera, lin_gallery, lin_view_on_map, lin_add_location, lin_my_work;
    RelativeLayout rel_info, rel_ad_free;

    PermissionClass permissionClass;
    LocationManager location_manager;
    boolean hasStoragePermission;

    Animation push_animation;
    SQLiteSavedLocations saved_locations_query;
    Activity start_activity = null;

    /**
     * Name of the action whose tile was tapped last. The permission callbacks compare it
     * case-insensitively against the constants below. "Default" matches none of them, so a storage
     * grant that arrives before any tap falls through to setMapFragment.
     */
    String action_name = "Default";
    String GPS_CAMERA = "gps_camera";
    String GPS_GALLERY = "gps_gallery";
    String VIEW_ON_MAP = "view_on_map";
    String ADD_LOCATION = "add_location";
    String MY_WORK = "my_work";

    final int READ_WRITE_CAMERA = 1001;
    final int READ_WRITE_GALLERY = 1002;
    final int READ_WRITE_VIEW_ON_MAP = 1003;
    final int READ_WRITE_ADD_LOCATION = 1004;
    final int READ_WRITE_MY_WORK = 1005;

    /**
     * Crop settings read by cropImage. With lockAspectRatio false the 16:9 ratio is not forced,
     * and with setBitmapMaxWidthHeight left at its default false the 1000x1000 cap is not applied
     * either. Only the 80 compression quality always reaches uCrop.
     */
    private boolean lockAspectRatio = false;
    private boolean setBitmapMaxWidthHeight;
    private int ASPECT_RATIO_X = 16, ASPECT_RATIO_Y = 9, bitmapMaxWidth = 1000, bitmapMaxHeight = 1000;
    private int IMAGE_COMPRESSION = 80;

    FusedLocationProviderClient mFusedLocationClient;
    LocationRequest mLocationRequest;
    ActivityResultLauncher<PickVisualMediaRequest> launcher;

    /**
     * Request code for the media-location prompt. onRequestPermissionsResult treats every other
     * request code as the storage request made through PermissionClass.
     */
    private int REQUEST_MEDIA_LOCATION_PERMISSION = 1001;

    private BillingClient mBillingClient;
    public static boolean IsFromCamera = false;
    public static boolean IsFromStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetView();
    }

    /**
     * Builds the whole screen. Billing is set up first, so the saved purchase query starts while
     * the views are still being bound. The saved-locations database is opened for writing here and
     * closed in onDestroy.
     */
    private void SetView() {
        setContentView(R.layout.activity_start);

        start_activity = this;
        EUGeneralHelper.is_show_open_ad = false;

        // Prepares the exit view that onBackPressed later opens with MyExitView.OpenExitScreen.
        MyExitView.init(this);
        permissionClass = new PermissionClass(this);
        push_animation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.view_push);
        InAppBillingSetup();

        saved_locations_query = new SQLiteSavedLocations(this);
        // The database stays open for the activity's whole life; onDestroy closes it through
        // saved_locations_query.database.
        saved_locations_query.openToWrite();

        rel_info = findViewById(R.id.start_rel_info);
        rel_ad_free = findViewById(R.id.start_rel_ad_free);

        lin_camera = findViewById(R.id.start_lin_camera);
        lin_gallery = findViewById(R.id.start_lin_gallery);
        lin_view_on_map = findViewById(R.id.start_lin_view_on_map);
        lin_add_location = findViewById(R.id.start_lin_add_location);
        lin_my_work = findViewById(R.id.start_lin_my_work);

        // The map and location updates start only once storage permission is held. Otherwise the
        // grant comes back through onRequestPermissionsResult with action_name still "Default",
        // and that path calls setMapFragment.
        if (PermissionClass.HasPermission()) {
            setMapFragment();
        } else {
            PermissionClass.RequestStoragePermissions();
        }

        // Each tile stores its action name before checking permission. If a prompt is shown,
        // onRequestPermissionsResult reads action_name to continue the same flow after the user
        // answers.
        lin_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = GPS_CAMERA;

                if (PermissionClass.HasPermission()) {
                    CameraProcess();
                } else {
                    permissionClass.RequestStoragePermissions();
                }
            }
        });

        lin_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = GPS_GALLERY;

                if (PermissionClass.HasPermission()) {
                    GalleryProcess();
                } else {
                    permissionClass.RequestStoragePermissions();
                }
            }
        });

        lin_view_on_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = VIEW_ON_MAP;

                if (PermissionClass.HasPermission()) {
                    ViewOnMapProcess();
                } else {
                    permissionClass.RequestStoragePermissions();
                }
            }
        });

        lin_add_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = ADD_LOCATION;

                if (PermissionClass.HasPermission()) {
                    AddLocationProcess();
                } else {
                    permissionClass.RequestStoragePermissions();
                }
            }
        });

        lin_my_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = MY_WORK;

                if (PermissionClass.HasPermission()) {
                    MyWorkScreen();
                } else {
                    permissionClass.RequestStoragePermissions();
                }
            }
        });

        // Asks for confirmation first; the purchase itself starts only from the dialog's Purchase
        // button.
        rel_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });

        rel_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(mIntent);
            }
        });

        // The picker launcher must be registered while the activity is being created, before it
        // starts, which is why this happens in SetView and not in the click handler. A null uri
        // means the picker was closed without a choice.
        launcher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        if (uri == null)
                            Toast.makeText(StartActivity.this, "No image Selected", Toast.LENGTH_SHORT).show();
                        else
                            cropImage(uri);
                    }
                });
    }

    /**
     * Checks run in a fixed order: the GPS provider first, then network access, and only then the
     * media-location permission. The first failing check shows its dialog and stops the flow, so
     * the camera opens only when all three pass.
     */
    private void CameraProcess() {
        location_manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Only the GPS provider counts here; a device with just network-based location enabled
        // still gets the enable-GPS dialog.
        if (!location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            NoGPSOnDialog();
        else if (!EUGeneralClass.isOnline(this))
            NoInternetDialog();
        else {
            // From Android 10 (API 29) reading photo location needs ACCESS_MEDIA_LOCATION.
            // CheckPermission either prompts for it or, if it is already granted, dispatches on
            // action_name to the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CheckPermission(Manifest.permission.ACCESS_MEDIA_LOCATION, REQUEST_MEDIA_LOCATION_PERMISSION);
            } else {
                GPSCameraScreen();
            }
        }
    }

    /**
     * Same GPS, network and permission sequence as CameraProcess, but it ends in the image picker
     * instead of the camera.
     */
    private void GalleryProcess() {
        location_manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (!location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            NoGPSOnDialog();
        else if (!EUGeneralClass.isOnline(this))
            NoInternetDialog();
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CheckPermission(Manifest.permission.ACCESS_MEDIA_LOCATION, REQUEST_MEDIA_LOCATION_PERMISSION);
            } else {
                PickImageProcess();
            }
        }
    }

    /**
     * Unlike the camera and gallery flows, this one and AddLocationProcess skip the GPS and
     * network checks; they need only the media-location permission on Android 10 and later.
     */
    private void ViewOnMapProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CheckPermission(Manifest.permission.ACCESS_MEDIA_LOCATION, REQUEST_MEDIA_LOCATION_PERMISSION);
        } else {
            ViewOnMapScreen();
        }
    }

    private void AddLocationProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CheckPermission(Manifest.permission.ACCESS_MEDIA_LOCATION, REQUEST_MEDIA_LOCATION_PERMISSION);
        } else {
            AddLocationScreen();
        }
    }

    /**
     * Shared gate for the four location-dependent flows. When the permission is missing, the
     * answer arrives in onRequestPermissionsResult under requestCode. When it is already granted,
     * it dispatches at once on action_name. MY_WORK has no branch here, so My Work would do
     * nothing if routed through this method.
     */
    private void CheckPermission(String permission, int requestCode) {
        // Check if the permission has already been granted
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            // Permission already granted
            if (action_name.equalsIgnoreCase(GPS_CAMERA))
                GPSCameraScreen();
            else if (action_name.equalsIgnoreCase(GPS_GALLERY))
                PickImageProcess();
            else if (action_name.equalsIgnoreCase(VIEW_ON_MAP))
                ViewOnMapScreen();
            else if (action_name.equalsIgnoreCase(ADD_LOCATION))
                AddLocationScreen();
        }
    }

    /**
     * Opens the system photo picker limited to images; the chosen Uri comes back to the callback
     * registered in SetView.
     */
    private void PickImageProcess() {
        launcher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful uCrop result is handled. A cancelled crop, or the GPS settings screen
        // returning with GPS_REQUEST, leaves the screen as it is.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK)
            handleUCropResult(intent);
    }

    /**
     * The map loads asynchronously. SetupMap does nothing until onMapReady has stored mGoogleMap,
     * so the marker appears only if the map is ready before the first location fix arrives.
     */
    private void setMapFragment() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.start_map_fragment);
        mapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        // High-accuracy request with a 1000 * 60 = 60,000 ms (one minute) interval that waits for
        // an accurate fix. The callback removes itself after its first delivery, so in practice
        // this gives a single fix.
        mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000 * 60)
                .setWaitForAccurateLocation(true).build();

        // With neither fine nor coarse location granted, no updates are requested. The map then
        // stays without a marker, and mFusedLocationClient is still set so that onDestroy can
        // remove the callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Looper.myLooper() is the main looper when called from the UI thread, so the callback and
        // the map calls it makes run on the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Two kinds of answer arrive here: the media-location request from CheckPermission, and
        // any other code, which is taken as the storage request.
        if (requestCode == REQUEST_MEDIA_LOCATION_PERMISSION) {
            // grantResults can be empty when the prompt is interrupted, so the length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                if (action_name.equalsIgnoreCase(GPS_CAMERA)) {
                    GPSCameraScreen();
                } else if (action_name.equalsIgnoreCase(GPS_GALLERY)) {
                    PickImageProcess();
                } else if (action_name.equalsIgnoreCase(VIEW_ON_MAP))
                    ViewOnMapScreen();
                else if (action_name.equalsIgnoreCase(ADD_LOCATION))
                    AddLocationScreen();
            } else {
                // Permission denied
                Toast.makeText(this, "Access Media Location Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // After a storage prompt, the tapped action is restarted from its full Process method,
            // so the GPS, network and media-location checks run again in order. My Work needs no
            // further checks and opens directly.
            if (PermissionClass.HasPermission()) {
                if (action_name.equalsIgnoreCase(GPS_CAMERA))
                    CameraProcess();
                else if (action_name.equalsIgnoreCase(GPS_GALLERY))
                    GalleryProcess();
                else if (action_name.equalsIgnoreCase(VIEW_ON_MAP))
                    ViewOnMapProcess();
                else if (action_name.equalsIgnoreCase(ADD_LOCATION))
                    AddLocationProcess();
                else if (action_name.equalsIgnoreCase(MY_WORK)) {
                    MyWorkScreen();
                } else
                    setMapFragment();
            } else if (!PermissionClass.checkRequestPermissionRationale()) {
                PermissionClass.openSettingDialog();
            }
        }
    }

    /**
     * The crop output goes to the app cache dir under the picked image's display name, so cropping
     * the same image again overwrites that cache file. Any failure here is only printed, and no
     * crop screen opens.
     */
    private void cropImage(Uri uri) {
        try {
            Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), queryName(getContentResolver(), uri)));
            UCrop.Options mOptions = new UCrop.Options();

            mOptions.setCompressionQuality(IMAGE_COMPRESSION);
            mOptions.setToolbarColor(ContextCompat.getColor(this, R.color.bg_color));
            mOptions.setStatusBarColor(ContextCompat.getColor(this, R.color.bg_color));
            mOptions.setActiveWidgetColor(ContextCompat.getColor(this, R.color.bg_color));

            // Both options stay off with the current field values, so the user can crop freely and
            // the output is not size-capped.
            if (lockAspectRatio)
                mOptions.withAspectRatio(ASPECT_RATIO_X, ASPECT_RATIO_Y);

            if (setBitmapMaxWidthHeight)
                mOptions.withMaxResultSize(bitmapMaxWidth, bitmapMaxHeight);

            // start(this) launches uCrop with UCrop.REQUEST_CROP, and its result comes back to
            // onActivityResult above.
            UCrop.of(uri, mDestinationUri).withOptions(mOptions).start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only for a RESULT_OK crop. A null intent cancels and closes the home screen itself
     * through setResultCancelled. Otherwise the cropped Uri is passed on through a shared static
     * field, not an intent extra.
     */
    private void handleUCropResult(Intent data) {
        try {
            if (data == null) {
                setResultCancelled();
                return;
            }

            // UCrop.getOutput reads the output Uri from the result intent; it is then stored as
            // this activity's result and in EUGeneralHelper.selected_gallery_uri before the
            // gallery screen opens.
            final Uri resultUri = UCrop.getOutput(data);
            setResultOk(resultUri);

            // Finally, return the cropped image path
            EUGeneralHelper.selected_gallery_uri = resultUri;
            GPSGalleryScreen();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Stores the Uri under the "path" extra as this activity's RESULT_OK result.
     */
    private void setResultOk(Uri imagePath) {
        Intent intentClear = new Intent();
        intentClear.putExtra("path", imagePath);
        setResult(RESULT_OK, intentClear);
    }

    /**
     * finish() here closes StartActivity, so a crop result without data exits the home screen.
     */
    private void setResultCancelled() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Reads the DISPLAY_NAME column of the first row for the Uri. try-with-resources closes the
     * cursor on every path. Any exception, such as a missing column or row, is printed and an
     * empty name returned.
     */
    private static String queryName(ContentResolver resolver, Uri uri) {
        try (Cursor returnCursor = resolver.query(uri, null, null, null, null)) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Maps a file path to a MediaStore image Uri by matching the DATA column. An existing row is
     * reused; otherwise an existing file gets a new row. It returns null only when no row matches
     * and the file is missing.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // moveToFirst fails on an empty result, so a path not yet indexed falls through to the
        // insert branch.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            // Builds the item Uri from the row id; for example, id 42 gives EXTERNAL_CONTENT_URI
            // followed by "/42".
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null)
            cursor.close();
        // The inserted row carries only the DATA path; the returned Uri is whatever the resolver's
        // insert yields.
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Non-cancelable, so the user must pick a button. "Enable" opens the system location-source
     * settings and "Cancel" just closes the dialog.
     */
    private void NoGPSOnDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?\n" + "For some devices enable High Security in GPS Settings.")
                    .setCancelable(false)
                    .setPositiveButton("Enable", new DialogInterface.

                            OnClickListener() {
                                public void onClick

                                        (@SuppressWarnings("unused")
                                         final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    final Intent intent = new Intent(
                                            Settings.

                                                    ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Opened under GPS_REQUEST, but that result is not acted on;
                                    // the user taps the tile again after turning GPS on.
                                    startActivityForResult(intent, GPS_REQUEST);
                                }
                            })
                    .setNegativeButton("Cancel", new DialogInterface.

                            OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons only close the dialog. Nothing retries on its own, so the user must enable data
     * or Wi-Fi and tap the tile again.
     */
    private void NoInternetDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your internet seems to be disabled, Please turn on mobile data or wifi.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.

                            OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("Cancel", new DialogInterface.

                            OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared static flag to false before opening the camera, so a value left from an
     * earlier flow does not carry over.
     */
    private void GPSCameraScreen() {
        AppConstants.is_from_saved_location = false;

        Intent mIntent = new Intent(StartActivity.this, GPSCameraActivity.class);
        startActivity(mIntent);
    }

    private void GPSGalleryScreen() {
        AppConstants.is_from_saved_location = false;

        Intent mIntent = new Intent(StartActivity.this, GPSGalleryActivity.class);
        startActivity(mIntent);
    }

    /**
     * View on Map first opens the multi-image picker screen, not a map.
     */
    private void ViewOnMapScreen() {
        Intent mIntent = new Intent(StartActivity.this, MultiImagePickActivity.class);
        startActivity(mIntent);
    }

    /**
     * Sets the shared flags so the saved-locations screen opens in add mode, launched from here.
     * is_location_edit_mode is also read by mLocationCallback on this screen.
     */
    private void AddLocationScreen() {
        AppConstants.is_location_edit_mode = false;
        AppConstants.is_from_start = true;

        Intent mIntent = new Intent(StartActivity.this, SavedLocationsActivity.class);
        startActivity(mIntent);
    }

    private void MyWorkScreen() {
        Intent mIntent = new Intent(StartActivity.this, MyCapturedActivity.class);
        startActivity(mIntent);
    }

    GoogleMap mGoogleMap;
    Marker map_marker;
    SupportMapFragment mapFragment;

    String current_latitude, current_longitude;

    /**
     * Only stores the map. The marker and camera setup wait for a location fix, which calls
     * SetupMap.
     */
    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        try {
            this.mGoogleMap = mGoogleMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coordinates of the marker. They stay 0 until the location callback fills them, and SetupMap
     * reads them rather than its caller's arguments.
     */
    double mLatitude = 0;
    double mLongitude = 0;

    /**
     * Stops updates as soon as the first batch arrives, giving a one-shot fix. In edit mode the
     * coordinates come from the saved location's strings instead of the fix. A parse error there
     * is caught, and the map is not updated.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);

                try {
                    if (AppConstants.is_location_edit_mode) {
                        mLatitude = Double.parseDouble(AppConstants.selected_location_data.location_latitude);
                        mLongitude = Double.parseDouble(AppConstants.selected_location_data.location_longitude);
                    } else {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                    }

                    SetCurrentLocation(mLatitude, mLongitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reverse-geocodes the point with one result. An empty list makes get(0) throw, and a lookup
     * failure throws too; either one is caught, so SetupMap runs only when the geocoder returns an
     * address.
     */
    private void SetCurrentLocation(double latitude, double longitude) {
        try {
            current_latitude = String.valueOf(latitude);
            current_longitude = String.valueOf(longitude);

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> current_locations_addresses = geocoder.getFromLocation(latitude, longitude, 1);
            int maxLines = current_locations_addresses.get(0).getMaxAddressLineIndex();

            for (int i = 0; i < maxLines; i++) {
                current_locations_addresses.get(0).getAddressLine(i);
            }

            for (int i = 0; i < 2; i++) {
                current_locations_addresses.get(0).getAddressLine(i);
            }

            SetupMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until onMapReady has stored the map. setMyLocationEnabled is reached only after
     * location updates were requested, which required a location permission to be granted.
     */
    private void SetupMap() {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setCompassEnabled(true);

            MarkerOptions options = new MarkerOptions();
            LatLng mLatLng = new LatLng(mLatitude, mLongitude);

            // below line is to set position
            // to our marker ie:- our current location.
            options.position(mLatLng);

            // below line is to add draggable to our marker.
            options.draggable(true);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));

            // The old marker is removed and the map cleared, so exactly one pin exists after each
            // call.
            if (map_marker != null)
                map_marker.remove();

            // clear previous marker
            mGoogleMap.clear();
            // The camera animates to the new pin at the shared AppHelper.map_zoom_value zoom
            // level.
            map_marker = mGoogleMap.addMarker(options);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(map_marker.getPosition());

            CameraPosition position = new CameraPosition.Builder().target(mLatLng).zoom(AppHelper.map_zoom_value).build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

            mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(@NonNull Marker marker) {

                }

                @Override
                public void onMarkerDrag(@NonNull Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(@NonNull Marker marker) {

                }
            });
        }
    }

    /**
     * Builds the client with pending one-time purchases enabled and this activity as purchase
     * listener, then starts the connection. The connection callbacks have empty bodies.
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams mParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(mParams).setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Runs right after startConnection, to restore the ad-free state on each launch from
        // purchases already owned.
        queryPurchases();
    }

    /**
     * Reuses the dialog_rate layout with the purchase texts set in code. The dialog is dismissed
     * after Purchase whether or not starting the purchase throws.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_msg = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("In-App Purchase");
        txt_msg.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Looks up the REMOVE_ADS product as a one-time INAPP item and launches the Play purchase
     * sheet for the matching details. An empty details list, for example when the client is not
     * connected, means nothing is shown; the outcome arrives in onPurchasesUpdated.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        for (ProductDetails productDetails : productDetailsList) {
                            String productId = productDetails.getProductId();
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productId)) {
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                                // The purchase result is delivered to onPurchasesUpdated through
                                // the listener registered in InAppBillingSetup.
                                mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Restores entitlement from purchases the account already owns. Each owned purchase containing
     * the REMOVE_ADS product saves the flag and hides the ad views, so the ad-free state survives
     * a reinstall.
     */
    private void queryPurchases() {
        PurchasesResponseListener mLisnter = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list == null)
                    return;

                if (!list.isEmpty()) {
                    for (Purchase purchase : list) {
                        if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                            HideViews();
                        }
                    }
                }
            }
        };

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                mLisnter);
    }

    /**
     * OK with a list sends each purchase to handlePurchase, and ITEM_ALREADY_OWNED grants the
     * ad-free state at once. A user cancel and every other response code leave the state
     * unchanged.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null)

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Purchase flow cancelled by the user; nothing to do.
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Acts only on the PURCHASED state, so a pending purchase is ignored until a later update
     * reports it completed. A new purchase is acknowledged first, and the ad-free state is saved
     * only when the acknowledgement returns OK.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener MyListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams mParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Play Billing refunds a purchase that stays unacknowledged, so the entitlement is
                // granted in the acknowledgement callback and not before it.
                mBillingClient.acknowledgePurchase(mParams, MyListener);
            } else {
                // Grant entitlement to the user on item purchase
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    // An already acknowledged purchase grants the flag directly, but only when it
                    // contains the REMOVE_ADS product.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    /**
     * The banner and the ad-free icon are refreshed on every return to this screen, so they
     * reflect a purchase or a connectivity change made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        AdMobConsent();
    }

    /**
     * Location updates still waiting for their first fix stop here, and the database opened in
     * SetView is closed.
     */
    @Override
    protected void onDestroy() {
        // mFusedLocationClient is set only in setMapFragment, which never runs if storage
        // permission was never granted, hence the null check.
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        saved_locations_query.database.close();
        super.onDestroy();
    }

    /**
     * Marks the shared ad-closed flag, then loads the rectangle banner and recomputes the ad-free
     * icon.
     */
    private void AdMobConsent() {
        EUGeneralHelper.is_ad_closed = true;

        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();
    }

    /**
     * The ad-free tile shows only when the device is online, the user counts as a Google Play
     * user, and no ad purchase is recorded; every other case hides it.
     */
    private void ShowHideAdFreeIcon() {
        if (EUGeneralClass.isOnline(this)) {
            if (FireBaseInitializeApp.IsGooglePlayUser())
                if (!FireBaseInitializeApp.IsAdPurchased())
                    rel_ad_free.setVisibility(View.VISIBLE);
                else
                    rel_ad_free.setVisibility(View.GONE);
            else
                rel_ad_free.setVisibility(View.GONE);
        } else
            rel_ad_free.setVisibility(View.GONE);
    }

    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(this, findViewById(R.id.ad_layout));
    }

    /**
     * Looks up the tile again before hiding it. Together with hiding the ad layout, this leaves no
     * ad area and no purchase button once the ad-free state is saved.
     */
    private void HideViews() {
        AdNetworkClass.HideAdLayout(findViewById(R.id.ad_layout));
        rel_ad_free = findViewById(R.id.start_rel_ad_free);
        rel_ad_free.setVisibility(View.GONE);
    }

    /**
     * Back never calls super, so it never closes the screen directly; one of the two exit UIs
     * handles leaving.
     */
    @Override
    public void onBackPressed() {
        boolean AdPurchased = FireBaseInitializeApp.IsAdPurchased();

        // The library exit screen, which takes the banner ad id, is used only for online, Google
        // Play users without the ad purchase; every other case falls back to
        // EUGeneralClass.ExitDialog.
        if (!AdPurchased) {
            if (EUGeneralClass.isOnline(this)) {
                boolean IsGooglePlay = FireBaseInitializeApp.IsGooglePlayUser();
                if (IsGooglePlay) {
                    MyExitView.OpenExitScreen(AdPurchased, IsGooglePlay, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else
                    EUGeneralClass.ExitDialog(this, start_activity);
            } else
                EUGeneralClass.ExitDialog(this, start_activity);
        } else
            EUGeneralClass.ExitDialog(this, start_activity);
    }
}
