/*
 * Binds TransactionModel rows into item_transaction views. describe picks the first line from meta
 * or type. Amount, date and status are shown as the server's strings, with " ৳" after the amount.
 */
package com.prirobex.amanott.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists transactions: the description from meta when it has one, else the type, with amount, date
 * and status.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    private final Context context;
    private final List<TransactionModel> list;

    public TransactionAdapter(Context context, List<TransactionModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TransactionModel model = list.get(position);
        holder.description.setText(describe(model));
        // No number formatting: a stored "500.00" shows as "500.00 ৳".
        holder.amount.setText(model.getAmount() + " ৳");
        holder.date.setText(model.getCreatedAt());
        holder.status.setText(model.getStatus());
    }

    /**
     * Meta starting with "{" is parsed, and its non-blank description wins. Unparsable JSON or a
     * blank or missing description falls back to type, not to the raw meta. For example,
     * {"description":"Bonus"} gives "Bonus", {"x":1} gives the type, "Gift" gives "Gift" and ""
     * gives the type.
     */
    private static String describe(TransactionModel model) {
        // Meta must not be null, since trim is called on it directly.
        String meta = model.getMeta().trim();
        if (meta.startsWith("{")) {
            try {
                String description = new JSONObject(meta).optString("description").trim();
                if (!description.isEmpty()) return description;
            } catch (JSONException ignored) {
            }
        } else if (!meta.isEmpty()) {
            return meta;
        }
        return model.getType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView description, amount, date, status;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.descriptions);
            amount = itemView.findViewById(R.id.amount);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
        }
    }
}
