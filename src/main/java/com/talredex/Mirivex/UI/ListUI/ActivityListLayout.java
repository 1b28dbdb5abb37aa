/*
 * Builds the list main screen. onCreate sets up a vertical RecyclerView whose row taps open the
 * tapped module. The base class calls showModules once the config is ready; it copies the modules,
 * turns each one into a CurvedListItem with a title and an icon, and installs a new row adapter.
 * The modules list and the items list are filled in the same order, so one row position indexes
 * both.
 */
package com.talredex.Mirivex.UI.ListUI;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.BaseListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list main screen ("list_ui"): the modules as curved-list rows (icon and title).
 */
public class ActivityListLayout extends UIActivity {

    /**
     * Same order as items, so the touch listener's position maps straight back to a module. It is
     * cleared and refilled on every showModules call.
     */
    private final List<Modules> modules = new ArrayList<>();
    private final List<CurvedListItem> items = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.ui_list_main);
        recyclerView = findViewById(R.id.ui_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The position indexes modules because showModules builds one row per
                        // module, in module order.
                        openModule(modules.get(position));
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
    }

    @Override
    protected void showModules(List<Modules> list) {
        modules.clear();
        modules.addAll(list);
        items.clear();
        for (Modules module : modules) {
            CurvedListItem item = new CurvedListItem();
            item.setTitle(module.getTitle());
            // The row adapter takes bitmap icons only.
            Drawable icon = module.getIcon() == null || module.getIcon().isEmpty() ? null
                    : Utils.getCustomDrawable(this, module.getIcon());
            // instanceof is false for null too. A missing name, a name that resolves to nothing
            // and a non-bitmap drawable all fall back to the default icon.
            if (!(icon instanceof BitmapDrawable)) {
                icon = ContextCompat.getDrawable(this, R.drawable.ui_module_default_icon);
            }
            item.setIcon(icon);
            items.add(item);
        }
        // Each call sets a new adapter in place of the previous one, so every row is rebuilt from
        // the current modules.
        recyclerView.setAdapter(new BaseListAdapter(this, items, new int[]{0, 0, 0, 0, 0}));
    }
}
