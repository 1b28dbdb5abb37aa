/*
 * Drives the fitness calculator screens end to end. It opens PFT_Calculator through ActivityPicker
 * for module 77, fills in gender, altitude, age and three results, and checks each score and the
 * total. It then follows the run label to the EventsList table, saves the record, opens
 * EventsHistory, reopens the saved record in a second calculator, and passes its result back up
 * the chain. Nothing launches the started screens automatically, so each started intent is read
 * from the shadow of the activity that started it and used to build the next activity by hand.
 * Results are handed back with receiveResult, innermost screen first.
 */
package com.talredex.Mirivex.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10: scores from the seeded tables (with the altitude correction of the run), saved, listed
 * in the history and reopened from it; an event's table with the entered result's band marked.
 */
@RunWith(RobolectricTestRunner.class)
public class PFTCalculatorTest {

    @Test
    public void scoresAreSavedListedAndTabled() {
        // A bare Activity serves only as the context ActivityPicker needs to build the opening
        // intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 77, ActivityPicker.NO_SUBMODULE, "Fitness", null, null);
        PFT_Calculator calculator = Robolectric.buildActivity(PFT_Calculator.class, open).setup().get();
        ((Spinner) calculator.findViewById(R.id.pft_gender)).setSelection(1);
        ((Spinner) calculator.findViewById(R.id.pft_altitude)).setSelection(2);
        ((EditText) calculator.findViewById(R.id.pft_age)).setText("25");
        ((EditText) calculator.findViewById(R.id.pft_cardio_value)).setText("9:40");
        ((EditText) calculator.findViewById(R.id.pft_strength_value)).setText("40");
        ((EditText) calculator.findViewById(R.id.pft_core_value)).setText("45");

        // The spinner indexes and typed values are read when Calculate is clicked, so they must
        // all be set before this click.
        calculator.findViewById(R.id.pft_calculate).performClick();
        // 9:40 less the altitude's 0:30 is in the best run band
        assertEquals("60.0", text(calculator, R.id.pft_cardio_score));
        assertEquals("10.0", text(calculator, R.id.pft_strength_score));
        assertEquals("15.0", text(calculator, R.id.pft_core_score));
        // The total is the sum of the three event scores: 60 + 10 + 15 = 85.
        assertEquals("85.0", text(calculator, R.id.pft_total_score));

        // Tapping the run label starts EventsList for a result, with the event name carried as the
        // event extra.
        calculator.findViewById(R.id.pft_cardio_label).performClick();
        Intent tableIntent = shadowOf(calculator).getNextStartedActivityForResult().intent;
        assertEquals("Run Time", tableIntent.getStringExtra("event"));
        EventsList table = Robolectric.buildActivity(EventsList.class, tableIntent).setup().get();
        RecyclerView rows = table.findViewById(R.id.calc_list);
        assertEquals(6, rows.getAdapter().getItemCount());
        // Row 1 is the band that holds the entered result, and the pft_divider background marks
        // it.
        RecyclerView.ViewHolder band = bind(rows, 1);
        assertEquals("9:13 - 10:00", ((TextView) band.itemView.findViewById(R.id.tv_calc_item_composition)).getText().toString());
        assertEquals(ContextCompat.getColor(table, R.color.pft_divider), ((ColorDrawable) band.itemView.getBackground()).getColor());
        table.onBackPressed();
        // Leaving the table with back returns enabled set to false, so the default of true in
        // getBooleanExtra cannot make this pass.
        assertFalse(shadowOf(table).getResultIntent().getBooleanExtra("enabled", true));

        // The save must come before the history tap, or the history list would have no record to
        // show.
        calculator.findViewById(R.id.pft_save).performClick();
        calculator.findViewById(R.id.pft_history).performClick();
        Intent historyIntent = shadowOf(calculator).getNextStartedActivityForResult().intent;
        EventsHistory history = Robolectric.buildActivity(EventsHistory.class, historyIntent).setup().get();
        RecyclerView saved = history.findViewById(R.id.calc_list);
        assertEquals(1, saved.getAdapter().getItemCount());
        RecyclerView.ViewHolder record = bind(saved, 0);
        assertEquals("85.0", ((TextView) record.itemView.findViewById(R.id.tv_calc_item_points)).getText().toString());
        // Tapping a saved row's composition text starts a calculator for a result, filled from
        // that record.
        record.itemView.findViewById(R.id.tv_calc_item_composition).performClick();
        Intent reopenIntent = shadowOf(history).getNextStartedActivityForResult().intent;

        PFT_Calculator reopened = Robolectric.buildActivity(PFT_Calculator.class, reopenIntent).setup().get();
        assertEquals("9:40", text(reopened, R.id.pft_cardio_value));
        assertEquals("85.0", text(reopened, R.id.pft_total_score));
        // The reopened calculator's top-bar right text finishes it with RESULT_OK.
        reopened.findViewById(R.id.common_topbar_righttext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
        // Once that result reaches the history screen, history sets its own result intent carrying
        // the record's fields, gender among them.
        shadowOf(history).receiveResult(reopenIntent, Activity.RESULT_OK, null);
        Intent back = shadowOf(history).getResultIntent();
        assertEquals("Male", back.getStringExtra("gender"));

        ((EditText) calculator.findViewById(R.id.pft_age)).setText("");
        // Age was cleared just before, so seeing 25 again shows the calculator refills its fields
        // from the intent returned by history.
        shadowOf(calculator).receiveResult(historyIntent, Activity.RESULT_OK, back);
        assertEquals("25", text(calculator, R.id.pft_age));
    }

    /**
     * Creates and binds a holder straight from the adapter, so a row can be read without measuring
     * or laying out the list.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
