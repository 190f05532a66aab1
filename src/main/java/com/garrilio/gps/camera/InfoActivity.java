/*
 * Shows the app's label and its versionName from the package manager on one text view, as two
 * lines.
 */
package com.garrilio.gps.camera;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        TextView txt_info = findViewById(R.id.info_txt);
        try {
            PackageManager package_manager = getPackageManager();
            PackageInfo package_info = package_manager.getPackageInfo(getPackageName(), 0);
            txt_info.setText(getApplicationInfo().loadLabel(package_manager) + "\nVersion " + package_info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
