/*
 * Collects the Facebook pages of the social feed into FacebookItem objects as SAX events arrive.
 * characters fills a shared text buffer, and startElement opens a new item at each FACEBOOK
 * element and clears the buffer. endElement stores the trimmed text in the open item and appends
 * the item when FACEBOOK closes. Read getFacebookData once parsing has ended.
 */
package com.talredex.Mirivex.Social.parser;

import android.util.Log;

import com.talredex.Mirivex.Social.Model.FacebookItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the social feed: SOCIAL holds FACEBOOK elements, each with a PAGEID and, for a
 * district, the SCHOOLID of its school.
 */
public class SocialFeedParser extends DefaultHandler {

    private static final String TAG = "SocialFeedParser";
    /**
     * Text of the element being read; it is cleared at every start and end tag, so it holds only
     * the text since the last tag.
     */
    private final StringBuffer nodeData = new StringBuffer();
    private List<FacebookItem> facebookData = new ArrayList<>();
    private FacebookItem item;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Each document gets a fresh list, so this parser no longer adds to a list returned from
        // an earlier parse.
        facebookData = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("FACEBOOK")) {
            item = new FacebookItem();
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A PAGEID or SCHOOLID seen before any FACEBOOK element finds item null; the exception is
        // logged and parsing goes on.
        try {
            String data = nodeData.toString().trim();
            if (localName.equalsIgnoreCase("PAGEID")) {
                item.setPageId(data);
            } else if (localName.equalsIgnoreCase("SCHOOLID")) {
                item.setSchoolId(data);
            } else if (localName.equalsIgnoreCase("FACEBOOK")) {
                facebookData.add(item);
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

    public List<FacebookItem> getFacebookData() {
        return facebookData;
    }
}
