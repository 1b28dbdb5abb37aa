/*
 * Builds a SubModuleData from a sub-module feed as SAX events arrive. startElement reads
 * everything from attributes: SUBMODULES sets the header flag and current campus, and each
 * SUBMODULE becomes a SubModule appended in document order. CAMPUS opens a campus whose name is
 * the element's text, and the campus is added when its end tag arrives. Missing or malformed
 * attributes become defaults through text, flag and number rather than errors.
 */
package com.talredex.Mirivex.SubModuleConfig.Parser;

import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.XAthletics.Model.Campus;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a module's sub-module feed:
 * <pre>
 * &lt;SUBMODULES removeHeader="0" curCampus="0"&gt;
 *   &lt;CAMPUS id="1"&gt;North&lt;/CAMPUS&gt;
 *   &lt;SUBMODULE id="201" codeSegmentId="201" code="alumni_news" group="list" enabled="1"
 *       title="News" feedUrl="" param="12" imageName="" imageUrl="" external="0"
 *       initialCategory="0" feedType="Feed" type="Email"/&gt;
 * &lt;/SUBMODULES&gt;
 * </pre>
 * Element names are matched on the local name, or the qualified one when the parser is not
 * namespace aware.
 */
public class SubModuleFeedParser extends DefaultHandler {

    private SubModuleData data = new SubModuleData();
    /**
     * The campus whose end tag is awaited; null between CAMPUS elements.
     */
    private Campus campus;
    private final StringBuilder text = new StringBuilder();

    public SubModuleData getData() {
        return data;
    }

    @Override
    public void startDocument() {
        // Each document gets new data, so a parser reused for another download starts empty.
        data = new SubModuleData();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        // Cleared at each start tag, so a campus name holds only the text after its CAMPUS tag.
        text.setLength(0);
        if (name.equalsIgnoreCase("SUBMODULES")) {
            data.setRemoveHeader(flag(attributes.getValue("removeHeader")));
            data.setCurCampus(number(attributes.getValue("curCampus")));
        } else if (name.equalsIgnoreCase("CAMPUS")) {
            campus = new Campus();
            campus.setCampusID(attributes.getValue("id"));
        } else if (name.equalsIgnoreCase("SUBMODULE")) {
            SubModuleData.SubModule subModule = new SubModuleData.SubModule();
            subModule.setSubModuleID(number(attributes.getValue("id")));
            subModule.setCodeSegmentID(number(attributes.getValue("codeSegmentId")));
            subModule.setCodeIdentifier(text(attributes.getValue("code")));
            subModule.setTitle(text(attributes.getValue("title")));
            subModule.setFeedURL(text(attributes.getValue("feedUrl")));
            subModule.setParam(text(attributes.getValue("param")));
            subModule.setImageName(text(attributes.getValue("imageName")));
            subModule.setImageURL(text(attributes.getValue("imageUrl")));
            subModule.setFeedType(text(attributes.getValue("feedType")));
            subModule.setSubModuleType(text(attributes.getValue("type")));
            // Without a group attribute the entry keeps its default "list" group.
            if (attributes.getValue("group") != null) {
                subModule.setGroup(attributes.getValue("group"));
            }
            // A missing enabled attribute means enabled; "0", or any value other than "1" or
            // "true", disables the entry.
            subModule.setEnabled(attributes.getValue("enabled") == null || flag(attributes.getValue("enabled")));
            subModule.setExternal(flag(attributes.getValue("external")));
            subModule.setIsInitialCategory(flag(attributes.getValue("initialCategory")));
            data.getSubModules().add(subModule);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        // The campus is added only here, once its name is known; the null check ignores a closing
        // tag with no open campus.
        if (name.equalsIgnoreCase("CAMPUS") && campus != null) {
            campus.setCampusName(text.toString().trim());
            data.getCampusList().add(campus);
            campus = null;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * True only for "1" or for "true" in any case, e.g. "TRUE" is true but "yes" and null are
     * false.
     */
    private static boolean flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Parses a trimmed integer, e.g. " 12 " gives 12; null or text such as "12a" gives 0.
     */
    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
