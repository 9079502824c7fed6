/*
 * Checks MainActivity's startup refresh and its bottom navigation under Robolectric, starting
 * every test from StubServer.fresh(). The refresh tests seed a uid in the AmanottUser preferences,
 * launch the activity, and read back what the refresh stored or showed. The navigation test only
 * switches tabs and checks which fragment fills fragment_container.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirobex.amanott.mainfragments.BallanceOverviewFragment;
import com.prirobex.amanott.mainfragments.HomeFragment;
import com.prirobex.amanott.mainfragments.PackedgeFragment;
import com.prirobex.amanott.mainfragments.ProfileFragment;
import com.prirobex.amanott.mainfragments.TransectionFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
    }

    /**
     * Reads the fragment currently in the container, which is the one each tab selection replaces.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void refreshStoresTheUsersDataAndShowsItOnHome() throws Exception {
        // A stale name is stored first, so the later check on the shown name proves the refresh
        // overwrote it rather than reusing it.
        prefs.edit().putString("uid", "100001").putString("name", "old name").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only referred_users and the name are awaited, so the other keys read below must already
        // be stored by the time both are done.
        await(() -> prefs.contains("referred_users"));
        await(() -> "Rahim Uddin".equals(((TextView) activity.findViewById(R.id.userName)).getText().toString()));

        assertEquals(6, new JSONArray(prefs.getString("packege", "")).length());
        JSONObject referred = new JSONObject(prefs.getString("referred_users", ""));
        assertEquals(2, referred.getJSONArray("Generation1").length());
        assertEquals(3, referred.getJSONArray("Generation2").length());
        assertEquals(1, referred.getJSONArray("Generation7").length());
        assertEquals("1500", prefs.getString("packege_balance", ""));
        // The value is compared exactly as stored, spelling included.
        assertEquals("not Verifed", prefs.getString("isVerifed", ""));
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertTrue(shown(activity) instanceof HomeFragment);
        // items and screens are parallel arrays: selecting items[i] must show screens[i], and
        // ending on nav_home checks the way back to the first tab.
        int[] items = {R.id.nav_packedge, R.id.nav_ballance_overview, R.id.nav_history, R.id.nav_profile, R.id.nav_home};
        Class<?>[] screens = {PackedgeFragment.class, BallanceOverviewFragment.class, TransectionFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            StubServer.await(() -> true);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown(activity)));
        }
    }

    @Test
    public void refusedRefreshShowsAToastAndKeepsTheStoredData() throws Exception {
        // The uid is one the stub refuses, stored alongside a balance that a successful refresh
        // would replace.
        prefs.edit().putString("uid", "999999").putString("balance", "7.00").apply();
        Robolectric.setupActivity(MainActivity.class);
        await(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // A refused refresh must leave earlier data alone, so the old balance still reads 7.00.
        assertEquals("7.00", prefs.getString("balance", ""));
    }
}
