/*
 * Receives SAX events: startElement opens a counselor or a search row and empties the text buffer,
 * characters collects text, and endElement hands the trimmed text to whichever object is open or
 * else to a top-level setting. A counselor or search row is added to its list only at its own
 * closing tag. The getters are meant to be read after parsing ends.
 */
package com.talredex.Mirivex.Admissions.Counselor.Parser;

import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Model.SearchData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the counselor feed and of the counselor search: the counselors, whether the search
 * bar and the custom search show, the custom search's label and rows, and whether a counselor opens
 * on the bio side first.
 */
public class CounselorFeedParser extends DefaultHandler {

    private static final String TAG = "CounselorFeedParser";

    /**
     * Collects text across several characters calls, since a parser may split one value into
     * chunks.
     */
    private final StringBuilder nodeData = new StringBuilder();
    private final ArrayList<Counselor> counselors = new ArrayList<>();
    private final ArrayList<SearchData> customSearchData = new ArrayList<>();
    private Counselor counselor;
    private SearchData searchData;
    /**
     * True unless the feed says otherwise, so the search bar shows when the tag is missing; the
     * other flags default to false.
     */
    private boolean searchEnabled = true;
    private boolean customSearchEnabled;
    private String customSearchLabel = "";
    private boolean detailFirst;

    /**
     * The tag name: localName, or qName when the parser does not read namespaces.
     */
    private static String tagName(String localName, String qName) {
        return localName == null || localName.isEmpty() ? qName : localName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = tagName(localName, qName);
        if (name.equalsIgnoreCase("COUNSELOR")) {
            counselor = new Counselor();
        } else if (name.equalsIgnoreCase("SEARCHDATA")) {
            searchData = new SearchData();
        }
        // Emptied at every start tag so text before a child element does not end up in the child's
        // value.
        nodeData.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = tagName(localName, qName);
        // Trimmed so surrounding whitespace and line breaks in the XML do not reach the stored
        // values.
        String value = nodeData.toString().trim();
        try {
            if (name.equalsIgnoreCase("COUNSELOR")) {
                // A closing tag with no matching opening tag adds nothing.
                if (counselor != null) {
                    counselors.add(counselor);
                }
                counselor = null;
            } else if (name.equalsIgnoreCase("SEARCHDATA")) {
                if (searchData != null) {
                    customSearchData.add(searchData);
                }
                searchData = null;
            } else if (searchData != null) {
                if (name.equalsIgnoreCase("ID")) {
                    // A non-numeric ID such as "abc" throws, is logged below, and the row keeps id
                    // 0 but is still added at its closing tag.
                    searchData.setId(Integer.parseInt(value));
                } else if (name.equalsIgnoreCase("VALUE")) {
                    searchData.setValue(value);
                }
            } else if (counselor != null) {
                if (name.equalsIgnoreCase("ID")) {
                    counselor.setId(value);
                } else if (name.equalsIgnoreCase("ISERVGUID")) {
                    counselor.setIServGUID(value);
                } else if (name.equalsIgnoreCase("FULLNAME")) {
                    counselor.setFullName(value);
                } else if (name.equalsIgnoreCase("TITLE")) {
                    counselor.setTitle(value);
                } else if (name.equalsIgnoreCase("EMAIL")) {
                    counselor.setEmail(value);
                } else if (name.equalsIgnoreCase("PHONE")) {
                    counselor.setPhone(value);
                } else if (name.equalsIgnoreCase("LINK")) {
                    counselor.setLink(value);
                } else if (name.equalsIgnoreCase("DETAILS")) {
                    counselor.setDetails(value);
                } else if (name.equalsIgnoreCase("IMGLARGE")) {
                    counselor.setImgLarge(value);
                } else if (name.equalsIgnoreCase("IMGPROFILE")) {
                    counselor.setImgProfile(value);
                }
            } else if (name.equalsIgnoreCase("SEARCHENABLED")) {
                searchEnabled = isTrue(value);
            } else if (name.equalsIgnoreCase("CUSTOMSEARCHENABLED")) {
                customSearchEnabled = isTrue(value);
            } else if (name.equalsIgnoreCase("CUSTOMSEARCHLABEL")) {
                customSearchLabel = value;
            } else if (name.equalsIgnoreCase("DETAILFIRST")) {
                detailFirst = isTrue(value);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "endElement " + name, e);
        }
        // Emptied again so a parent's text after a child holds only what follows the child's
        // closing tag.
        nodeData.setLength(0);
    }

    private static boolean isTrue(String value) {
        // "true" in any case and "1" count as true; "yes", "0" or "" count as false.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        nodeData.append(ch, start, length);
    }

    /**
     * The getters return the parser's own lists, not copies.
     */
    public ArrayList<Counselor> getCounselors() {
        return counselors;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isCustomSearchEnabled() {
        return customSearchEnabled;
    }

    public String getCustomSearchLabel() {
        return customSearchLabel;
    }

    public ArrayList<SearchData> getCustomSearchData() {
        return customSearchData;
    }

    public boolean isDetailFirst() {
        return detailFirst;
    }
}
