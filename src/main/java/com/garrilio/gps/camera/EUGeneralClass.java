/*
 * Two static helpers that any screen can call with its own context: a connectivity check, and an
 * exit confirmation that finishes the given activity only when Yes is tapped.
 */
package com.garrilio.gps.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = manager.getActiveNetworkInfo();
        // A device with no active network gives null, which counts as offline here, the same as a
        // network that exists but is not connected.
        return network_info != null && network_info.isConnected();
    }

    public static void ExitDialog(Context context, final Activity activity) {
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
