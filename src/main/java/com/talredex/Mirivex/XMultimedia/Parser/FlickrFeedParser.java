/*
 * Builds a list of hub entries from a Flickr RSS document as SAX events arrive. startElement
 * creates the entry at channel and an image at each item, and reads the two image URLs from url
 * attributes. endElement files the image, names the entry from a title met outside any item, and
 * adds the entry to the list when channel closes. nodeData collects an element's text and is
 * cleared at every start and end tag.
 */
package com.talredex.Mirivex.XMultimedia.Parser;

import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a Flickr public photo feed in RSS 2.0 form: the channel becomes one Flickr entry
 * (the default one) whose images are the items' media:content (large) and media:thumbnail
 * (small) URLs.
 */
public class FlickrFeedParser extends DefaultHandler {

    /** The value of R.string.flickrtype. */
    public static final String FLICKR_TYPE = "flickr";

    private final StringBuffer nodeData = new StringBuffer();
    private ArrayList<MultimediaFeed.Feed> feeds = new ArrayList<>();
    private MultimediaFeed.Feed feed;
    private MultimediaFeed.Image image;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Reset at the start of each document, so a reused handler does not mix the results of two
        // parses.
        feeds = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("channel")) {
            feed = new MultimediaFeed.Feed();
            feed.setType(FLICKR_TYPE);
            feed.setDefaultID("1");
            feed.setID("flickr");
        } else if (localName.equalsIgnoreCase("item")) {
            image = new MultimediaFeed.Image();
        } else if (image != null && localName.equalsIgnoreCase("content") && attributes.getValue("url") != null) {
            image.setHighResURL(attributes.getValue("url"));
        } else if (image != null && localName.equalsIgnoreCase("thumbnail") && attributes.getValue("url") != null) {
            image.setLowResURL(attributes.getValue("url"));
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("item") && image != null) {
            // An item without a thumbnail uses its large URL for both sizes, e.g. content url X
            // alone gives high and low both X.
            if (image.getLowResURL().isEmpty()) {
                image.setLowResURL(image.getHighResURL());
            }
            feed.getImages().add(image);
            image = null;
        } else if (localName.equalsIgnoreCase("title") && image == null && feed != null) {
            feed.setName(nodeData.toString().trim());
        } else if (localName.equalsIgnoreCase("channel")) {
            feeds.add(feed);
        }
        nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        nodeData.append(ch, start, length);
    }

    public ArrayList<MultimediaFeed.Feed> getFeeds() {
        return feeds;
    }
}
