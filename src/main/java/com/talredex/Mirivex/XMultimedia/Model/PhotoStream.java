/*
 * Holds the parsed photostream: a list of category feeds, each with its own images, plus one flat
 * list of every image. PhotoStreamParser adds each image to both lists as it closes, so the flat
 * list follows document order and holds the same Image objects as the feeds. The lookup methods
 * walk the feeds in order and return the first match, or null when none matches.
 */
package com.talredex.Mirivex.XMultimedia.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The photostream feed: its category feeds (Instagram, SmugMug, Flickr, image albums) and all
 * their images together.
 */
public class PhotoStream {

    /** The values of R.string.imagetype and R.string.flickrtype. */
    public static final String IMAGE_TYPE = "images";
    public static final String FLICKR_TYPE = "flickr";

    private final List<Feed> feeds = new ArrayList<>();
    /**
     * Shares its Image objects with the feeds' lists, so a change made to an image through either
     * list shows in both.
     */
    private final List<Image> images = new ArrayList<>();

    public List<Feed> getFeeds() {
        return feeds;
    }

    /**
     * Every image of every feed, in feed order.
     */
    public List<Image> getImages() {
        return images;
    }

    public Feed getFeedById(String id) {
        for (Feed feed : feeds) {
            // The id must match exactly and case-sensitively, unlike name and type below; a null
            // id matches no feed.
            if (feed.getId().equals(id)) {
                return feed;
            }
        }
        return null;
    }

    public Feed getFeedByName(String name) {
        for (Feed feed : feeds) {
            // Ignores case; when two feeds share a name, the first one wins.
            if (feed.getName().equalsIgnoreCase(name)) {
                return feed;
            }
        }
        return null;
    }

    public Feed getFeedByType(String type) {
        for (Feed feed : feeds) {
            if (feed.getType().equalsIgnoreCase(type)) {
                return feed;
            }
        }
        return null;
    }

    public Feed getImageFeed() {
        // A feed of type "Images" matches too, since the comparison ignores case.
        return getFeedByType(IMAGE_TYPE);
    }

    public Feed getFlickrFeed() {
        return getFeedByType(FLICKR_TYPE);
    }

    /**
     * One category of the photostream.
     */
    public static class Feed {

        private String id = "";
        private String name = "";
        private String type = "";
        /**
         * Final, and filled through getImages by the parser.
         */
        private final List<Image> images = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Image> getImages() {
            return images;
        }
    }

    /**
     * A photo: thumbnail and large URL, and for Instagram its caption and the link to the post.
     */
    public static class Image {

        private String highResURL = "";
        private String lowResURL = "";
        private String caption = "";
        private String imageLink = "";

        public String getHighResURL() {
            return highResURL;
        }

        public void setHighResURL(String highResURL) {
            this.highResURL = highResURL;
        }

        public String getLowResURL() {
            return lowResURL;
        }

        public void setLowResURL(String lowResURL) {
            this.lowResURL = lowResURL;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getImageLink() {
            return imageLink;
        }

        public void setImageLink(String imageLink) {
            this.imageLink = imageLink;
        }
    }
}
