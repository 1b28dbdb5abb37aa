/*
 * Groups a SAX parse of the forecast feed into one list of day entries per station. startElement
 * opens a new day list and remembers the name on STATION, and on DAY creates an entry stamped with
 * that station and day name. endElement fills the entry's fields from the trimmed text, appends it
 * when DAY closes, and appends the day list when STATION closes. Index i of the result is the
 * forecast for the i-th STATION in the feed.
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
 * SAX handler for the forecast feed: FORECASTS holds one STATION (attribute name) per station, in
 * the order of the current-weather feed, each with DAY elements (attribute name) holding
 * CONDITION, HIGH, LOW and ICON. Each station's days become one list.
 */
public class ForecastWeatherParser extends DefaultHandler {

    private static final String TAG = "ForecastWeatherParser";
    /**
     * Cleared on every start and end tag, so it holds only the text of the element now closing.
     */
    private final StringBuffer nodeData = new StringBuffer();
    /**
     * This is a new list for each parse, with one inner list per STATION in feed order.
     */
    private List<ArrayList<Station>> forecasts = new ArrayList<>();
    private ArrayList<Station> days;
    private Station day;
    private String stationName;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        forecasts = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("STATION")) {
            // Each station gets its own list, so days never carry over between stations.
            days = new ArrayList<>();
            stationName = attributes.getValue("name");
        } else if (localName.equalsIgnoreCase("DAY")) {
            day = new Station();
            // Every day entry carries its station's name. For STATION name="A" with DAY Mon and
            // Tue, two entries named A are added, with day Mon and Tue.
            day.setName(stationName);
            day.setDay(attributes.getValue("name"));
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Tags other than these six leave the current entries unchanged and only clear the
            // buffer.
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("CONDITION")) {
                day.setCondition(data);
            } else if (localName.equalsIgnoreCase("HIGH")) {
                day.setHigh(data);
            } else if (localName.equalsIgnoreCase("LOW")) {
                day.setLow(data);
            } else if (localName.equalsIgnoreCase("ICON")) {
                day.setIconURL(data);
            } else if (localName.equalsIgnoreCase("DAY")) {
                days.add(day);
            } else if (localName.equalsIgnoreCase("STATION")) {
                // A STATION with no DAY still adds an empty list, so the indexes stay in step with
                // the station order.
                forecasts.add(days);
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            // Fields seen outside any DAY or STATION hit a null reference. The error is logged and
            // parsing goes on.
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    /**
     * The result is the live list from the latest parse, and a later parse replaces it.
     */
    public List<ArrayList<Station>> getParsedData() {
        return forecasts;
    }
}
