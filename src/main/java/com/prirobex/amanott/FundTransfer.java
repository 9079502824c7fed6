/*
 * Collects the receiver's e-mail, an amount and the password, then checks them locally. Only
 * non-empty fields and a positive decimal amount get past the check. It then posts them with the
 * stored uid through FormPost. The server's reply decides the rest.
 */
package com.prirobex.amanott;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;

import okhttp3.FormBody;

/**
 * Sends part of the balance to another user by e-mail. The server checks the password and the
 * balance; the new balance it answers is stored under "balance".
 */
public class FundTransfer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);
        TextInputEditText findUserEmail = findViewById(R.id.findUserEmail);
        TextInputEditText amounted = findViewById(R.id.amounted);
        TextInputEditText password = findViewById(R.id.password);
        // Same preferences file MainActivity fills on refresh, which is where the uid sent below
        // comes from.
        SharedPreferences sp = getSharedPreferences("AmanottUser", MODE_PRIVATE);

        findViewById(R.id.fund_transfer_btn).setOnClickListener(v -> {
            String receiver = findUserEmail.getText().toString().trim();
            String amount = amounted.getText().toString().trim();
            // Unlike the other two fields, the password is not trimmed, so surrounding spaces are
            // sent as part of it.
            String pass = password.getText().toString();
            if (receiver.isEmpty() || amount.isEmpty() || pass.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // BigDecimal accepts "12.50" or "1e2" and throws on "abc". Zero and negatives are
                // turned into the same exception, so "0" gives signum 0 and shows the error, while
                // "12.50" gives 1 and passes. The amount is still sent as the typed text.
                if (new BigDecimal(amount).signum() <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                amounted.setError("Enter a valid amount");
                return;
            }
            // With no stored uid the field is sent as an empty string, and the server's reply
            // decides what happens.
            FormPost.post(this, API.Fund_transfer, new FormBody.Builder()
                    .add("uid", sp.getString("uid", ""))
                    .add("receiver", receiver)
                    .add("amount", amount)
                    .add("password", pass)
                    .build(), reply -> {
                // A reply without new_balance stores "" as the balance, because optString returns
                // an empty string for a missing key.
                sp.edit().putString("balance", reply.optString("new_balance")).apply();
                finish();
            });
        });
    }
}
