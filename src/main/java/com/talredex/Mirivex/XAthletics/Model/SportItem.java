package com.talredex.Mirivex.XAthletics.Model;

/**
 * One row of a sport's news, schedule, roster, photo or directions feed: a headline, a game, a
 * player, a photo or a venue, told apart only by which fields the feed fills.
 */
public class SportItem {

    private String title = "";
    private String subtitle = "";
    private String date = "";
    private String description = "";
    private String imageURL = "";
    private String link = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
