/*
 * Parses the school feed by collecting each element's text in nodeData and acting when SCHOOL, ID
 * and NAME elements end. A SCHOOL start creates a School. ID and NAME fill it only while one is
 * open. At the end of SCHOOL the school is kept only if its ID parsed as a number.
 */
package com.talredex.Mirivex.District.Parser;

import android.util.Log;

import com.talredex.Mirivex.District.Model.School;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the district's school feed: SCHOOL elements with a numeric ID and a NAME. A school
 * whose id is not a number is skipped.
 */
public class SchoolFeedParser extends DefaultHandler {

    private final StringBuilder nodeData = new StringBuilder();
    private final List<School> schools = new ArrayList<>();
    private School school;
    /**
     * Reset for each SCHOOL element, so one school's valid id never counts for the next.
     */
    private boolean hasId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("SCHOOL")) {
            school = new School();
            hasId = false;
        }
        // The buffer is also cleared at every element end, so a value holds only the text since
        // the last tag, then is trimmed.
        nodeData.setLength(0);
    }

    /**
     * A parser that reads the feed again starts from an empty list.
     */
    @Override
    public void startDocument() throws SAXException {
        schools.clear();
        school = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = nodeData.toString().trim();
        if (localName.equalsIgnoreCase("SCHOOL")) {
            if (hasId) {
                schools.add(school);
            }
            school = null;
        } else if (school != null && localName.equalsIgnoreCase("ID")) {
            try {
                school.setSchoolID(Integer.parseInt(value));
                hasId = true;
            } catch (NumberFormatException e) {
                // A value such as "x" is logged and leaves hasId false, so the school is dropped
                // when SCHOOL ends.
                Log.e("SchoolFeedParser", "school id " + value, e);
            }
        } else if (school != null && localName.equalsIgnoreCase("NAME")) {
            school.setName(value);
        }
        nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    public List<School> getSchools() {
        // Returns the live list, which startDocument clears if this parser reads another feed.
        return schools;
    }
}
