/*
 * Collects categories and campuses while a SAX parser drives it. startElement creates the object
 * and reads its attributes, characters gathers the element's text, and endElement names the object
 * and adds it to its list. The two disable flags come from the ATHLETICS element. Results are read
 * through the getters after parsing, and the getters return the handler's own lists.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.Campus;
import com.talredex.Mirivex.XAthletics.Model.Category;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the athletics category feed. ATHLETICS (attributes scheduledisabled and
 * newsdisabled, "1" = disabled for every sport) holds CAMPUS elements (attribute id, the name as
 * text) and CATEGORY elements (attributes sportid, news, schedule, roster and images, "1" =
 * enabled; the sport's name as text).
 */
public class CategoryFeedParser extends DefaultHandler {

    private static final String TAG = "CategoryFeedParser";
    /**
     * characters may be called several times for one element, so its text is gathered here until
     * endElement.
     */
    private final StringBuffer nodeData = new StringBuffer();
    private final List<Category> categories = new ArrayList<>();
    private final ArrayList<Campus> campuses = new ArrayList<>();
    private boolean scheduleDisabled;
    private boolean newsDisabled;
    /**
     * The element being read; it is created at its start element and finished at its end element.
     */
    private Category category;
    private Campus campus;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Clearing at each document start lets one handler parse a second feed without appending
        // to the first results.
        categories.clear();
        campuses.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("ATHLETICS")) {
            // A missing attribute gives null, which is not 1, so the flag stays false.
            scheduleDisabled = "1".equals(attributes.getValue("scheduledisabled"));
            newsDisabled = "1".equals(attributes.getValue("newsdisabled"));
        } else if (localName.equalsIgnoreCase("CATEGORY")) {
            category = new Category();
            // For example, CATEGORY with sportid 12, news 1 and roster 0 gives sportID 12 with
            // news on, and schedule, roster and images off.
            category.setSportID(attributes.getValue("sportid"));
            category.setNewsEnabled("1".equals(attributes.getValue("news")));
            category.setScheduleEnabled("1".equals(attributes.getValue("schedule")));
            category.setRosterEnabled("1".equals(attributes.getValue("roster")));
            category.setImageGridEnabled("1".equals(attributes.getValue("images")));
        } else if (localName.equalsIgnoreCase("CAMPUS")) {
            campus = new Campus();
            campus.setCampusID(attributes.getValue("id"));
        }
        // Clearing at every start drops text that came before it, such as whitespace ahead of a
        // child element, so it never reaches the next name.
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Trimming removes the whitespace and newlines around the name.
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("CATEGORY")) {
                category.setName(data);
                categories.add(category);
            } else if (localName.equalsIgnoreCase("CAMPUS")) {
                campus.setCampusName(data);
                campuses.add(campus);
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

    public List<Category> getCategories() {
        return categories;
    }

    public ArrayList<Campus> getCampuses() {
        return campuses;
    }

    public boolean isScheduleDisabled() {
        return scheduleDisabled;
    }

    public boolean isNewsDisabled() {
        return newsDisabled;
    }
}
