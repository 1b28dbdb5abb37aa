/*
 * Shows the sub-modules of one SubModuleData as RecyclerView rows. The adapter keeps only the
 * reference given to its constructor. getItemCount and onBindViewHolder each call getSubModules()
 * again, so position n binds the nth entry of that list and the count must match it.
 */
package com.talredex.Mirivex.orientation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;

/**
 * One row per orientation sub-module: its icon (a custom drawable named by the sub-module, when
 * the app has one) and its title. Taps are handled by the screen's RecyclerTouchListener.
 */
public class OrientationAdapter extends RecyclerView.Adapter<OrientationAdapter.ViewHolder> {

    private final SubModuleData subModuleData;

    public OrientationAdapter(SubModuleData subModuleData) {
        this.subModuleData = subModuleData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orientation_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubModuleData.SubModule subModule = subModuleData.getSubModules().get(position);
        holder.title.setText(subModule.getTitle());
        holder.icon.setImageDrawable(Utils.getCustomDrawable(holder.itemView.getContext(), subModule.getImageName()));
        // VISIBLE must be set again, not just GONE, because a recycled holder may still be hidden
        // from an earlier row that had no drawable.
        holder.icon.setVisibility(holder.icon.getDrawable() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return subModuleData.getSubModules().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final ImageView icon;

        /**
         * Finds both views once per holder, so each bind only sets them.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.orientation_row_title);
            icon = (ImageView) itemView.findViewById(R.id.orientation_row_icon);
        }
    }
}
