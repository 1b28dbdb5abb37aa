/*
 * Builds a MapFeed from the campus map XML as a SAX handler. Each parse fills a new Buildings
 * object, which startDocument puts into mapFeed only when mapFeed has no campuses yet.
 * startElement reads MAP and CAMPUS attributes and starts a Building at each BUILDING tag;
 * endElement stores buffered leaf text in the current building, adds it to the current campus when
 * BUILDING closes and adds the campus to the Buildings when CAMPUS closes.
 */
package com.talredex.Mirivex.XCampusMap.Parser;

import android.util.Log;

import com.talredex.Mirivex.XCampusMap.Model.Building;
import com.talredex.Mirivex.XCampusMap.Model.Campus;
import com.talredex.Mirivex.XCampusMap.Model.MapFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the campus map feed. MAP (attributes defaultview and pins, "1" = pin every
 * building) holds CAMPUS elements (attributes id, name, default, zoom, latitude, longitude,
 * centerpointvisible) with BUILDING elements (attribute id; NAME, LATITUDE, LONGITUDE, IMAGEURL,
 * ADDRESS1, ADDRESS2, CITY, STATE, ZIP, PHONE, DESCRIPTION).
 * Campuses already in mapFeed (a campus chosen on the campus list and handed to the map) are
 * kept: the feed then fills a model nobody reads.
 */
public class MapFeedParser extends DefaultHandler {

    private static final String TAG = "MapFeedParser";
    /**
     * Text of the element being read, collected across characters calls and cleared at each start
     * tag.
     */
    private final StringBuffer nodeData = new StringBuffer();
    /**
     * Created once per handler and never replaced, so getMapFeed returns the same object after
     * every parse.
     */
    private final MapFeed mapFeed = new MapFeed();
    /**
     * The Buildings filled by the current parse; it can be read through getMapFeed only if
     * startDocument installed it.
     */
    private MapFeed.Buildings buildings;
    private Campus campus;
    private Building building;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        buildings = new MapFeed.Buildings();
        // For example, a first parse with two campuses is installed; a second parse sees a
        // non-empty list, keeps it, and fills a Buildings that is never returned. A first parse
        // with no campuses is replaced by the next one.
        if (mapFeed.getBuildings() == null || mapFeed.getBuildings().getCampus().isEmpty()) {
            mapFeed.setBuildings(buildings);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("MAP")) {
                String view = attributes.getValue("defaultview");
                // A missing defaultview becomes "" instead of null.
                buildings.setDefaultView(view == null ? "" : view);
                // Only the exact text "1" turns pins on; "true" or "yes" leave them off.
                buildings.setPinsEnabled("1".equals(attributes.getValue("pins")));
            } else if (localName.equalsIgnoreCase("CAMPUS")) {
                campus = new Campus();
                campus.setId(attributes.getValue("id"));
                campus.setName(attributes.getValue("name"));
                campus.setDefault("1".equals(attributes.getValue("default")));
                if (attributes.getValue("zoom") != null) {
                    // zoom="15.5" gives 15.5f; text that is not a number throws
                    // NumberFormatException, which the catch logs, and the remaining campus
                    // attributes are then skipped.
                    campus.setZoomLevel(Float.parseFloat(attributes.getValue("zoom")));
                }
                campus.setCenterLatitude(attributes.getValue("latitude"));
                campus.setCenterLongitude(attributes.getValue("longitude"));
                if (attributes.getValue("centerpointvisible") != null) {
                    // parseInt takes only whole numbers, so "1.0" throws and the value stays at
                    // its default of 1.
                    campus.setCenterPointVisible(Integer.parseInt(attributes.getValue("centerpointvisible")));
                }
            } else if (localName.equalsIgnoreCase("BUILDING")) {
                building = new Building();
                // Without an id attribute the id becomes null, replacing the "" default.
                building.setId(attributes.getValue("id"));
            }
        } catch (Exception e) {
            // The error is logged and parsing continues, so the element's children are still read.
            Log.e(TAG, "Exception at startElement", e);
        }
        // Outside the try so the buffer is cleared even after an exception.
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("NAME")) {
                // Field elements write to the most recent building; before the first BUILDING it
                // is null, and the resulting exception is logged.
                building.setName(data);
            } else if (localName.equalsIgnoreCase("LATITUDE")) {
                building.setLatitude(data);
            } else if (localName.equalsIgnoreCase("LONGITUDE")) {
                building.setLongitude(data);
            } else if (localName.equalsIgnoreCase("IMAGEURL")) {
                building.setImageURL(data);
            } else if (localName.equalsIgnoreCase("ADDRESS1")) {
                building.setAddress1(data);
            } else if (localName.equalsIgnoreCase("ADDRESS2")) {
                building.setAddress2(data);
            } else if (localName.equalsIgnoreCase("CITY")) {
                building.setCity(data);
            } else if (localName.equalsIgnoreCase("STATE")) {
                building.setState(data);
            } else if (localName.equalsIgnoreCase("ZIP")) {
                building.setZip(data);
            } else if (localName.equalsIgnoreCase("PHONE")) {
                building.setPhone(data);
            } else if (localName.equalsIgnoreCase("DESCRIPTION")) {
                building.setDescription(data);
            } else if (localName.equalsIgnoreCase("BUILDING")) {
                // Adds the building to the campus being read; a BUILDING outside any CAMPUS meets
                // a null campus, and the building is dropped with a logged error.
                campus.addToBuildings(building);
            } else if (localName.equalsIgnoreCase("CAMPUS")) {
                // The campus is added only at its closing tag, after all its buildings.
                buildings.getCampus().add(campus);
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    public MapFeed getMapFeed() {
        // Returns the same object each time; after a later parse it may still hold the first
        // parse's campuses.
        return mapFeed;
    }
}
