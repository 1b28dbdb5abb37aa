/*
 * Supplies a delegating list adapter with a single delegate: a clickable GridDelegate built from
 * the icon map and border flag given to the constructor, plus the theme colour stored under
 * "grid_icon_bg_color".
 */
package com.talredex.Mirivex.UI.grid2.adapter;

import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.GridDelegate;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.AdapterDelegate;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.DelegatingListAdapter;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.ListAdapterDelegate;

import java.util.HashMap;

public class GridAdapter extends DelegatingListAdapter {

    private final HashMap<Integer, Integer> menuIcons;
    private final boolean showIconBorder;

    public GridAdapter(final HashMap<Integer, Integer> menuIcons, final boolean showIconBorder) {

        this.menuIcons = menuIcons;
        this.showIconBorder = showIconBorder;
    }

    @Override
    protected AdapterDelegate[] createDelegates() {

        // The theme colour is read from ThemeManager each time this method builds the delegates,
        // not kept in a field.
        return new ListAdapterDelegate[]{
                clickable(new GridDelegate(menuIcons, ThemeManager.getCustomColor("grid_icon_bg_color"), showIconBorder))
        };
    }

}
