/*
 * Reads the My Work folder's files from disk, sorts them by last modified time with the newest
 * first, and shows their names in a list whose positions match photo_files index for index. A tap
 * opens that file through a content Uri in another app's viewer.
 */
package com.garrilio.gps.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the photos saved in the My Work folder, newest first, and opens one in the device's
 * viewer.
 */
public class MyCapturedActivity extends AppCompatActivity {

    List<File> photo_files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_captured);

        File[] saved_files = AppHelper.MyWorkFolder().listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, which leaves the
        // list empty and shows the empty text.
        if (saved_files != null)
            photo_files.addAll(Arrays.asList(saved_files));
        Collections.sort(photo_files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are swapped to sort descending: a file modified at 2000 ms comes
                // before one modified at 1000 ms.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });

        List<String> photo_names = new ArrayList<>();
        for (File photo_file : photo_files)
            photo_names.add(photo_file.getName());

        findViewById(R.id.my_work_txt_empty).setVisibility(photo_files.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list_photos = findViewById(R.id.my_work_list);
        list_photos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, photo_names));
        list_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(StartActivity.getImageContentUri(MyCapturedActivity.this, photo_files.get(position)), "image/*");
                // The viewer belongs to another app, so it needs this grant to read the content
                // Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }
}
