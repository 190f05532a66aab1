package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the exit-screen library, which no registry serves: a plain exit screen that closes
 * the app when confirmed. The ad that the real screen shows is not rebuilt.
 */
public class MyExitView {

    private static Activity activity;

    public static void init(Activity mActivity) {
        activity = mActivity;
    }

    public static void OpenExitScreen(boolean is_ad_purchased, boolean is_google_play, String ad_id) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Thank you for using this app. Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
