/*
 * Builds a list of RadioDetails from a station feed as a SAX handler. A RADIOS element starts a
 * fresh list, and each RADIO element starts a record from its iservguid and default attributes.
 * The trimmed text of TITLE, LINK, IMAGENAME, LOGOTOKEN and IMAGETOKEN end tags fills the current
 * record, which joins the list at the RADIO end tag. After endDocument the list is reordered and
 * read through getParsedData.
 */
package com.talredex.Mirivex.Radio.Parser;

import android.util.Log;

import com.talredex.Mirivex.Radio.Model.RadioDetails;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RadioFeedParser extends DefaultHandler {

    private final static String TAG = "RadioFeedParser";
    /**
     * Collects the text of the element being closed, since SAX may deliver one element's text over
     * several characters calls; it is cleared after each end tag is handled.
     */
    private final StringBuffer nodeData = new StringBuffer();
    /**
     * The record being filled, shared between startElement and endElement until its RADIO end tag
     * adds it to the list.
     */
    private RadioDetails radio;
    private ArrayList<RadioDetails> radios = new ArrayList<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            if (localName.equalsIgnoreCase("RADIOS")) {
                radios = new ArrayList<>();
            } else if (localName.equalsIgnoreCase("RADIO")) {
                radio = new RadioDetails();
                radio.setGuid(attributes.getValue("iservguid"));
                // Only the exact value "1" marks the default station; any other value gives false.
                radio.setDefault(attributes.getValue("default").equals("1"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception at startElement", e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String data;
        try {
            // Trimming drops whitespace gathered between tags, such as the newline and indent
            // before a child element's text.
            data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("TITLE")) {
                radio.setTitle(data);
            } else if (localName.equalsIgnoreCase("LINK")) {
                radio.setUrl(data);
            } else if (localName.equalsIgnoreCase("IMAGENAME")) {
                radio.setImageName(data);
            } else if (localName.equalsIgnoreCase("LOGOTOKEN")) {
                radio.setLogoToken(data);
            } else if (localName.equalsIgnoreCase("IMAGETOKEN")) {
                radio.setImageToken(data);
            } else if (localName.equalsIgnoreCase("RADIO")) {
                radios.add(radio);
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Sorting runs once, when the whole document has been read; the default station comes
        // first.
        radios.sort((o1, o2) -> {
            if (o1.isDefault()){
                return -1;
            } else if (o2.isDefault()) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        try {
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :raised in characters()..." + e);
        }
    }

    /**
     * Returns the handler's own list rather than a copy; read it after parsing ends so the
     * reordering has run.
     */
    public List<RadioDetails> getParsedData() {
        return radios;
    }

}
