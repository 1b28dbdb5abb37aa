/*
 * Checks MapFeedParser as a SAX handler on one fixed feed. The first test reads the map
 * attributes, campuses and buildings, and checks that buildings keep document order until sorted
 * by name. The second test gives the parser a Buildings with one chosen campus before parsing. It
 * then checks that the feed does not replace that choice.
 */
package com.talredex.Mirivex.XCampusMap.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talredex.Mirivex.XCampusMap.Model.Building;
import com.talredex.Mirivex.XCampusMap.Model.Campus;
import com.talredex.Mirivex.XCampusMap.Model.MapFeed;
import com.talredex.Mirivex.XCampusMap.Parser.MapFeedParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFeedParserTest {

    /**
     * Main has zoom 16.5, centerpointvisible 0 and three buildings in the order Main, beta Hall,
     * Alpha Hall. beta Hall has only a phone and city beyond its position, and Alpha Hall has no
     * fields but a name. South has default 0 and one building.
     */
    private static final String FEED = "<MAP defaultview='satellite' pins='1'>"
            + "<CAMPUS id='10' name='Main' default='1' zoom='16.5' latitude='40.1' longitude='-88.2' centerpointvisible='0'>"
            + "<BUILDING id='10'><NAME>Main</NAME><LATITUDE>40.1</LATITUDE><LONGITUDE>-88.2</LONGITUDE></BUILDING>"
            + "<BUILDING id='b1'><NAME>beta Hall</NAME><LATITUDE>40.2</LATITUDE><LONGITUDE>-88.3</LONGITUDE>"
            + "<PHONE>555-0100</PHONE><CITY>Urbana</CITY></BUILDING>"
            + "<BUILDING id='b2'><NAME>Alpha Hall</NAME></BUILDING></CAMPUS>"
            + "<CAMPUS id='20' name='South' default='0'><BUILDING id='s1'><NAME>Gym</NAME></BUILDING></CAMPUS></MAP>";

    /**
     * Each call parses FEED with a new SAX parser into the given handler.
     */
    private static void parse(MapFeedParser parser) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(FEED.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void readsCampusesAndBuildingsAndSortsBuildingsByName() throws Exception {
        MapFeedParser parser = new MapFeedParser();
        parse(parser);

        MapFeed.Buildings buildings = parser.getMapFeed().getBuildings();
        assertEquals("satellite", buildings.getDefaultView());
        assertTrue(buildings.isPinsEnabled());
        assertEquals(2, buildings.getCampus().size());
        Campus main = buildings.getCampus().get(0);
        assertTrue(main.isDefault());
        assertFalse(buildings.getCampus().get(1).isDefault());
        // The zoom attribute is read as a float, 16.5.
        assertEquals(16.5f, main.getZoomLevel(), 0.001f);
        // Centre coordinates stay strings, and the number is not converted.
        assertEquals("40.1", main.getCenterLatitude());
        assertEquals(0, main.getCenterPointVisible());
        assertEquals(3, main.getBuildings().size());
        // Index 1 is beta Hall, so getBuildings keeps document order.
        Building beta = main.getBuildings().get(1);
        assertEquals("555-0100", beta.getPhone());
        assertEquals("Urbana", beta.getCity());
        // The missing ADDRESS1 reads as "" rather than null.
        assertEquals("", beta.getAddress1());

        List<Building> sorted = new ArrayList<>(main.getBuildings());
        // Sorting compares names ignoring case. Case-sensitively, "Main" (M) would come before
        // "beta Hall" (b), so beta Hall being second shows case is ignored.
        Collections.sort(sorted);
        assertEquals("Alpha Hall", sorted.get(0).getName());
        assertEquals("beta Hall", sorted.get(1).getName());
    }

    @Test
    public void aCampusHandedToTheMapStaysWhenTheFeedArrives() throws Exception {
        MapFeedParser parser = new MapFeedParser();
        // A Buildings with only campus 20, marked default, is set before parsing, as happens when
        // one campus is handed to the map.
        MapFeed.Buildings chosen = new MapFeed.Buildings();
        Campus south = new Campus();
        south.setId("20");
        south.setDefault(true);
        chosen.getCampus().add(south);
        parser.getMapFeed().setBuildings(chosen);

        // The feed parsed after that lists two campuses.
        parse(parser);

        // Only the preset campus 20 remains, so a Buildings set beforehand is kept rather than
        // replaced by the feed's campuses.
        assertEquals(1, parser.getMapFeed().getBuildings().getCampus().size());
        assertEquals("20", parser.getMapFeed().getBuildings().getCampus().get(0).getId());
    }
}
