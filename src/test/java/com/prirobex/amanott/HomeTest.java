/*
 * Drives MainActivity's Home tab, MyInvest and Earn under Robolectric against StubServer, and each
 * test starts from StubServer.fresh(). Most tests go through refreshedMain, which stores a uid,
 * launches MainActivity and waits until the refresh shows up both in the AmanottUser preferences
 * and on screen. Later screens then read what that refresh stored. Clicks are checked through the
 * intents Robolectric records, and the preferences are written directly to set up each case.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirobex.amanott.Myinvest.MyInvest;
import com.prirobex.amanott.Verified.ApplyVerified;
import com.prirobex.amanott.Withdraw.Withdraw;
import com.prirobex.amanott.earn.Earn;
import com.prirobex.amanott.mainfragments.HomeFragment;
import com.prirobex.amanott.mainfragments.ProfileFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tab, my investments and the earn PDF. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
    }

    /**
     * Waits for two signs because the stored purchases and the shown name are separate effects of
     * the refresh, and either may land first; returning after only one would let callers race the
     * other.
     */
    private MainActivity refreshedMain() throws Exception {
        prefs.edit().putString("uid", "100001").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        await(() -> prefs.contains("PurchessPackge") && "Rahim Uddin".equals(shownText(activity, R.id.userName)));
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls each see the
     * activity started by their own click; if the click started nothing, the chained calls fail
     * with a NullPointerException.
     */
    private static String started(Activity activity, int clicked) {
        activity.findViewById(clicked).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTheRefreshedUserAndItsButtonsOpenTheirScreens() throws Exception {
        MainActivity activity = refreshedMain();
        assertEquals("UID: 100001", shownText(activity, R.id.userUid));
        assertEquals("25000.00 ৳", shownText(activity, R.id.balance));
        assertEquals("Team Leader", shownText(activity, R.id.deganation));
        assertEquals("VIP", shownText(activity, R.id.promotions));
        assertEquals("❌ Unverified", shownText(activity, R.id.accoutStats));

        assertEquals(MyInvest.class.getName(), started(activity, R.id.go_to_add_ballance));
        assertEquals(Withdraw.class.getName(), started(activity, R.id.go_to_withdraw));
        assertEquals(Earn.class.getName(), started(activity, R.id.earnlayout));
        assertEquals(ApplyVerified.class.getName(), started(activity, R.id.accoutStats));
        assertEquals(FundTransfer.class.getName(), started(activity, R.id.fund_transfer));
        // The support link goes out as an ACTION_VIEW intent with a URI rather than a component,
        // so it is checked here instead of through started.
        activity.findViewById(R.id.whatsAppNumber).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://wa.me/8801700000000", support.getDataString());

        // Clicking the shown "UID: 100001" copies only the bare id, without the prefix.
        activity.findViewById(R.id.userUid).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.go_to_profile).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.nav_profile, nav.getSelectedItemId());

        // Back from Profile must return to Home rather than stack on it, so exactly one Home
        // fragment remains and the bottom bar selection follows; idle runs the queued fragment
        // transaction before the checks.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFragment);
        assertEquals(R.id.nav_home, nav.getSelectedItemId());
    }

    @Test
    public void packageBalanceGivesTheTier() throws Exception {
        // Each pair sits on one side of a boundary: 499 gives Regular while 500 gives Popular, and
        // 1999.50 gives VIP while 2000 gives Gold, so a fractional balance is compared as a
        // number.
        String[][] tiers = {{"499", "Regular"}, {"500", "Popular"}, {"1999.50", "VIP"}, {"2000", "Gold"},
                {"3000", "Platinum"}, {"4999", "Diamond"}, {"5000", "SVP"}};
        for (String[] tier : tiers) {
            prefs.edit().putString("packege_balance", tier[0]).apply();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // There is no await here, so the tier must be set from the stored balance while the
            // activity is created; the balance is the failure message, so a wrong row names
            // itself.
            assertEquals(tier[0], tier[1], shownText(activity, R.id.promotions));
            assertEquals("❌ Unverified", shownText(activity, R.id.accoutStats));
        }
    }

    @Test
    public void myInvestListsThePurchasesOrSaysThereAreNone() throws Exception {
        refreshedMain();
        MyInvest invest = Robolectric.setupActivity(MyInvest.class);
        RecyclerView list = invest.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, invest.findViewById(R.id.no_dataFound).getVisibility());

        // Storing an empty array before starting a new MyInvest shows that the screen reads the
        // list at creation and shows the no-data view for zero items.
        prefs.edit().putString("PurchessPackge", "[]").apply();
        MyInvest empty = Robolectric.setupActivity(MyInvest.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_dataFound).getVisibility());
    }

    @Test
    public void earnDownloadsTheServersPdfOrShowsTheError() throws Exception {
        refreshedMain();
        // The URL is whatever the refresh stored under pdf, so the test follows the server rather
        // than a fixed address.
        String url = new JSONObject(prefs.getString("pdf", "")).getString("file_url");
        File cached = new File(context.getCacheDir(), "temp.pdf");
        Earn earn = Robolectric.setupActivity(Earn.class);
        assertEquals(url, shownText(earn, R.id.url));
        await(() -> earn.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Once the progress bar is gone, success is judged by the cached file beginning with the
        // PDF header.
        assertTrue(new String(Files.readAllBytes(cached.toPath())).startsWith("%PDF-"));

        // Pointing file_url at a name the server lacks makes the load fail, and the error then
        // replaces the address in the url view.
        prefs.edit().putString("pdf", new JSONObject().put("file_url", url.replace("earn.pdf", "gone.pdf")).toString()).apply();
        Earn missing = Robolectric.setupActivity(Earn.class);
        await(() -> shownText(missing, R.id.url).startsWith("Error loading PDF"));
    }
}
