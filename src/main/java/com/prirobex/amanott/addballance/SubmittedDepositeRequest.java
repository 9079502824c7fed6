/*
 * Shows a confirmation screen after a deposit request, with a heading whose text colour sweeps
 * through a moving gradient. onCreate sets up the edge-to-edge window, makes the home link open
 * MainActivity and starts animateGradient, whose endless animator onDestroy cancels.
 */
package com.prirobex.amanott.addballance;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prirobex.amanott.MainActivity;
import com.prirobex.amanott.R;

public class SubmittedDepositeRequest extends AppCompatActivity {
    TextView gradientText_tow;
    LinearLayout back_to_home;
    /**
     * Kept as a field so onDestroy can cancel the infinite loop.
     */
    private ValueAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_submitted_deposite_request);

        gradientText_tow = findViewById(R.id.gradientText_tow);
        back_to_home = findViewById(R.id.back_to_home);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        int navColor = ContextCompat.getColor(this, R.color.black2);
        getWindow().setNavigationBarColor(navColor);

        back_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without finishing this screen, so it stays on the back
                // stack.
                startActivity(new Intent(SubmittedDepositeRequest.this, MainActivity.class));
            }
        });

        animateGradient();
    }

    private void animateGradient() {
        // Width is measured from the paint and the text rather than from the view, so it is known
        // before layout.
        int textWidth = (int) gradientText_tow.getPaint().measureText(gradientText_tow.getText().toString());

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.main_color)
        };

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Each frame shifts a gradient one text width long by value × width; with 300 px of
            // text at value 0.5 it spans 150 to 450, and REPEAT tiles it. Starting and ending on
            // main_color keeps the wrap seamless.
            Shader shader = new LinearGradient(
                    textWidth * value, 0, textWidth * (1 + value), 0,
                    colors, null, Shader.TileMode.REPEAT
            );
            gradientText_tow.getPaint().setShader(shader);
            // Changing the paint's shader does not redraw the view, so invalidate makes each frame
            // show.
            gradientText_tow.invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        // The loop never ends by itself, so it is cancelled with the screen.
        animator.cancel();
        super.onDestroy();
    }
}
