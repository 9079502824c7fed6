/*
 * Tests applying for verification and sending money, run as user 100001 with a balance of 25000.00
 * against the StubServer server. The verification test types the form, picks both NID photos
 * through the shadow content resolver, and then downloads the stored photo URLs again to prove the
 * bytes reached the server. The transfer tests check the new balance in preferences, what
 * MainActivity shows when it comes back to the front, and each refusal, whether it comes from the
 * screen or from the server.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.shownText;
import static com.prirobex.amanott.StubServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.prirobex.amanott.Verified.ApplyVerified;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Applying for verification and sending funds to another user. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAndTransferTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
        // Signs the screens in as this user without going through sign-in. The balance matches
        // that account's seeded server balance, so local and server checks agree.
        prefs.edit().putString("uid", "100001").putString("balance", "25000.00").apply();
    }

    private void pick(Activity activity, int button, String name) {
        // The bytes must not be empty, because the server refuses a verification whose front or
        // back image has no bytes.
        Intent pickIntent = StubServer.pickPhoto(activity, button, name, ("photo of " + name).getBytes());
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
    }

    @Test
    public void verificationUploadsTheFormAndBothPhotos() throws Exception {
        ApplyVerified activity = Robolectric.setupActivity(ApplyVerified.class);
        type(activity, R.id.fistName, "Rahim");
        type(activity, R.id.lastName, "Uddin");
        type(activity, R.id.email, "rahim@example.com");
        type(activity, R.id.phone_number, "1711000001");
        type(activity, R.id.nid_number, "1990123456789");
        type(activity, R.id.NomineeName, "Salma");
        type(activity, R.id.NomineeRelation, "Wife");
        activity.findViewById(R.id.uploadData).performClick();
        // Without the front photo the upload is refused on the screen with a toast, before any
        // request goes out.
        assertEquals("Please select front side of NID", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.select_font_button).performClick();
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick returns no data, and the select button must stay visible so the user
        // can try again.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_font_button).getVisibility());
        pick(activity, R.id.select_font_button, "front");
        pick(activity, R.id.chose_bottom_font, "back");
        activity.findViewById(R.id.uploadData).performClick();
        await(activity::isFinishing);

        assertEquals("Verification request submitted", ShadowToast.getTextOfLatestToast());
        for (String key : new String[]{"front_image_url", "back_image_url"}) {
            // Each stored URL points at the server's /files/uploads/nid_front_100001.jpg or
            // nid_back_100001.jpg. Reading back a non-empty body shows the upload was kept.
            HttpURLConnection stored = (HttpURLConnection) new URL(prefs.getString(key, "")).openConnection();
            try (InputStream in = stored.getInputStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    /**
     * Does not wait for the reply, so callers that expect a server answer must await it
     * themselves.
     */
    private FundTransfer transfer(String receiver, String amount, String password) {
        FundTransfer activity = Robolectric.setupActivity(FundTransfer.class);
        type(activity, R.id.findUserEmail, receiver);
        type(activity, R.id.amounted, amount);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.fund_transfer_btn).performClick();
        return activity;
    }

    @Test
    public void transferMovesTheBalanceToTheReceiver() throws Exception {
        FundTransfer activity = transfer("karim@example.com", "1000", "secret123");
        await(activity::isFinishing);
        // 25000.00 minus 1000 is 24000.00.
        assertEquals("24000.00", prefs.getString("balance", ""));

        prefs.edit().putString("uid", "100012").apply();
        Robolectric.setupActivity(MainActivity.class);
        // Switching to uid 100012 makes MainActivity load karim's data. Since 1000 was added to
        // karim's balance, 6000.00 means a seeded balance of 5000.00.
        await(() -> "6000.00".equals(prefs.getString("balance", "")));
    }

    @Test
    public void mainScreenShowsTheNewBalanceWhenItComesBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The balance view adds " ৳" to the two-decimal amount.
        await(() -> "25000.00 ৳".equals(shownText(main.get(), R.id.balance)));
        main.pause().stop();
        FundTransfer activity = transfer("ayesha@example.com", "2500.50", "secret123");
        await(activity::isFinishing);
        // Brings MainActivity back to the front, so it must reload the balance: 25000.00 minus
        // 2500.50 gives 22499.50.
        main.restart().start().resume();
        await(() -> "22499.50 ৳".equals(shownText(main.get(), R.id.balance)));
    }

    @Test
    public void transferRefusals() throws Exception {
        transfer("", "10", "secret123");
        // An empty receiver is refused on the screen right away, so no await is needed.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        FundTransfer negative = transfer("karim@example.com", "-5", "secret123");
        assertEquals("Enter a valid amount", ((EditText) negative.findViewById(R.id.amounted)).getError().toString());

        // The server checks the password before the receiver, the receiver before the amount, and
        // the amount against the balance last. So each request here stops at exactly one message:
        // the wrong password, 30000 above 25000.00, and rahim sending to rahim.
        FundTransfer wrong = transfer("karim@example.com", "10", "nope");
        // Each await waits for its own toast before the next transfer starts, so a later reply
        // cannot be taken for an earlier one.
        await(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        FundTransfer tooMuch = transfer("karim@example.com", "30000", "secret123");
        await(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        FundTransfer self = transfer("rahim@example.com", "10", "secret123");
        await(() -> "You cannot send money to yourself".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing() || tooMuch.isFinishing() || self.isFinishing());
        // None of the refused attempts may change the stored balance.
        assertEquals("25000.00", prefs.getString("balance", ""));
    }
}
