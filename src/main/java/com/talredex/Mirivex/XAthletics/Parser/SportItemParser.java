/*
 * Collects the items of an XML feed into SportItem objects as a SAX handler. startDocument starts
 * a new list, startElement creates a SportItem at each ITEM tag, characters buffers text, and
 * endElement copies the trimmed text into the current item by element name, adding the item to the
 * list when ITEM closes. getItems is read after the parse ends.
 */
package com.talredex.Mirivex.XAthletics.Parser;

import android.util.Log;

import com.talredex.Mirivex.XAthletics.Model.SportItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the athletics news, schedule, roster, photo and directions feeds: ITEMS holds
 * ITEM elements with any of TITLE, SUBTITLE, DATE, DESCRIPTION, IMAGE and LINK.
 */
public class SportItemParser extends DefaultHandler {

    private static final String TAG = "SportItemParser";
    /**
     * Holds the text of the element being read: characters may deliver it in several chunks, so it
     * is appended to here and cleared at every start and end tag.
     */
    private final StringBuffer nodeData = new StringBuffer();
    private List<SportItem> items = new ArrayList<>();
    private SportItem item;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list per parse, so a second parse with the same handler does not append to the
        // first one's result.
        items = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("ITEM")) {
            item = new SportItem();
        }
        // Clearing at every start tag drops any text a parent has before its first child, so only
        // leaf text reaches endElement.
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("TITLE")) {
                // Fields go to the item from the latest ITEM start; a TITLE after that ITEM has
                // closed still writes into the same object, which is already in the list.
                item.setTitle(data);
            } else if (localName.equalsIgnoreCase("SUBTITLE")) {
                item.setSubtitle(data);
            } else if (localName.equalsIgnoreCase("DATE")) {
                item.setDate(data);
            } else if (localName.equalsIgnoreCase("DESCRIPTION")) {
                item.setDescription(data);
            } else if (localName.equalsIgnoreCase("IMAGE")) {
                item.setImageURL(data);
            } else if (localName.equalsIgnoreCase("LINK")) {
                item.setLink(data);
            } else if (localName.equalsIgnoreCase("ITEM")) {
                // The object is added once, at its closing tag; the next ITEM start replaces the
                // reference, so entries already in the list are not touched again.
                items.add(item);
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            // Any exception is logged and parsing goes on; for example, a field element before the
            // first ITEM finds item still null.
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    public List<SportItem> getItems() {
        return items;
    }
}
