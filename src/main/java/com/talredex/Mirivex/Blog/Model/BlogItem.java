/*
 * A data holder for one blog entry: String fields with getters and setters, plus a showImage flag.
 * Each String field starts as "", but the setters store whatever they are given, null included, so
 * a getter returns "" only until its setter is called.
 */
package com.talredex.Mirivex.Blog.Model;

/**
 * One item of the blog's RSS feed. Text fields are "" until the feed sets them.
 */
public class BlogItem {

    /**
     * Starting at "" means an item the feed never filled returns empty text rather than null.
     */
    private String title = "";
    private String description = "";
    private String link = "";
    private String author = "";
    private String pubDate = "";
    /**
     * Only stored and returned here; nothing in this class computes it from pubDate.
     */
    private String diffTime = "";
    private String content = "";
    private String category = "";
    private String iservGUID = "";
    private String imageURL = "";
    /**
     * Starts false until setShowImage is called.
     */
    private boolean showImage;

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(String diffTime) {
        this.diffTime = diffTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The accessors are spelled getiservGUID and setiservGUID, with a lowercase i, and callers
     * must use that spelling.
     */
    public String getiservGUID() {
        return iservGUID;
    }

    public void setiservGUID(String iservGUID) {
        this.iservGUID = iservGUID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }
}
