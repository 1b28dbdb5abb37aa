package com.talredex.Mirivex.tipline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.testing.StandIn;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 12: the tipline's categories from its feed, and a report for one sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TiplineTest {

    @Test
    public void categoriesAndAReport() {
        StandIn.reset();
        StandIn.feed("tipline_categories.php", "{\"PromptEmergency\":\"In danger? Call 911.\","
                + "\"categories\":[{\"title\":\"Bullying\",\"categoryId\":3,\"IsRequired\":\"false\"},"
                + "{\"title\":\"Threat\",\"categoryId\":4,\"IsRequired\":\"true\"}]}");
        StandIn.feed("tipline_report.php", "{\"rc\":0}");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TiplineLanding.class).putExtra("Title", "Tipline");
        TiplineLanding landing = Robolectric.buildActivity(TiplineLanding.class, open).setup().get();
        RecyclerView categories = landing.findViewById(R.id.tipline_recyclerview);
        StandIn.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = categories.getAdapter();
        RecyclerView.ViewHolder threat = adapter.createViewHolder(categories, 0);
        adapter.bindViewHolder(threat, 1);
        assertEquals("Threat", ((TextView) threat.itemView).getText().toString());
        threat.itemView.performClick();
        Intent form = shadowOf(landing).getNextStartedActivity();
        assertEquals(4, form.getIntExtra("issuecategory", 0));

        Activity_TipLine_Report reportScreen = Robolectric.buildActivity(Activity_TipLine_Report.class, form).setup().get();
        assertEquals("In danger? Call 911.", ((TextView) reportScreen.findViewById(R.id.tipline_report_prompt)).getText().toString());
        ((EditText) reportScreen.findViewById(R.id.tipline_report_description)).setText("A note in my locker");
        reportScreen.findViewById(R.id.tipline_report_send).performClick();
        // this category requires a contact, so nothing is sent without one
        assertTrue(reports().isEmpty());
        ((EditText) reportScreen.findViewById(R.id.tipline_report_name)).setText("Sam");
        ((EditText) reportScreen.findViewById(R.id.tipline_report_phone)).setText("555-0142");
        reportScreen.findViewById(R.id.tipline_report_send).performClick();
        StandIn.waitFor(reportScreen::isFinishing);
        StandInServer.Request report = reports().get(0);
        assertEquals("POST", report.method);
        assertEquals("4", report.params.get("issuecategory"));
        assertEquals("A note in my locker", report.params.get("description"));
        assertEquals("555-0142", report.params.get("phone"));
    }

    private static List<StandInServer.Request> reports() {
        return StandIn.requests().stream().filter(r -> r.name.equals("tipline_report.php")).collect(Collectors.toList());
    }
}
