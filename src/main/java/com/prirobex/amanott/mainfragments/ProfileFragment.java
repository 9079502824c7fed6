/*
 * Shows the signed-in user's profile from the AmanottUser preferences and wires each row to an
 * action: copying fields, logging out, changing the password, and opening the about, support and
 * policy pages. Every displayed value is read once in onCreateView, so it reflects the preferences
 * as they were when the view was built. Logout clears that whole preferences file and restarts at
 * SignInEmail in a fresh task. A password change goes through showChangePasswordBottomSheet, which
 * validates input locally and then calls changePasswordRequest to post it with OkHttp.
 */
package com.prirobex.amanott.mainfragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.prirobex.amanott.API;
import com.prirobex.amanott.About.About;
import com.prirobex.amanott.R;
import com.prirobex.amanott.SignIn.SignInEmail;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class ProfileFragment extends Fragment {
    private TextView useruid ;
    private TextView username ;
    private TextView useremail ;
    private TextView userPhone ;
    private TextView refcode ;
    private RelativeLayout logout ,changePassword,costomarSuport,aboutUs,policyUrl;
    private CircleImageView profileImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Initialize views
        logout = view.findViewById(R.id.logout);
        profileImage = view.findViewById(R.id.profileImage);
        useruid = view.findViewById(R.id.useruid);
        username = view.findViewById(R.id.username);
        useremail = view.findViewById(R.id.useremail);
        userPhone = view.findViewById(R.id.userPhone);
    refcode = view.findViewById(R.id.refcode);
        changePassword = view.findViewById(R.id.changePassword);
        aboutUs = view.findViewById(R.id.aboutUs);
        costomarSuport = view.findViewById(R.id.costomarSuport);
        policyUrl = view.findViewById(R.id.policyUrl);

        // Retrieve user data from SharedPreferences
        SharedPreferences sp = getActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
        // These defaults are display text. "N/A" as the uid is shown and copied like a real value.
        String uid = sp.getString("uid", "N/A");
        String name = sp.getString("name", "User");
        String email = sp.getString("email", "No Email");
        String phone = sp.getString("phone", "No Phone");
        String imageUrl = sp.getString("image_url", "");
        String refer_code = sp.getString("refer_code","");


        // Set text data
        useruid.setText("UID: " + uid);
        username.setText(name);
        useremail.setText(email);
        userPhone.setText(phone);


        // Each lambda captures the value read above, so copying uses what was shown even if
        // preferences change later. copyText skips null or blank values.
        useruid.setOnClickListener(v -> copyText(v.getContext(), "UID", uid));
        username.setOnClickListener(v -> copyText(v.getContext(), "নাম", name));
        useremail.setOnClickListener(v -> copyText(v.getContext(), "ইমেইল", email));
        userPhone.setOnClickListener(v -> copyText(v.getContext(), "ফোন নম্বর", phone));
        refcode.setText(refer_code);
        // Copy the referral code to the clipboard and confirm with a toast
        refcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Referral Code", refer_code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        // Load profile image
        if (!imageUrl.isEmpty()) {
            Glide.with(this).load(imageUrl).placeholder(R.drawable.profile_person).into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.profile_person); // default image
        }

        // Logout
        logout.setOnClickListener(v -> {
            // clear() removes every key in AmanottUser, including uid, balance, settings and
            // cached packages.
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();

            Intent intent = new Intent(getActivity(), SignInEmail.class);
            // NEW_TASK with CLEAR_TASK removes the whole activity stack, so back cannot return to
            // signed-in screens. finish() ends this activity in the same step.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        });

        changePassword.setOnClickListener(v -> showChangePasswordBottomSheet());

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), About.class);
                startActivity(intent);
            }
        });

        costomarSuport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
                // settings is a JSON object cached in preferences. The "{}" default makes a
                // missing entry reach the not-found toast rather than the parse-error toast.
                String settingsStr = sharedPreferences.getString("settings", "{}");

                try {
                    JSONObject settingsObj = new JSONObject(settingsStr);
                    // The value is used as a full URI for ACTION_VIEW, not as a bare phone number.
                    String whatsAppLink = settingsObj.optString("whatsAppNumber", "");

                    if (!whatsAppLink.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(whatsAppLink));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "WhatsApp link not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error parsing settings", Toast.LENGTH_SHORT).show();
                }
            }
        });

        policyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://portal.example/privacypolicy.html";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });


        return view;
    }

    /**
     * Takes Object so any value can be passed. It trims the value and returns silently for null,
     * empty or whitespace-only input, and when no clipboard service is available.
     */
    private void copyText(Context context, String label, Object valueObj) {
        if (valueObj == null) return;
        String value = valueObj.toString().trim();
        if (value.isEmpty()) return;

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;

        ClipData clip = ClipData.newPlainText(label, value);
        clipboard.setPrimaryClip(clip);

        // Android 13+ show system clipboard preview, otherwise show toast
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(context, label + " কপি হয়েছে", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Inflates the password layout into a new bottom sheet on each call. The sheet closes only
     * through Cancel or a successful change in changePasswordRequest, so a failed attempt leaves
     * it open with the input kept.
     */
    private void showChangePasswordBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = getLayoutInflater().inflate(R.layout.activity_change_password, null);
        bottomSheetDialog.setContentView(sheetView);

        // Initialize views
        TextInputEditText oldPassword = sheetView.findViewById(R.id.oldPassword);
        TextInputEditText newPassword = sheetView.findViewById(R.id.newPassword);
        TextInputEditText confirmPassword = sheetView.findViewById(R.id.confirmPassword);
        LinearLayout changePasswordBtn = sheetView.findViewById(R.id.changePasswordBtn);
        LinearLayout btnCancel = sheetView.findViewById(R.id.btnCancel);

        changePasswordBtn.setOnClickListener(v -> {
            String oldPass = oldPassword.getText().toString().trim();
            String newPass = newPassword.getText().toString().trim();
            String confirmPass = confirmPassword.getText().toString().trim();

            // Checks run in order: first all fields filled, then new and confirm equal. Each
            // failure shows a toast and returns without sending a request. Inputs are trimmed, so
            // leading or trailing spaces never reach the server.
            if (oldPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
                Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!newPass.equals(confirmPass)) {
                Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_SHORT).show();
                return;
            }

            // Call API
            changePasswordRequest(oldPass, newPass, bottomSheetDialog);
        });

        btnCancel.setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();
    }

    /**
     * Sends uid, old_password and new_password as a form POST; uid is an empty string if not
     * stored. A new OkHttpClient is built for each call.
     */
    private void changePasswordRequest(String oldPassword, String newPassword, BottomSheetDialog dialog) {
        // Get UID from SharedPreferences
        SharedPreferences sp = getActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("old_password", oldPassword)
                .add("new_password", newPassword)
                .build();

        Request request = new Request.Builder()
                .url(API.Change_password)
                .post(formBody)
                .build();

        // Shown before the call is enqueued and non-cancelable, so only one of the callbacks below
        // removes it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Changing password...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // OkHttp runs these callbacks off the main thread, so every dialog and toast call is
        // posted with runOnUiThread on the activity taken here. The fragment may be gone by then;
        // once that activity is destroyed, its dialogs are gone too and the reply is dropped.
        Activity activity = getActivity();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    if (activity.isDestroyed()) return;
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Network error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Posted before the body is read, so the progress dialog goes away even if
                // string() throws. Posts to the UI thread run in the order they were made.
                activity.runOnUiThread(() -> {
                    if (!activity.isDestroyed()) progressDialog.dismiss();
                });
                // The body is read here on OkHttp's background thread; only the parsed result
                // touches views.
                String res = response.body().string();
                activity.runOnUiThread(() -> {
                    if (activity.isDestroyed()) return;
                    try {
                        JSONObject obj = new JSONObject(res);
                        // Only a success status closes the sheet. Other statuses show the server's
                        // message, and non-JSON or a missing key shows the invalid-response toast.
                        if (obj.getString("status").equals("success")) {
                            Toast.makeText(activity, "Password changed successfully", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "Invalid server response", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }



}
