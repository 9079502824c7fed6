/*
 * Shows the stored balance and a three-column grid of packages read from the cached "packege" JSON
 * in the AmanottUser preferences. The user picks one and, after confirming, AddBallance opens with
 * the chosen package id and amount. Tapping a tile sets selectedPackageId and selectedAmount and
 * recomputes TotalAmount; the buy button and its confirmation dialog then read those fields. A
 * promotion card is built from the stored uid in onCreateView and disposed in onDestroyView.
 * purchasePackage posts uid and package id to the purchase endpoint, stores the returned balance
 * and swaps in FragmentList with the selected amount.
 */
package com.prirobex.amanott.mainfragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.API;
import com.prirobex.amanott.Adapter.PackageAdapter;
import com.prirobex.amanott.FragmentList;
import com.prirobex.amanott.Model.PackageModel;
import com.prirobex.amanott.R;
import com.prirobex.amanott.addballance.AddBallance;
import com.prirobex.amanott.earn.PromotionCard;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackedgeFragment extends Fragment {

    private TextView userBalance,selectedAmountText;

    private ShimmerFrameLayout buyPackege;
    private PromotionCard promotionCard;
    /**
     * Price shown to the user: 129 times the selected package amount. It stays 0 until a tile with
     * an integer amount is picked.
     */
    int TotalAmount;
    private RecyclerView recyclerView;
    /**
     * Starts as a non-empty label, so the buy guard's isEmpty check does not catch the unselected
     * state. That case is caught by selectedPackageId still being null.
     */
    private String selectedAmount = "Select Packedge";
    private String selectedPackageId;

    @SuppressLint({"MissingInflatedId", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packedge, container, false);

        // Initialize views
        userBalance = view.findViewById(R.id.userBalance);
        recyclerView = view.findViewById(R.id.recyclerView);
        buyPackege = view.findViewById(R.id.buyPackege);
        selectedAmountText = view.findViewById(R.id.selectedAmount);



        // Same preferences file that ProfileFragment reads. The balance falls back to "0" and the
        // uid to an empty string when not yet stored.
        SharedPreferences sp = requireActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
        String balance = sp.getString("balance", "0");
        userBalance.setText(balance+" ৳");
        promotionCard = new PromotionCard(view.findViewById(R.id.promotionCard), sp.getString("uid", ""), API.PROMOTION_API_URL);

            List<PackageModel> packageList = new ArrayList<>();


            // A malformed row or a missing key throws and ends the loop, so rows parsed before it
            // stay in the list and later ones are dropped. An absent "packege" key yields an empty
            // grid.
            try {
                String packagesJson = sp.getString("packege", "[]"); // default empty array
                JSONArray jsonArray = new JSONArray(packagesJson);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each row must carry id, amount, ShareUnit and name; getString throws if one
                    // is absent.
                    PackageModel packageModel = new PackageModel(
                            obj.getString("id"),
                            obj.getString("amount"),
                            obj.getString("ShareUnit"),
                            obj.getString("name")
                    );
                    packageList.add(packageModel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



        // Adapter with click listener
        PackageAdapter adapter = new PackageAdapter(requireContext(), packageList, packageModel -> {
            selectedAmount = packageModel.getAmount();
            selectedPackageId = packageModel.getId();
            // The raw amount is shown first so the label still updates when the parse below fails.
            selectedAmountText.setText(selectedAmount + " ৳");
            try {
                // Example: amount "5" gives 129 * 5 = 645, shown as "645 ৳". A non-integer amount
                // throws, which leaves the raw amount on screen and TotalAmount at its previous
                // value.
                TotalAmount = 129 * Integer.parseInt(selectedAmount);
                selectedAmountText.setText(TotalAmount + " ৳");
            } catch (Exception ignored) {

            }

        });

        // Setup RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);

        // Button click
        buyPackege.setOnClickListener(v -> {
            // No tile tapped means selectedPackageId is still null, so this branch shows the
            // select-first alert instead of the purchase prompt.
            if (selectedAmount.isEmpty() || selectedPackageId == null || selectedPackageId.isEmpty()) {
                // Show alert if nothing selected
                new AlertDialog.Builder(requireContext())
                        .setTitle("Select Package")
                        .setMessage("Please select a package first.")
                        .setPositiveButton("OK", null)
                        .show();
            } else {
                // Show confirmation dialog
                new AlertDialog.Builder(requireContext())
                        .setTitle("Confirm Purchase")
                        .setMessage("Are you sure you want to purchase this package for " + TotalAmount + "৳?")
                        .setPositiveButton("Yes", (dialog, which) -> {

                            Intent intent = new Intent(getContext(), AddBallance.class);

                            // AddBallance receives the raw package amount under the "amount" key,
                            // not TotalAmount.
                            intent.putExtra("selectedPackageId", selectedPackageId);
                            intent.putExtra("amount", selectedAmount);
                            startActivity(intent);

                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check plus reset keeps dispose from running twice if the view is destroyed
        // again before onCreateView builds a new card.
        if (promotionCard != null) {
            promotionCard.dispose();
            promotionCard = null;
        }
        super.onDestroyView();
    }

    /**
     * Posts uid and package_id as form fields. On a success status it saves new_balance to
     * preferences so later screens read the updated figure. It then replaces fragment_container
     * with FragmentList and keeps this fragment on the back stack.
     */
    private void purchasePackage(String uid, String packageId) {
        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Processing purchase...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, API.Purchase_package,
                response -> {
                    // Dismissed first in both callbacks, so the non-cancelable dialog goes away
                    // whatever the reply.
                    progressDialog.dismiss();
                    try {
                        Log.d("PurchaseResponse", response);
                        JSONObject obj = new JSONObject(response.trim());
                        // Any status other than "success" shows the server's message. A reply that
                        // isn't JSON, or that lacks status or message, lands in the catch and
                        // shows the parse-error toast.
                        if (obj.getString("status").equals("success")) {
                            Toast.makeText(requireContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                            SharedPreferences sp = requireActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
                            sp.edit().putString("balance", obj.getString("new_balance")).apply();

                            FragmentList fragmentList = new FragmentList();
                            Bundle bundle = new Bundle();
                            bundle.putString("amount", selectedAmount);
                            fragmentList.setArguments(bundle);


                            requireActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, fragmentList)
                                    .addToBackStack(null)
                                    .commit();
                        } else {
                            Toast.makeText(requireContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(requireContext(), "Error parsing response", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(requireContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("package_id", packageId);
                return params;
            }
        };

        // A new request queue is created for each call.
        Volley.newRequestQueue(requireContext()).add(request);
    }
}
