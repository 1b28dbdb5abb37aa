/*
 * Shows the modules in a GridView filled by a GridAdapter. The adapter is built once in onCreate,
 * with an empty icon map and the showGridIconBorder flag. It receives the module list when the
 * base class calls showModules.
 */
package com.talredex.Mirivex.UI.grid2;

import android.os.Bundle;
import android.widget.GridView;

import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.UI.grid2.adapter.GridAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The grid main screen ("grid2", "grid", "tile"): one tile per module.
 */
public class GridUIActivity extends UIActivity {

    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.ui_grid2_main);
        GridView gridView = findViewById(R.id.ui_grid2_gridview);
        adapter = new GridAdapter(new HashMap<>(), getResources().getBoolean(R.bool.showGridIconBorder));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> openModule((Modules) adapter.getItem(position)));
    }

    @Override
    protected void showModules(List<Modules> modules) {
        adapter.setItems(modules);
    }
}
