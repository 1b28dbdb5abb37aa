/*
 * A SAX handler that collects BlogCategory objects. startElement opens a new category at each
 * CATEGORY tag and clears the text buffer. characters fills the buffer, and endElement stores the
 * trimmed text in the open category's field. When a CATEGORY closes, the category is kept only if
 * it has an id. getFeed returns the collected list after parsing.
 */
package com.talredex.Mirivex.Blog.Parser;

import com.talredex.Mirivex.Blog.Model.BlogCategory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a district category feed: CATEGORY elements, each with SCHOOLID, ID and NAME.
 * A category without an id is skipped.
 */
public class BlogCategoryFeedParser extends DefaultHandler {

    private final StringBuilder nodeData = new StringBuilder();
    private final List<BlogCategory> categories = new ArrayList<>();
    private BlogCategory category;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matches on localName only, so the reader must be namespace aware; otherwise localName
        // arrives empty and no category is found.
        if (localName.equalsIgnoreCase("CATEGORY")) {
            category = new BlogCategory();
        }
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = nodeData.toString().trim();
        if (localName.equalsIgnoreCase("CATEGORY")) {
            // The id is trimmed before it is stored, so an ID element containing only spaces also
            // counts as missing.
            if (category != null && !category.getId().isEmpty()) {
                categories.add(category);
            }
            category = null;
        } else if (category != null) {
            if (localName.equalsIgnoreCase("SCHOOLID")) {
                category.setSchoolid(value);
            } else if (localName.equalsIgnoreCase("ID")) {
                category.setId(value);
            } else if (localName.equalsIgnoreCase("NAME")) {
                category.setName(value);
            }
        }
        nodeData.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    /**
     * Returns the list this handler fills, not a copy, so parsing a second time with the same
     * handler appends to it.
     */
    public List<BlogCategory> getFeed() {
        return categories;
    }
}
