/*
 * Holds one calendar event: text fields, the feed's time strings, and parsed Date fields. Nothing
 * here derives a Date from its string or checks that the two agree; each is stored exactly as set.
 */
package com.talredex.Mirivex.Calendar.Model;

import java.util.Date;

/**
 * One event of the calendar feed. The all-day flag is the feed's text: "1" all day, "3" no time
 * shown, anything else a timed event.
 */
public class CalendarEvent {

    /**
     * The text fields start as "", while categoryId, utcTime, eventTime, eventendTime, pubTime and
     * the three Dates start as null.
     */
    private String title = "";
    private String schoolName = "";
    private String description = "";
    private String url = "";
    private String location = "";
    private String guid = "";
    private String categoryId;
    private String eventTimeOverride = "";
    private String utcTime;
    private String eventTime;
    private String eventendTime;
    private String allday = "";
    private String pubTime;
    private Date date;
    private Date endDate;
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getEventTimeOverride() {
        return eventTimeOverride;
    }

    public void setEventTimeOverride(String eventTimeOverride) {
        // Null is turned into "", so getEventTimeOverride never returns null. The other text
        // setters do not do this.
        this.eventTimeOverride = eventTimeOverride == null ? "" : eventTimeOverride;
    }

    /**
     * Returns null until setUTCTime is called.
     */
    public String getUTCTime() {
        return utcTime;
    }

    public void setUTCTime(String utcTime) {
        this.utcTime = utcTime;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventendTime() {
        return eventendTime;
    }

    public void setEventendTime(String eventendTime) {
        this.eventendTime = eventendTime;
    }

    public String getAllday() {
        return allday;
    }

    public void setAllday(String allday) {
        // Because null becomes "" here and the field starts as "", getAllday never returns null,
        // and callers can compare it without a null check. An event set with null reads "" and so
        // counts as a timed event.
        this.allday = allday == null ? "" : allday;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        // The caller's Date object itself is kept, not a copy, so changing it later changes this
        // event's date too.
        this.date = date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }
}
