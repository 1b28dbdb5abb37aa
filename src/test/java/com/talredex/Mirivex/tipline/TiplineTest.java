/*
 * Checks the tipline module end to end against the test server. A categories JSON document is
 * written for the server to answer, and ActivityPicker maps module 88 to TiplineLanding, whose
 * list fills with the two categories. Tapping one opens the report form with that category's id.
 * The form shows the document's emergency prompt and holds the report back while the required
 * contact is missing. Once name and phone are filled it sends the report, and the test reads the
 * backend's record of it field by field.
 */
package com.talredex.Mirivex.tipline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: the tipline module (id 88) lists the categories of its feed, and a report for one is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TiplineTest {

    @Test
    public void categoriesAndAReport() {
        // Empties the served files, the backend's stored reports and the request log, so the
        // report list starts empty for the check below.
        StandIn.reset();
        // Threat is marked IsRequired true and Bullying false; only Threat is used below.
        StandIn.feed("tipline_categories.php", "{\"PromptEmergency\":\"In danger? Call 911.\","
                + "\"categories\":[{\"title\":\"Bullying\",\"categoryId\":3,\"IsRequired\":\"false\"},"
                + "{\"title\":\"Threat\",\"categoryId\":4,\"IsRequired\":\"true\"}]}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 88, ActivityPicker.NO_SUBMODULE, "Tipline", null, null);
        assertEquals(TiplineLanding.class.getName(), open.getComponent().getClassName());
        TiplineLanding landing = Robolectric.buildActivity(TiplineLanding.class, open).setup().get();
        RecyclerView categories = landing.findViewById(R.id.tipline_recyclerview);
        // The categories load asynchronously, so the looper is idled until both items are in the
        // adapter.
        StandIn.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = categories.getAdapter();
        // The holder is created with view type 0 and bound to position 1, which reads the second
        // category without laying out the list.
        RecyclerView.ViewHolder threat = adapter.createViewHolder(categories, 0);
        adapter.bindViewHolder(threat, 1);
        assertEquals("Threat", ((TextView) threat.itemView).getText().toString());
        threat.itemView.performClick();
        Intent form = shadowOf(landing).getNextStartedActivity();
        // Threat's categoryId 4 travels as the issuecategory extra.
        assertEquals(4, form.getIntExtra("issuecategory", 0));

        Activity_TipLine_Report reportScreen = Robolectric.buildActivity(Activity_TipLine_Report.class, form).setup().get();
        // The prompt on the form equals the PromptEmergency value of the categories document
        // written above.
        assertEquals("In danger? Call 911.", ((TextView) reportScreen.findViewById(R.id.tipline_report_prompt)).getText().toString());
        ((EditText) reportScreen.findViewById(R.id.tipline_report_description)).setText("A note in my locker");
        reportScreen.findViewById(R.id.tipline_report_send).performClick();
        // this category requires a contact, so nothing is sent without one
        assertTrue(StandIn.backend().tiplineReports.isEmpty());
        ((EditText) reportScreen.findViewById(R.id.tipline_report_name)).setText("Sam");
        ((EditText) reportScreen.findViewById(R.id.tipline_report_phone)).setText("555-0142");
        // The second send comes after the name and phone are filled, which the first attempt
        // lacked.
        reportScreen.findViewById(R.id.tipline_report_send).performClick();
        // Sending completes off the click, so the test waits until the form finishes before
        // reading what the backend received.
        StandIn.waitFor(reportScreen::isFinishing);
        // The backend keeps the submitted fields as strings, so the numeric category id 4 reads
        // back as "4".
        Map<String, String> report = StandIn.backend().tiplineReports.get(0);
        assertEquals("4", report.get("issuecategory"));
        assertEquals("A note in my locker", report.get("description"));
        assertEquals("555-0142", report.get("phone"));
    }
}
