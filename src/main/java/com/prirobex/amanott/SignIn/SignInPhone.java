/*
 * Builds the phone sign-in screen and hands the full number and the password to SignInEmail.login,
 * so both sign-in screens share one login path.
 */
package com.prirobex.amanott.SignIn;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.prirobex.amanott.R;
import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;

/**
 * Phone sign-in: the full number with its country code is the login identifier.
 */
public class SignInPhone extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_phone);
        CountryCodePicker ccp = findViewById(R.id.ccp);
        EditText phone_number = findViewById(R.id.phone_number);
        TextInputEditText password = findViewById(R.id.password);
        AppCompatButton go_home = findViewById(R.id.go_home);

        // Registering the field lets the picker join its selected country code to the typed
        // digits. For example, with +44 selected, typing "7700900123" gives "+447700900123".
        ccp.registerCarrierNumberEditText(phone_number);
        // Both values are read when the button is clicked, and the password is passed untrimmed.
        go_home.setOnClickListener(v -> SignInEmail.login(this, ccp.getFullNumberWithPlus(), password.getText().toString()));
    }
}
