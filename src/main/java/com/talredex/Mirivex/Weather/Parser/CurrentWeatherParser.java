/*
 * Turns a SAX parse of the current-weather feed into a list of Station objects. startElement
 * creates a Station for each STATION and clears the text buffer, and characters appends text.
 * endElement copies the trimmed text into the field named by the closing tag and adds the Station
 * to the list when STATION closes. The buffer and the Station being built are shared across
 * callbacks, so one handler serves one parse at a time.
 */
package com.talredex.Mirivex.Weather.Parser;

import android.util.Log;

import com.talredex.Mirivex.Weather.Model.Station;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the current-weather feed: WEATHER holds one STATION (attribute name) per
 * station with CONDITION, TEMP, HUMIDITY, WIND and ICON.
 */
public class CurrentWeatherParser extends DefaultHandler {

    private static final String TAG = "CurrentWeatherParser";
    /**
     * characters may be called several times for one element, so text is accumulated here.
     * Clearing it on every start and end tag leaves only the text of the element now closing.
     */
    private final StringBuffer nodeData = new StringBuffer();
    private List<Station> stations = new ArrayList<>();
    private Station station;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A reused handler starts each document with a new list, so results from an earlier parse
        // are not mixed in.
        stations = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("STATION")) {
            station = new Station();
            station.setName(attributes.getValue("name"));
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // If a field tag comes before any STATION, station is null and the setter throws. The
        // exception is logged, that tag is skipped and parsing continues.
        try {
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("CONDITION")) {
                station.setCondition(data);
            } else if (localName.equalsIgnoreCase("TEMP")) {
                station.setTemperature(data);
            } else if (localName.equalsIgnoreCase("HUMIDITY")) {
                station.setHumidity(data);
            } else if (localName.equalsIgnoreCase("WIND")) {
                station.setWind(data);
            } else if (localName.equalsIgnoreCase("ICON")) {
                station.setIconURL(data);
            } else if (localName.equalsIgnoreCase("STATION")) {
                // Each STATION start creates a new object, so entries already added are not
                // overwritten by later stations.
                stations.add(station);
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

    /**
     * Call this after parsing. A later parse replaces the list rather than clearing this one.
     */
    public List<Station> getParsedData() {
        return stations;
    }
}
