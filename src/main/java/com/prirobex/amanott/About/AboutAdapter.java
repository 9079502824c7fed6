/*
 * Binds a list of about entries into a RecyclerView. Each row is inflated from item_about. On
 * bind, the row's text is set and Glide loads the entry's image URL into its image view. The
 * constructor keeps the list it was given rather than a copy, so the rows reflect whatever that
 * list holds when the RecyclerView next binds.
 */
package com.prirobex.amanott.About;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirobex.amanott.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows each about entry as its image, loaded with Glide, above its text.
 */
public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {

    private final Context context;
    private final List<AboutItem> list;

    public AboutAdapter(Context context, List<AboutItem> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets its layout params from the RecyclerView while the
        // RecyclerView still does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.item_about, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AboutItem item = list.get(position);
        holder.text.setText(item.getText());
        // When a row is recycled, into() on the same view replaces any earlier Glide request, so
        // an old image load cannot land on the new entry.
        Glide.with(context).load(item.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.about_image);
            text = itemView.findViewById(R.id.about_text);
        }
    }
}
