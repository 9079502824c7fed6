package com.prirobex.amanott.SignUp;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.prirobex.amanott.API;
import com.prirobex.amanott.FormPost;
import com.prirobex.amanott.R;
import com.hbb20.CountryCodePicker;

import okhttp3.FormBody;

/**
 * Creates an account by e-mail. The referrer's code is optional; the server checks it and the
 * e-mail. On success the screen closes back to sign in.
 */
public class SignUpEmail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_email);
        EditText username = findViewById(R.id.username);
        EditText email = findViewById(R.id.email);
        CountryCodePicker ccp = findViewById(R.id.ccp);
        EditText phone_number = findViewById(R.id.phone_number);
        EditText password = findViewById(R.id.password);
        EditText refcode = findViewById(R.id.refcode);
        // The full number with its country code, as phone sign-in sends it.
        ccp.registerCarrierNumberEditText(phone_number);

        findViewById(R.id.go_sign_in_email).setOnClickListener(v -> finish());
        findViewById(R.id.go_signUp_email).setOnClickListener(v -> FormPost.post(this, API.Register,
                new FormBody.Builder()
                        .add("name", username.getText().toString().trim())
                        .add("email", email.getText().toString().trim())
                        .add("phone", ccp.getFullNumberWithPlus())
                        .add("password", password.getText().toString())
                        .add("refer_code", refcode.getText().toString().trim())
                        .build(),
                reply -> finish()));
    }
}
