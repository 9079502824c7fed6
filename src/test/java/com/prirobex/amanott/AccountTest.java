/*
 * Robolectric tests that drive the sign-up, phone sign-in and password-reset screens against
 * StubServer. Helpers type into fields and click buttons, then await a finishing activity or an
 * expected toast, because replies arrive on OkHttp threads. Outcomes are read from the
 * "AmanottUser" preferences the screens write, and from toasts and activity state.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.prirobex.amanott.SignIn.SignInEmail;
import com.prirobex.amanott.SignIn.SignInPhone;
import com.prirobex.amanott.SignIn.forgetpassword.ForgetPassword;
import com.prirobex.amanott.SignUp.SignUpEmail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Creating an account, signing in by phone and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The same preferences file the app writes, so assertions see exactly what the screens stored.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
    }

    /** Signs in through the e-mail screen and tells whether it succeeded. */
    private boolean signsIn(String email, String password) throws Exception {
        // Clearing first means isLoggedIn can only be true if this attempt set it.
        prefs.edit().clear().apply();
        SignInEmail activity = StubServer.signIn(email, password);
        // Either outcome ends the wait. Success finishes the screen, while a wrong password leaves
        // it open with that toast, so a failed sign-in does not stall the test.
        await(() -> activity.isFinishing() || "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        return prefs.getBoolean("isLoggedIn", false);
    }

    private SignUpEmail signUp(String email, String referCode) {
        SignUpEmail activity = Robolectric.setupActivity(SignUpEmail.class);
        type(activity, R.id.username, "Nadia Islam");
        type(activity, R.id.email, email);
        // The same account later signs in by phone as "1812345678", without the leading 0.
        type(activity, R.id.phone_number, "01812345678");
        type(activity, R.id.password, "newpass1");
        type(activity, R.id.refcode, referCode);
        activity.findViewById(R.id.go_signUp_email).performClick();
        return activity;
    }

    /** Signs in through the phone screen, with the number as typed after the country code. */
    private void signInByPhone(String number, String password) throws Exception {
        SignInPhone activity = Robolectric.setupActivity(SignInPhone.class);
        type(activity, R.id.phone_number, number);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.go_home).performClick();
        // Only finishing ends this wait, so it suits sign-ins that are expected to succeed.
        await(activity::isFinishing);
    }

    @Test
    public void newAccountSignsInAndJoinsTheReferrersFirstGeneration() throws Exception {
        SignUpEmail activity = signUp("nadia@example.com", "RAHIM1");
        await(activity::isFinishing);
        assertTrue(signsIn("nadia@example.com", "newpass1"));
        // Cleared so the e-mail checked below can only have come from the phone sign-in.
        prefs.edit().clear().apply();
        signInByPhone("1812345678", "newpass1");
        assertEquals("nadia@example.com", prefs.getString("email", ""));

        // Stores the uid of the account that signed in by phone as the seeded user, so
        // MainActivity's refresh fetches that user's data, including referred_users as JSON text.
        prefs.edit().putString("uid", "100001").apply();
        Robolectric.setupActivity(MainActivity.class);
        await(() -> prefs.contains("referred_users"));
        // refreshUserData stored referred_users as JSON text, which is parsed back here. Index 2
        // is checked because the new account is expected after the two earlier first-generation
        // entries.
        JSONArray first = new JSONObject(prefs.getString("referred_users", "")).getJSONArray("Generation1");
        assertEquals(3, first.length());
        assertEquals("nadia@example.com", first.getJSONObject(2).getString("email"));
    }

    @Test
    public void signUpRefusesAUsedEmailAndAnUnknownReferCode() throws Exception {
        // The refer code is left empty, so the only grounds for refusal here is the already used
        // e-mail.
        SignUpEmail used = signUp("rahim@example.com", "");
        await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(used.isFinishing());
        SignUpEmail unknown = signUp("new@example.com", "NOPE");
        await(() -> "Invalid refer code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void seededUserSignsInByPhone() throws Exception {
        signInByPhone("1711000001", "secret123");
        assertEquals("100001", prefs.getString("uid", ""));
        assertTrue(prefs.getBoolean("isLoggedIn", false));
    }

    @Test
    public void passwordResetWithTheLoggedCodeReplacesThePassword() throws Exception {
        ForgetPassword activity = Robolectric.setupActivity(ForgetPassword.class);
        type(activity, R.id.email, "rahim@example.com");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The reset code is read from standard output captured during the send. Autoflush is on so
        // the printed line is in the buffer before the match below.
        System.setOut(new PrintStream(log, true));
        try {
            activity.findViewById(R.id.sendOTP).performClick();
            await(() -> activity.findViewById(R.id.OTP_sent_successfully).getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally so a failed wait does not leave later output captured.
            System.setOut(out);
        }
        Matcher code = Pattern.compile("rahim@example.com: (\\d{6})").matcher(log.toString());
        assertTrue(code.find());

        type(activity, R.id.newPassword, "fresh456");
        type(activity, R.id.confirmPassword, "fresh456");
        // Picks a six-digit code that cannot be the real one. A real "123456" gives "000000", and
        // a real "000000" gives "111111", so the wrong-code path is exercised first.
        type(activity, R.id.opt, code.group(1).equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.changePasswordBtn).performClick();
        await(() -> "Invalid or expired code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.opt, code.group(1));
        activity.findViewById(R.id.changePasswordBtn).performClick();
        await(activity::isFinishing);
        // The new password must work and the old one must fail.
        assertTrue(signsIn("rahim@example.com", "fresh456"));
        assertFalse(signsIn("rahim@example.com", "secret123"));
    }

    @Test
    public void resetChecksEmptyFieldsAndMismatchBeforeSending() {
        ForgetPassword activity = Robolectric.setupActivity(ForgetPassword.class);
        // All fields are empty, so the refusal happens locally and the toast is there without
        // waiting.
        activity.findViewById(R.id.changePasswordBtn).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.email, "rahim@example.com");
        type(activity, R.id.opt, "123456");
        type(activity, R.id.newPassword, "a");
        type(activity, R.id.confirmPassword, "b");
        activity.findViewById(R.id.changePasswordBtn).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
    }
}
