/*
 * Lets the user pick one of four payout methods, enter an amount and account details, and submit a
 * withdraw request. A card tap sets selectedMethod and updateMethodViews redraws the highlights
 * and shows the bank fields only for the bank method. submitWithdraw checks the inputs against
 * fixed rules and the cached balance, then sendWithdrawRequest posts them with Volley. The submit
 * button is disabled while the request is in flight. Success opens the confirmation screen, and
 * any failure restores the button and shows a message.
 */
package com.prirobex.amanott.Withdraw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.prirobex.amanott.API;
import com.prirobex.amanott.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdraw extends AppCompatActivity {

    /**
     * Bundle key used to keep the chosen method across recreation, such as a rotation.
     */
    private static final String STATE_METHOD = "withdraw_method";
    /**
     * This value is both the method string sent to the server and the one that shows the extra
     * bank fields.
     */
    private static final String BANK = "bank";
    /**
     * BigDecimal compares decimal amounts exactly, without float rounding.
     */
    private static final BigDecimal MIN_WITHDRAW = new BigDecimal("500");

    private AppCompatButton submitButton;
    private TextView selected;
    private LinearLayout bankFields;
    private TextInputEditText Routing;
    private TextInputEditText amountInput;
    private TextInputEditText accountNoInput;
    private TextInputEditText passwordInput;
    private TextInputEditText holderNameInput;
    private TextInputEditText bankNameInput;
    private TextInputEditText branchNameInput;
    private RequestQueue requestQueue;
    private SharedPreferences preferences;
    /**
     * An empty string means no method has been chosen yet.
     */
    private String selectedMethod = "";
    /**
     * The button's text is kept here so resetSubmitButton can restore it after "Submitting...".
     */
    private CharSequence originalButtonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_withdraw);

        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black2));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        preferences = getSharedPreferences("AmanottUser", MODE_PRIVATE);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        submitButton = findViewById(R.id.go_submission);
        selected = findViewById(R.id.selected);
        bankFields = findViewById(R.id.bnkcardLayout);
        amountInput = findViewById(R.id.amount);
        accountNoInput = findViewById(R.id.accountNo);
        passwordInput = findViewById(R.id.password);
        holderNameInput = findViewById(R.id.AccountName);
        bankNameInput = findViewById(R.id.BankName);
        branchNameInput = findViewById(R.id.BarchName);
        Routing = findViewById(R.id.Routing);
        originalButtonText = submitButton.getText();

        TextView totalBalance = findViewById(R.id.totalBalance);
        // The cached balance string is shown as stored, and the same stored value is parsed again
        // in submitWithdraw.
        String balance = preferences.getString("balance", "0.00");
        totalBalance.setText(balance + " ৳");

        if (savedInstanceState != null) {
            selectedMethod = savedInstanceState.getString(STATE_METHOD, "");
        }

        bindMethodCard(R.id.bkashCard, "Bkash");
        bindMethodCard(R.id.binaceCard, "Binance");
        bindMethodCard(R.id.nagadCard, "Nagad");
        bindMethodCard(R.id.bankCard, BANK);
        // This runs after the restore so a recreated screen shows the saved highlight and bank
        // fields.
        updateMethodViews();

        submitButton.setOnClickListener(view -> submitWithdraw());
    }

    /**
     * A tap records the method, clears any earlier "select a method" error and redraws every card.
     */
    private void bindMethodCard(int viewId, String method) {
        View card = findViewById(viewId);
        card.setOnClickListener(view -> {
            selectedMethod = method;
            selected.setError(null);
            updateMethodViews();
        });
    }

    private void updateMethodViews() {
        showCardSelection(R.id.bkashCard, "Bkash");
        showCardSelection(R.id.binaceCard, "Binance");
        showCardSelection(R.id.nagadCard, "Nagad");
        showCardSelection(R.id.bankCard, BANK);

        // With nothing chosen, the label keeps its layout text.
        if (!selectedMethod.isEmpty()) {
            selected.setText(selectedMethod);
        }
        bankFields.setVisibility(BANK.equals(selectedMethod) ? View.VISIBLE : View.GONE);
    }

    private void showCardSelection(int viewId, String method) {
        View card = findViewById(viewId);
        card.setBackgroundResource(method.equals(selectedMethod)
                ? R.drawable.green_select_border
                : R.drawable.card_default_border);
    }

    private void submitWithdraw() {
        // A tap while a request is running is ignored, because sendWithdrawRequest disables the
        // button.
        if (!submitButton.isEnabled()) {
            return;
        }

        if (selectedMethod.isEmpty()) {
            selected.setError("Please select a method");
            showMessage("Please select a withdraw method");
            return;
        }

        String uid = preferences.getString("uid", "");
        // Besides a missing or blank uid, the stored value "N/A" is also treated as not logged in.
        if (uid == null || uid.trim().isEmpty() || "N/A".equals(uid)) {
            showMessage("User ID not found. Please log in again.");
            return;
        }

        String amountText = textOf(amountInput).trim();
        if (amountText.isEmpty()) {
            showFieldError(amountInput, "Enter amount");
            return;
        }

        BigDecimal amount;
        try {
            // The BigDecimal constructor accepts forms such as "500.50" and "1e3", and
            // toPlainString later sends the latter as "1000". Text such as "abc" throws and is
            // reported on the field.
            amount = new BigDecimal(amountText);
        } catch (NumberFormatException e) {
            showFieldError(amountInput, "Enter a valid amount");
            return;
        }

        // The check is inclusive, so 500 passes and 499.99 fails.
        if (amount.compareTo(MIN_WITHDRAW) < 0) {
            showFieldError(amountInput, "Minimum withdraw amount is 500 ৳");
            return;
        }

        BigDecimal balance;
        try {
            // With no stored balance the default "0.00" applies, so every amount of 500 or more
            // then fails as insufficient.
            balance = new BigDecimal(preferences.getString("balance", "0.00").trim());
        } catch (NumberFormatException e) {
            showMessage("Balance could not be loaded. Please refresh your account.");
            return;
        }

        // An amount equal to the balance is allowed.
        if (amount.compareTo(balance) > 0) {
            showFieldError(amountInput, "Insufficient balance");
            return;
        }

        String accountNo = textOf(accountNoInput).trim();
        if (accountNo.isEmpty()) {
            showFieldError(accountNoInput, "Enter account number");
            return;
        }

        // The password is not trimmed, so spaces inside or around it are sent as typed.
        String password = textOf(passwordInput);
        if (password.isEmpty()) {
            showFieldError(passwordInput, "Enter password");
            return;
        }

        // These keys become the form fields of the POST, returned by getParams.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("method", selectedMethod);
        params.put("amount", amount.toPlainString());
        params.put("account_no", accountNo);
        params.put("Password", password);

        // Bank details are checked only after all the common fields pass, and they are added to
        // the request only for the bank method.
        if (BANK.equals(selectedMethod)) {
            String holderName = textOf(holderNameInput).trim();
            String bankName = textOf(bankNameInput).trim();
            String branchName = textOf(branchNameInput).trim();
            String routing = textOf(Routing).trim();

            if (holderName.isEmpty()) {
                showFieldError(holderNameInput, "Enter account holder name");
                return;
            }
            if (bankName.isEmpty()) {
                showFieldError(bankNameInput, "Enter bank name");
                return;
            }
            if (branchName.isEmpty()) {
                showFieldError(branchNameInput, "Enter branch name");
                return;
            }
            if (routing.isEmpty()) {
                showFieldError(Routing, "Enter Routing No");
                return;
            }

            params.put("account_holder_name", holderName);
            params.put("bank_name", bankName);
            params.put("branch_name", branchName);
            params.put("routing", routing);
        }

        sendWithdrawRequest(params);
    }

    private void sendWithdrawRequest(Map<String, String> requestParams) {
        // The button stays disabled on success because the screen closes. Every failure path calls
        // resetSubmitButton.
        submitButton.setEnabled(false);
        submitButton.setText("Submitting...");

        StringRequest request = new StringRequest(Request.Method.POST, API.Withdraw_request,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.optString("status");
                        if ("success".equalsIgnoreCase(status)) {
                            showMessage(json.optString("message", "Withdraw request submitted."));
                            // The success message is shown before this screen finishes and the
                            // confirmation screen opens.
                            startActivity(new Intent(this, SubmittedWithdrawRequest.class));
                            finish();
                        } else {
                            resetSubmitButton();
                            showMessage(json.optString("message", "Withdraw request was declined."));
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON leaves it unknown whether the request was
                        // recorded, hence the advice to check history.
                        resetSubmitButton();
                        showMessage("Could not confirm submission. Check withdraw history.");
                    }
                },
                error -> {
                    resetSubmitButton();
                    showMessage(getErrorMessage(error));
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return requestParams;
            }
        };

        // The tag lets onDestroy cancel exactly this screen's requests.
        request.setTag(this);
        request.setShouldCache(false);
        // A 20-second timeout with zero retries means each tap sends the POST at most once from
        // this queue.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private String getErrorMessage(VolleyError error) {
        // An error response with a JSON body and a non-empty message shows the server's text.
        // Anything else, including a timeout with no response, gets the generic advice.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            try {
                String message = new JSONObject(body).optString("message", "");
                if (!message.trim().isEmpty()) {
                    return message;
                }
            } catch (JSONException ignored) {
            }
        }
        return "Could not confirm submission. Check withdraw history before retrying.";
    }

    private String textOf(TextInputEditText input) {
        CharSequence text = input.getText();
        // getText can return null, which is mapped to "" so callers can trim safely.
        return text == null ? "" : text.toString();
    }

    private void showFieldError(TextInputEditText input, String message) {
        input.setError(message);
        // Focus moves to the failing field so its error is visible and ready to edit.
        input.requestFocus();
    }

    private void resetSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setText(originalButtonText);
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the method survives recreation; the text fields rely on the views' own saved state.
        outState.putString(STATE_METHOD, selectedMethod);
    }

    @Override
    protected void onDestroy() {
        // cancelAll drops callbacks that would otherwise touch a destroyed screen. stop halts this
        // screen's own queue, which was created in onCreate.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
