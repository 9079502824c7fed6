/*
 * Tests the withdraw screen for user 100001 with a balance of 25000.00: a bKash request that the
 * server records, a password the server rejects, and the checks that stop a request on the screen.
 * A successful request must finish Withdraw and open SubmittedWithdrawRequest, whose button leads
 * back to MainActivity. MainActivity then reloads the lower balance and the pending record.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.prirobex.amanott.Withdraw.SubmittedWithdrawRequest;
import com.prirobex.amanott.Withdraw.Withdraw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The withdraw request and its confirmation. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
        prefs.edit().putString("uid", "100001").putString("balance", "25000.00").apply();
    }

    /**
     * Taps the method card first, because the withdraw checks need a method before anything else.
     */
    private Withdraw form(int method, String amount, String password) {
        Withdraw activity = Robolectric.setupActivity(Withdraw.class);
        activity.findViewById(method).performClick();
        type(activity, R.id.amount, amount);
        type(activity, R.id.accountNo, "01711000001");
        type(activity, R.id.password, password);
        activity.findViewById(R.id.go_submission).performClick();
        return activity;
    }

    private static String error(Withdraw activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        // Gives null when the field shows no error, so assertEquals can tell "no error" from a
        // message.
        return error == null ? null : error.toString();
    }

    @Test
    public void bkashWithdrawIsRecordedAndItsConfirmationLeadsHome() throws Exception {
        Withdraw activity = form(R.id.bkashCard, "1500", "secret123");
        await(activity::isFinishing);
        SubmittedWithdrawRequest done = Robolectric.buildActivity(SubmittedWithdrawRequest.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        done.findViewById(R.id.back_to_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        Robolectric.setupActivity(MainActivity.class);
        // The server takes the amount off the balance when it records the pending request:
        // 25000.00 minus 1500 is 23500.00.
        await(() -> "23500.00".equals(prefs.getString("balance", "")));
        // The server writes the description as "Withdraw to " plus the method it receives, so this
        // also checks that the method was sent as "Bkash".
        assertTrue(prefs.getString("transactions", "").contains("Withdraw to Bkash"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEnablesTheButtonAgain() throws Exception {
        Withdraw activity = form(R.id.nagadCard, "600", "wrong");
        // 600 passes the 500 minimum on the screen, so this refusal can only come from the server.
        await(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.go_submission).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void amountChecksAndBankFieldsStopTheRequestOnTheScreen() {
        Withdraw none = Robolectric.setupActivity(Withdraw.class);
        none.findViewById(R.id.go_submission).performClick();
        assertEquals("Please select a withdraw method", ShadowToast.getTextOfLatestToast());
        // 499.99 is just under the minimum, and 25000.01 is just over the balance held in
        // preferences. Both are refused as field errors on the amount, not by the server.
        assertEquals("Minimum withdraw amount is 500 ৳", error(form(R.id.bkashCard, "499.99", "secret123"), R.id.amount));
        assertEquals("Insufficient balance", error(form(R.id.bkashCard, "25000.01", "secret123"), R.id.amount));

        Withdraw bank = form(R.id.bankCard, "800", "secret123");
        assertEquals(View.VISIBLE, bank.findViewById(R.id.bnkcardLayout).getVisibility());
        // With Bank chosen and the bank fields left empty, the first error lands on the account
        // holder name.
        assertEquals("Enter account holder name", error(bank, R.id.AccountName));
        type(bank, R.id.AccountName, "Rahim Uddin");
        type(bank, R.id.BankName, "City Bank");
        type(bank, R.id.BarchName, "Gulshan");
        bank.findViewById(R.id.go_submission).performClick();
        // Filling holder, bank and branch moves the error on to the routing number, the one field
        // still empty.
        assertEquals("Enter Routing No", error(bank, R.id.Routing));
        // A request stopped on the screen must leave the submit button enabled.
        assertTrue(bank.findViewById(R.id.go_submission).isEnabled());
    }
}
