/*
 * Hosts the tab fragments in fragment_container and keeps the bottom bar in step with them.
 * showTab builds the fragment for a menu id and commits it only when a fragment of another class
 * is shown. A back-stack listener re-checks the Home item when Home comes back. onStart posts the
 * stored uid to User_data, and on a "success" reply writes the reply's data fields into
 * preferences. It then detaches and re-attaches the shown fragment so that fragment's view is
 * rebuilt from the new values.
 */
package com.prirobex.amanott;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prirobex.amanott.mainfragments.BallanceOverviewFragment;
import com.prirobex.amanott.mainfragments.HomeFragment;
import com.prirobex.amanott.mainfragments.PackedgeFragment;
import com.prirobex.amanott.mainfragments.ProfileFragment;
import com.prirobex.amanott.mainfragments.TransectionFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: five tabs in a bottom bar. Each time it starts it refreshes the signed-in
 * user's data into "AmanottUser" and re-creates the shown screen's view with it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept as a field because the back-stack listener needs it to re-check the Home item.
     */
    private BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            // Returning true tells the bar to mark the tapped item as selected.
            return true;
        });
        // Back from Home's Profile shortcut shows Home again: the bar follows without replacing it.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (shownFragment() instanceof HomeFragment) bottomNavigation.getMenu().findItem(R.id.nav_home).setChecked(true);
        });
        // After re-creation the fragment manager restores the previous fragment itself, and
        // showing Home here would replace it.
        if (savedInstanceState == null) showTab(R.id.nav_home);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from screens like FundTransfer, so stored
        // balances are re-read from the server each time.
        refreshUserData();
    }

    private Fragment shownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void showTab(int itemId) {
        Fragment fragment;
        // Any id not matched below falls through to Home.
        if (itemId == R.id.nav_packedge) fragment = new PackedgeFragment();
        else if (itemId == R.id.nav_ballance_overview) fragment = new BallanceOverviewFragment();
        else if (itemId == R.id.nav_history) fragment = new TransectionFragment();
        else if (itemId == R.id.nav_profile) fragment = new ProfileFragment();
        else fragment = new HomeFragment();
        // A screen that is already shown stays, with its back stack; Home's Profile shortcut
        // commits its own transaction before it moves the bar.
        getSupportFragmentManager().executePendingTransactions();
        Fragment shown = shownFragment();
        if (shown != null && shown.getClass() == fragment.getClass()) return;
        // Allowing state loss lets a tab tap that comes after onSaveInstanceState still go
        // through, though the change is lost if state is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Stores every key of the server's "data" as a String: objects and arrays as their JSON text.
     */
    private void refreshUserData() {
        SharedPreferences sp = getSharedPreferences("AmanottUser", MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        // Nothing is fetched before a uid has been stored.
        if (uid.isEmpty()) return;

        Request request = new Request.Builder()
                .url(API.User_data)
                .post(new FormBody.Builder().add("uid", uid).build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);
                    if (!"success".equals(obj.optString("status"))) {
                        // Shows this fallback text only when the failed reply has no message key.
                        String message = obj.optString("message", "Could not refresh your data");
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show());
                        return;
                    }
                    // getJSONObject throws when "data" is missing or not an object, and the catch
                    // below reports that as an invalid response.
                    JSONObject data = obj.getJSONObject("data");
                    SharedPreferences.Editor editor = sp.edit();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Numbers become their text, so 98.5 is stored as "98.5", and JSON null
                        // becomes "null". Keys absent from this reply keep their old values,
                        // because nothing is removed.
                        editor.putString(key, String.valueOf(data.get(key)));
                    }
                    // apply updates the in-memory values at once, so the fragment rebuilt below
                    // already reads the new data.
                    editor.apply();
                    runOnUiThread(() -> {
                        Fragment shown = shownFragment();
                        // The reply can arrive after the activity is finishing or before any
                        // fragment is shown, and then nothing is rebuilt.
                        if (shown == null || isFinishing() || isDestroyed()) return;
                        // Detaching and then re-attaching, each committed immediately, destroys
                        // and re-creates the same fragment's view without making a new instance.
                        // State loss is allowed because the reply may land after
                        // onSaveInstanceState.
                        getSupportFragmentManager().beginTransaction().detach(shown).commitNowAllowingStateLoss();
                        getSupportFragmentManager().beginTransaction().attach(shown).commitNowAllowingStateLoss();
                    });
                } catch (JSONException e) {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Invalid response", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
