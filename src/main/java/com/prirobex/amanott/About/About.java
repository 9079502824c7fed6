/*
 * Shows a vertical list of about entries read from the "about" key of the private "AmanottUser"
 * SharedPreferences, where they are stored as a JSON array of objects. Each object's id, image and
 * text fields become one AboutItem, and the whole list goes to AboutAdapter.
 */
package com.prirobex.amanott.About;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class About extends AppCompatActivity {
    RecyclerView recyclerView;
    AboutAdapter adapter;
    List<AboutItem> aboutList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // RecyclerView setup
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Data list
        aboutList = new ArrayList<>();

        // ✅ Get stored 'about' from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
        // The "[]" default makes a missing key parse as an empty array, so the screen shows an
        // empty list instead of failing.
        String aboutString = sharedPreferences.getString("about", "[]");

        try {
            JSONArray aboutArray = new JSONArray(aboutString);

            for (int i = 0; i < aboutArray.length(); i++) {
                JSONObject obj = aboutArray.getJSONObject(i);

                // optString yields an empty string for an absent field, so entries with missing
                // keys still produce an item.
                String id = obj.optString("id");
                String image = obj.optString("image");
                String text = obj.optString("text");

                aboutList.add(new AboutItem(id, image, text));
            }

        } catch (JSONException e) {
            // If parsing fails partway, the items added before the failure stay in the list.
            e.printStackTrace();
        }

        // Adapter load
        adapter = new AboutAdapter(this, aboutList);
        // The adapter is set even after a parse error, showing whatever items were collected.
        recyclerView.setAdapter(adapter);


    }
}
