/*
 * Checks the campus map screen against one map feed. It covers pins and an A–Z list for the
 * default campus, a search filter, and switching to another campus through CampusLocationList. It
 * also covers a building's details with its dial and address actions. The map fragment's view is
 * read through the helpers at the end, which rely on its child order: the info window at index 1
 * and the marker rows inside index 2.
 */
package com.talredex.Mirivex.XCampusMap.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XCampusMap.Model.Building;
import com.talredex.Mirivex.XCampusMap.Model.MapFeed;
import com.talredex.Mirivex.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8: the map feed's buildings as pins and as a searchable A–Z list; the campus switch; a
 * building's details with its dial and address links.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusMapTest {

    /**
     * Only the id, name and latitude vary; the other building fields are fixed, so every building
     * has a phone and an address.
     */
    private static final String BUILDING = "<BUILDING id='%s'><NAME>%s</NAME><LATITUDE>%s</LATITUDE>"
            + "<LONGITUDE>-88.2</LONGITUDE><ADDRESS1>1 College Ave</ADDRESS1><CITY>Urbana</CITY><STATE>IL</STATE>"
            + "<ZIP>61801</ZIP><PHONE>555-0100</PHONE></BUILDING>";

    @Test
    public void buildingsPinsListCampusSwitchAndDetails() {
        StandIn.reset();
        // Main (id 10) is the default campus and includes a building with the same id and name,
        // plus three others. South (id 20) holds its own centre building and Gym.
        StandIn.feed("map.php", "7", "<MAP pins='1'>"
                + "<CAMPUS id='10' name='Main' default='1' zoom='17' latitude='40.1' longitude='-88.2' centerpointvisible='1'>"
                + String.format(BUILDING, "10", "Main", "40.1") + String.format(BUILDING, "b1", "beta Hall", "40.11")
                + String.format(BUILDING, "b2", "Alpha Hall", "40.12") + String.format(BUILDING, "b3", "1 Tower", "40.13")
                + "</CAMPUS><CAMPUS id='20' name='South' default='0' zoom='16' latitude='39.9' longitude='-88.3'>"
                + String.format(BUILDING, "20", "South", "39.9") + String.format(BUILDING, "s1", "Gym", "39.91")
                + "</CAMPUS></MAP>");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = ActivityPicker.pickActivity(home, 7, ActivityPicker.NO_SUBMODULE, "Campus Map", null, null);
        CampusMap map = Robolectric.buildActivity(CampusMap.class, open).setup().get();
        RecyclerView list = map.findViewById(R.id.rv_map_location_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        // A, Alpha Hall, B, beta Hall, M, Main, then the names with digits last: 1, 1 Tower
        assertEquals(8, list.getAdapter().getItemCount());
        ViewGroup pins = markerRows(map);
        // There is one pin per building of the default campus, counting its centre building Main,
        // so 4.
        assertEquals(4, pins.getChildCount());

        ((EditText) map.findViewById(R.id.xcampusmap_search_searchText)).setText("HALL");
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // the campus centre's info window is open; a tap on it opens the building's details
        infoWindow(map).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(CampusMapDetail.class.getName(), details.getComponent().getClassName());
        // The tapped info window belongs to the campus centre, so the detail intent carries the
        // Main building under "building".
        assertEquals("Main", ((Building) details.getParcelableExtra("building")).getName());

        assertEquals("Campus Map", ((TextView) map.findViewById(R.id.common_topbar_title)).getText().toString());
        TextView forward = map.findViewById(R.id.common_topbar_righttext);
        // With two campuses in the feed, the top bar's right text "Location" is shown and opens
        // the campus list.
        assertTrue(forward.isShown());
        assertEquals("Location", forward.getText().toString());
        forward.performClick();
        Intent campuses = shadowOf(map).getNextStartedActivity();
        CampusLocationList locations = Robolectric.buildActivity(CampusLocationList.class, campuses).setup().get();
        // The campus RecyclerView is the first child of baseframe_layout.
        RecyclerView campusList = (RecyclerView) ((ViewGroup) locations.findViewById(R.id.baseframe_layout)).getChildAt(0);
        assertEquals(2, campusList.getAdapter().getItemCount());
        // Measuring and laying out gives the RecyclerView a size so it binds view holders. Without
        // this, findViewHolderForAdapterPosition returns null.
        campusList.measure(0, 0);
        campusList.layout(0, 0, 1000, 1000);
        // Position 1 is the South campus.
        campusList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent south = shadowOf(locations).getNextStartedActivity();
        MapFeed.Buildings chosen = south.getParcelableExtra("buildings");
        // The Buildings passed on hold only the chosen campus.
        assertEquals(1, chosen.getCampus().size());

        // A map opened with that intent shows South's two buildings as pins, with Gym first.
        CampusMap southMap = Robolectric.buildActivity(CampusMap.class, south).setup().get();
        RecyclerView southList = southMap.findViewById(R.id.rv_map_location_list);
        StandIn.waitFor(() -> southList.getAdapter() != null);
        assertEquals(2, markerRows(southMap).getChildCount());
        assertEquals("Gym", ((TextView) markerRows(southMap).getChildAt(0)).getText().toString());

        // Reuses the detail intent captured earlier from the info-window tap.
        CampusMapDetail detail = Robolectric.buildActivity(CampusMapDetail.class, details).setup().get();
        assertEquals("Main", ((TextView) detail.findViewById(R.id.xcampusmap_details_displayname)).getText().toString());
        // The phone row starts ACTION_DIAL with a tel: URI built from the building's PHONE.
        detail.findViewById(R.id.xcampusmap_details_phonelayout).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        detail.findViewById(R.id.xcampusmap_details_addresslayout).performClick();
        // The address row starts an intent with a geo: URI.
        assertEquals("geo", shadowOf(detail).getNextStartedActivity().getData().getScheme());
    }

    /**
     * Finds the fragment hosted at xcampusmap_main_mapView and returns its root view, cast to
     * ViewGroup.
     */
    private static ViewGroup mapView(androidx.fragment.app.FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.xcampusmap_main_mapView);
        return (ViewGroup) fragment.getView();
    }

    private static ViewGroup markerRows(androidx.fragment.app.FragmentActivity activity) {
        // Marker rows are the first child of the map view's third child.
        return (ViewGroup) ((ViewGroup) mapView(activity).getChildAt(2)).getChildAt(0);
    }

    private static ViewGroup infoWindow(androidx.fragment.app.FragmentActivity activity) {
        // The info window is the map view's second child.
        return (ViewGroup) mapView(activity).getChildAt(1);
    }
}
