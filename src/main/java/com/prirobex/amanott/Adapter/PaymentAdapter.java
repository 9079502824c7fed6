/*
 * Renders payment methods as cards showing company and type, account number, bank type and a logo
 * loaded by Glide. A card whose external link is present also shows a section with the link and a
 * control that copies it. Tapping the account number or the copy button copies the account number
 * to the clipboard and shows a toast. One selected position drives a green border: tapping a card
 * stores its position, rebinds all rows, and passes the model to the listener given in the
 * constructor.
 */
package com.prirobex.amanott.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Model.PaymentMethodModel;
import com.prirobex.amanott.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    private Context context;
    private List<PaymentMethodModel> list;
    /**
     * -1 matches no position, so no card starts highlighted.
     */
    private int selectedPosition = -1;
    private OnPaymentClickListener listener;

    // === Interface for card click ===
    public interface OnPaymentClickListener {
        void onPaymentSelected(PaymentMethodModel paymentMethod);
    }

    public PaymentAdapter(Context context, List<PaymentMethodModel> list, OnPaymentClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener; // constructor me listener
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_card, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        PaymentMethodModel model = list.get(position);

        // Company and type are joined with a single space into one label.
        holder.companyName.setText(model.getCompany() + " " + model.getType());
        holder.accountNo.setText(model.getAccountNo());
        holder.bankType.setText(model.getBankType());

        // Glide fetches the logo URL off the main thread and sets it on the image view when it
        // arrives.
        Glide.with(context).load(model.getLogosUrl()).into(holder.compnayLogos);

        // A link counts as present only when it is non-null, non-empty and not the literal text
        // "null" in any letter case, so a "null" string from the data hides the section like a
        // real null.
        if(model.getExternalLink() != null && !model.getExternalLink().isEmpty() && !model.getExternalLink().equalsIgnoreCase("null")) {
            holder.payType.setVisibility(View.VISIBLE);
            holder.extraforBinace.setVisibility(View.VISIBLE);
            holder.externalLink.setText(model.getExternalLink());
            holder.externalLink.setVisibility(View.VISIBLE);

            holder.binace_link.setOnClickListener(v -> copyToClipboard(model.getExternalLink()));
        } else {
            // All three link-related views are hidden together, so a recycled card does not keep a
            // previous row's link.
            holder.externalLink.setVisibility(View.GONE);
            holder.extraforBinace.setVisibility(View.GONE);
            holder.payType.setVisibility(View.GONE);
        }

        // The account number text and the copy button copy the same value.
        holder.accountNo.setOnClickListener(v -> copyToClipboard(model.getAccountNo()));
        holder.copyButtons.setOnClickListener(v -> copyToClipboard(model.getAccountNo()));

        // Both branches set a background because recycled views keep their previous border.
        if (selectedPosition == position) {
            holder.motherLayout.setBackgroundResource(R.drawable.green_select_border);
        } else {
            holder.motherLayout.setBackgroundResource(R.drawable.card_default_border);
        }

        // === Card click -> listener call ===
        holder.card.setOnClickListener(v -> {
            selectedPosition = position;
            // Rebinding every row clears the border from the card that was selected before.
            notifyDataSetChanged();
            // There is no null check, so the constructor must receive a non-null listener.
            listener.onPaymentSelected(model);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the current clipboard content with the text as a plain-text clip labeled "Copied
     * Text", then shows a short toast that includes the copied value.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied: " + text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the views of one card, looked up once when the row is inflated.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView companyName, accountNo, externalLink, bankType, payType, copyButtons, binace_link;
        LinearLayout motherLayout, extraforBinace;
        ImageView compnayLogos;

        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            companyName = itemView.findViewById(R.id.companyName);
            accountNo = itemView.findViewById(R.id.accountNo);
            externalLink = itemView.findViewById(R.id.externalLink);
            bankType = itemView.findViewById(R.id.bankType);
            motherLayout = itemView.findViewById(R.id.motherLayout);
            extraforBinace = itemView.findViewById(R.id.extraforBinace);
            compnayLogos = itemView.findViewById(R.id.compnayLogos);
            payType = itemView.findViewById(R.id.payType);
            copyButtons = itemView.findViewById(R.id.copyButtons);
            binace_link = itemView.findViewById(R.id.binace_link);
        }
    }
}
