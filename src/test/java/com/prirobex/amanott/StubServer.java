package com.prirobex.amanott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prirobex.amanott.SignIn.SignInEmail;
import com.prirobex.amanott.server.ApiServer;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: one stand-in server for the JVM, with the app pointed at it, and waiting on replies. */
public final class StubServer {
    private static ApiServer server;

    private StubServer() {}

    /** Starts the server once, points "amanott.api" at it and puts its state back to the seed. */
    public static ApiServer fresh() throws Exception {
        if (server == null) {
            server = ApiServer.start();
            System.setProperty("amanott.api", server.apiUrl());
        }
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds, while network threads answer. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Taps the button that opens a photo picker and answers it with a photo of these bytes, fed
     * through the shadow content resolver. Returns the picker's intent.
     */
    public static Intent pickPhoto(Activity activity, int button, String name, byte[] photo) {
        Uri uri = Uri.parse("content://photos.picker/" + name);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        activity.findViewById(button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return pick;
    }

    /** Types text into the field with that id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the e-mail sign-in screen and taps Sign in with these. */
    public static SignInEmail signIn(String email, String password) {
        SignInEmail activity = Robolectric.setupActivity(SignInEmail.class);
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.go_home).performClick();
        return activity;
    }

    /** The text the view with that id shows. */
    public static String shownText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a person sees on the screen, in order, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
