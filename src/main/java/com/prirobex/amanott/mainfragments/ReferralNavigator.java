/*
 * Builds a parent-to-children map across referral generations from the payload, then shows it in a
 * bottom sheet the user can drill into level by level. The constructor links each row of
 * GenerationN to the generation N-1 user whose refer_code matches the row's referrer_code.
 * childCount and open read that map. ReferralSheet renders one user's children at a time and keeps
 * a stack of earlier pages with their scroll positions, so Back returns to them.
 */
package com.prirobex.amanott.mainfragments;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Adapter.ReferredUserAdapter;
import com.prirobex.amanott.Model.Generation;
import com.prirobex.amanott.Model.ReferredUser;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Links each Generation-N referral row to its parent in the previous generation by referral code. */
public final class ReferralNavigator {
  /**
   * Keyed by parent uid; users with no children have no entry.
   */
  private final Map<String, List<ReferredUser>> childrenByUid = new HashMap<>();

  public ReferralNavigator(List<Generation> generations, JSONObject payload) {
    Map<String, ReferredUser> previousByCode = new HashMap<>();
    // At most the first seven generations are read, and never more than the list holds.
    // Generation1 has no previous codes, so its rows never get a parent.
    for (int step = 1; step <= Math.min(7, generations.size()); step++) {
      // A missing array leaves currentByCode empty, which also leaves every row of the next
      // generation without a parent.
      JSONArray rows = payload.optJSONArray("Generation" + step);
      Map<String, ReferredUser> currentByCode = new HashMap<>();
      if (rows != null) {
        Map<String, ReferredUser> byUid = new HashMap<>();
        for (ReferredUser user : generations.get(step - 1).users) byUid.put(user.uid, user);
        for (int i = 0; i < rows.length(); i++) {
          JSONObject row = rows.optJSONObject(i);
          if (row == null) continue;
          // Rows whose uid is not among that generation's users are skipped: they are neither
          // linked nor indexed by code.
          ReferredUser child = byUid.get(row.optString("uid"));
          if (child == null) continue;
          String parentCode = row.optString("referrer_code", "").trim();
          // Example: a Generation1 row with uid A and refer_code X, then a Generation2 row with
          // uid B and referrer_code X, gives childrenByUid[A] = [B].
          ReferredUser parent = previousByCode.get(parentCode);
          if (parent != null) {
            List<ReferredUser> children = childrenByUid.get(parent.uid);
            if (children == null) children = new ArrayList<>();
            childrenByUid.put(parent.uid, children);
            children.add(child);
          }
          String code = row.optString("refer_code", "").trim();
          // If two rows share a code, the first keeps it, and later children resolve to that user.
          if (!code.isEmpty() && !currentByCode.containsKey(code)) {
            currentByCode.put(code, child);
          }
        }
      }
      previousByCode = currentByCode;
    }
  }

  private List<ReferredUser> childrenOf(ReferredUser user) {
    List<ReferredUser> children = childrenByUid.get(user.uid);
    // Leaf users get an immutable empty list.
    return children == null ? Collections.emptyList() : children;
  }

  public int childCount(ReferredUser user) {
    return childrenOf(user).size();
  }

  public void open(Context context, ReferredUser user) {
    // Tapping a leaf user opens nothing.
    if (childCount(user) > 0) new ReferralSheet(context).show(user);
  }

  private static final class Page {
    final ReferredUser user;
    final Parcelable scrollState;
    Page(ReferredUser user, Parcelable scrollState) { this.user = user; this.scrollState = scrollState; }
  }

  private final class ReferralSheet {
    private final BottomSheetDialog dialog;
    private final AppCompatButton backButton;
    private final TextView title;
    private final RecyclerView recycler;
    private final LinearLayoutManager layoutManager;
    /**
     * Pages above the current one. An empty stack means the sheet is showing the first user
     * opened.
     */
    private final Deque<Page> history = new ArrayDeque<>();
    private final OnBackPressedCallback backCallback;
    private ReferredUser currentUser;

    ReferralSheet(Context context) {
      dialog = new BottomSheetDialog(context);
      LinearLayout content = new LinearLayout(context);
      content.setOrientation(LinearLayout.VERTICAL);
      int pad = dp(context, 12);
      content.setPadding(pad, pad, pad, pad);

      LinearLayout header = new LinearLayout(context);
      header.setGravity(android.view.Gravity.CENTER_VERTICAL);
      backButton = new AppCompatButton(context);
      backButton.setText("Back");
      backButton.setAllCaps(false);
      backButton.setOnClickListener(view -> goBack());
      header.addView(backButton);
      title = new TextView(context);
      title.setTextSize(16f);
      title.setPadding(pad, 0, pad, 0);
      header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
      AppCompatButton close = new AppCompatButton(context);
      close.setText("Close");
      close.setAllCaps(false);
      close.setOnClickListener(view -> dialog.dismiss());
      header.addView(close);
      content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      recycler = new RecyclerView(context);
      layoutManager = new LinearLayoutManager(context);
      recycler.setLayoutManager(layoutManager);
      content.addView(recycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
      // Example: a 2000 px tall screen gives 1400 px. The recycler takes whatever height the
      // header leaves through its weight.
      int height = Math.round(context.getResources().getDisplayMetrics().heightPixels * 0.70f);
      content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      dialog.setContentView(content);
      dialog.setOnShowListener(ignored -> dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED));

      // Starts disabled. render enables it only when history is non-empty, so back on the first
      // page falls through to the dialog's own dismissal.
      backCallback = new OnBackPressedCallback(false) {
        @Override public void handleOnBackPressed() { goBack(); }
      };
      dialog.getOnBackPressedDispatcher().addCallback(backCallback);
    }

    void show(ReferredUser user) { render(user, null); dialog.show(); }

    private void goForward(ReferredUser user) {
      // Saves the current user and its scroll state before replacing the list, so goBack can
      // restore both.
      history.push(new Page(currentUser, layoutManager.onSaveInstanceState()));
      render(user, null);
    }

    private void goBack() {
      // Back on the first page closes the sheet instead of popping.
      if (history.isEmpty()) { dialog.dismiss(); return; }
      Page page = history.pop();
      render(page.user, page.scrollState);
    }

    private void render(ReferredUser user, Parcelable scroll) {
      currentUser = user;
      List<ReferredUser> children = childrenOf(user);
      title.setText(user.name + " · Referrals (" + children.size() + ")");
      backButton.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
      backCallback.setEnabled(!history.isEmpty());
      // Builds a new adapter for each page. Tapping a row calls goForward with that user, and the
      // adapter also receives this navigator.
      recycler.setAdapter(new ReferredUserAdapter(recycler.getContext(), children, ReferralNavigator.this, this::goForward));
      if (scroll == null) layoutManager.scrollToPosition(0); else layoutManager.onRestoreInstanceState(scroll);
    }
  }

  private static int dp(Context context, int value) {
    // Example: 12 dp at density 2.75 gives 33 px.
    return Math.round(value * context.getResources().getDisplayMetrics().density);
  }
}
