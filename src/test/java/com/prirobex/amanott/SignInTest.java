/*
 * Tests the e-mail sign-in screen against the local server from StubServer: the manifest launcher,
 * a seeded account, a wrong password, and a user already marked as signed in. Each test resets the
 * server first, then checks the "AmanottUser" preferences and Robolectric's record of started
 * activities and toasts.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prirobex.amanott.SignIn.SignInEmail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server lives for the whole JVM, so without this reset a transfer or withdraw from
        // another test class could change the seeded balance checked below.
        StubServer.fresh();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherFromManifestStartsTheEmailSignIn() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SignInEmail.class.getName(), launch.getComponent().getClassName());
        SignInEmail activity = Robolectric.buildActivity(SignInEmail.class, launch).setup().get();
        // texts also collects hints of empty fields, so this finds the phrase whether it is a
        // label or a hint.
        assertTrue(StubServer.texts(activity.getWindow().getDecorView()).contains("Sign in with phone"));
    }

    @Test
    public void seededAccountSignsInAndOpensMain() throws Exception {
        SignInEmail activity = signIn("rahim@example.com", "secret123");
        // Stops on either outcome so a failed sign-in ends the wait instead of timing out; the
        // asserts below tell the two apart.
        await(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        assertEquals("100001", prefs().getString("uid", ""));
        // The server returns balances at two decimal places, which is why the string is "25000.00"
        // and not "25000".
        assertEquals("25000.00", prefs().getString("balance", ""));
        assertTrue(prefs().getBoolean("isLoggedIn", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        SignInEmail activity = signIn("rahim@example.com", "wrong");
        // This is the login answer's message word for word, so the test expects the screen to show
        // the server's text.
        await(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().contains("uid"));
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        prefs().edit().putBoolean("isLoggedIn", true).putString("uid", "100001").apply();
        SignInEmail activity = Robolectric.setupActivity(SignInEmail.class);
        // No await here: the redirect must happen during setup, with no server reply involved.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
