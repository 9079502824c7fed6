/*
 * Builds a balance dashboard from values cached in the "AmanottUser" shared preferences. Profile
 * fields and income amounts are shown as stored strings with a currency sign. Referred users are
 * grouped into seven generations for a recycler list, and their package balances are summed into a
 * team investment total. Today's bonus logs are totalled per generation into seven text views, and
 * five income amounts are added into a lifetime figure. A looping gradient on a title text starts
 * with the view and is cancelled in onDestroyView.
 */
package com.prirobex.amanott.mainfragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Adapter.GenerationAdapter;
import com.prirobex.amanott.Model.Generation;
import com.prirobex.amanott.Model.ReferredUser;
import com.prirobex.amanott.R;
import com.prirobex.amanott.Withdraw.Withdraw;
import com.prirobex.amanott.addballance.AddBallance;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BallanceOverviewFragment extends Fragment {
    /**
     * Number of generation levels, used by both the referral list loop and the daily bonus arrays;
     * the seven view ids and seven labels in showTodayGenerationBonuses must stay in step with it.
     */
    private static final int MAX_GENERATIONS = 7;
    private TextView totalBalance, depositeBalance, refeicome, affiliteIcome,
            ganarationBonas, balanceIncome, userName, userId, userRefcode,gradientText,lifeTimeIncometext,salarytext
            ,teamInvest;
     ImageView myImage;
       /**
        * Running sum of member package balances; onCreateView resets it to zero before each parse,
        * so a recreated view does not count the same members twice.
        */
       BigDecimal teamInvestTotal = BigDecimal.ZERO;
    /**
     * Kept as a field so onDestroyView can stop its endless repeat.
     */
    private ValueAnimator animator;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ballance_overview, container, false);
       gradientText = view.findViewById(R.id.gradientText);
            userName = view.findViewById(R.id.userName);
            userId = view.findViewById(R.id.userId);
            userRefcode = view.findViewById(R.id.userRefcode);
            refeicome = view.findViewById(R.id.refeicome);
            affiliteIcome = view.findViewById(R.id.affiliteIcome);
            ganarationBonas = view.findViewById(R.id.ganarationBonas);
            totalBalance = view.findViewById(R.id.totalBalance);
            depositeBalance = view.findViewById(R.id.depositeBalance);
            salarytext = view.findViewById(R.id.salarytext);
            balanceIncome = view.findViewById(R.id.balanceIncome);
            myImage = view.findViewById(R.id.myImage);
        teamInvest = view.findViewById(R.id.teamInvest);
        lifeTimeIncometext = view.findViewById(R.id.lifeTimeIncome);
            Animation shineAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shine_sweep);
            myImage.startAnimation(shineAnim);
       // Must run after gradientText is found, because it measures that view's current text once
       // to size the gradient.
       animateGradient();
        // Each button is optional: a layout without a view of that id name simply gets no click
        // handler.
        bindOptionalAction(view, "add_ballance_select_payment", AddBallance.class);
        bindOptionalAction(view, "withdraw_ballance_select_payment", Withdraw.class);
        // ==================== Load SharedPreferences ====================
        SharedPreferences sp = requireActivity().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);

        String name = sp.getString("name", "User");
        String uid = sp.getString("uid", "N/A");
        String referCode = sp.getString("refer_code", "N/A");

        // Amounts are kept as strings and shown unparsed; only the lifetime sum further down
        // parses them, with "0.00" standing in for a missing key.
        String balance = sp.getString("balance", "0.00");
        String ref_income = sp.getString("ref_income", "0.00");
        String packege_balance = sp.getString("packege_balance", "0.00");
        String balance_income = sp.getString("total_income", "0.00");
        String affiliate_income = sp.getString("affiliate_income", "0.00");
        String generation_bonus = sp.getString("generation_bonus", "0.00");
        String salary = sp.getString("salary", "0.00");
        userName.setText(name);
        userId.setText("UID: " + uid);
        userRefcode.setText("Ref Code: " + referCode);
        totalBalance.setText(balance + "৳");
        refeicome.setText(ref_income + "৳");
        affiliteIcome.setText(affiliate_income + " ৳");
        ganarationBonas.setText(generation_bonus + " ৳");
        // The package balance carries a dollar sign, as the team investment total does, while the
        // other amounts use the taka sign.
        depositeBalance.setText(packege_balance + "$");
        balanceIncome.setText(balance_income + " ৳");
        salarytext.setText(salary + " ৳");
        RecyclerView generationRecycler = view.findViewById(R.id.generationRecycler);

        List<Generation> generationList = new ArrayList<>();

        try {
            // The "{}" default has no generation keys, so each generation is still added with an
            // empty user list.
            JSONObject referredUsersJson = new JSONObject(sp.getString("referred_users", "{}"));
             teamInvestTotal = BigDecimal.ZERO;
            // Keys run "Generation1" to "Generation7"; a missing key or a non-array value gives
            // null from optJSONArray, and that generation is still listed with no users, so a
            // successful parse always yields seven rows.
            for (int i = 1; i <= MAX_GENERATIONS; i++) {

                String generationKey = "Generation" + i;

                JSONArray usersArray = referredUsersJson.optJSONArray(generationKey);

                List<ReferredUser> referredUsers = new ArrayList<>();

                if (usersArray != null) {

                    for (int j = 0; j < usersArray.length(); j++) {

                        // A non-object entry makes getJSONObject throw, which leaves this whole
                        // block: no adapter is set and teamInvest keeps its layout text.
                        JSONObject u = usersArray.getJSONObject(j);
                        String memberInvest = u.optString("packege_balance");
                        try {
                        // Whole and decimal amounts such as "150.50" add exactly. A missing key
                        // (optString gives "") throws, is swallowed, and that user adds nothing,
                        // though the user is still listed.
                        teamInvestTotal = teamInvestTotal.add(new BigDecimal(memberInvest));
                        }catch (Exception E){

                        }

                        // optString gives "" for any absent field, so a partial user record still
                        // builds a ReferredUser.
                        referredUsers.add(new ReferredUser(

                                u.optString("id"),
                                u.optString("uid"),
                                u.optString("name"),
                                u.optString("email"),
                                u.optString("phone"),
                                u.optString("image_url"),

                                u.optString("packege_balance"),
                                u.optString("total_income"),
                                u.optString("affiliate_income"),
                                u.optString("generation_bonus"),

                                u.optString("referrer_code"),
                                u.optString("refer_code"),

                                u.optString("account_status"),

                                u.optString("deposits_count"),
                                u.optString("withdrawals_count"),

                                u.optString("created_at"),
                                u.optString("updated_at")
                        ));
                    }
                }

                generationList.add(new Generation(generationKey, referredUsers));
            }
            // BigDecimal keeps the inputs' scale, so members with "100.5" and "20.25" show
            // "120.75$", while "100" and "50" show "150$".
            teamInvest.setText(teamInvestTotal + "$");
            // The navigator receives both the built generation list and the raw JSON it came from.
            ReferralNavigator nav = new ReferralNavigator(generationList, referredUsersJson);

            GenerationAdapter adapter =
                    new GenerationAdapter(requireContext(), generationList, nav);

            generationRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
            generationRecycler.setAdapter(adapter);
            // Scrolling is left to the enclosing layout, so the list does not scroll on its own.
            generationRecycler.setNestedScrollingEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the referral try block, so a failure there does not stop the bonus figures.
        showTodayGenerationBonuses(view, sp);
        try {

            // Any amount that is not a number throws here; the lifetime text then stays unset and
            // the exception message is toasted. Example: 100 + 20 + 5.5 + 0 + 10 shows "135.50 ৳".
            double income_balance = Double.parseDouble(balance_income);
            double AffiliateIncome = Double.parseDouble(affiliate_income);
            double Ref_income = Double.parseDouble(ref_income);
            double GenerationBonus = Double.parseDouble(generation_bonus);
            double Salary = Double.parseDouble(salary);
            double lifeTimeIncome = income_balance+Ref_income+GenerationBonus+Salary+AffiliateIncome;

            lifeTimeIncometext.setText(String.format("%.2f ৳", lifeTimeIncome));
        } catch (Exception e) {
            Toast.makeText(getContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void animateGradient() {

        int textWidth = (int) gradientText.getPaint().measureText(gradientText.getText().toString());
        int[] gradientColors = new int[]{
                ContextCompat.getColor(getActivity(), R.color.main_color),
                ContextCompat.getColor(getActivity(), R.color.orange),
                ContextCompat.getColor(getActivity(), R.color.main_color)

        };

        // The value runs from 0 to 1 every three seconds and repeats until cancelled.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();

            // The band is one text width long and slides right by one width per cycle; with REPEAT
            // tiling and main_color at both ends, value 1 looks like value 0, so each cycle
            // restarts without a jump. With a width of 200, value 0.5 spans 100 to 300.
            float startX = value * textWidth;
            float endX = (value + 1f) * textWidth;

            LinearGradient linearGradient = new LinearGradient(
                    startX, 0, endX, 0,
                    gradientColors,
                    null,
                    Shader.TileMode.REPEAT
            );

            gradientText.getPaint().setShader(linearGradient);
            // The shader change alone does not repaint, so the view is invalidated each frame.
            gradientText.invalidate();
        });
        animator.start();
    }

    @Override
    public void onDestroyView() {
        // The loop never ends by itself, so it goes with the view it paints.
        animator.cancel();
        super.onDestroyView();
    }

    private void bindOptionalAction(View root, String viewName, Class<?> targetActivity) {
        // getIdentifier returns 0 when the package has no id of that name, and then nothing is
        // bound.
        int viewId = getResources().getIdentifier(viewName, "id", requireContext().getPackageName());
        if (viewId == 0) return;

        View actionView = root.findViewById(viewId);
        if (actionView != null) {
            actionView.setOnClickListener(v -> startActivity(new Intent(requireContext(), targetActivity)));
        }
    }
    private void showTodayGenerationBonuses(View view, @NonNull SharedPreferences sharedPreferences) {
        // Ordered by generation: index i matches GEN_LABELS[i] and valueArr[i].
        final int[] VALUE_VIEW_IDS = new int[]{
                R.id.txtFirstGen, R.id.txtSecondGen, R.id.txtThirdGen,
                R.id.txtFourthGen, R.id.txtFifthGen, R.id.txtSixthGen, R.id.txtSeventhGen
        };
        final String[] GEN_LABELS = new String[]{"1st", "2nd", "3rd", "4th", "5th", "6th", "7th"};

        BigDecimal[] valueArr = new BigDecimal[MAX_GENERATIONS];
        // Every generation starts at zero, so one with no logs shows "0".
        Arrays.fill(valueArr, BigDecimal.ZERO);

        String logsJson = sharedPreferences.getString("today_profit_logs", "[]");

        try {
            JSONArray logs = new JSONArray(logsJson);

            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.optJSONObject(i);
                if (log == null) {
                    continue;
                }

                // Only a meta equal, after trimming and ignoring case, to a label such as "3rd
                // Generation Bonus" is counted; other log entries add nothing.
                String meta = log.optString("meta", "").trim();

                for (int gen = 0; gen < MAX_GENERATIONS; gen++) {
                    String target = GEN_LABELS[gen] + " Generation Bonus";

                    if (!target.equalsIgnoreCase(meta)) {
                        continue;
                    }

                    // A missing profit_amount reads as "0" and adds nothing; a non-numeric one is
                    // logged and skipped.
                    String rawProfit = log.optString("profit_amount", "0").trim();

                    try {
                        BigDecimal amount = new BigDecimal(rawProfit);
                        valueArr[gen] = valueArr[gen].add(amount);
                    } catch (NumberFormatException e) {
                        Log.w("BallanceOverview", "Invalid generation bonus at index " + i);
                    }

                    // A meta can match at most one label, so the search stops at the first match.
                    break;
                }
            }

        } catch (JSONException e) {
            // Malformed log JSON leaves whatever was added so far, and the totals are still
            // displayed.
            Log.w("BallanceOverview", "Could not read today_profit_logs", e);
        }

        // Rounds to at most two decimals (half-even by default) and drops trailing zeros: 12.50
        // shows "12.5", zero shows "0", 3.456 shows "3.46".
        DecimalFormat df = new DecimalFormat("#.##");

        for (int i = 0; i < MAX_GENERATIONS; i++) {
            TextView tv = view.findViewById(VALUE_VIEW_IDS[i]);
            tv.setText(df.format(valueArr[i]));
        }
    }






}
