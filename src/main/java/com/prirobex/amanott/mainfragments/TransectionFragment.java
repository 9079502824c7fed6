/*
 * Shows the user's stored income transactions as a list, filtered by an income-category tab and an
 * optional inclusive date range. Each time the fragment resumes, it parses the JSON array saved
 * under "transactions" in the "AmanottUser" preferences into Entry objects. Each Entry pairs a
 * TransactionModel with a category and a yyyy-MM-dd day key. Later tab changes, date picks and
 * clears only refilter that cached list through showFilteredTransactions. The selected tab and
 * both dates survive recreation through the saved-instance bundle.
 */
package com.prirobex.amanott.mainfragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Model.TransactionAdapter;
import com.prirobex.amanott.Model.TransactionModel;
import com.prirobex.amanott.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransectionFragment extends Fragment {
    /**
     * ALL through GENERATION are also indexes into TAB_NAMES and the tags stored on the tabs, so
     * their order must match that array; OTHER marks rows that only the All tab shows.
     */
    private static final int OTHER = -1, ALL = 0, PROFIT = 1, REFER = 2, AFFILIATE = 3, GENERATION = 4;
    private static final String[] TAB_NAMES = {"All Income", "Profit Income", "Refer Income", "Affiliate Income", "Generation Bonus"};
    private final List<Entry> entries = new ArrayList<>();
    private RecyclerView recycler;
    private TextView emptyMessage;
    private Button fromButton, toButton, clearButton;
    private int selectedTab = ALL;
    /**
     * Empty means unbounded; the fixed zero-padded yyyy-MM-dd form lets plain string comparison
     * order these by date.
     */
    private String fromDate = "", toDate = "";
    /**
     * Lets the empty message tell a failed parse apart from a history that is simply empty.
     */
    private boolean loadFailed;
    private DatePickerDialog dateDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored before the tabs are built so the loop below checks the remembered tab.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("income_tab", ALL);
            fromDate = savedInstanceState.getString("income_from", "");
            toDate = savedInstanceState.getString("income_to", "");
        }
        recycler = view.findViewById(R.id.recyclerTransactions);
        emptyMessage = view.findViewById(R.id.emptyTransactions);
        fromButton = view.findViewById(R.id.btnFromDate);
        toButton = view.findViewById(R.id.btnToDate);
        clearButton = view.findViewById(R.id.btnClearDates);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));

        RadioGroup tabs = view.findViewById(R.id.incomeTabs);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            RadioButton tab = new RadioButton(requireContext());
            tab.setId(View.generateViewId());
            tab.setTag(i);
            tab.setText(TAB_NAMES[i]);
            tabs.addView(tab);
            // The tab is checked before the listener is attached, so it does not trigger a
            // refilter; the first list is drawn when onResume loads the data.
            if (i == selectedTab) tabs.check(tab.getId());
        }
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton tab = group.findViewById(checkedId);
            if (tab != null) {
                // The tag holds the tab's index, which equals its category code.
                selectedTab = (int) tab.getTag();
                showFilteredTransactions();
            }
        });
        fromButton.setOnClickListener(v -> pickDate(true));
        toButton.setOnClickListener(v -> pickDate(false));
        clearButton.setOnClickListener(v -> {
            fromDate = "";
            toDate = "";
            showFilteredTransactions();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so stored changes made elsewhere appear; the tab and date
        // filters are kept.
        loadTransactions();
    }

    private void loadTransactions() {
        SharedPreferences prefs = requireContext().getSharedPreferences("AmanottUser", Context.MODE_PRIVATE);
        // Clearing first means a failed parse leaves an empty list rather than stale rows.
        entries.clear();
        loadFailed = false;
        try {
            JSONArray records = new JSONArray(prefs.getString("transactions", "[]"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject row = records.optJSONObject(i);
                // Non-object elements are skipped silently.
                if (row == null) continue;
                String date = row.optString("created_at", "").trim();
                String rawMeta = row.optString("meta", "");
                TransactionModel model = new TransactionModel(row.optString("id"), row.optString("user_id"), row.optString("type"), row.optString("amount"), row.optString("balance_after"), rawMeta, date, row.optString("status"));
                // Only the first ten characters of created_at become the day key, so "yyyy-MM-dd
                // HH:mm:ss" yields "yyyy-MM-dd"; shorter values give "", which fails the date
                // pattern once any date bound is set.
                entries.add(new Entry(model, categoryOf(row, rawMeta), date.length() >= 10 ? date.substring(0, 10) : ""));
            }
        } catch (JSONException error) {
            // Only the top-level array parse can throw, because the opt getters do not, so a
            // failure leaves entries empty.
            loadFailed = true;
        }
        showFilteredTransactions();
    }

    /**
     * Checks the meta gateway label first, then the meta description, then the row type. For
     * example, a gateway of "Refer_Earn" normalizes to "refer earn", the suffix is stripped to
     * give "refer", and the row is classed as REFER.
     */
    private static int categoryOf(JSONObject row, String rawMeta) {
        String type = normalize(row.optString("type"));
        JSONObject meta = row.optJSONObject("meta");
        // Meta may be stored as a JSON string instead of a nested object; if that string does not
        // parse, it is ignored and classification falls back to the type.
        if (meta == null && rawMeta.trim().startsWith("{")) {
            try {
                meta = new JSONObject(rawMeta);
            } catch (JSONException ignored) {
            }
        }

        if (meta != null) {
            String gateway = normalize(meta.optString("gateway")).replaceFirst("\\s+earn$", "");
            int category = categoryFromLabel(gateway);
            if (category != OTHER) return category;

            // Fall back to the description when the gateway gives no category.
            String description = normalize(meta.optString("description"))
                    .replaceFirst("\\s*earn distributed shares$", "");
            category = categoryFromLabel(description);
            if (category != OTHER) return category;

            // A profit-typed row whose gateway ends in " earn" but names no known category stays
            // OTHER instead of counting under Profit. For example, "bonus earn" strips to "bonus",
            // which matches nothing.
            if ("profit".equals(type) && normalize(meta.optString("gateway")).endsWith(" earn")) {
                return OTHER;
            }
        }
        return categoryFromLabel(type);
    }

    /**
     * Lowercases with the ROOT locale, turns underscores and hyphens into spaces and collapses
     * whitespace, so "Refer_Income" and "refer-income" both become "refer income".
     */
    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT).replace('_', ' ').replace('-', ' ')
                .trim().replaceAll("\\s+", " ");
    }

    /**
     * Labels are matched exactly after normalize. The default branch also accepts level labels
     * from 1 to 7, such as "3rd generation bonus" or "generation 5"; anything else is OTHER.
     */
    private static int categoryFromLabel(String value) {
        switch (value) {
            case "profit":
            case "profit income":
            case "package income":
            case "package profit":
            case "myprofit":
                return PROFIT;
            case "refer":
            case "referral":
            case "refer income":
            case "referral income":
            case "refer bonus":
            case "referral bonus":
            case "rafer bonas":
                return REFER;
            case "affiliate":
            case "affiliate income":
            case "affiliate bonus":
            case "affilite":
                return AFFILIATE;
            case "generation":
            case "generation income":
            case "generation bonus":
            case "ganaration":
                return GENERATION;
            default:
                return value.matches("(1st|2nd|3rd|[4-7]th) generation bonus") ||
                        value.matches("generation [1-7]") ? GENERATION : OTHER;
        }
    }

    private void pickDate(boolean from) {
        String current = from ? fromDate : toDate;
        String opposite = from ? toDate : fromDate;
        // The picker opens on this bound, or on the other bound if this one is empty, or on today
        // if both are empty.
        Calendar initial = calendarFor(current.isEmpty() ? opposite : current);
        dateDialog = new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            // DatePicker months are zero-based, hence the +1; zero padding keeps the string
            // comparable.
            String value = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
            if (from) fromDate = value;
            else toDate = value;
            showFilteredTransactions();
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // Limiting the picker keeps the from date no later than the to date.
        if (!opposite.isEmpty()) {
            Calendar limit = calendarFor(opposite);
            if (from) {
                // calendarFor returns midnight, so the max is moved to the end of that day to keep
                // the to day itself selectable; the min at midnight already includes the from day.
                limit.set(Calendar.HOUR_OF_DAY, 23);
                limit.set(Calendar.MINUTE, 59);
                limit.set(Calendar.SECOND, 59);
                dateDialog.getDatePicker().setMaxDate(limit.getTimeInMillis());
            } else {
                dateDialog.getDatePicker().setMinDate(limit.getTimeInMillis());
            }
        }
        dateDialog.show();
    }

    /**
     * Expects yyyy-MM-dd and returns the current moment for an empty string. clear() drops the
     * time fields, so the result is midnight of that day in the default time zone.
     */
    private static Calendar calendarFor(String date) {
        Calendar calendar = Calendar.getInstance();
        if (!date.isEmpty()) {
            String[] parts = date.split("-");
            calendar.clear();
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        return calendar;
    }

    /**
     * Also refreshes the date button labels and enables Clear only while a bound is set, then
     * builds a new adapter on each call.
     */
    private void showFilteredTransactions() {
        fromButton.setText(fromDate.isEmpty() ? "From" : fromDate);
        toButton.setText(toDate.isEmpty() ? "To" : toDate);
        boolean filterByDate = !fromDate.isEmpty() || !toDate.isEmpty();
        clearButton.setEnabled(filterByDate);

        List<TransactionModel> out = new ArrayList<>();
        for (Entry entry : entries) {
            if (selectedTab != ALL && selectedTab != entry.category) continue;
            if (filterByDate) {
                // While any bound is set, rows without a well-formed day key are hidden; with no
                // bounds they are shown.
                if (!entry.date.matches("\\d{4}-\\d{2}-\\d{2}")) continue;
                // Both bounds are inclusive, because an entry on the bound day compares as 0 and
                // is kept.
                if (!fromDate.isEmpty() && entry.date.compareTo(fromDate) < 0) continue;
                if (!toDate.isEmpty() && entry.date.compareTo(toDate) > 0) continue;
            }
            out.add(entry.model);
        }
        recycler.setAdapter(new TransactionAdapter(requireContext(), out));
        boolean empty = out.isEmpty();
        recycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyMessage.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Text is set even when hidden, so it is correct whenever the list becomes empty.
        emptyMessage.setText(loadFailed ? "Transaction history could not be loaded." : "No transactions found.");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("income_tab", selectedTab);
        outState.putString("income_from", fromDate);
        outState.putString("income_to", toDate);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops a pending pick callback from running showFilteredTransactions
        // against the buttons nulled below.
        if (dateDialog != null) {
            dateDialog.dismiss();
            dateDialog = null;
        }
        // Only the views are released; entries and the filter state stay on the fragment for the
        // next view.
        recycler.setAdapter(null);
        recycler = null;
        emptyMessage = null;
        fromButton = null;
        toButton = null;
        clearButton = null;
        super.onDestroyView();
    }

    /**
     * Category and day key are computed once at load, so refiltering never reparses the JSON.
     */
    private static class Entry {
        final TransactionModel model;
        final int category;
        final String date;

        Entry(TransactionModel model, int category, String date) {
            this.model = model;
            this.category = category;
            this.date = date;
        }
    }
}
