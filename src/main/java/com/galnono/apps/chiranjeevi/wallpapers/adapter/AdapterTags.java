/*
 * Binds a list of tag strings to a RecyclerView, one TextView row per string in list order; the
 * adapter keeps the list by reference, so its count follows that list.
 */
package com.galnono.apps.chiranjeevi.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnono.apps.chiranjeevi.wallpapers.R;

import java.util.ArrayList;

/**
 * Shows one chip per tag of a wallpaper.
 */
public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

    private final Context context;
    private final ArrayList<String> tags;

    public AdapterTags(Context context, ArrayList<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_tag must be a TextView for this cast to work; attachToRoot is false
        // because RecyclerView adds the row itself.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.chip.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Keeps the chip so that binding only sets its text, without looking up views again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView chip;

        ViewHolder(TextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
