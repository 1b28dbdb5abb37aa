package com.talredex.Mirivex.UI.CurveSlide.Curve;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.UI.WheelUI;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The curve main screen ("curve"): the module icons ride a wheel along the arc that CurveView
 * draws above the bottom bar; the title of the centred module shows above the wheel.
 */
public class CurveUiMainScreen extends UIActivity {

    private final List<Modules> modules = new ArrayList<>();
    private WheelUI wheel;
    private TextView moduleTitle;
    private final BaseAdapter wheelAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return modules.size();
        }

        @Override
        public Object getItem(int position) {
            return modules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_curve_item, parent, false);
            ImageView icon = item.findViewById(R.id.ui_curve_item_icon);
            Modules module = modules.get(position);
            Drawable drawable = module.getIcon() == null || module.getIcon().isEmpty() ? null
                    : Utils.getCustomDrawable(parent.getContext(), module.getIcon());
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.ui_module_default_icon);
            }
            icon.setImageDrawable(drawable);
            icon.setContentDescription(module.getTitle());
            return item;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.ui_curve_main);
        moduleTitle = findViewById(R.id.ui_curve_title);
        wheel = findViewById(R.id.ui_curve_wheel);
        // CurveView puts the chord of its 120-degree arc (1.2 screen widths long) 75 dp above the
        // height it is given; the arc's top, with the centre circle, rises a sagitta above that.
        // The height is chosen so that the top meets the middle of the wheel.
        CurveView curve = new CurveView(this);
        findViewById(R.id.ui_curve_background).setBackground(curve);
        wheel.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int sagitta = (int) (0.6 * getResources().getDisplayMetrics().widthPixels * Math.tan(Math.toRadians(30)));
            curve.setScreenHeight((top + bottom) / 2 + Utils.dipConverter(this, 75) + sagitta);
            curve.invalidateSelf();
        });
        wheel.setAdapter(wheelAdapter);
        wheel.setOnItemClickListener((parent, view, position, id) -> openModule(modules.get(position)));
        wheel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                moduleTitle.setText(modules.get(position).getTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                moduleTitle.setText("");
            }
        });
    }

    @Override
    protected void showModules(List<Modules> list) {
        modules.clear();
        modules.addAll(list);
        wheelAdapter.notifyDataSetChanged();
        // The middle module starts centred on the arc.
        if (!modules.isEmpty()) {
            wheel.setSelection(modules.size() / 2);
            moduleTitle.setText(modules.get(modules.size() / 2).getTitle());
        }
    }
}
