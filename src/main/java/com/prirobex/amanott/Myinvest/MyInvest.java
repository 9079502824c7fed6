/*
 * Shows the user's purchased packages in a vertical list. onCreate reads a JSON array cached in
 * the "AmanottUser" preferences and turns each object into a PurchasedPackage. It shows a no-data
 * label when the list ends up empty, then hands the list to PurchasedPackageAdapter. Nothing is
 * fetched from the network here, so the screen shows only what was last stored.
 */
package com.prirobex.amanott.Myinvest;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvest extends AppCompatActivity {
    TextView no_dataFound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invest);
         no_dataFound = findViewById(R.id.no_dataFound);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<PurchasedPackage> packageList = new ArrayList<>();

        SharedPreferences user = getSharedPreferences("AmanottUser", MODE_PRIVATE);
        // A missing key falls back to "[]", which parses to an empty array and so shows the
        // no-data label.
        String jsonData = user.getString("PurchessPackge", "[]");

        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // getString throws on any absent key, which ends the whole loop. Packages parsed
                // before the bad entry are still shown, but the no-data label keeps its layout
                // visibility because the check below is skipped.
                PurchasedPackage pkg = new PurchasedPackage(
                        obj.getString("id"),
                        obj.getString("user_id"),
                        obj.getString("package_id"),
                        obj.getString("amount"),
                        obj.getString("ShareUnit"),
                        obj.getString("balance_after"),
                        obj.getString("meta"),
                        obj.getString("status"),
                        obj.getString("created_at")
                );
                packageList.add(pkg);
            }

            if (packageList.size() == 0){
                no_dataFound.setVisibility(View.VISIBLE);
            }else {
                no_dataFound.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PurchasedPackageAdapter adapter = new PurchasedPackageAdapter(this, packageList);
        recyclerView.setAdapter(adapter);
    }
}
