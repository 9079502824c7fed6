/*
 * Covers the Profile tab of MainActivity, its change-password sheet, logout and the About screen
 * under Robolectric against StubServer. profileTab stores a signed-in uid, waits for the refresh
 * to store the about items, and then selects the tab. The password tests fill the sheet through
 * changePassword and judge the outcome by toasts, by whether the sheet is still showing and, on
 * success, by signing in again with the new password.
 */
package com.prirobex.amanott;

import static com.prirobex.amanott.StubServer.await;
import static com.prirobex.amanott.StubServer.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirobex.amanott.About.About;
import com.prirobex.amanott.SignIn.SignInEmail;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Profile tab, its change-password sheet, and About. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StubServer.fresh();
    }

    private MainActivity profileTab() throws Exception {
        prefs.edit().putString("uid", "100001").putBoolean("isLoggedIn", true).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The stored about items mark the refresh as done, so the tab is selected only after that
        // and shows refreshed data.
        await(() -> prefs.contains("about"));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Link rows start view intents with a data URI while screen rows start components, so the
     * helper returns whichever one the intent carries.
     */
    private static String opened(MainActivity activity, int clicked) {
        activity.findViewById(clicked).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getDataString() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void profileShowsCopiesAndOpensItsLinks() throws Exception {
        MainActivity activity = profileTab();
        assertEquals("UID: 100001", shownText(activity, R.id.useruid));
        assertEquals("rahim@example.com", shownText(activity, R.id.useremail));
        assertEquals("RAHIM1", shownText(activity, R.id.refcode));
        activity.findViewById(R.id.userPhone).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+8801711000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("https://wa.me/8801700000000", opened(activity, R.id.costomarSuport));
        assertEquals("https://portal.example/privacypolicy.html", opened(activity, R.id.policyUrl));
        assertEquals(About.class.getName(), opened(activity, R.id.aboutUs));
    }

    /**
     * Returns the sheet so callers can check afterwards whether it closed or stayed open.
     */
    private Dialog changePassword(MainActivity activity, String old, String fresh, String confirm) {
        activity.findViewById(R.id.changePassword).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) sheet.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) sheet.findViewById(R.id.confirmPassword)).setText(confirm);
        sheet.findViewById(R.id.changePasswordBtn).performClick();
        return sheet;
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        Dialog sheet = changePassword(profileTab(), "secret123", "better789", "better789");
        await(() -> !sheet.isShowing());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // Clearing every preference removes the uid, so the uid read after sign-in can only come
        // from signing in with the new password.
        prefs.edit().clear().apply();
        SignInEmail signIn = StubServer.signIn("rahim@example.com", "better789");
        await(signIn::isFinishing);
        assertEquals("100001", prefs.getString("uid", ""));
    }

    @Test
    public void changePasswordRefusesAMismatchAndAWrongOldPassword() throws Exception {
        MainActivity activity = profileTab();
        Dialog mismatch = changePassword(activity, "secret123", "a1", "b2");
        // The mismatch toast is read without waiting, so it must be raised before any server call.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        mismatch.dismiss();
        Dialog wrong = changePassword(activity, "nope", "better789", "better789");
        await(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password leaves the sheet open.
        assertTrue(wrong.isShowing());
    }

    @Test
    public void aPasswordReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught error on any thread is recorded instead of ending the run; the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash.set(error));
        try {
            prefs.edit().putString("uid", "100001").apply();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> prefs.contains("about"));
            ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
            shadowOf(Looper.getMainLooper()).idle();
            changePassword(main.get(), "secret123", "better789", "better789");
            // The activity is destroyed while the password request may still be pending, so its
            // reply arrives with no screen left.
            main.pause().stop().destroy();
            long end = System.currentTimeMillis() + 15000;
            // Polls every 20 ms until an error is recorded, the main looper has queued work such
            // as a posted reply, or 15 seconds pass.
            while (crash.get() == null && shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Runs whatever the reply queued on the main looper, so a reply that touched the
            // destroyed screen would record its error before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void logoutClearsTheUserAndOpensSignIn() throws Exception {
        MainActivity activity = profileTab();
        activity.findViewById(R.id.logout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInEmail.class.getName(), next.getComponent().getClassName());
        // The sign-in intent must clear the task; the uid is also removed and MainActivity
        // finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(prefs.contains("uid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutListsTheStoredItems() throws Exception {
        profileTab();
        // About reads the items the refresh stored, which profileTab already waited for.
        About about = Robolectric.setupActivity(About.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = about.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.about_text);
        assertEquals("We invest together and share the profit every day.", text.getText().toString());
    }
}
