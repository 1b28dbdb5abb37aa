/*
 * Holds one station as the radio feed describes it. The activity reads its title and URL for the
 * list and for playback, and notification extras carry the title, URL and image name back into a
 * new instance.
 */
package com.talredex.Mirivex.Radio.Model;

/**
 * One radio station of the radio feed (a RADIO element read by RadioFeedParser).
 */
public class RadioDetails {

    private String guid;
    /**
     * The flag is only stored here; the activity takes the first station of the parsed list as its
     * starting one.
     */
    private boolean isDefault;
    private String title;
    private String url;
    private String imageName;
    private String logoToken;
    private String imageToken;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setLogoToken(String logoToken) {
        this.logoToken = logoToken;
    }

    public void setImageToken(String imageToken) {
        this.imageToken = imageToken;
    }
}
