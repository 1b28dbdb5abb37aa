package com.mirivex.groupchat.subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A reader of iCalendar (.ics, RFC 5545) text: components (BEGIN:X ... END:X, nested) with their
 * properties ("NAME;PARAM=v:value"). Folded lines (continued by a leading space or tab) are joined;
 * values are kept as written.
 */
public class ICalendar {

    /**
     * The text is not iCalendar: no BEGIN line, an END without its BEGIN, or a component left open.
     */
    public static class FormatException extends Exception {

        public FormatException(String message) {
            super(message);
        }
    }

    /**
     * One property line: its name and value (its parameters are not kept).
     */
    public static class Property {

        private final String name;
        private final String value;

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A component (VCALENDAR, VEVENT, ...) with its properties and nested components.
     */
    public static class Component {

        private final String name;
        private final Component parent;
        private final Map<String, List<Property>> properties = new LinkedHashMap<>();
        private List<Component> children;

        public Component(String name, Component parent) {
            this.name = name;
            this.parent = parent;
        }

        public String getName() {
            return name;
        }

        Component getParent() {
            return parent;
        }

        /**
         * The nested components in order, or null when there are none.
         */
        public List<Component> getComponents() {
            return children;
        }

        /**
         * The properties of that name in order, or null when there is none.
         */
        public List<Property> getProperties(String name) {
            return properties.get(name);
        }

        void addChild(Component child) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }

        void addProperty(Property property) {
            List<Property> list = properties.get(property.getName());
            if (list == null) {
                list = new ArrayList<>();
                properties.put(property.getName(), list);
            }
            list.add(property);
        }
    }

    /**
     * Reads the text into its outermost component (normally VCALENDAR).
     */
    public static Component parseCalendar(String text) throws FormatException {
        Component root = null;
        Component current = null;
        for (String line : unfold(text)) {
            if (line.isEmpty()) {
                continue;
            }
            Property property = parseLine(line);
            if ("BEGIN".equalsIgnoreCase(property.getName())) {
                Component component = new Component(property.getValue().toUpperCase(), current);
                if (current != null) {
                    current.addChild(component);
                } else if (root == null) {
                    root = component;
                } else {
                    throw new FormatException("Second top-level component: " + component.getName());
                }
                current = component;
            } else if ("END".equalsIgnoreCase(property.getName())) {
                if (current == null || !current.getName().equalsIgnoreCase(property.getValue())) {
                    throw new FormatException("Unexpected END:" + property.getValue());
                }
                current = current.getParent();
            } else if (current != null) {
                current.addProperty(property);
            } else {
                throw new FormatException("Property outside a component: " + line);
            }
        }
        if (root == null) {
            throw new FormatException("No BEGIN line");
        }
        if (current != null) {
            throw new FormatException("Component not ended: " + current.getName());
        }
        return root;
    }

    /**
     * The logical lines: CRLF or LF ends a line, and a line starting with a space or tab continues
     * the previous one (without that first character).
     */
    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = null;
        for (String raw : text.split("\r?\n", -1)) {
            if (line != null && !raw.isEmpty() && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
                line.append(raw, 1, raw.length());
            } else {
                if (line != null) {
                    lines.add(line.toString());
                }
                line = new StringBuilder(raw);
            }
        }
        if (line != null) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * "NAME;P1=a;P2=\"b:c\":value": the name ends at the first ';' or ':', the value starts after the
     * first ':' outside double quotes.
     */
    private static Property parseLine(String line) throws FormatException {
        int colon = -1;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                colon = i;
                break;
            }
        }
        if (colon < 0) {
            throw new FormatException("No ':' in line: " + line);
        }
        String name = line.substring(0, colon).split(";", 2)[0].trim().toUpperCase();
        return new Property(name, line.substring(colon + 1));
    }
}
