package com.talredex.Mirivex.XCampusMap.Model;

import com.mirivex.groupchat.mvp.data.ListItem;

/**
 * A section header of the building list, e.g. "A".
 */
public class ListSection implements ListItem {

    private final String sectionChar;

    public ListSection(String sectionChar) {
        this.sectionChar = sectionChar;
    }

    public String getSectionChar() {
        return sectionChar;
    }
}
