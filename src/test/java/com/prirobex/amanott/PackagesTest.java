/*
 * Exercises the Packages tab of MainActivity, its promotion card with report dialogs and period
 * filters, and the AddBallance deposit screen, all under Robolectric against StubServer. Package
 * tests reach the tab through packagesTab, which waits for the refreshed package list before
 * switching tabs. Deposit tests skip MainActivity and open AddBallance directly with the same
 * extras a purchase sends. Dialogs are found through Robolectric's latest-dialog shadows, and the
 * main looper is idled after clicks whose effect is posted rather than immediate.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.shownText;
import static com.prirobex.amanott.StubServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirobex.amanott.addballance.AddBallance;
import com.prirobex.amanott.addballance.SubmittedDepositeRequest;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Packages tab, its promotion card, and the deposit request. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
    }

    private MainActivity packagesTab() throws Exception {
        prefs.edit().putString("uid", "100001").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The package grid needs the refreshed list, so the tab is selected only after the refresh
        // has stored it.
        await(() -> prefs.contains("packege"));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_packedge);
        // The result view is null until the fragment inflates, hence the null check before its
        // visibility is read.
        await(() -> activity.findViewById(R.id.promotionResult) != null
                && activity.findViewById(R.id.promotionResult).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Joins every item of the latest alert dialog's list, one per line, so tests can match a run
     * of rows with startsWith or endsWith.
     */
    private static String latestDialogRows() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            rows.append(dialog.getListView().getAdapter().getItem(i)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void pickedPackageShowsItsPriceAndBuyingOpensTheDeposit() throws Exception {
        MainActivity activity = packagesTab();
        // Buying before any package is picked only raises a prompt dialog.
        activity.findViewById(R.id.buyPackege).performClick();
        assertEquals("Please select a package first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The fourth card, at position 3, is picked; the deposit intent below carries its id as 4.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("64500 ৳", shownText(activity, R.id.selectedAmount));

        activity.findViewById(R.id.buyPackege).performClick();
        // Confirming posts the navigation, so the looper is idled before the started intent is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent deposit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBallance.class.getName(), deposit.getComponent().getClassName());
        assertEquals("4", deposit.getStringExtra("selectedPackageId"));
        assertEquals("500", deposit.getStringExtra("amount"));
    }

    @Test
    public void promotionCardShowsTheServersTotalsAndReports() throws Exception {
        MainActivity activity = packagesTab();
        // Today comes from the Asia/Dhaka zone to match the day the expected text is built for;
        // the default window runs from 89 days back through today, 90 days inclusive.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Dhaka"));
        String details = shownText(activity, R.id.promotionResultDetails);
        // In this default view the purchase total and the remaining amount add up to 2000.00
        // (1790.00 + 210.00).
        assertEquals(today.minusDays(89) + " – " + today + "\n"
                + "Team purchases: 1790.00 · 9 purchases\nActive teams: 2\n"
                + "Remaining purchase amount: 210.00 · Teams needed: 0", details);
        assertEquals("Not yet eligible", shownText(activity, R.id.promotionName));

        activity.findViewById(R.id.promotionGenerations).performClick();
        assertTrue(latestDialogRows().startsWith("Generation 1  ·  1500.00  (2 purchases)\nGeneration 2  ·  200.00  (2 purchases)\n"));
        activity.findViewById(R.id.promotionTeams).performClick();
        assertTrue(latestDialogRows().startsWith("Ayesha Akter (UID: 100002)  ·  690.00\nOwn: 500.00   ·   Downline: 190.00\n"));
        activity.findViewById(R.id.promotionDaily).performClick();
        assertTrue(latestDialogRows().endsWith(today + "  ·  110.00\nAyesha Akter (UID: 100002): 110.00\n"));

        ((Spinner) activity.findViewById(R.id.promotionPeriodMode)).setSelection(2);
        await(() -> activity.findViewById(R.id.promotionDateInputs).getVisibility() == View.VISIBLE);
        pickDate(activity, R.id.promotionStartDate, today);
        // An end date one day before the start is refused with a message and no search runs.
        pickDate(activity, R.id.promotionEndDate, today.minusDays(1));
        activity.findViewById(R.id.promotionSearch).performClick();
        assertEquals("Select a start date and an end date in order.", shownText(activity, R.id.promotionMessage));

        // Moving the start five days back makes the range valid, and this narrower window yields
        // fewer purchases than the default one.
        pickDate(activity, R.id.promotionStartDate, today.minusDays(5));
        activity.findViewById(R.id.promotionSearch).performClick();
        await(() -> shownText(activity, R.id.promotionResultDetails).contains("Team purchases: 660.00 · 4 purchases"));

        LocalDate monthAgo = today.minusDays(200);
        ((Spinner) activity.findViewById(R.id.promotionPeriodMode)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog monthPicker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The picker's wheels are found by walking its view tree; the first one found is set as
        // the month (1 to 12) and the second as the year.
        collect(monthPicker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(monthAgo.getMonthValue());
        wheels.get(1).setValue(monthAgo.getYear());
        monthPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.promotionSearch).performClick();
        await(() -> shownText(activity, R.id.promotionResultDetails).contains("Team purchases: 50.00 · 1 purchases"));
    }

    /**
     * Walks depth-first in child order, so wheels are collected in layout order; a NumberPicker's
     * own children are not searched.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    private static void pickDate(Activity activity, int button, LocalDate date) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so March (3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AddBallance depositScreen() {
        // Two payment accounts are stored in the form the screen reads, giving the method list two
        // rows.
        prefs.edit().putString("uid", "100001").putString("mobaileBank", "[{\"id\":\"1\",\"AccountNo\":\"01700000001\",\"Compnay\":\"Bkash\"},"
                + "{\"id\":\"2\",\"AccountNo\":\"01700000002\",\"Compnay\":\"Nagad\"}]").apply();
        Intent intent = new Intent(context, AddBallance.class).putExtra("selectedPackageId", "4").putExtra("amount", "500");
        // Built with an intent carrying the same extras the purchase flow sends, then idled so the
        // method list is bound before tests reach its rows.
        AddBallance activity = Robolectric.buildActivity(AddBallance.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void attachProof(AddBallance activity, byte[] photo) {
        // Uses StubServer's photo picker on the proof button and confirms the screen accepted the
        // photo.
        StubServer.pickPhoto(activity, R.id.choosePaymentProof, "proof", photo);
        assertEquals("Payment proof selected", shownText(activity, R.id.paymentProofStatus));
    }

    @Test
    public void depositWithProofIsRecordedAndOpensTheConfirmation() throws Exception {
        AddBallance activity = depositScreen();
        assertEquals("64500", shownText(activity, R.id.amount));
        RecyclerView methods = activity.findViewById(R.id.userRecyclerView);
        // Tapping the second row's card selects that method by name, and the same row's copy
        // button puts its account number on the clipboard.
        methods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nagad", shownText(activity, R.id.paymentMethord));
        methods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.copyButtons).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("01700000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        attachProof(activity, "receipt".getBytes());
        type(activity, R.id.transctionId, "TX123");
        activity.findViewById(R.id.go_submission).performClick();
        // Submission is asynchronous; the screen finishing marks success, after which the
        // confirmation screen must be the next one started.
        await(activity::isFinishing);
        assertEquals(SubmittedDepositeRequest.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new MainActivity refresh fetches the stored transactions, so finding TX123 there shows
        // the request reached the server.
        Robolectric.setupActivity(MainActivity.class);
        await(() -> prefs.getString("transactions", "").contains("TX123"));
    }

    @Test
    public void depositRefusesAReusedTransactionIdAndAProofOverFiveMegabytes() throws Exception {
        AddBallance reused = depositScreen();
        // The test expects the server to already hold TXSEED1, so this submission is refused with
        // a toast.
        type(reused, R.id.transctionId, "TXSEED1");
        reused.findViewById(R.id.go_submission).performClick();
        await(() -> "This transaction ID was already used".equals(ShadowToast.getTextOfLatestToast()));

        AddBallance large = depositScreen();
        // 5 * 1024 * 1024 + 1 is 5,242,881 bytes, one byte over five megabytes.
        attachProof(large, new byte[5 * 1024 * 1024 + 1]);
        type(large, R.id.transctionId, "TX999");
        large.findViewById(R.id.go_submission).performClick();
        await(() -> "Choose a photo up to 5 MB.".equals(ShadowToast.getTextOfLatestToast()));
        // After the size refusal the submit button is left enabled.
        assertTrue(large.findViewById(R.id.go_submission).isEnabled());
    }
}
