/*
 * Collects identity details and two photos of a national ID card, checks them in a fixed order,
 * and posts everything to the verification endpoint as one multipart form. onCreate wires the
 * views, the country picker and two image-picker launchers whose results fill frontImageUri and
 * backImageUri. The upload button runs validateAndUpload, which hands the checked values to
 * uploadVerificationData. That method re-encodes both images on a background thread with
 * createFileFromUri, sends the form with OkHttp and, back on the main thread, stores the returned
 * image URLs and closes the screen or shows the server's message.
 */
package com.prirobex.amanott.Verified;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.prirobex.amanott.API;
import com.prirobex.amanott.R;
import com.hbb20.CountryCodePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApplyVerified extends AppCompatActivity {
private CountryCodePicker ccp;
    private EditText phone_number , email , fistName , lastName ,nid_number , NomineeName, NomineeRelation ;
private ImageView select_font , select_bottom;
private LinearLayout select_font_button, chose_bottom_font,uploadData ;

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, which is why
     * both launchers are created in onCreate rather than on click.
     */
    private ActivityResultLauncher<Intent> frontImagePickerLauncher;
    private ActivityResultLauncher<Intent> backImagePickerLauncher;

    /**
     * These stay null until a pick returns RESULT_OK with data, and validateAndUpload refuses to
     * upload while either is null.
     */
    private Uri frontImageUri = null;
    private Uri backImageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_verified);

        // Initialize Views
        ccp = findViewById(R.id.ccp);
        phone_number = findViewById(R.id.phone_number);
        email = findViewById(R.id.email);
        fistName = findViewById(R.id.fistName);
        lastName = findViewById(R.id.lastName);
        nid_number = findViewById(R.id.nid_number);
        NomineeName = findViewById(R.id.NomineeName);
        NomineeRelation = findViewById(R.id.NomineeRelation);
        select_font = findViewById(R.id.select_font);
        select_bottom = findViewById(R.id.select_bottom);
        select_font_button = findViewById(R.id.select_font_button);
        chose_bottom_font = findViewById(R.id.chose_bottom_font);
        uploadData = findViewById(R.id.uploadData);

        // Country Code Picker setup
        String userCountryCode = getUserCountry(this);
        // getUserCountry tries the SIM country first and then the network country, so a device
        // with neither falls back to the "BD" default.
        if (userCountryCode != null && !userCountryCode.isEmpty()) {
            ccp.setCountryForNameCode(userCountryCode);
        } else {
            // Setting the default alone does not change the current selection;
            // resetToDefaultCountry applies it.
            ccp.setDefaultCountryUsingNameCode("BD");
            ccp.resetToDefaultCountry();
        }
        // Linking the field lets isValidFullNumber and getFullNumberWithPlus read the typed digits
        // together with the selected country code.
        ccp.registerCarrierNumberEditText(phone_number);
        // Initialize Image Pickers
        frontImagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Runs only for a picked image. A cancelled pick leaves frontImageUri as it
                    // was, so an earlier choice survives, and shows the button again.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        frontImageUri = result.getData().getData();
                        select_font.setImageURI(frontImageUri);
                        select_font.setTag("selected");
                        select_font.setVisibility(View.VISIBLE);

                    } else {
                        select_font_button.setVisibility(View.VISIBLE);
                    }
                });
        // Works the same way as the front launcher, but for the back image and its own button.
        backImagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        backImageUri = result.getData().getData();
                        select_bottom.setImageURI(backImageUri);
                        select_bottom.setTag("selected");
                        select_bottom.setVisibility(View.VISIBLE);

                    } else {
                        chose_bottom_font.setVisibility(View.VISIBLE);
                    }
                });

        // Click listeners to open image pickers
        select_font_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker(frontImagePickerLauncher);
                // The button is hidden while the picker is open. A cancelled pick brings it back,
                // while a successful one leaves it hidden and shows the picked image instead.
                select_font_button.setVisibility(View.GONE);
            }
        });
        chose_bottom_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker(backImagePickerLauncher);
                chose_bottom_font.setVisibility(View.GONE);
            }
        });

        // Upload button click
        uploadData.setOnClickListener(v -> validateAndUpload());
    }

    // Open image picker
    private void openImagePicker(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        launcher.launch(intent);
    }

    // Validate and upload data
    private void validateAndUpload() {
        // Every value is trimmed, so a field holding only spaces counts as empty.
        String phone = phone_number.getText().toString().trim();
        String emailStr = email.getText().toString().trim();
        String first = fistName.getText().toString().trim();
        String last = lastName.getText().toString().trim();
        String nid = nid_number.getText().toString().trim();
        String Nominee_Relation = NomineeRelation.getText().toString().trim();
        String Nominee_Name = NomineeName.getText().toString().trim();

        // Checks run one at a time and stop at the first failure, so the user sees a single toast
        // per tap, starting with the first name.
        if (first.isEmpty()) {
            Toast.makeText(this, "Please enter your first name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (last.isEmpty()) {
            Toast.makeText(this, "Please enter your last name", Toast.LENGTH_SHORT).show();
            return;
        }
        // The address must match the platform's Patterns.EMAIL_ADDRESS regex, so for example "a@b"
        // with no dot in the domain is rejected.
        if (emailStr.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Nominee_Name.isEmpty()) {
            Toast.makeText(this, "Please enter Nominee Name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Nominee_Relation.isEmpty()) {
            Toast.makeText(this, "Please enter Nominee Relation", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked and any characters count; for example "12345678" (8
        // characters) is rejected.
        if (nid.isEmpty() || nid.length() < 9) { // NID needs at least 9 characters
            Toast.makeText(this, "Invalid NID number", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.isEmpty()) {
            Toast.makeText(this, "Please enter phone number", Toast.LENGTH_SHORT).show();
            return;
        }
        // The picker checks the number against the rules of the selected country, so digits valid
        // for one country can fail after the country is switched.
        if (!ccp.isValidFullNumber()) {
            Toast.makeText(this, "Phone number is invalid for selected country", Toast.LENGTH_SHORT).show();
            return;
        }
        String fullPhone = ccp.getFullNumberWithPlus();
        if (frontImageUri == null) {
            Toast.makeText(this, "Please select front side of NID", Toast.LENGTH_SHORT).show();
            return;
        }
        if (backImageUri == null) {
            Toast.makeText(this, "Please select back side of NID", Toast.LENGTH_SHORT).show();
            return;
        }
        // Get logged-in UID from SharedPreferences
        SharedPreferences preferences = getSharedPreferences("AmanottUser", MODE_PRIVATE);
        // With no stored uid the value is "", and the upload still goes ahead with that empty
        // value.
        String uid = preferences.getString("uid", "");
        // The form has no nominee fields, so nominee data is folded into last_name. For example,
        // last "Khan", nominee "Rahim" and relation "Son" give "Khan NomineeRahim RelationSon".
        String fullLastName =
                last +
                        " Nominee" + Nominee_Name + " " +
                        "Relation" + Nominee_Relation ;
        // Upload data
        uploadVerificationData(uid, first, fullLastName, emailStr, fullPhone, nid, frontImageUri, backImageUri);
    }


    // Detect user country
    private String getUserCountry(Context context) {
        // Any exception from the telephony service, and a missing service, both end in null, which
        // makes onCreate use the default country.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                // Only two-letter codes are accepted. They are upper-cased because
                // setCountryForNameCode is given codes such as "BD".
                if (simCountry != null && simCountry.length() == 2) return simCountry.toUpperCase();
                if (tm.getNetworkCountryIso() != null && tm.getNetworkCountryIso().length() == 2)
                    return tm.getNetworkCountryIso().toUpperCase();
            }
        } catch (Exception e) {}
        return null;
    }

    // ---------------- Upload Verification Data ----------------
    private void uploadVerificationData(String uid, String firstName, String lastName,
                                        String email, String phone, String nidNumber,
                                        Uri frontUri, Uri backUri) {

        // Because the dialog cannot be cancelled, it blocks the form until onPostExecute dismisses
        // it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading verification data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // doInBackground runs off the main thread, so the file work and the blocking network call
        // stay there, while onPostExecute runs back on the main thread to touch views.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Prepare files
                    File frontFile = createFileFromUri(frontUri, "front_image.jpg");
                    File backFile = createFileFromUri(backUri, "back_image.jpg");

                    // OkHttp client with long timeouts
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .build();

                    // Multipart body
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("uid", uid)
                            .addFormDataPart("first_name", firstName)
                            .addFormDataPart("last_name", lastName)
                            .addFormDataPart("email", email)
                            .addFormDataPart("phone", phone)
                            .addFormDataPart("nid_number", nidNumber)
                            .addFormDataPart("front_image", frontFile.getName(),
                                    RequestBody.create(frontFile, MediaType.parse("image/*")))
                            .addFormDataPart("back_image", backFile.getName(),
                                    RequestBody.create(backFile, MediaType.parse("image/*")))
                            .build();

                    Request request = new Request.Builder()
                            .url(API.Verification)
                            .post(requestBody)
                            .build();

                    // execute blocks this background thread until the server answers. The body is
                    // read whatever the HTTP status, so a JSON error body still reaches
                    // onPostExecute.
                    Response response = client.newCall(request).execute();
                    return response.body().string();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a file that could not be written, becomes the same
                    // JSON shape the server uses. JSONObject.quote escapes the text, and
                    // String.valueOf turns a null message into the word null.
                    return "{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A screen destroyed meanwhile, as on rotation, has lost its dialogs and shows
                // nothing more.
                if (isDestroyed()) return;
                progressDialog.dismiss();
                Log.e("UPLOAD_RESPONSE", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // optString gives "" for a missing key, so a response without URLs still
                    // counts as success and stores empty strings.
                    String status = json.optString("status");
                    String message = json.optString("message");
                    String frontUrl = json.optString("front_image_url");
                    String backUrl = json.optString("back_image_url");

                    // The status is compared without regard to case, so "Success" also passes.
                    if ("success".equalsIgnoreCase(status)) {
                        // ✅ Save URLs in SharedPreferences
                        Toast.makeText(ApplyVerified.this, message, Toast.LENGTH_SHORT).show();
                        // The URLs go into the same preferences file the uid was read from, and
                        // apply writes them asynchronously.
                        SharedPreferences sp = getSharedPreferences("AmanottUser", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("front_image_url", frontUrl);
                        editor.putString("back_image_url", backUrl);
                        editor.apply();
                        finish();

                    } else {
                        // ✅ Show dialog on failure
                        new AlertDialog.Builder(ApplyVerified.this)
                                .setTitle("Verification Status")
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    dialog.dismiss();
                                    finish(); // Close activity after user clicks OK
                                })
                                .show();
                    }

                } catch (Exception e) {
                    // This runs when the body is not JSON, for example an HTML error page. The
                    // screen stays open so the user can tap upload again.
                    e.printStackTrace();
                    Toast.makeText(ApplyVerified.this, "Response parse error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }

    // ---------------- Helper: Create File from Uri ----------------
    private File createFileFromUri(Uri uri, String fileName) throws IOException {
        // Writing to the cache directory needs no storage permission.
        File file = new File(getCacheDir(), fileName);

        try {
            // Load bitmap
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            // Compress
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out); // 70% quality
                out.flush();
            }
            // recycle frees the pixel memory at once, since the bitmap is no longer needed after
            // compression.
            bitmap.recycle();

        } catch (Exception e) {
            // If decoding or compressing fails, the original bytes are copied unchanged, so the
            // file may not be JPEG even though its name ends in .jpg.
            e.printStackTrace();

            // fallback to raw file copy
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);

            // Reads in 4096-byte chunks until read returns -1, writing only the len bytes filled
            // on each pass.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            out.close();
            in.close();
        }

        // Any IOException from the fallback copy is thrown to doInBackground, which turns it into
        // an error result.
        return file;
    }

}
