package com.talredex.Mirivex.Info.Parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler for the terms-of-use feed. Each child of the root element is one record, and its
 * list holds, in document order, the untrimmed text of every element that ends inside it, the
 * record's own text (the line break before its end tag) last. For
 * {@code <terms><term><title>A</title><text>B</text>\n</term></terms>} that is [[A, B, \n]].
 */
public class TermofUseHandeler extends DefaultHandler {

    private final ArrayList<ArrayList<String>> parsedData = new ArrayList<>();
    private ArrayList<String> record;
    private final StringBuilder nodeData = new StringBuilder();
    private int depth;

    public ArrayList<ArrayList<String>> getParsedData() {
        return parsedData;
    }

    @Override
    public void startDocument() throws SAXException {
        parsedData.clear();
        depth = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        depth++;
        nodeData.setLength(0);
        if (depth == 2) {
            record = new ArrayList<>();
            parsedData.add(record);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (depth >= 2 && record != null) {
            record.add(nodeData.toString());
        }
        nodeData.setLength(0);
        depth--;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }
}
