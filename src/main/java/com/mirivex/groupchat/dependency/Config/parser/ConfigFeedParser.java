/*
 * Turns the config XML, read through SAX callbacks, into one ConfigData plus colour, gradient and
 * text tables, then publishes them to the whole process. startDocument resets all per-document
 * fields. startElement reads the attribute-only elements and the name of each TEXT. characters
 * collects text, and endElement stores the trimmed text of the leaf elements. Only endDocument
 * writes shared state (the static parsedData, ApplicationController's static fields and
 * ThemeManager), so a parse that throws before the end of the document leaves the previous config
 * in place. The Parcelable and cache members return fixed values, because nothing is parcelled or
 * cached here.
 */
package com.mirivex.groupchat.dependency.Config.parser;

import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mirivex.groupchat.dependency.Common.Parser.BaseParser;
import com.mirivex.groupchat.dependency.Config.Model.ConfigData;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.Config.Model.Modules;
import com.talredex.Mirivex.ThemeManager.ThemeManager;

import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Parses the app's config feed (CONFIG: PRIMARYUI, SECONDARYUI, GAACCOUNTCODE, ISD, DISTRICT,
 * GROUPS, MODULES/MODULE, BOTTOMBAR/BUTTON, THEME/COLOR and TEXT). At the end of the document the
 * result becomes the process-wide config: ApplicationController's config fields and ThemeManager's
 * values are set from it, and every parser's getParsedData returns it.
 */
public class ConfigFeedParser extends BaseParser {
    private static final String TAG = "ConfigFeedParser";

    /**
     * Static, so every instance sees the result of the last parse that reached endDocument, and
     * only endDocument assigns it.
     */
    private static ConfigData parsedData;

    /**
     * These per-document fields are re-created or reset in startDocument, so one parser object can
     * read a later document without carrying over old values.
     */
    private ConfigData data;
    /**
     * Cleared at every element start and end, so at endElement it holds only the text directly
     * inside a leaf element.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * The name attribute of the open TEXT element, held until its endElement pairs it with the
     * element's text.
     */
    private String textName;
    /**
     * Keyed by the COLOR name attribute, and gradients uses the same keys; both maps are handed to
     * ThemeManager as they stand.
     */
    private HashMap<String, Integer> colors;
    private HashMap<String, Integer> gradients;
    private HashMap<String, String> texts;
    private boolean isDistrictApp;
    private String districtSchoolId;
    private boolean hasCategory;
    private boolean isEventDistrict;
    private boolean isGroupFlagOn;
    private String groupAppType;
    private String membersGroupId;

    /**
     * The config of the last feed parsed in this process, or null before the first.
     */
    public ConfigData getParsedData() {
        return parsedData;
    }

    @Override
    public void startDocument() {
        data = new ConfigData();
        colors = new HashMap<>();
        gradients = new HashMap<>();
        texts = new HashMap<>();
        isDistrictApp = false;
        // These defaults apply when the feed has no DISTRICT or GROUPS element: flags off, ids
        // "0", and membersGroupId null.
        districtSchoolId = "0";
        hasCategory = false;
        isEventDistrict = false;
        isGroupFlagOn = false;
        groupAppType = "0";
        membersGroupId = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Dropping the whitespace between tags here means a leaf element's text starts empty.
        text.setLength(0);
        // Matches on localName, so the SAX parser must deliver local names (namespace-aware
        // parsing); qName is not consulted.
        switch (localName) {
            case "DISTRICT":
                // isOn accepts "1" or "true" in any letter case, and a missing attribute (null)
                // counts as off.
                isDistrictApp = isOn(attributes.getValue("isDistrict"));
                districtSchoolId = value(attributes, "schoolId", "0");
                hasCategory = isOn(attributes.getValue("hasCategory"));
                isEventDistrict = isOn(attributes.getValue("isEventDistrict"));
                break;
            case "GROUPS":
                isGroupFlagOn = isOn(attributes.getValue("groupFlag"));
                groupAppType = value(attributes, "appType", "0");
                // Left null when absent, unlike the "0" fallback of the other ids.
                membersGroupId = attributes.getValue("membersGroupId");
                break;
            case "MODULE":
                Modules module = new Modules();
                // Modules are appended in document order. A missing or non-numeric id becomes 0,
                // and a missing or non-numeric submoduleId becomes 9999.
                module.setModuleId(number(attributes.getValue("id"), 0));
                module.setTitle(value(attributes, "title", ""));
                module.setIcon(value(attributes, "icon", ""));
                // Security is stored as given and may be null.
                module.setSecurity(attributes.getValue("security"));
                module.setSubmoduleId(number(attributes.getValue("submoduleId"), 9999));
                module.setLink(value(attributes, "link", ""));
                data.getModules().add(module);
                break;
            case "BUTTON":
                Buttons button = new Buttons();
                // A button with no usable type gets -1.
                button.setType(number(attributes.getValue("type"), -1));
                button.setOrder(number(attributes.getValue("order"), 0));
                button.setText(value(attributes, "text", ""));
                button.setIcon(value(attributes, "icon", ""));
                button.setLink(value(attributes, "link", ""));
                button.setSecurity(attributes.getValue("security"));
                // A missing or unparsable dupmoduleId falls back to 46. lastUpdated uses the long
                // overload, so values beyond int range are kept whole.
                button.setDupmoduleId(number(attributes.getValue("dupmoduleId"), 46));
                button.setSubmoduleId(number(attributes.getValue("submoduleId"), 0));
                button.setAutoscroll(number(attributes.getValue("autoscroll"), 0));
                button.setLastUpdated(number(attributes.getValue("lastUpdated"), 0L));
                data.getButtons().add(button);
                break;
            case "COLOR":
                String name = attributes.getValue("name");
                // A colour is recorded only when it has a name and its value parses. A later COLOR
                // with the same name replaces the earlier entry, and the gradient is read only for
                // a recorded colour.
                Integer color = color(attributes.getValue("value"));
                if (name != null && color != null) {
                    colors.put(name, color);
                    Integer gradient = color(attributes.getValue("gradient"));
                    if (gradient != null) {
                        gradients.put(name, gradient);
                    }
                }
                break;
            case "TEXT":
                // A null name is allowed here, and endElement then discards that element's text.
                textName = attributes.getValue("name");
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node across several calls, so chunks are appended rather than
        // assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Trimmed, so indentation around leaf text is dropped; an empty element sets "".
        String value = text.toString().trim();
        switch (localName) {
            case "PRIMARYUI":
                data.setPrimaryUI(value);
                break;
            case "SECONDARYUI":
                data.setSecondaryUI(value);
                break;
            case "GAACCOUNTCODE":
                data.setGaAccountCode(value);
                break;
            case "ISD":
                data.setIsd(value);
                break;
            case "TEXT":
                if (textName != null) {
                    texts.put(textName, value);
                }
                textName = null;
                break;
            default:
                break;
        }
        // Cleared so that a parent's closing tag does not see its last child's text.
        text.setLength(0);
    }

    @Override
    public void endDocument() {
        // The ConfigData object is shared, not copied, so parsedData and ApplicationController
        // refer to the same instance.
        parsedData = data;
        ApplicationController.primaryUI = data.getPrimaryUI();
        ApplicationController.secondaryUI = data.getSecondaryUI();
        ApplicationController.gaAccountId = data.getGaAccountCode();
        // The same ArrayList object as parsedData's buttons, so a change to one shows in the
        // other.
        ApplicationController.bottomBarButtons = data.getButtons();
        ApplicationController.isDistrictApp = isDistrictApp;
        ApplicationController.DistrictSchoolId = districtSchoolId;
        ApplicationController.hasCategory = hasCategory;
        ApplicationController.isEventDistrict = isEventDistrict;
        ApplicationController.isGroupFlagOn = isGroupFlagOn;
        ApplicationController.groupAppType = groupAppType;
        ApplicationController.membersGroupId = membersGroupId;
        // startDocument builds new maps, so a later parse does not alter the maps handed over
        // here.
        ThemeManager.setTheme(colors, gradients, texts);
        Timber.tag(TAG).d("Config: ui %s/%s, %d modules, %d buttons", data.getPrimaryUI(), data.getSecondaryUI(),
                data.getModules().size(), data.getButtons().size());
    }

    private static boolean isOn(String value) {
        // Null-safe: both "1".equals(null) and "true".equalsIgnoreCase(null) are false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static String value(Attributes attributes, String name, String fallback) {
        String value = attributes.getValue(name);
        // An attribute that is present but empty returns "", not the fallback.
        return value == null ? fallback : value;
    }

    private static int number(String value, int fallback) {
        // Parses as a long and then narrows, keeping the low 32 bits: "4294967297" gives 1.
        return (int) number(value, (long) fallback);
    }

    private static long number(String value, long fallback) {
        try {
            // Null or "" gives the fallback. Surrounding spaces are trimmed, and other non-numeric
            // text such as "12a" or "1.5" reaches the catch and also gives the fallback.
            return TextUtils.isEmpty(value) ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Integer color(String value) {
        try {
            // Color.parseColor takes forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on text it cannot read. Such a colour is logged and
            // skipped, and empty input gives null without a log.
            return TextUtils.isEmpty(value) ? null : Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            Timber.tag(TAG).d("Bad colour %s", value);
            return null;
        }
    }

    @Override
    public ParcelType getParcelType() {
        // Reports a single model, but getModelData returns null; the parsed result is read through
        // getParsedData.
        return ParcelType.TYPE_PARCELABLE;
    }

    @Override
    public boolean isToCache() {
        // The config is kept in memory for the process, not in a cache file.
        return false;
    }

    @Override
    public Parcelable.Creator getModelCreator() {
        // The creator, the model and the list are all null here, and setModelData ignores its
        // argument, because nothing is parcelled.
        return null;
    }

    @Override
    public Parcelable getModelData() {
        return null;
    }

    @Override
    public void setModelData(Parcelable modelData) {
    }

    @Override
    public List<? extends Parcelable> getModelList() {
        return null;
    }

    @Override
    public String getCacheFileName() {
        // A name is returned even though isToCache is false.
        return "Config";
    }
}
