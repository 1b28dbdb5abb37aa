/*
 * Holds one video's fields as strings only, counts and rating included, so they are shown as
 * received without any parsing. The initial values are what a video keeps when VideoFeedParser
 * finds an element missing or empty: empty text, "0" for the three counts and the "NotThere"
 * rating.
 */
package com.talredex.Mirivex.XMultimedia.Model;

/**
 * A video of a YouTube or Vimeo list feed, with what DetailVideo shows of it. A video without a
 * rating has "NotThere" as its rating.
 */
public class Video {

    private String title = "";
    private String description = "";
    private String thumbnail = "";
    private String largeThumbnail = "";
    private String rating = "NotThere";
    private String url = "";
    /**
     * Text, not a number: VideoList appends it to the views label unchanged, so "0" shows as "0
     * views" when the label reads that way.
     */
    private String views = "0";
    private String likes = "0";
    private String dislikes = "0";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLargeThumbnail() {
        return largeThumbnail;
    }

    public void setLargeThumbnail(String largeThumbnail) {
        this.largeThumbnail = largeThumbnail;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }
}
