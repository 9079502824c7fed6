/*
 * Builds the home screen from the "AmanottUser" shared preferences: uid, name, designation,
 * balance and verification state, plus a tier label derived from the package balance. Banners
 * cached as JSON fill an image slider, with three bundled images when that JSON cannot be parsed.
 * Tiles open other activities, switch to the profile tab, or open a WhatsApp link read from cached
 * settings at tap time. Tapping the uid or name copies it to the clipboard. A gradient loops on a
 * heading text until the view is destroyed.
 */
package com.prirobex.amanott.mainfragments;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prirobex.amanott.FundTransfer;
import com.prirobex.amanott.Myinvest.MyInvest;
import com.prirobex.amanott.R;
import com.prirobex.amanott.Verified.ApplyVerified;
import com.prirobex.amanott.Withdraw.Withdraw;
import com.prirobex.amanott.earn.Earn;
import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private CircleImageView profileImage;
    private TextView userUid, userName, balancetext, accoutStats,promotions;
    LinearLayout go_to_profile,go_to_add_ballance,go_to_withdraw,fund_transfer,earnlayout,whatsAppNumber;
    TextView gradientText2,deganation;
    /**
     * Stays null when animateGradient returns early, which is why onDestroyView checks it.
     */
    private ValueAnimator animator;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
         ImageSlider imageSlider = view.findViewById(R.id.image_slider);
         gradientText2 = view.findViewById(R.id.gradientText2);
        go_to_profile = view.findViewById(R.id.go_to_profile);
        go_to_add_ballance = view.findViewById(R.id.go_to_add_ballance);
        profileImage = view.findViewById(R.id.profileImage);
        go_to_withdraw = view.findViewById(R.id.go_to_withdraw);
        userUid = view.findViewById(R.id.userUid);
        userName = view.findViewById(R.id.userName);
        accoutStats = view.findViewById(R.id.accoutStats);
        earnlayout = view.findViewById(R.id.earnlayout);
        balancetext = view.findViewById(R.id.balance);
        fund_transfer = view.findViewById(R.id.fund_transfer);
        whatsAppNumber = view.findViewById(R.id.whatsAppNumber);
        deganation = view.findViewById(R.id.deganation);
        promotions = view.findViewById(R.id.promotions);
        //share prefarances
        SharedPreferences prefs = getActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        String name = prefs.getString("name", "User");
        String degenations = prefs.getString("degenations", "Partnar");
        String packege_balance = prefs.getString("packege_balance", "0");
        String isVerifed = prefs.getString("isVerifed", "Not Verified");
        String balance = prefs.getString("balance", "0.00");
        String profileUrl = prefs.getString("image_url", "");
        String bannersStr = prefs.getString("banners", "[]");
        // A missing uid defaults to "", which shows as a bare "UID: ".
        userUid.setText("UID: " + uid);
        userName.setText(name);
        // Overwritten right below by one of the two branches.
        accoutStats.setText(isVerifed);
        balancetext.setText(balance + " ৳");
        deganation.setText(degenations);

        // The comparison is exact and case-sensitive: only "Verified" counts as verified, so a
        // missing value or any other spelling shows the user as unverified.
        if (!isVerifed.equals("Verified")) {
            accoutStats.setText("❌ Unverified");
            accoutStats.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
        } else {
            accoutStats.setText("Verified");
            // The tag, not the text, is what the click handler reads to decide whether the user is
            // verified.
            accoutStats.setTag("Verified");
            accoutStats.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
            accoutStats.setCompoundDrawablesWithIntrinsicBounds(R.drawable.verified, 0, 0, 0);
        }

        // The padding is in pixels, between the status text and its icon.
        accoutStats.setCompoundDrawablePadding(8);
       // packege_balance may be a whole or a decimal amount, such as "1500" or "1500.00".
       // Tiers are tested from highest to lowest so each amount gets exactly one: 2500 gives Gold,
       // 499 gives Regular.
       double pkg_balance = Double.parseDouble(packege_balance);
       if (pkg_balance>=5000){
           promotions.setText("SVP");
       }else if (pkg_balance>=4000){
           promotions.setText("Diamond");
       }else if (pkg_balance>=3000){
           promotions.setText("Platinum");
       }else if (pkg_balance>=2000){
           promotions.setText("Gold");
       }else if (pkg_balance>=1000){
           promotions.setText("VIP");
       }else if (pkg_balance>=500){
           promotions.setText("Popular");
       }else {
           promotions.setText("Regular");
       }

        // copyText ignores blank values, so tapping an empty uid copies nothing.
        userUid.setOnClickListener(v -> copyText(
                v.getContext(),
                "UID",
                uid
        ));

        userName.setOnClickListener(v -> copyText(
                v.getContext(),
                "নাম",
                name
        ));
        accoutStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Comparing from the literal side also covers the unverified case, where no
                    // tag was set and getTag is null.
                    if ("Verified".equals(accoutStats.getTag())) {
                        Toast.makeText(getActivity(), "Already Verified", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), ApplyVerified.class);
                        startActivity(intent);
                    }
                }

        });
        earnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Earn.class);
                startActivity(intent);
            }
        });
        // With an empty URL no load is made and the image from the layout stays.
        if (!profileUrl.isEmpty()) {
            Glide.with(this)
                    .load(profileUrl)
                    .placeholder(R.drawable.profile_person)
                    .into(profileImage);
        }

        ArrayList<SlideModel> imageList = new ArrayList<>();
        try {
            // Each banner contributes its image_url, "" when absent. Only a parse error brings in
            // the default banners; a valid empty "[]" leaves the slider with no images.
            JSONArray bannersArray = new JSONArray(bannersStr);
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject banner = bannersArray.getJSONObject(i);
                String imageUrl = banner.optString("image_url");
                imageList.add(new SlideModel(imageUrl, ScaleTypes.FIT));
            }
                  } catch (JSONException e) {
            e.printStackTrace();
            // fallback default banners
            imageList.add(new SlideModel(R.drawable.slider_1, ScaleTypes.CENTER_CROP));
            imageList.add(new SlideModel(R.drawable.slider_2, ScaleTypes.CENTER_CROP));
            imageList.add(new SlideModel(R.drawable.slider_3, ScaleTypes.CENTER_CROP));
        }
        imageSlider.setImageList(imageList);
        animateGradient();
        // Despite its name, this tile opens the investment screen.
        go_to_add_ballance.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), MyInvest.class));
        });
        go_to_withdraw.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), Withdraw.class));
        });
        go_to_profile.setOnClickListener(v -> {
            // Replacing the container and adding to the back stack lets Back return here; the
            // bottom navigation is then set to the profile item so its highlight matches the shown
            // fragment.
            Fragment profileFragment = new ProfileFragment();
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, profileFragment)
                    .addToBackStack(null)
                    .commit();

            BottomNavigationView bottomNav = getActivity().findViewById(R.id.bottom_navigation);
            bottomNav.setSelectedItemId(R.id.nav_profile);
        });
        fund_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FundTransfer.class);
                startActivity(intent);
            }
        });
        whatsAppNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1. Shared Preferences থেকে settings ডেটা নেওয়া
                SharedPreferences prefs = getActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
                String settingsStr = prefs.getString("settings", "{}"); // ডিফল্ট ভ্যালু {}

                try {
                    // 2. JSON পার্স করা
                    JSONObject settingsObj = new JSONObject(settingsStr);

                    // 3. whatsAppNumber কী (key) ব্যবহার করে লিংক বের করা
                    String whatsAppLink = settingsObj.optString("whatsAppNumber", "");

                    // The stored value is used as a URI for ACTION_VIEW, so it must be a full link
                    // that some installed app can open.
                    if (!whatsAppLink.isEmpty()) {
                        // 4. ব্রাউজার বা সেই নির্দিষ্ট অ্যাপে ওপেন করার জন্য ইন্টেন্ট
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
        return view;
    }
    private void copyText(Context ctx, String label, String text) {
        // Null or whitespace-only text is not copied.
        if (text == null || text.trim().isEmpty()) return;

        ClipboardManager cm =
                (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, in which case nothing is copied.
        if (cm == null) return;

        ClipData clip = ClipData.newPlainText(label, text);
        cm.setPrimaryClip(clip);

        // From Android 13 the system shows its own clipboard confirmation, so the toast is shown
        // only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Toast.makeText(ctx, label + " কপি হয়েছে", Toast.LENGTH_SHORT).show();
        }
    }
    private void animateGradient() {
         // No text means no animation and animator stays null.
         if (gradientText2 == null || gradientText2.getText() == null) return;
        int textWidth = (int) gradientText2.getPaint().measureText(gradientText2.getText().toString());
        // An empty or unmeasured text gives a width of 0, and the animation is skipped.
        if (textWidth <= 0) return;

        // Same sweep as the balance screen with the colors swapped: orange at both ends keeps the
        // cycle seamless.
        int[] gradientColors = new int[]{
                ContextCompat.getColor(getActivity(), R.color.orange),
                ContextCompat.getColor(getActivity(), R.color.main_color),
                ContextCompat.getColor(getActivity(), R.color.orange)

        };

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();

            // With a width of 150, value 0.2 places the band from 30 to 180, moving right by one
            // width per three-second cycle.
            float startX = value * textWidth;
            float endX = (value + 1f) * textWidth;

            LinearGradient linearGradient = new LinearGradient(
                    startX, 0, endX, 0,
                    gradientColors,
                    null,
                    Shader.TileMode.REPEAT
            );

            gradientText2.getPaint().setShader(linearGradient);
            gradientText2.invalidate();
        });
        animator.start();
    }

    @Override
    public void onDestroyView() {
        // Null when the text gave no width to animate; the loop goes with the view it paints.
        if (animator != null) animator.cancel();
        super.onDestroyView();
    }

}
