/*
 * Confirmation screen shown after a withdraw request is accepted. It draws edge to edge, offers a
 * way back to the main screen, and runs an endless shifting two-color gradient across one text
 * view until the screen is destroyed.
 */
package com.prirobex.amanott.Withdraw;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prirobex.amanott.MainActivity;
import com.prirobex.amanott.R;

public class SubmittedWithdrawRequest extends AppCompatActivity {
    LinearLayout back_to_home;
TextView gradientText_tow ;
    private ValueAnimator animator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_submitted_withdraw_request);

// Set status bar color
        Window window = getWindow();
        // A transparent status bar combined with the fullscreen layout flags lets the content draw
        // behind the status bar.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        int color = ContextCompat.getColor(this, R.color.black2);
        getWindow().setNavigationBarColor(color);
        back_to_home = findViewById(R.id.back_to_home);
        back_to_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain startActivity leaves this screen on the back stack under the main
                // screen.
                startActivity(new Intent(SubmittedWithdrawRequest.this , MainActivity.class));
            }
        });

        gradientText_tow = findViewById(R.id.gradientText_tow);
        animateGradient();
    }

    private void animateGradient() {
        // Text width measure korar jonno
        int textWidth = (int) gradientText_tow.getPaint().measureText(gradientText_tow.getText().toString());

        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.orange),
                ContextCompat.getColor(this, R.color.main_color)
        };

        // Progress runs from 0 to 1 over each three-second cycle and restarts indefinitely.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000); // 3 sec
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();

            // gradient start shift korbo x position e
            LinearGradient linearGradient = new LinearGradient(
                    textWidth * progress, 0,
                    textWidth * (1 + progress), 0,
                    colors,
                    null,
                    Shader.TileMode.REPEAT
            );

            // A new shader is set on each frame, and invalidate makes the view redraw with it.
            gradientText_tow.getPaint().setShader(linearGradient);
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
