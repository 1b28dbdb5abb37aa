/*
 * Collects NewsItems while a SAX parser walks a feed. startElement opens an item and clears the
 * text buffer, and characters fills the buffer. endElement stores the trimmed text in the open
 * item's matching field, or adds the item to the list at its own end tag. Elements outside an item
 * are skipped, so channel-level titles and links never reach an item. startDocument empties the
 * list, so reusing one handler for a second parse keeps only the second document's items.
 */
package com.talredex.Mirivex.NewsFeedParser.Parser;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for news-style feeds (the links feed, RSS): one NewsItem per "item" element, from its
 * title, link, description, pubDate, category and image children and, in the links feed, its
 * autoscroll, external and pkardSecurity children. Tags are matched on localName.
 */
public class NewsFeedParser extends DefaultHandler {

    private final ArrayList<NewsItem> news = new ArrayList<>();
    private NewsItem current;
    private final StringBuilder nodeData = new StringBuilder();

    public ArrayList<NewsItem> getNews() {
        return news;
    }

    @Override
    public void startDocument() throws SAXException {
        news.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer holds only the text since the last tag, so each field gets the text of a leaf
        // element.
        nodeData.setLength(0);
        if (localName.equalsIgnoreCase("item")) {
            current = new NewsItem();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String text = nodeData.toString().trim();
        nodeData.setLength(0);
        // No item is open before the first item or between items, so those elements are ignored.
        if (current == null) {
            return;
        }
        // The item is added only at its end tag, so a document cut off inside an item never adds
        // that item.
        if (localName.equalsIgnoreCase("item")) {
            news.add(current);
            current = null;
        } else if (localName.equalsIgnoreCase("title")) {
            current.setTitle(text);
        } else if (localName.equalsIgnoreCase("link")) {
            current.setLink(text);
        } else if (localName.equalsIgnoreCase("description")) {
            current.setDescription(text);
        } else if (localName.equalsIgnoreCase("pubDate")) {
            current.setPubDate(text);
        } else if (localName.equalsIgnoreCase("category")) {
            current.setCategory(text);
        } else if (localName.equalsIgnoreCase("image")) {
            current.setImageURL(text);
        } else if (localName.equalsIgnoreCase("autoscroll")) {
            // A value that isn't a number, such as "abc" or "", becomes 0 instead of stopping the
            // parse.
            try {
                current.setAutoscroll(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                current.setAutoscroll(0);
            }
        } else if (localName.equalsIgnoreCase("external")) {
            current.setExternal(isTrue(text));
        } else if (localName.equalsIgnoreCase("pkardSecurity")) {
            current.setPkardSecurity(isTrue(text));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    /**
     * The trimmed text "true" in any letter case, or "1", counts as true. Anything else, "yes"
     * included, counts as false.
     */
    private static boolean isTrue(String value) {
        return value.equalsIgnoreCase("true") || value.equals("1");
    }
}
