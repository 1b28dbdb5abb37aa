/*
 * Binds the counselor list given at construction to grid cells, one cell per counselor. Each bind
 * sets the name, colours it by module id, and either loads the profile photo through Glide or
 * shows the placeholder. The list is kept as passed, so changes the caller makes to it appear once
 * the adapter is notified.
 */
package com.talredex.Mirivex.Admissions.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;

import java.util.ArrayList;

/**
 * Counselor cells of the three-column grid: photo with the name below. The name takes the
 * module's counselor colour, as on the details screen (module 22 uses the app colour).
 */
public class CounselorGridAdapter extends RecyclerView.Adapter<CounselorGridAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Counselor> counselors;
    /**
     * Module id that decides where the name colour comes from.
     */
    private final int mID;

    public CounselorGridAdapter(Context context, ArrayList<Counselor> counselors, int mID) {
        this.context = context;
        this.counselors = counselors;
        this.mID = mID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.admissions_counselor_gridcell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Counselor counselor = counselors.get(position);
        holder.name.setText(counselor.getFullName());
        if (mID != 22) {
            // Other modules read a theme colour keyed by the id followed by "counselordetails",
            // e.g. 45 gives "45counselordetails".
            holder.name.setTextColor(ThemeManager.getCustomColor(mID + "counselordetails"));
        } else {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.counselordetails));
        }
        // Counselor stores "" for a missing image, so an emptiness check is enough; the
        // placeholder is set explicitly so a recycled cell does not keep the previous counselor's
        // photo.
        if (!counselor.getImgProfile().isEmpty()) {
            Glide.with(context).load(counselor.getImgProfile()).placeholder(R.drawable.bigphotoicon).into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.bigphotoicon);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        return counselors == null ? 0 : counselors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.admissions_counselorgrid_photo);
            name = view.findViewById(R.id.admissions_counselorgrid_name);
        }
    }
}
