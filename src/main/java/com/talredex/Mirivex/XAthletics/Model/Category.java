/*
 * Plain record of one sport from the category feed: its name, its id and four screen flags, set by
 * CategoryFeedParser. Every flag starts false, so a screen stays off unless the parser enables it.
 */
package com.talredex.Mirivex.XAthletics.Model;

/**
 * A sport of the athletics category feed and which of its screens (news, schedule, roster,
 * photos) are enabled.
 */
public class Category {

    /**
     * Taken from the element's trimmed text, not from an attribute.
     */
    private String name;
    /**
     * Kept as text, just as the feed attribute gives it; null when the attribute is absent.
     */
    private String sportID;
    /**
     * Each flag is true only when its feed attribute is exactly 1.
     */
    private boolean newsEnabled;
    private boolean scheduleEnabled;
    private boolean rosterEnabled;
    private boolean imageGridEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSportID() {
        return sportID;
    }

    public void setSportID(String sportID) {
        this.sportID = sportID;
    }

    public boolean isNewsEnabled() {
        return newsEnabled;
    }

    public void setNewsEnabled(boolean newsEnabled) {
        this.newsEnabled = newsEnabled;
    }

    public boolean isScheduleEnabled() {
        return scheduleEnabled;
    }

    public void setScheduleEnabled(boolean scheduleEnabled) {
        this.scheduleEnabled = scheduleEnabled;
    }

    public boolean isRosterEnabled() {
        return rosterEnabled;
    }

    public void setRosterEnabled(boolean rosterEnabled) {
        this.rosterEnabled = rosterEnabled;
    }

    public boolean isImageGridEnabled() {
        return imageGridEnabled;
    }

    public void setImageGridEnabled(boolean imageGridEnabled) {
        this.imageGridEnabled = imageGridEnabled;
    }
}
