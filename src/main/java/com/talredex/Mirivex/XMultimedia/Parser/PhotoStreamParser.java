/*
 * Builds a PhotoStream from the photostream XML as SAX events arrive. FEED opens a category from
 * its attributes and IMAGE opens a photo; the child tags fill the photo from their trimmed text,
 * and closing IMAGE and FEED attach the objects. Each image goes both into its own feed and into
 * the stream's flat list.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import android.util.Log;

import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the photostream feed: PHOTOSTREAM holds FEED elements (attributes id, name,
 * type) with IMAGE elements (HIGHRES, LOWRES, CAPTION, LINK).
 */
public class PhotoStreamParser extends DefaultHandler {

    private static final String TAG = "PhotoStreamParser";
    private final StringBuffer nodeData = new StringBuffer();
    private PhotoStream data = new PhotoStream();
    private PhotoStream.Feed feed;
    private PhotoStream.Image image;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new result for each document.
        data = new PhotoStream();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("FEED")) {
            feed = new PhotoStream.Feed();
            // Absent attributes become empty strings, so the lookups in PhotoStream never call
            // equals on a null field.
            feed.setId(attributes.getValue("id") == null ? "" : attributes.getValue("id"));
            feed.setName(attributes.getValue("name") == null ? "" : attributes.getValue("name"));
            feed.setType(attributes.getValue("type") == null ? "" : attributes.getValue("type"));
        } else if (localName.equalsIgnoreCase("IMAGE")) {
            image = new PhotoStream.Image();
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Trimmed, so whitespace around a URL or caption in the XML is dropped.
            String text = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("HIGHRES")) {
                image.setHighResURL(text);
            } else if (localName.equalsIgnoreCase("LOWRES")) {
                image.setLowResURL(text);
            } else if (localName.equalsIgnoreCase("CAPTION")) {
                image.setCaption(text);
            } else if (localName.equalsIgnoreCase("LINK")) {
                image.setImageLink(text);
            } else if (localName.equalsIgnoreCase("IMAGE")) {
                feed.getImages().add(image);
                // The same object goes into both lists, not a copy.
                data.getImages().add(image);
            } else if (localName.equalsIgnoreCase("FEED")) {
                data.getFeeds().add(feed);
            }
            nodeData.setLength(0);
        } catch (Exception e) {
            // Errors are logged and the parse continues with the next element.
            Log.e(TAG, "Exception at endElement", e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    public PhotoStream getData() {
        return data;
    }
}
