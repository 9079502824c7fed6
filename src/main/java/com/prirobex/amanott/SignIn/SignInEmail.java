/*
 * Signs a user in by e-mail and password and routes to the other entry screens. onCreate wires the
 * fields and buttons, draws under a transparent status bar and starts a looping gradient on a
 * heading. The sign-in button hands the typed text to the static login, which posts it on a
 * background thread. It then writes the returned profile into the "AmanottUser" preferences with
 * isLoggedIn set and opens MainActivity. onStart reads that flag on every start, so a stored
 * session skips this screen; the gradient animator is cancelled in onDestroy.
 */
package com.prirobex.amanott.SignIn;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.prirobex.amanott.API;
import com.prirobex.amanott.MainActivity;
import com.prirobex.amanott.R;
import com.prirobex.amanott.SignIn.forgetpassword.ForgetPassword;
import com.prirobex.amanott.SignUp.SignUpEmail;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInEmail extends AppCompatActivity {
    TextView go_signUp_email;
    private TextInputEditText email, password;
    TextView gradientText2;
    LinearLayout phone_number;
    AppCompatButton go_home;
    TextView skip;
private TextView forgetPassword;
    private ValueAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_sign_in_email);
        skip = findViewById(R.id.skip);
        go_home = findViewById(R.id.go_home);
        phone_number = findViewById(R.id.phone_number);
        gradientText2 = findViewById(R.id.gradientText2);
        go_signUp_email = findViewById(R.id.go_signUp_email);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        forgetPassword = findViewById(R.id.forgetPassword);
        // Colour 0 is fully transparent. With the layout-fullscreen flags below, content is laid
        // out behind the status bar while keeping stable insets.
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        int color = ContextCompat.getColor(SignInEmail.this, R.color.black2);
        getWindow().setNavigationBarColor(color);
        go_signUp_email.setOnClickListener(v -> {
            startActivity(new Intent(SignInEmail.this, SignUpEmail.class));
        });

        go_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No checks are made here: empty fields are sent as empty strings, and only the
                // server's reply decides the outcome.
                String Email = email.getText().toString();
                String Password = password.getText().toString();

                login(SignInEmail.this, Email, Password);
            }
        });

        // Skip opens MainActivity without storing any session, and this screen stays on the back
        // stack because finish is not called.
        skip.setOnClickListener(v -> {
            startActivity(new Intent(SignInEmail.this, MainActivity.class));
        });
        phone_number.setOnClickListener(v -> {
            startActivity(new Intent(SignInEmail.this, SignInPhone.class));
        });

        gradientText2.post(this::animateGradient);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInEmail.this, ForgetPassword.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Posts the identifier (e-mail or phone) and password to API.Login. Shared by the e-mail and
     * phone sign-in screens.
     */
    static void login(Activity activity, String Email, String Password) {
        // The dialog cannot be cancelled, so it covers the screen until one of the callbacks below
        // dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Logging in...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A new client is built per call. enqueue runs the request off the main thread, so every
        // UI touch below goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("identifier", Email)
                .add("password", Password)
                .build();

        Request request = new Request.Builder()
                .url(API.Login)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> {
                    // A screen destroyed meanwhile, as on rotation, has lost its dialog.
                    if (activity.isDestroyed()) return;
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.runOnUiThread(() -> {
                    // Dismissal is posted first so the dialog closes whatever the outcome; the
                    // steps after it still run on the network thread.
                    if (!activity.isDestroyed()) progressDialog.dismiss();
                });

                // Any status outside 200–299 ends here with a generic toast, and the body is never
                // read.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "Server error!", Toast.LENGTH_SHORT).show());
                    return;
                }

                // string() reads the whole body into memory and can be called only once. It runs
                // on this background thread, which is why parsing happens here rather than inside
                // a UI lambda.
                String res = response.body().string();
                try {
                    JSONObject obj = new JSONObject(res);
                    // Only an exact "success" status counts. A missing status key throws and shows
                    // "Invalid response".
                    if (obj.getString("status").equals("success")) {
                        JSONObject user = obj.getJSONObject("user");
                        SharedPreferences sp = activity.getSharedPreferences("AmanottUser", MODE_PRIVATE);
                        // uid, name and balance use getString, so a reply missing any of them
                        // throws before anything is saved. The rest use optString and are stored
                        // as an empty string when absent. apply updates the in-memory values at
                        // once, so MainActivity can read them immediately.
                        sp.edit()
                                .putString("uid", user.getString("uid"))
                                .putString("name", user.getString("name"))
                                .putString("email", user.optString("email"))
                                .putString("phone", user.optString("phone"))
                                .putString("balance", user.getString("balance"))
                                .putString("total_income", user.optString("total_income"))
                                .putString("affiliate_income", user.optString("affiliate_income"))
                                .putString("generation_bonus", user.optString("generation_bonus"))
                                .putString("won_refers", user.optString("won_refers"))
                                .putString("refer_code", user.optString("refer_code"))
                                .putString("image_url", user.optString("image_url"))
                                .putString("account_status", user.optString("account_status"))
                                .putBoolean("isLoggedIn", true)
                                .apply();
                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity, "Login successful!", Toast.LENGTH_SHORT).show();
                            // finish removes the calling screen, so Back from MainActivity does
                            // not return to it. With phone sign-in, the screen finished is
                            // whichever activity called login.
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        });
                    } else {
                        activity.runOnUiThread(() -> {
                            try {
                                // A failure reply without a message key throws inside this lambda.
                                // The exception is only printed, and no toast appears.
                                Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Reached for malformed JSON or a missing required key, including any of the
                    // three profile fields read with getString above.
                    activity.runOnUiThread(() -> Toast.makeText(activity, "Invalid response", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Measures the drawn width of the text and animates a horizontal gradient across it. It
     * returns early, leaving animator null, when there is no text or it measures zero.
     */
    private void animateGradient() {
        if (gradientText2 == null || gradientText2.getText() == null) return;
        int width = (int) gradientText2.getPaint().measureText(gradientText2.getText().toString());

        if (width <= 0) return;

        final int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.orange)
        };

        // Loops from 0 to 1 every 3 seconds until onDestroy cancels it.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        animator.addUpdateListener(animation -> {
            float move = (float) animation.getAnimatedValue();

            // The gradient spans exactly one text width and REPEAT tiles it, so moving its start
            // by move × width slides the band along. Orange at both ends makes the wrap seamless.
            // For 200px of text at move 0.5, the gradient runs from 100 to 300 with the main
            // colour at 200.
            LinearGradient gradient = new LinearGradient(
                    width * move, 0f, width * (move + 1), 0f,
                    colors, null, Shader.TileMode.REPEAT);

            gradientText2.getPaint().setShader(gradient);
            // Changing the paint's shader does not trigger a redraw by itself, so each frame must
            // invalidate.
            gradientText2.invalidate();
        });

        animator.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every start, including a return to this screen. Once isLoggedIn is
        // stored, the screen forwards to MainActivity and closes itself.
        SharedPreferences sp = getSharedPreferences("AmanottUser", MODE_PRIVATE);
        boolean isLoggedIn = sp.getBoolean("isLoggedIn", false);
        if (isLoggedIn) {
            startActivity(new Intent(SignInEmail.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the text gave no width to animate.
        if (animator != null) animator.cancel();
        super.onDestroy();
    }
}
