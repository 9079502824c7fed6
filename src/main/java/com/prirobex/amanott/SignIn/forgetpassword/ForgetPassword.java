/*
 * Both buttons read the same e-mail field. sendOTP posts it to Send_otp and shows the "sent" label
 * on a success status. changePasswordBtn first checks that all four fields are filled and both
 * passwords match, then posts the e-mail, code and new password to Reset_password. The screen
 * closes only when that reply reports success.
 */
package com.prirobex.amanott.SignIn.forgetpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirobex.amanott.API;
import com.prirobex.amanott.FormPost;
import com.prirobex.amanott.R;
import com.google.android.material.textfield.TextInputEditText;

import okhttp3.FormBody;

/**
 * Resets a forgotten password: the server e-mails a code, and the code with the new password
 * sets it.
 */
public class ForgetPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        TextInputEditText email = findViewById(R.id.email);
        TextInputEditText opt = findViewById(R.id.opt);
        TextInputEditText newPassword = findViewById(R.id.newPassword);
        TextInputEditText confirmPassword = findViewById(R.id.confirmPassword);
        TextView OTP_sent_successfully = findViewById(R.id.OTP_sent_successfully);

        // Each press sends a new request, and the label stays visible once shown.
        findViewById(R.id.sendOTP).setOnClickListener(v -> {
            String mail = email.getText().toString().trim();
            if (mail.isEmpty()) {
                Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show();
                return;
            }
            FormPost.post(this, API.Send_otp, new FormBody.Builder().add("email", mail).build(),
                    reply -> OTP_sent_successfully.setVisibility(View.VISIBLE));
        });

        findViewById(R.id.changePasswordBtn).setOnClickListener(v -> {
            String mail = email.getText().toString().trim();
            String code = opt.getText().toString().trim();
            // Both passwords are trimmed before comparing and sending, so " pass1 " and "pass1"
            // count as the same.
            String newPass = newPassword.getText().toString().trim();
            String confirmPass = confirmPassword.getText().toString().trim();
            if (mail.isEmpty() || code.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            // This runs after the empty check, so an empty confirm field reports "Please fill all
            // fields" instead.
            if (!newPass.equals(confirmPass)) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
                return;
            }
            // The confirm field is not sent, because its match was already checked here.
            FormPost.post(this, API.Reset_password, new FormBody.Builder()
                    .add("email", mail)
                    .add("otp", code)
                    .add("new_password", newPass)
                    .build(), reply -> finish());
        });
    }
}
