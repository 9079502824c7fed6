/*
 * Shows referred users with their name, UID, invested balance and round avatar loaded by Glide,
 * plus an optional button that drills into that user's own referrals. The navigator supplies each
 * user's child count. The button appears only when that count is positive and a click listener
 * exists. The three-argument constructor builds the listener from the navigator so a click calls
 * navigator.open with the given context, while the two-argument constructor leaves both null, so
 * no buttons ever show.
 */
package com.prirobex.amanott.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Model.ReferredUser;
import com.prirobex.amanott.R;
import com.prirobex.amanott.mainfragments.ReferralNavigator;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReferredUserAdapter extends RecyclerView.Adapter<ReferredUserAdapter.UserViewHolder> {

    private final List<ReferredUser> users;
    private final ReferralNavigator navigator;
    private final ReferralClickListener referralClickListener;

    public interface ReferralClickListener {
        void onClick(ReferredUser user);
    }

    public ReferredUserAdapter(Context context, List<ReferredUser> users) {
        this(context, users, null, null);
    }

    public ReferredUserAdapter(Context context, List<ReferredUser> users, ReferralNavigator navigator) {
        // With a navigator, the lambda captures the context for a later open call. Without one,
        // the listener is null and buttons stay hidden.
        this(context, users, navigator, navigator == null
                ? null
                : user -> navigator.open(context, user));
    }

    public ReferredUserAdapter(Context context, List<ReferredUser> users, ReferralNavigator navigator,
                               ReferralClickListener referralClickListener) {
        this.users = users;
        this.navigator = navigator;
        this.referralClickListener = referralClickListener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, so the constructor's context is only used inside
        // the navigator lambda.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_referred_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        ReferredUser user = users.get(position);
        holder.name.setText(user.name);
        holder.uid.setText("UID: " + user.uid);
        // A balance of 25, for example, appears as "Invest: 25$".
        holder.balance.setText("Invest: " + user.balance + "$");

        // Binding the load to the image view ties it to that view. The default image shows while
        // loading and replaces the avatar if the load fails.
        Glide.with(holder.userImage)
                .load(user.image_url)
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img)
                .into(holder.userImage);

        // Without a navigator, the child count is taken as zero.
        int childCount = navigator == null ? 0 : navigator.childCount(user);
        // A count of 3 with a listener shows "View referrals (3)". A count of 0 hides the button.
        boolean showButton = childCount > 0 && referralClickListener != null;
        holder.viewReferrals.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // The click listener is cleared first so a recycled row that had a button never keeps a
        // click target for a different user.
        holder.viewReferrals.setOnClickListener(null);

        if (showButton) {
            holder.viewReferrals.setText("View referrals (" + childCount + ")");
            holder.viewReferrals.setOnClickListener(v -> referralClickListener.onClick(user));
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView uid;
        final TextView balance;
        final CircleImageView userImage;
        final TextView viewReferrals;

        UserViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.userName);
            uid = itemView.findViewById(R.id.userUid);
            balance = itemView.findViewById(R.id.userBalance);
            userImage = itemView.findViewById(R.id.userImage);
            viewReferrals = itemView.findViewById(R.id.btnViewReferrals);
        }
    }
}
