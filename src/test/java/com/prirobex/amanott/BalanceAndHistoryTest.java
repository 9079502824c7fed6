/*
 * Robolectric tests of the Balance and History tabs. tab() stores uid 100001, starts MainActivity
 * and waits until its refresh has stored "transactions". It then selects a bottom-bar item and
 * idles the main looper so the new fragment is committed and bound. Tests compare shown text
 * exactly, search view trees for text by prefix, follow the referral dialog down and back, and
 * count history rows under tab and date filters.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.shownText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirobex.amanott.Withdraw.Withdraw;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Balance tab with its referral generations, and the History tab. */
@RunWith(RobolectricTestRunner.class)
public class BalanceAndHistoryTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
    }

    private MainActivity tab(int item) throws Exception {
        prefs.edit().putString("uid", "100001").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waiting for "transactions" ensures the user_data reply has been stored before the tab is
        // selected.
        await(() -> prefs.contains("transactions"));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // showTab commits asynchronously, so the looper must run before the fragment's views
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first view below root, in order, whose text starts with the prefix. */
    private static TextView textStarting(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textStarting(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void balanceTabShowsIncomeTeamInvestmentAndTodaysBonuses() throws Exception {
        MainActivity activity = tab(R.id.nav_ballance_overview);
        assertEquals("98.50 ৳", shownText(activity, R.id.lifeTimeIncome));
        assertEquals("30.00৳", shownText(activity, R.id.refeicome));
        assertEquals("1840$", shownText(activity, R.id.teamInvest));
        assertEquals("1500$", shownText(activity, R.id.depositeBalance));
        // Each generation's text id is paired by index with the bonus expected in the array below.
        int[] days = {R.id.txtFirstGen, R.id.txtSecondGen, R.id.txtThirdGen, R.id.txtFourthGen,
                R.id.txtFifthGen, R.id.txtSixthGen, R.id.txtSeventhGen};
        // Strings are compared exactly, so formatting is under test too: "2.5" is not "2.50", and
        // the fields above differ in spacing and currency sign.
        String[] bonuses = {"6.25", "2.5", "0.75", "0", "0", "0", "0.1"};
        for (int i = 0; i < days.length; i++) assertEquals(bonuses[i], shownText(activity, days[i]));

        ((View) textStarting(activity.findViewById(R.id.fragment_container), "Withdraw").getParent()).performClick();
        assertEquals(Withdraw.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teamInvestmentAddsDecimalPackageBalances() {
        // The sum is expected to be 150.50 + 1500 = 1650.50, so decimals in a package balance must
        // be kept.
        prefs.edit().putString("referred_users", "{\"Generation1\":[{\"packege_balance\":\"150.50\"}],"
                + "\"Generation2\":[{\"packege_balance\":\"1500\"}]}").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_ballance_overview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1650.50$", shownText(activity, R.id.teamInvest));
    }

    @Test
    public void viewReferralsDrillsDownAndBack() throws Exception {
        MainActivity activity = tab(R.id.nav_ballance_overview);
        RecyclerView generations = activity.findViewById(R.id.generationRecycler);
        // Generation1 is expected as the first row of the generations list.
        View first = generations.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Generation1", ((TextView) first.findViewById(R.id.genTitle)).getText().toString());
        TextView ayesha = textStarting(first, "View referrals");
        // The count in brackets is this person's own number of referrals.
        assertEquals("View referrals (2)", ayesha.getText().toString());
        ayesha.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The referrals open in a dialog, so its views are searched from the dialog window rather
        // than the activity.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Ayesha Akter · Referrals (2)", textStarting(sheet, "Ayesha").getText().toString());
        // Drilling into a nested referral is expected to change the sheet's header to that person,
        // and Back to return to the level above.
        textStarting(sheet, "View referrals (1)").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chandni Roy · Referrals (1)", textStarting(sheet, "Chandni Roy ·").getText().toString());
        textStarting(sheet, "Back").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ayesha Akter · Referrals (2)", textStarting(sheet, "Ayesha").getText().toString());
    }

    /**
     * A hidden list counts as zero rows, whatever its adapter still holds.
     */
    private static int shownRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerTransactions);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    /**
     * Takes the index of the radio button within incomeTabs, and clicking it selects that income
     * tab.
     */
    private static void selectTab(MainActivity activity, int index) {
        ((RadioGroup) activity.findViewById(R.id.incomeTabs)).getChildAt(index).performClick();
    }

    @Test
    public void historyFiltersByTabAndDateRange() throws Exception {
        MainActivity activity = tab(R.id.nav_history);
        assertEquals(6, shownRows(activity));
        // Expected rows for each income tab in order, with tab 0 showing all six.
        int[] perTab = {6, 2, 1, 1, 1};
        for (int i = 0; i < perTab.length; i++) {
            selectTab(activity, i);
            assertEquals("tab " + i, perTab[i], shownRows(activity));
        }

        selectTab(activity, 0);
        activity.findViewById(R.id.btnFromDate).performClick();
        // The date is taken in Asia/Dhaka so "two days ago" is the calendar day the test expects
        // on any machine.
        LocalDate from = LocalDate.now(ZoneId.of("Asia/Dhaka")).minusDays(2);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, hence the minus one.
        dialog.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // LocalDate.toString gives yyyy-MM-dd, which is what the button is expected to show.
        assertEquals(from.toString(), shownText(activity, R.id.btnFromDate));
        // Three of the six transactions are expected on or after the chosen date.
        assertEquals(3, shownRows(activity));

        selectTab(activity, 3);
        // The tab and date filters combine: tab 3's single row falls outside the range, so the
        // empty message shows.
        assertEquals(0, shownRows(activity));
        assertEquals("No transactions found.", shownText(activity, R.id.emptyTransactions));
        activity.findViewById(R.id.btnClearDates).performClick();
        // Clearing dates keeps tab 3 selected and brings back its one row.
        assertEquals(1, shownRows(activity));
    }
}
