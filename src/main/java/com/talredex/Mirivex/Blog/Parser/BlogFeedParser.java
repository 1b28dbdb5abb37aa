/*
 * Works as a SAX handler that turns an RSS-style feed into BlogItem objects and a list of distinct
 * categories. startElement opens a new item at each item tag and reads the image tag's showimage
 * attribute. characters accumulates text into one shared buffer. endElement copies the trimmed
 * text into the current item's field chosen by the element's local name, then clears the buffer.
 * The closing item tag appends the item to the result list. Exceptions in each callback are logged
 * and swallowed so parsing continues. Callers read getData and getCategories once the parse
 * finishes.
 */
package com.talredex.Mirivex.Blog.Parser;

import android.util.Log;

import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BlogFeedParser extends DefaultHandler {

    /**
     * SAX may deliver one element's text in several characters calls, so text is accumulated here
     * and read only at the end tag.
     */
    private final StringBuffer nodeData = new StringBuffer();
    private BlogItem item;
    private final ArrayList<BlogItem> items = new ArrayList<>();
    private final ArrayList<String> categories = new ArrayList<>();
    /**
     * Fields are stored only while inside an item, so channel-level title, link and similar
     * elements are ignored.
     */
    private boolean inItem;

    /**
     * An RFC 822 style pattern handed to Utils.getDiffTime together with each pubDate string.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss zzz");

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        try {
            // Element names are compared case-insensitively against the local name.
            if (localName.equalsIgnoreCase("item")) {

                inItem = true;
                item = new BlogItem();
            }
            if (inItem) {

                if (localName.equalsIgnoreCase("image")) {

                    // Only the value "1" enables the image. A missing attribute makes getValue
                    // return null, and the resulting exception is caught and logged, leaving
                    // showImage unset.
                    item.setShowImage(attributes.getValue("showimage")
                            .equals("1"));
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :rasied in startElement()..."
                    + e.toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        try {
            // Text is trimmed because whitespace between tags also lands in the buffer.
            String elementValue = nodeData.toString().trim();

            if (localName.equalsIgnoreCase("item")) {

                // The item is added only when its closing tag arrives, so an unclosed item never
                // reaches the result list.
                items.add(item);
                item = null;
                inItem = false;
            } else if (inItem) {

                if (localName.equalsIgnoreCase("title")) {

                    item.setTitle(elementValue);

                } else if (localName.equalsIgnoreCase("description")) {

                    item.setDescription(elementValue);

                } else if (localName.equalsIgnoreCase("link")) {

                    item.setLink(elementValue);

                } else if (localName.equalsIgnoreCase("author")) {

                    item.setAuthor(elementValue);

                } else if (localName.equalsIgnoreCase("pubDate")) {

                    item.setPubDate(elementValue);
                    // The time difference is computed from the pubDate string just stored, parsed
                    // with the shared pattern.
                    item.setDiffTime(Utils.getDiffTime(
                            item.getPubDate(), sdf));
                } else if (localName.equalsIgnoreCase("encoded")) {

                    item.setContent(elementValue);
                } else if (localName.equalsIgnoreCase("category")) {

                    item.setCategory(elementValue);
                    // Categories are kept once each, by exact case-sensitive equality, in the
                    // order first seen.
                    if (!this.categories.contains(elementValue)) {
                        this.categories.add(elementValue);
                    }
                } else if (localName.equalsIgnoreCase("iservid")) {

                    item.setiservGUID(elementValue);
                } else if (localName.equalsIgnoreCase("content:encoded")) {

                    item.setContent(elementValue);
                } else if (localName.equalsIgnoreCase("content:encoded")) {

                    item.setContent(elementValue);
                } else if (localName.equalsIgnoreCase("image")) {

                    // The image element's text is the URL, while its showimage flag was read
                    // earlier in startElement.
                    item.setImageURL(elementValue);
                }
            }
            // Cleared after every end tag, including those outside items, so the next element
            // starts with an empty buffer.
            nodeData.setLength(0);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :rasied in endElement()..."
                    + e.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        try {
            nodeData.append(ch, start, length);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), " :raised in characters()..."
                    + e.toString());
        }
    }

    /**
     * Returns the handler's own list, not a copy.
     */
    public ArrayList<BlogItem> getData() {
        return items;
    }

    public ArrayList<String> getCategories() {
        return this.categories;
    }
}
