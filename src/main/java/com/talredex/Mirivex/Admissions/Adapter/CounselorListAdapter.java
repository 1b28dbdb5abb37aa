/*
 * Binds the counselor list given at construction to rows showing photo, name and an optional
 * title. Clicks are wired only when the hosting context implements
 * AdapterView.OnItemClickListener, and each tap reports the row's current adapter position to it.
 * The list is kept as passed, not copied.
 */
package com.talredex.Mirivex.Admissions.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.R;

import java.util.ArrayList;

/**
 * Counselor rows: photo, name and title. When the screen listens for item clicks
 * (AdapterView.OnItemClickListener), a tapped row is reported to it.
 */
public class CounselorListAdapter extends RecyclerView.Adapter<CounselorListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Counselor> counselors;

    public CounselorListAdapter(Context context, ArrayList<Counselor> counselors) {
        this.context = context;
        this.counselors = counselors;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.admissions_counselor_listrow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Counselor counselor = counselors.get(position);
        holder.name.setText(counselor.getFullName());
        holder.title.setText(counselor.getTitle());
        // Visibility is set in both directions because a recycled row may still be hidden from an
        // earlier counselor with no title.
        holder.title.setVisibility(counselor.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
        // An empty image URL shows the placeholder directly, which also replaces the photo a
        // recycled row was showing.
        if (!counselor.getImgProfile().isEmpty()) {
            Glide.with(context).load(counselor.getImgProfile()).placeholder(R.drawable.bigphotoicon).into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.bigphotoicon);
        }
        // With any other context the rows get no click listener from this adapter and taps do
        // nothing.
        if (context instanceof AdapterView.OnItemClickListener) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time so items inserted or removed since binding do
                // not report a stale index; NO_POSITION, seen while a row is being removed, is
                // ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ((AdapterView.OnItemClickListener) context).onItemClick(null, v, pos, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return counselors == null ? 0 : counselors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.admissions_counselorrow_photo);
            name = view.findViewById(R.id.admissions_counselorrow_name);
            title = view.findViewById(R.id.admissions_counselorrow_title);
        }
    }
}
