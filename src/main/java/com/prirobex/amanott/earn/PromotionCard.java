/*
 * Drives a promotion-eligibility card: a spinner picks one of three period modes (a day count, a
 * month, or a start and end date), and each mode keeps its own input state. load() checks the
 * active mode's input, builds POST form fields from the uid plus that period, and sends them
 * through a Volley queue shared by all instances, tagging each request with the card. onResponse
 * fills the summary and a short team preview and keeps the parsed response in data, which the
 * team, generation and daily report dialogs read later. dispose() cancels this card's requests and
 * closes any dialog it opened.
 */
package com.prirobex.amanott.earn;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirobex.amanott.R;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion eligibility card: loads purchase totals for a chosen period and
 * shows team, generation and daily purchase reports.
 */
public final class PromotionCard {

    /**
     * These values match the spinner positions of the three labels built in the constructor, so
     * changeMode can take the selected position directly.
     */
    private static final int DAYS = 0;
    private static final int MONTH = 1;
    private static final int DATE_RANGE = 2;
    /**
     * Built once from the application context and reused by every card; requests are tagged per
     * card, so cancelAll(this) affects only that card's requests.
     */
    private static RequestQueue sharedQueue;

    private final Context context;
    private final RequestQueue queue;
    private final String uid;
    private final String url;
    private final Spinner mode;
    private final EditText periodInput;
    private final View dateInputs;
    private final TextView startButton;
    private final TextView endButton;
    private final View search;
    private final View loading;
    private final TextView message;
    private final View result;
    private final TextView promotionName;
    private final TextView details;
    private final TextView teamPreview;

    /**
     * Holds the typed day count while another mode hides it, so returning to the day mode restores
     * it.
     */
    private String days = "90";
    /**
     * month is "yyyy-MM" and the dates are "yyyy-MM-dd", as the pickers format them; an empty
     * string means nothing has been chosen yet.
     */
    private String month = "";
    private String startDate = "";
    private String endDate = "";
    private int currentMode = DAYS;
    /**
     * The last response that parsed fully; the report dialogs build their rows from it.
     */
    private JSONObject data;

    /**
     * The dialogs are kept so dispose can close whichever ones are still open.
     */
    private AlertDialog monthDialog;
    private DatePickerDialog dateDialog;
    private AlertDialog reportDialog;

    public PromotionCard(View card, String uid, String url) {
        context = card.getContext();
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue = sharedQueue;
        // A null uid becomes "", which load treats as not logged in.
        this.uid = uid == null ? "" : uid.trim();
        this.url = url;

        mode = card.findViewById(R.id.promotionPeriodMode);
        periodInput = card.findViewById(R.id.promotionPeriodInput);
        dateInputs = card.findViewById(R.id.promotionDateInputs);
        startButton = card.findViewById(R.id.promotionStartDate);
        endButton = card.findViewById(R.id.promotionEndDate);
        search = card.findViewById(R.id.promotionSearch);
        loading = card.findViewById(R.id.promotionLoading);
        message = card.findViewById(R.id.promotionMessage);
        result = card.findViewById(R.id.promotionResult);
        promotionName = card.findViewById(R.id.promotionName);
        details = card.findViewById(R.id.promotionResultDetails);
        teamPreview = card.findViewById(R.id.promotionTeamPreview);

        ArrayAdapter<String> options = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item,
                new String[]{"Last 90 days", "By month", "Date range"});
        options.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mode.setAdapter(options);
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view,
                                                 int position, long id) {
                changeMode(position);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });

        startButton.setOnClickListener(view -> pickDate(true));
        endButton.setOnClickListener(view -> pickDate(false));
        // The keyboard is hidden before searching so it does not cover the loading state or the
        // result.
        search.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(periodInput.getWindowToken(), 0);
            }
            load();
        });
        card.findViewById(R.id.promotionTeams).setOnClickListener(view -> showTeams());
        card.findViewById(R.id.promotionGenerations).setOnClickListener(view -> showGenerations());
        card.findViewById(R.id.promotionDaily).setOnClickListener(view -> showDaily());
        // The card requests data right away using whatever the period input holds at construction.
        load();
    }

    public void dispose() {
        queue.cancelAll(this);
        if (reportDialog != null) reportDialog.dismiss();
        if (dateDialog != null) dateDialog.dismiss();
        if (monthDialog != null) monthDialog.dismiss();
    }

    /**
     * Switches the input controls to the new mode. In month mode the field becomes a non-editable,
     * non-focusable button that opens the month picker. Example: in day mode with "30", switching
     * to month saves days as "30"; switching back refills the field with "30".
     */
    private void changeMode(int newMode) {
        int previous = currentMode;
        // The day count is saved only when leaving day mode, since in month mode the same field
        // shows the month text.
        if (currentMode == DAYS && newMode != DAYS) days = periodInput.getText().toString();
        currentMode = newMode;
        boolean isDateRange = newMode == DATE_RANGE;
        periodInput.setVisibility(isDateRange ? View.GONE : View.VISIBLE);
        dateInputs.setVisibility(isDateRange ? View.VISIBLE : View.GONE);
        periodInput.setError(null);
        if (!isDateRange) {
            boolean byDays = newMode == DAYS;
            periodInput.setInputType(byDays
                    ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NULL);
            periodInput.setFocusable(byDays);
            periodInput.setFocusableInTouchMode(byDays);
            periodInput.setOnClickListener(byDays ? null : view -> pickMonth());
            periodInput.setClickable(true);
            periodInput.setHint(byDays ? "Number of days" : "Select month");
            periodInput.setText(byDays ? days : month);
        }
        // The month picker opens by itself only when entering month mode, not when month mode is
        // selected again.
        if (newMode == MONTH && previous != MONTH) pickMonth();
    }

    private void pickMonth() {
        // Prevents stacking a second picker while one is already on screen.
        if (monthDialog != null && monthDialog.isShowing()) return;
        // Current year and month are taken in the Asia/Dhaka zone, so defaults follow that zone
        // and not the device's.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        int currentYear = calendar.get(Calendar.YEAR);
        // A stored month has a four-digit year before the dash and a two-digit month after it, so
        // substring(5) parses to a value from 1 to 12.
        int selectedYear = month.isEmpty() ? currentYear : Integer.parseInt(month.substring(0, 4));
        int selectedMonth = month.isEmpty() ? calendar.get(Calendar.MONTH) + 1
                : Integer.parseInt(month.substring(5));

        NumberPicker months = new NumberPicker(context);
        months.setMinValue(1);
        months.setMaxValue(12);
        // getShortMonths can return 13 entries with an empty last one, so the array is cut to 12
        // to match the 1–12 range.
        months.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        months.setValue(selectedMonth);
        months.setContentDescription("Month");
        // Blocking descendant focus stops the picker's inner text field from opening the keyboard.
        months.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        NumberPicker years = new NumberPicker(context);
        years.setMinValue(1900);
        // The upper bound is the current year, and wrapping is off, so scrolling past either end
        // does not jump between 1900 and that year.
        years.setMaxValue(currentYear);
        years.setValue(selectedYear);
        years.setWrapSelectorWheel(false);
        years.setContentDescription("Year");
        years.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(months);
        pickers.addView(years);
        monthDialog = new AlertDialog.Builder(context)
                .setTitle("Select month and year")
                .setView(pickers)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Select", (dialog, which) -> {
                    // Zero padding keeps the fixed "yyyy-MM" shape, so month 3 becomes "-03" and
                    // the substring parsing above still works.
                    month = String.format(Locale.US, "%04d-%02d", years.getValue(), months.getValue());
                    periodInput.setText(month);
                    periodInput.setError(null);
                }).show();
    }

    /**
     * Opens a date picker preset to the stored start or end date, or to today in the Asia/Dhaka
     * zone when none is set. The stored month is 1-based, so 1 is subtracted for Calendar and
     * added back in the callback.
     */
    private void pickDate(boolean start) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        String current = start ? startDate : endDate;
        if (!current.isEmpty()) {
            String[] parts = current.split("-");
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                    Integer.parseInt(parts[2]));
        }
        // Each call replaces the kept reference, so dispose can close only the most recent date
        // picker.
        dateDialog = new DatePickerDialog(context, (datePicker, year, monthIndex, day) -> {
            String formatted = String.format(Locale.US, "%04d-%02d-%02d", year, monthIndex + 1, day);
            if (start) {
                startDate = formatted;
                startButton.setText(formatted);
            } else {
                endDate = formatted;
                endButton.setText(formatted);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    /**
     * Validates the active mode's input and builds the form fields. Each validation failure shows
     * an error and returns before any request is sent.
     */
    private void load() {
        // A literal "N/A" uid is treated as logged out, in any letter case.
        if (uid.isEmpty() || "N/A".equalsIgnoreCase(uid)) {
            showMessage("Please log in to check promotion eligibility.");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        String input = periodInput.getText().toString().trim();
        if (currentMode == DAYS) {
            try {
                int value = Integer.parseInt(input);
                // Values outside 1–365000 are rethrown as NumberFormatException so they share the
                // parse-failure path; "0" and "abc" both show the same field error.
                if (value < 1 || value > 365000) {
                    throw new NumberFormatException();
                }
                params.put("days", String.valueOf(value));
            } catch (NumberFormatException exception) {
                periodInput.setError("Enter a valid number of days.");
                return;
            }
        } else if (currentMode == MONTH) {
            // With no month chosen, the picker opens instead of a request, and the user must press
            // search again after selecting.
            if (month.isEmpty()) {
                pickMonth();
                return;
            }
            params.put("month", month);
        } else {
            // Zero-padded dates compare in calendar order as strings, so this rejects a start
            // after the end; equal dates pass and give a one-day range.
            if (startDate.isEmpty() || endDate.isEmpty()
                    || startDate.compareTo(endDate) > 0) {
                showMessage("Select a start date and an end date in order.");
                return;
            }
            params.put("start_date", startDate);
            params.put("end_date", endDate);
        }

        // Dropping any earlier request from this card keeps a slower, older response from
        // overwriting the new one; the tag set below makes this match.
        queue.cancelAll(this);
        loading.setVisibility(View.VISIBLE);
        // Search and the mode spinner stay disabled until finishLoading runs on either the success
        // or the error path.
        search.setEnabled(false);
        mode.setEnabled(false);
        message.setVisibility(View.GONE);
        result.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, this.url,
                this::onResponse, error -> {
                    finishLoading();
                    showMessage(errorMessage(error));
                }) {
            // Volley sends these fields as a form-encoded POST body.
            @Override protected Map<String, String> getParams() { return params; }
        };
        request.setTag(this);
        // Caching is off so every search reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void onResponse(String responseText) {
        // Controls are re-enabled before parsing, so they come back even when the body is not
        // valid JSON.
        finishLoading();
        try {
            JSONObject response = new JSONObject(responseText);
            if (!"success".equals(response.optString("status"))) {
                showMessage(response.optString("message", "Could not load promotion details."));
                return;
            }
            // "period" and "total" are required; if either is missing, getJSONObject throws and
            // the invalid-response message is shown.
            JSONObject period = response.getJSONObject("period");
            JSONObject total = response.getJSONObject("total");
            boolean eligible = response.optBoolean("eligible");
            // The title prefers a top-level promotion_name, then promotion.name, then fixed text;
            // text() also copes with a missing promotion object.
            String title = text(response, "promotion_name", text(
                    response.optJSONObject("promotion"), "name", "Promotion eligible"));
            promotionName.setText(eligible ? title : "Not yet eligible");

            String summary = period.getString("start_date") + " – "
                    + period.getString("end_date") + "\n"
                    + "Team purchases: " + amount(total, "purchase_amount")
                    + " · " + total.optInt("purchase_count") + " purchases\n"
                    + "Active teams: " + response.optInt("active_branches");
            // The remaining-amount line is added only when the user is not eligible and
            // required_amount is present and not JSON null.
            if (!eligible && !response.isNull("required_amount")) {
                summary += "\nRemaining purchase amount: "
                        + amount(response, "remaining_amount")
                        + " · Teams needed: " + response.optInt("remaining_branches");
            }
            details.setText(summary);
            showTeamPreview(response.optJSONArray("branches"));
            // data is replaced only after every required field parsed, so the reports keep showing
            // the last complete response.
            data = response;
            result.setVisibility(View.VISIBLE);
        } catch (JSONException exception) {
            showMessage("Invalid promotion response. Check the API URL.");
        }
    }

    private void finishLoading() {
        loading.setVisibility(View.GONE);
        search.setEnabled(true);
        mode.setEnabled(true);
    }

    private void showMessage(String value) {
        message.setText(value);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * A null networkResponse means no HTTP reply arrived at all. A JSON error body supplies its
     * "message" field, falling back to "Request failed (HTTP n)" when that field is missing. A
     * non-JSON body falls through to the status-only text at the end.
     */
    private String errorMessage(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) return "Could not connect. Please try again.";
        if (response.data != null) {
            try {
                JSONObject errorBody = new JSONObject(new String(response.data,
                        StandardCharsets.UTF_8));
                return errorBody.optString("message",
                        "Request failed (HTTP " + response.statusCode + ").");
            } catch (JSONException ignored) {
                // Use the status below when the server returns a non-JSON body.
            }
        }
        return "Promotion request failed (HTTP " + response.statusCode + ").";
    }

    /**
     * Lists at most three branches flagged has_successful_purchase, skipping the others and
     * placing newlines only between entries. Example: of five branches where the second and fourth
     * lack the flag, the first, third and fifth are shown. The preview is hidden when none
     * qualify.
     */
    private void showTeamPreview(JSONArray branches) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        if (branches != null) {
            for (int i = 0; i < branches.length() && count < 3; i++) {
                JSONObject branch = branches.optJSONObject(i);
                if (branch == null || !branch.optBoolean("has_successful_purchase")) continue;
                if (count > 0) builder.append('\n');
                builder.append(text(branch, "name", "Team"))
                        .append("  ·  ")
                        .append(text(branch, "team_amount", amount(
                                branch.optJSONObject("total"), "purchase_amount")));
                count++;
            }
        }
        teamPreview.setText(builder.toString());
        teamPreview.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Lists every branch object, with or without purchases, showing its combined amount and its
     * own and downline purchase amounts.
     */
    private void showTeams() {
        List<String> rows = new ArrayList<>();
        JSONArray branches = data.optJSONArray("branches");
        if (branches != null) {
            for (int i = 0; i < branches.length(); i++) {
                JSONObject branch = branches.optJSONObject(i);
                if (branch == null) continue;
                rows.add(teamLabel(branch) + "  ·  "
                        + text(branch, "team_amount",
                        amount(branch.optJSONObject("total"), "purchase_amount"))
                        + "\nOwn: " + amount(branch.optJSONObject("self"), "purchase_amount")
                        + "   ·   Downline: " + amount(
                        branch.optJSONObject("downline"), "purchase_amount"));
            }
        }
        showReport("Team purchases", rows, "No teams found.");
    }

    private void showGenerations() {
        List<String> rows = new ArrayList<>();
        JSONObject generations = data.optJSONObject("generations");
        // Exactly seven rows are built, read under the keys "1" to "7"; a missing level shows
        // "0.00" and 0 purchases.
        for (int level = 1; level <= 7; level++) {
            JSONObject generation = generations == null ? null : generations.optJSONObject(String.valueOf(level));
            rows.add("Generation " + level + "  ·  "
                    + amount(generation, "purchase_amount")
                    + "  (" + (generation == null ? 0 : generation.optInt("purchase_count"))
                    + " purchases)");
        }
        showReport("Generation purchases", rows, "No generation purchases.");
    }

    /**
     * Builds one row per day: the date and day total, then one line per branch with its purchase
     * amount.
     */
    private void showDaily() {
        List<String> rows = new ArrayList<>();
        JSONArray rawDaily = data.optJSONArray("daily");
        if (rawDaily != null) {
            for (int i = 0; i < rawDaily.length(); i++) {
                JSONObject day = rawDaily.optJSONObject(i);
                if (day == null) continue;
                StringBuilder row = new StringBuilder(day.optString("date"))
                        .append("  ·  ").append(amount(day.optJSONObject("total"), "purchase_amount"));
                JSONArray teams = day.optJSONArray("branches");
                if (teams != null) {
                    for (int team = 0; team < teams.length(); team++) {
                        JSONObject item = teams.optJSONObject(team);
                        if (item != null) {
                            row.append("\n").append(teamLabel(item))
                                    .append(": ").append(amount(item, "purchase_amount"));
                        }
                    }
                }
                rows.add(row.toString());
            }
        }
        showReport("Daily purchases", rows, "No purchases in this period.");
    }

    /**
     * An empty list shows the given message; otherwise the rows appear as a plain list. The dialog
     * is kept so dispose can close it, and each report replaces the previous reference.
     */
    private void showReport(String title, List<String> rows, String emptyMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton("Close", null);
        if (rows.isEmpty()) {
            builder.setMessage(emptyMessage);
        } else {
            builder.setAdapter(new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_1, rows), null);
        }
        reportDialog = builder.show();
    }

    private static String teamLabel(JSONObject branch) {
        // "—" appears only when the uid key is absent; a present but empty uid prints as empty.
        return text(branch, "name", "Team") + " (UID: " + branch.optString("uid", "—") + ")";
    }

    /**
     * Amounts fall back to "0.00" whenever text() would use its fallback.
     */
    private static String amount(JSONObject object, String key) {
        return text(object, key, "0.00");
    }

    /**
     * Returns the fallback for a null object, a missing key, a JSON null, or a value that is blank
     * after trimming. Otherwise optString turns numbers into text, so a stored 1500.5 becomes
     * "1500.5".
     */
    private static String text(JSONObject object, String key, String fallback) {
        if (object == null || object.isNull(key)) return fallback;
        String value = object.optString(key).trim();
        return value.isEmpty() ? fallback : value;
    }
}
