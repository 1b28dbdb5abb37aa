/*
 * Draws one grid cell per Modules item for a delegating adapter. isForViewType claims only
 * positions holding a Modules. getView reuses or inflates a cell, chooses the icon through three
 * fallbacks and puts a new rounded tile behind it. The icon map, tile colour and border flag are
 * fixed at construction and shared by every cell.
 */
package com.talredex.Mirivex.UI.grid2.adapter.delegate;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.ListAdapterDelegate;
import com.talredex.Mirivex.Utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * A grid cell of the main screen for one module: its icon on a rounded tile of the given colour
 * (with a border when asked) and its title. The icon is the drawable the map gives for the module
 * id, else the module's own icon (image pack or resource), else the default icon.
 */
public class GridDelegate extends ListAdapterDelegate<Object> {

    /**
     * Maps a module id to a drawable resource id. The map may be null, and an id with no entry
     * falls through to the module's own icon name.
     */
    private final HashMap<Integer, Integer> menuIcons;
    private final int iconBackgroundColor;
    private final boolean showIconBorder;

    public GridDelegate(HashMap<Integer, Integer> menuIcons, int iconBackgroundColor, boolean showIconBorder) {
        this.menuIcons = menuIcons;
        this.iconBackgroundColor = iconBackgroundColor;
        this.showIconBorder = showIconBorder;
    }

    @Override
    public boolean isForViewType(List<Object> items, int position) {
        return items.get(position) instanceof Modules;
    }

    @Override
    public View getView(List<Object> items, int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_grid2_item, parent, false);
        Modules module = (Modules) items.get(position);
        ImageView icon = cell.findViewById(R.id.ui_grid2_item_icon);
        TextView title = cell.findViewById(R.id.ui_grid2_item_title);

        Drawable drawable = null;
        // For example, a module whose id has an entry takes that resource, or the image-pack file
        // of the same resource name. An id with no entry gets null here and moves on to its icon
        // name.
        Integer iconRes = menuIcons == null ? null : menuIcons.get(module.getModuleId());
        if (iconRes != null) {
            drawable = Utils.getCustomDrawable(parent.getContext(), iconRes);
        }
        // Reached only when the map step produced no drawable. A null or empty icon name is
        // skipped.
        if (drawable == null && module.getIcon() != null && !module.getIcon().isEmpty()) {
            drawable = Utils.getCustomDrawable(parent.getContext(), module.getIcon());
        }
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.ui_module_default_icon);
        }
        icon.setImageDrawable(drawable);

        // A new tile is made on every bind, so reused cells never share one background drawable.
        // The 8 dp radius and the 1 dp stroke are converted to pixels for the screen's density.
        GradientDrawable tile = new GradientDrawable();
        tile.setColor(iconBackgroundColor);
        tile.setCornerRadius(Utils.dipConverter(parent.getContext(), 8));
        if (showIconBorder) {
            tile.setStroke(Utils.dipConverter(parent.getContext(), 1),
                    ContextCompat.getColor(parent.getContext(), R.color.ui_grid_icon_border));
        }
        icon.setBackground(tile);
        title.setText(module.getTitle());
        return cell;
    }
}
