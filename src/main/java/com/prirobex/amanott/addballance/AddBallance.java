/*
 * Collects a deposit request for a package and posts it to the deposit endpoint, optionally with a
 * photo as proof of payment. onCreate reads the user id, balance and saved payment methods from
 * the AmanottUser preferences and takes the package id and amount from the launching intent. It
 * also wires the payment method list so that a tap sets the gateway sent with the request. The
 * submit button validates input and calls sendDepositRequest, which builds a plain form or, when a
 * proof photo is chosen, a multipart body streamed from the content resolver. The
 * submittingDeposit flag blocks repeat sends until showDepositResult clears it on the UI thread.
 */
package com.prirobex.amanott.addballance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.API;
import com.prirobex.amanott.Adapter.PaymentAdapter;
import com.prirobex.amanott.Model.PaymentMethodModel;
import com.prirobex.amanott.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBallance extends AppCompatActivity {
/**
 * Cap on the proof photo size, 5 × 1024 × 1024 = 5,242,880 bytes; createProofBody stops streaming
 * once the running total passes it.
 */
private static final long MAX_PROOF_BYTES = 5L * 1024L * 1024L;
/**
 * Bundle key under which the chosen proof Uri survives recreation; written in onSaveInstanceState
 * and read back in onCreate.
 */
private static final String STATE_PROOF_URI = "payment_proof_uri";

private LinearLayout selectedCard = null;
    private TextView userBalance;
    AppCompatButton go_submission;
    /**
     * Computed amount shown in the amount field; set only when the intent's amount parses as an
     * integer.
     */
    int TotalAmount;
    /**
     * Both come from the launching intent extras; selectedPackageId must be non-blank before
     * submission and is sent as PackageId.
     */
    private String selectamount,selectedPackageId;
    private TextInputEditText amount;
    private TextInputEditText transctionId;
 private TextView paymentMethod;
 private final OkHttpClient depositClient = new OkHttpClient();
 private Uri paymentProofUri;
 private TextView paymentProofStatus;
 private AppCompatButton choosePaymentProof;
 private AppCompatButton removePaymentProof;
 /**
  * True while a request is in flight; set by setDepositSubmitting and checked first in
  * sendDepositRequest, so a double tap sends once.
  */
 private boolean submittingDeposit;
 /**
  * Registered as a field initializer so registration happens before the activity starts, as the
  * result API requires. A null uri means the picker was cancelled, so the earlier choice is kept.
  */
 private final ActivityResultLauncher<PickVisualMediaRequest> paymentProofPicker =
  registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
   if (uri != null) {
    paymentProofUri = uri;
    updatePaymentProofUi();
   }
  });

 /**
  * Sent as the gateway field; starts with a fixed default and is replaced by the company of
  * whichever payment method is tapped.
  */
 private String gateway = "Bkash";

 /**
  * Maps paymentProofUri to the status text, the button label and the remove button visibility, so
  * callers only change the Uri and then call this.
  */
 private void updatePaymentProofUi() {
  boolean hasPhoto = paymentProofUri != null;
  paymentProofStatus.setText(hasPhoto ? "Payment proof selected" : "JPG, PNG or WebP · Up to 5 MB");
  choosePaymentProof.setText(hasPhoto ? "Change photo" : "Add payment proof (optional)");
  removePaymentProof.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
 }

 @Override
 protected void onSaveInstanceState(@NonNull Bundle outState) {
  super.onSaveInstanceState(outState);
  // Only the Uri string is saved; the photo itself is read again from the content resolver when
  // the request is sent.
  if (paymentProofUri != null) outState.putString(STATE_PROOF_URI, paymentProofUri.toString());
 }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_ballance);
  // Resizes the window for the keyboard so the input fields stay reachable.
  getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        go_submission = findViewById(R.id.go_submission);
        transctionId = findViewById(R.id.transctionId);
        paymentMethod = findViewById(R.id.paymentMethord);
        amount = findViewById(R.id.amount);





        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        int navColor = ContextCompat.getColor(this, R.color.black2);
        getWindow().setNavigationBarColor(navColor);



        userBalance = findViewById(R.id.userBalance);
        SharedPreferences sp =
                getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

        // An empty uid is caught by the submit handler, which asks the user to log in again
        // instead of sending.
        String uid = sp.getString("uid", "");
        String balance = sp.getString("balance", "0");

        userBalance.setText(balance + "৳");


        // Checks run in the order login, package, then fields, and the first failure shows a toast
        // and returns without sending. A null getText is treated as empty text.
        go_submission.setOnClickListener(v -> {
            String tx = transctionId.getText() == null ? "" : transctionId.getText().toString().trim();
            String amt = amount.getText() == null ? "" : amount.getText().toString().trim();
            if (uid.trim().isEmpty()) {
                Toast.makeText(this, "Please log in again.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedPackageId == null || selectedPackageId.trim().isEmpty()) {
                Toast.makeText(this, "Please select a package.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (tx.isEmpty() || amt.isEmpty()) {
                Toast.makeText(this, "Enter the amount and Transaction ID.", Toast.LENGTH_SHORT).show();
                return;
            }
            sendDepositRequest(uid, amt, tx);
        });




        // The extras are read after the click listener is set; this works because the listener
        // reads selectedPackageId only when tapped.
        if (getIntent() != null && getIntent().hasExtra("selectedPackageId")) {
            selectedPackageId = getIntent().getStringExtra("selectedPackageId");
            selectamount = getIntent().getStringExtra("amount");
        }

        if (selectedPackageId != null) {
            Toast.makeText(this, "Selected Package ID: " + selectedPackageId, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No Package selected", Toast.LENGTH_SHORT).show();
        }








        RecyclerView recyclerView = findViewById(R.id.userRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this  ));

        // Payment methods are stored as a JSON array string, defaulting to an empty array; each
        // field is read with optString, so a missing key becomes an empty string rather than an
        // error.
        String mobaileBankStr = sp.getString("mobaileBank", "[]");
        List<PaymentMethodModel> list = new ArrayList<>();


        try {
            JSONArray arr = new JSONArray(mobaileBankStr);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                list.add(new PaymentMethodModel(
                        obj.optString("id"),
                        obj.optString("AccountNo"),
                        obj.optString("Compnay"),
                        obj.optString("type"),
                        obj.optString("BankType"),
                        obj.optString("extranlLink"),
                        obj.optString("logosurl"),
                        obj.optString("status")
                ));
            }
        } catch (JSONException e) {
            // Malformed JSON leaves the list holding only the entries parsed before the failure,
            // possibly none.
            e.printStackTrace();
        }

        // A missing or non-numeric amount extra makes parseInt throw, which is swallowed so the
        // field stays editable for the user to type the amount.
        try {
            // For example, an amount extra of "2" gives 2 × 129 = 258, which is written into the
            // field and locked against editing.
            TotalAmount = Integer.parseInt(selectamount)*129;
            amount.setText(TotalAmount+"");
            amount.setClickable(false);
            amount.setFocusable(false);
        } catch (Exception e) {

        }




        // The callback keeps gateway and the visible method label in step, so what the user sees
        // is what gets sent.
        PaymentAdapter adapter =
                new PaymentAdapter(this, list, method -> {
                    gateway = method.getCompany();
                    paymentMethod.setText(method.getCompany());
                });

        recyclerView.setAdapter(adapter);

  choosePaymentProof = findViewById(R.id.choosePaymentProof);
  removePaymentProof = findViewById(R.id.removePaymentProof);
  paymentProofStatus = findViewById(R.id.paymentProofStatus);
  // Restores a proof photo picked before recreation; this runs before updatePaymentProofUi so the
  // labels match the restored state.
  if (savedInstanceState != null) {
   String savedUri = savedInstanceState.getString(STATE_PROOF_URI);
   if (savedUri != null) paymentProofUri = Uri.parse(savedUri);
  }
  updatePaymentProofUi();
  // Limits the picker to images; the size limit is enforced only while streaming at send time.
  choosePaymentProof.setOnClickListener(v -> paymentProofPicker.launch(
   new PickVisualMediaRequest.Builder()
    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
    .build()));
  removePaymentProof.setOnClickListener(v -> {
   paymentProofUri = null;
   updatePaymentProofUi();
  });

    }

 /**
  * uid, amount and transactionId arrive already trimmed and non-empty from the submit handler.
  */
 private void sendDepositRequest(String uid, String amount, String transactionId) {
  if (submittingDeposit) return;

  RequestBody body;
  // Without a photo a url-encoded form is enough; with one, the same fields go as multipart parts
  // plus a payment_proof file part, so the server sees identical field names either way.
  if (paymentProofUri == null) {
   body = new FormBody.Builder()
    .add("uid", uid)
    .add("amount", amount)
    .add("tx_ref", transactionId)
    .add("type", "Deposits")
    .add("gateway", gateway)
    .add("PackageId", selectedPackageId)
    .build();
  } else {
   body = new MultipartBody.Builder()
    .setType(MultipartBody.FORM)
    .addFormDataPart("uid", uid)
    .addFormDataPart("amount", amount)
    .addFormDataPart("tx_ref", transactionId)
    .addFormDataPart("type", "Deposits")
    .addFormDataPart("gateway", gateway)
    .addFormDataPart("PackageId", selectedPackageId)
    .addFormDataPart("payment_proof", "payment-proof", createProofBody(paymentProofUri))
    .build();
  }

  Request request = new Request.Builder()
   .url(API.Deposit_request)
   .post(body)
   .build();

  // The flag and the disabled buttons are set before enqueue so no second tap can start another
  // call; each handled outcome in the callback goes through showDepositResult, which clears them.
  setDepositSubmitting(true);
  depositClient.newCall(request).enqueue(new Callback() {
   @Override
   public void onFailure(@NonNull Call call, @NonNull IOException e) {
    // A PaymentProofException thrown while writing the body surfaces here as the call failure, so
    // its own message reaches the user; other IO errors get a generic text telling the user to
    // check deposit history before retrying.
    String message = e instanceof PaymentProofException
     ? e.getMessage()
     : "Could not confirm submission. Check deposit history before retrying.";
    showDepositResult(false, message);
   }

   @Override
   public void onResponse(@NonNull Call call, @NonNull Response response) {
    // Try-with-resources closes the response on every path, including the early returns.
    try (Response closedResponse = response) {
     // 413 is the HTTP Payload Too Large status, given its own message ahead of the generic
     // failure check.
     if (closedResponse.code() == 413) {
      showDepositResult(false, "The selected photo is too large.");
      return;
     }
     ResponseBody responseBody = closedResponse.body();
     if (!closedResponse.isSuccessful() || responseBody == null) {
      showDepositResult(false, "Could not confirm submission. Check deposit history before retrying.");
      return;
     }
     JSONObject result = new JSONObject(responseBody.string());
     // Success requires the status to be exactly "success"; the server's message is shown when
     // present, otherwise a default matching the outcome.
     boolean success = "success".equals(result.optString("status"));
     String message = result.optString("message",
      success ? "Deposit request submitted." : "Deposit request failed.");
     showDepositResult(success, message);
    } catch (IOException | JSONException e) {
     showDepositResult(false, "Could not confirm submission. Check deposit history before retrying.");
    }
   }
  });
 }

 /**
  * Streams the photo on demand instead of loading it into memory. writeTo runs on OkHttp's worker
  * thread while the body is sent and opens a fresh stream each time. It fails with
  * PaymentProofException on a missing stream, a lost permission or too many bytes.
  */
 private RequestBody createProofBody(@NonNull Uri uri) {
  return new RequestBody() {
   @Override
   public MediaType contentType() {
    // Sent as generic binary, since the real image type is not looked up.
    return MediaType.parse("application/octet-stream");
   }

   @Override
   public void writeTo(@NonNull BufferedSink sink) throws IOException {
    // A revoked grant or a deleted file shows up as SecurityException or FileNotFoundException and
    // is turned into a request to pick the photo again.
    try (InputStream input = getContentResolver().openInputStream(uri)) {
     if (input == null) throw new PaymentProofException("Select the payment proof photo again.");
     byte[] buffer = new byte[8192];
     long total = 0;
     int read;
     while ((read = input.read(buffer)) != -1) {
      total += read;
      // The check comes before the write, so the chunk that crosses the limit is never written and
      // no more than 5,242,880 bytes are sent.
      if (total > MAX_PROOF_BYTES) {
       throw new PaymentProofException("Choose a photo up to 5 MB.");
      }
      sink.write(buffer, 0, read);
     }
    } catch (SecurityException | FileNotFoundException e) {
     throw new PaymentProofException("Select the payment proof photo again.");
    }
   }
  };
 }

 /**
  * Disables submit and both proof buttons together so the proof cannot change while its body may
  * be streaming.
  */
 private void setDepositSubmitting(boolean submitting) {
  submittingDeposit = submitting;
  go_submission.setEnabled(!submitting);
  choosePaymentProof.setEnabled(!submitting);
  removePaymentProof.setEnabled(!submitting);
 }

 private void showDepositResult(boolean success, String message) {
  // Callbacks arrive on OkHttp's thread, so the UI work is posted to the main thread.
  runOnUiThread(() -> {
   // Nothing is shown or started for a screen that is already going away, and the flag is left as
   // is.
   if (isFinishing() || isDestroyed()) return;
   setDepositSubmitting(false);
   Toast.makeText(this, message, Toast.LENGTH_LONG).show();
   if (success) {
    // On success the confirmation screen replaces this one, so back does not return to the
    // filled-in form.
    startActivity(new Intent(this, SubmittedDepositeRequest.class));
    finish();
   }
  });
 }

 /**
  * Subclasses IOException so it can be thrown from writeTo and reach onFailure, where instanceof
  * tells it apart from network errors.
  */
 private static final class PaymentProofException extends IOException {
  PaymentProofException(String message) { super(message); }
 }
}
