/*
 * Binds a list of Generation groups, each drawn as a title above a nested list of its users
 * rendered by ReferredUserAdapter. The optional ReferralNavigator is passed unchanged to every
 * nested adapter, which uses it to decide whether a user row offers a button to view that user's
 * referrals. Tapping a title shows or hides its nested list.
 */
package com.prirobex.amanott.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.Model.Generation;
import com.prirobex.amanott.R;
import com.prirobex.amanott.mainfragments.ReferralNavigator;

import java.util.List;

public class GenerationAdapter extends RecyclerView.Adapter<GenerationAdapter.GenViewHolder> {

    private final Context context;
    private final List<Generation> generations;
    private final ReferralNavigator referralNavigator;

    public GenerationAdapter(Context context, List<Generation> generations) {
        // A null navigator means nested adapters report zero children, so no view-referrals
        // buttons appear.
        this(context, generations, null);
    }

    public GenerationAdapter(Context context, List<Generation> generations, ReferralNavigator referralNavigator) {
        this.context = context;
        this.generations = generations;
        this.referralNavigator = referralNavigator;
    }

    @NonNull
    @Override
    public GenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_generation, parent, false);
        return new GenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GenViewHolder holder, int position) {
        Generation gen = generations.get(position);
        holder.genTitle.setText(gen.generationName);

        // A fresh nested adapter and layout manager are built on every bind, so a recycled row
        // always shows the users of the generation now at this position.
        ReferredUserAdapter adapter = new ReferredUserAdapter(context, gen.users, referralNavigator);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerView.setAdapter(adapter);

        // GONE removes the nested list from layout, collapsing the row to its title; a second tap
        // restores it.
        holder.genTitle.setOnClickListener(v -> {
            if (holder.recyclerView.getVisibility() == View.VISIBLE) {
                holder.recyclerView.setVisibility(View.GONE);
            } else {
                holder.recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return generations.size();
    }

    /**
     * Caches the title and nested list views, looked up once per inflated row.
     */
    static class GenViewHolder extends RecyclerView.ViewHolder {
        TextView genTitle;
        RecyclerView recyclerView;

        public GenViewHolder(@NonNull View itemView) {
            super(itemView);
            genTitle = itemView.findViewById(R.id.genTitle);
            recyclerView = itemView.findViewById(R.id.userRecyclerView);
        }
    }
}
