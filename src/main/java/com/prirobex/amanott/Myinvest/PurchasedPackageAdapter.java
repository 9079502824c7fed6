/*
 * Binds a list of PurchasedPackage objects to rows of a RecyclerView. onCreateViewHolder inflates
 * one row layout, ViewHolder looks up its six text views once, and onBindViewHolder fills them
 * with labelled text for the item at that position. The list is kept by reference, not copied, so
 * changes the caller makes to it appear only after the adapter is notified.
 */
package com.prirobex.amanott.Myinvest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.R;

import java.util.List;

public class PurchasedPackageAdapter extends RecyclerView.Adapter<PurchasedPackageAdapter.ViewHolder> {

    private Context context;
    private List<PurchasedPackage> packageList;

    public PurchasedPackageAdapter(Context context, List<PurchasedPackage> packageList) {
        this.context = context;
        this.packageList = packageList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_purchased_package, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PurchasedPackage pkg = packageList.get(position);

        // Values are shown as stored, with no formatting. Amount and balance get a currency sign
        // in front, so a stored amount of 500 shows as "Amount: ৳500".
        holder.tvPackageId.setText("Package ID: " + pkg.getPackageId());
        holder.tvAmount.setText("Amount: ৳" + pkg.getAmount());
        holder.tvShareUnit.setText("Share Unit: " + pkg.getShareUnit());
        holder.tvBalanceAfter.setText("Balance After: ৳" + pkg.getBalanceAfter());
        holder.tvStatus.setText("Status: " + pkg.getStatus());
        holder.tvCreatedAt.setText("Purchased At: " + pkg.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPackageId, tvAmount, tvShareUnit, tvBalanceAfter, tvStatus, tvCreatedAt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPackageId = itemView.findViewById(R.id.tvPackageId);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvShareUnit = itemView.findViewById(R.id.tvShareUnit);
            tvBalanceAfter = itemView.findViewById(R.id.tvBalanceAfter);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
        }
    }
}
