/*
 * Lists PackageModel entries as selectable cards showing the amount with a dollar sign, the share
 * units and the package name. The selectedPosition field marks the one highlighted card. Tapping a
 * card records its position, rebinds every row so only that card gets the green border, then hands
 * the model to the optional listener.
 */
package com.prirobex.amanott.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Model.PackageModel;
import com.prirobex.amanott.R;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
    private Context context;
    private List<PackageModel> packageList;
    /**
     * -1 matches no adapter position, so no card is highlighted until the first tap.
     */
    private int selectedPosition = -1;
    private OnPackageClickListener listener;

    public interface OnPackageClickListener {
        void onPackageClick(PackageModel model);
    }

    public PackageAdapter(Context context, List<PackageModel> packageList, OnPackageClickListener listener) {
        this.context = context;
        this.packageList = packageList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_package, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        PackageModel model = packageList.get(position);
        // An amount of 50, for example, is shown as "50$".
        holder.amount.setText(model.getAmount()+"$");
        holder.ShareUnit.setText("Share Unit " +model.getShareunit());
        // String concatenation turns whatever getPackegName returns into text, with null shown as
        // "null".
        holder.packehName.setText(model.getPackegName()+"");
        // Both branches set a background because a recycled view keeps the border of the row it
        // last showed.
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.green_select_border);
        } else {
            holder.container.setBackgroundResource(R.drawable.card_default_border);
        }

        holder.container.setOnClickListener(v -> {
            selectedPosition = position;
            // Rebinding all rows is what clears the border from the previously selected card.
            notifyDataSetChanged();
            // The listener is optional here, so the selection still updates when none was given.
            if (listener != null) listener.onPackageClick(model);
        });
    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    public static class PackageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView amount,ShareUnit, packehName;
        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.packageContainer);
            amount = itemView.findViewById(R.id.packageAmount);
            ShareUnit= itemView.findViewById(R.id.ShareUnit);
            packehName= itemView.findViewById(R.id.packehName);
        }
    }
}
