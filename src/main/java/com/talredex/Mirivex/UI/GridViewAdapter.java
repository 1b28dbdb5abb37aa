/*
 * Binds curved-list items to grid cells. Each cell is either reused or inflated from the layout
 * given at construction. Its picture is loaded by Glide from the item's URL or taken from the
 * item's drawable, and its title is drawn in the single text colour passed in.
 */
package com.talredex.Mirivex.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;

import java.util.List;

/**
 * Icon-and-title cells for a GridView, from curved-list items. The cell layout must hold
 * ui_gridview_item_icon (ImageView) and ui_gridview_item_title (TextView). A remote image URL
 * takes precedence over the local icon.
 */
public class GridViewAdapter extends ArrayAdapter<CurvedListItem> {

    private final int layoutResId;
    private final int textColor;

    public GridViewAdapter(Context context, int layoutResId, int textColor, List<CurvedListItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        CurvedListItem item = getItem(position);
        ImageView icon = cell.findViewById(R.id.ui_gridview_item_icon);
        TextView title = cell.findViewById(R.id.ui_gridview_item_title);
        // Glide.clear on the local-icon branch cancels any load a reused cell still has pending
        // from an earlier URL item. Without it, that load could finish after setImageDrawable and
        // replace this item's icon.
        if (item.getImageURL() != null) {
            Glide.with(getContext()).load(item.getImageURL()).into(icon);
        } else {
            Glide.clear(icon);
            icon.setImageDrawable(item.getIcon());
        }
        title.setText(item.getTitle());
        // The colour is set on every bind, so a reused cell never keeps a colour from elsewhere.
        title.setTextColor(textColor);
        return cell;
    }
}
