/*
 * Screen over the saved-locations table: it keeps one writable database open for its lifetime,
 * reloads the whole list after each save, and shares the tapped row with other screens through
 * AppConstants. Save either inserts a new row or, once a row has been tapped, writes the form into
 * that row's object and updates it by id. saved_locations and the list rows are built in the same
 * order, so a tapped position indexes the right row.
 */
package com.garrilio.gps.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilio.gps.camera.databases.SQLiteSavedLocations;
import com.garrilio.gps.camera.databases.SavedLocationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved locations. In add mode Save adds the form's location; a tapped location is
 * selected for edit mode, and Save then updates it.
 */
public class SavedLocationsActivity extends AppCompatActivity {

    SQLiteSavedLocations saved_locations_query;
    List<SavedLocationData> saved_locations;
    EditText et_name, et_latitude, et_longitude;
    ListView list_locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_locations);

        // Held open until onDestroy closes it; every query, insert and update on this screen goes
        // through this one connection.
        saved_locations_query = new SQLiteSavedLocations(this).openToWrite();
        et_name = findViewById(R.id.saved_et_name);
        et_latitude = findViewById(R.id.saved_et_latitude);
        et_longitude = findViewById(R.id.saved_et_longitude);
        list_locations = findViewById(R.id.saved_list_locations);

        list_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object itself is shared, so the field changes made in SaveLocation also
                // show in AppConstants.selected_location_data.
                AppConstants.selected_location_data = saved_locations.get(position);
                // From here on Save updates the selected row rather than inserting a new one.
                AppConstants.is_location_edit_mode = true;

                et_name.setText(AppConstants.selected_location_data.location_name);
                et_latitude.setText(AppConstants.selected_location_data.location_latitude);
                et_longitude.setText(AppConstants.selected_location_data.location_longitude);
            }
        });

        findViewById(R.id.saved_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveLocation();
            }
        });
        LoadLocations();
    }

    @Override
    protected void onDestroy() {
        saved_locations_query.database.close();
        super.onDestroy();
    }

    private void SaveLocation() {
        String name = et_name.getText().toString().trim();
        String latitude = et_latitude.getText().toString().trim();
        String longitude = et_longitude.getText().toString().trim();
        // Only emptiness is checked after trimming; the coordinates are stored as the typed text
        // and are not parsed as numbers.
        if (name.isEmpty() || latitude.isEmpty() || longitude.isEmpty()) {
            Toast.makeText(this, "Please enter a name, latitude and longitude", Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppConstants.is_location_edit_mode) {
            SavedLocationData data = AppConstants.selected_location_data;
            data.location_name = name;
            data.location_latitude = latitude;
            data.location_longitude = longitude;
            saved_locations_query.UpdateLocation(data);
        } else {
            saved_locations_query.InsertLocation(name, latitude, longitude);
            // The form is cleared only after an insert; an edit keeps the edited values in the
            // fields.
            et_name.setText("");
            et_latitude.setText("");
            et_longitude.setText("");
        }
        LoadLocations();
    }

    private void LoadLocations() {
        // Replaced as a whole, in id order, so positions line up with the adapter built below.
        saved_locations = saved_locations_query.GetLocations();
        List<String> rows = new ArrayList<>();
        for (SavedLocationData data : saved_locations)
            rows.add(data.location_name + "\n" + data.location_latitude + ", " + data.location_longitude);
        list_locations.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
