/*
 * Lists the calculator records saved in CalculatorDB, one row per record, showing its date and
 * total score. The records are reloaded on every resume. Tapping a row's date opens PFT_Calculator
 * with that record in history mode and remembers the record's age and gender. If that screen
 * returns RESULT_OK, this activity passes the remembered age and gender back to its own caller and
 * closes. The inner adapter reads the activity's listData and context fields directly, so both
 * must be set before the adapter binds rows.
 */
package com.talredex.Mirivex.calculator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.calculator.CalculatorDB;
import com.talredex.Mirivex.calculator.model.MyScore;

import java.util.List;

public class EventsHistory extends BaseFrameActivity {

    RecyclerView recyclerView = null;
    List<MyScore> listData = null;
    CalculatorAdapter adapter = null;
    Context context;
    private Drawable rowArrowIcon;
    CalculatorDB db = null;

    /**
     * Filled by the row click handler and read back in onActivityResult; they stay empty until a
     * row is tapped.
     */
    String age = "";
    String gender = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.calculator_event_list_activity);
        findViewById(R.id.calc_list_header).setVisibility(View.GONE);
        setActivityTitle("History");
        findViewById(R.id.checkbox_holder).setVisibility(View.GONE);
        findViewById(R.id.calc_list_header_divider).setVisibility(View.GONE);
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.calc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rowArrowIcon = ContextCompat.getDrawable(context, R.drawable.arrow_forward);
        // Created once here and queried again on every onResume.
        db = new CalculatorDB(EventsHistory.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume, rather than only in onCreate, refreshes the list after returning
        // from PFT_Calculator. A fresh adapter is attached each time, and a null result detaches
        // the adapter so no stale rows remain.
        listData = db.getSavedRecords();
        if(listData != null) {
            adapter = new CalculatorAdapter();
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, forwards the age and gender saved at tap time
        // to this activity's caller and finishes, so a confirmed record is passed back two
        // screens.
        if(resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("age", age);
            intent.putExtra("gender", gender);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    class CalculatorAdapter extends RecyclerView.Adapter<CalculatorAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View view = layoutInflater.inflate(R.layout.calc_list_item_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int pos) {

            final String date = listData.get(pos).getDated();
            final double totalScore = listData.get(pos).getTotalScore();
            holder.tvComposition.setText(date);
            // Concatenating a double uses Java's default rendering, so a total of 85 shows as
            // "85.0".
            holder.tvPoints.setText("" + totalScore);
            // Holders are recycled and one may have had its divider hidden at row 0, so the
            // divider is made visible again before the position check.
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.pft_text_gray));
            if (pos == 0)
                holder.divider.setVisibility(View.GONE);
            holder.tvPoints.setCompoundDrawablesWithIntrinsicBounds(null, null, rowArrowIcon, null);
            // Only the date text opens the record. Clearing tvPoints' listener keeps a recycled
            // holder from keeping an old one.
            holder.tvPoints.setOnClickListener(null);
            holder.tvComposition.setOnClickListener(view -> {
                Intent intent = new Intent(context, PFT_Calculator.class);
                intent.putExtra("score", listData.get(pos));
                intent.putExtra("history", true);
                startActivityForResult(intent, 108);
                // These are assigned right after the launch but before any result can be
                // delivered, so onActivityResult sees the values of the last tapped row. Age
                // becomes a String through concatenation.
                age = "" + listData.get(pos).getAge();
                gender = listData.get(pos).getGender();
            });
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvComposition, tvPoints;
            View divider, row;

            public ViewHolder(View itemView) {
                super(itemView);
                row = itemView;
                divider = itemView.findViewById(R.id.last_row_divider);
                tvComposition = (TextView) itemView.findViewById(R.id.tv_calc_item_composition);
                tvPoints = (TextView) itemView.findViewById(R.id.tv_calc_item_points);
            }
        }
    }
}
