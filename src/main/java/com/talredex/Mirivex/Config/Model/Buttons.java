/*
 * Holds one parsed button as plain fields with getters and setters. Nothing here checks the
 * values, so type, order and the ids are whatever the parser set.
 */
package com.talredex.Mirivex.Config.Model;

/**
 * One bottom-bar button of the config feed: its type (what it opens), slot order 1 to 5, label,
 * icon name, link and security, and the module ids it passes on.
 */
public class Buttons {
    /**
     * Type and order start at 0 until set, which lies outside the 1 to 5 slot range.
     */
    private int type;
    private int order;
    /**
     * Text, icon and link start as empty strings, so reading them before the parser sets them
     * gives "" rather than null; security has no such default and starts null.
     */
    private String text = "";
    private String icon = "";
    private String link = "";
    private String security;
    /**
     * Starts at 46, unlike the other int fields, which start at 0, so a button whose feed entry
     * sets no value still carries 46.
     */
    private int dupmoduleId = 46;
    private int submoduleId;
    private int autoscroll;
    private long lastUpdated;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getDupmoduleId() {
        return dupmoduleId;
    }

    public void setDupmoduleId(int dupmoduleId) {
        this.dupmoduleId = dupmoduleId;
    }

    public int getSubmoduleId() {
        return submoduleId;
    }

    public void setSubmoduleId(int submoduleId) {
        this.submoduleId = submoduleId;
    }

    public int getAutoscroll() {
        return autoscroll;
    }

    public void setAutoscroll(int autoscroll) {
        this.autoscroll = autoscroll;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
