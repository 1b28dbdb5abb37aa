/*
 * Holds the parsed multimedia feed as a list of hub entries, each with its own images, media items
 * and news items. MultimediaFeedParser fills it by adding to the lists the getters return. Feed,
 * Image and Media implement Parcelable, so an entry and everything under it can travel between
 * screens in an Intent or Bundle. Every string field and list starts empty, so an entry whose XML
 * lacked a value still returns a non-null default.
 */
package com.talredex.Mirivex.XMultimedia.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talredex.Mirivex.NewsFeedParser.Model.NewsItem;

import java.util.ArrayList;

/**
 * The multimedia feed: one Feed per entry of the multimedia hub.
 */
public class MultimediaFeed {

    /**
     * Final and returned as is; callers add entries to it rather than replacing it.
     */
    private final ArrayList<Feed> feeds = new ArrayList<>();

    /**
     * MultimediaFeedParser adds each entry here when its FEED element closes.
     */
    public ArrayList<Feed> getFeeds() {
        return feeds;
    }

    /**
     * One hub entry. Its type (images, flickr, youtube, vimeo, instagram, smugmug, facebook,
     * twitter, link, Media, News, References or Module) says which screen opens it; image entries
     * carry their images, "Media" entries their media and "News" entries their news items.
     */
    public static class Feed implements Parcelable {

        /**
         * Filled from the FEED attributes; FlickrFeedParser instead sets defaultID "1" and ID
         * "flickr" on the entry it builds.
         */
        private String ID = "";
        private String defaultID = "";
        private String type = "";
        private String name = "";
        private String URL = "";
        private String mid = "";
        private String icon = "";
        /**
         * getImages returns this list itself, so additions made through it change the entry; the
         * Parcel constructor replaces it with a newly built list.
         */
        private ArrayList<Image> images = new ArrayList<>();
        private ArrayList<Media> medias = new ArrayList<>();
        private ArrayList<NewsItem> news = new ArrayList<>();

        public Feed() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, seven strings and then
         * the image, media and news lists; changing one side without the other shifts every later
         * field.
         */
        protected Feed(Parcel in) {
            ID = in.readString();
            defaultID = in.readString();
            type = in.readString();
            name = in.readString();
            URL = in.readString();
            mid = in.readString();
            icon = in.readString();
            // createTypedArrayList builds each element through its type's CREATOR, so NewsItem has
            // to be Parcelable for an entry to travel.
            images = in.createTypedArrayList(Image.CREATOR);
            medias = in.createTypedArrayList(Media.CREATOR);
            news = in.createTypedArrayList(NewsItem.CREATOR);
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getDefaultID() {
            return defaultID;
        }

        public void setDefaultID(String defaultID) {
            this.defaultID = defaultID;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public ArrayList<Media> getMedias() {
            return medias;
        }

        public ArrayList<NewsItem> getNews() {
            return news;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order matters: the Parcel constructor reads these back one by one with no names, so
            // a new field must be added at the same place on both sides.
            dest.writeString(ID);
            dest.writeString(defaultID);
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(URL);
            dest.writeString(mid);
            dest.writeString(icon);
            // writeTypedList writes each element's own fields, and reading builds new objects from
            // them.
            dest.writeTypedList(images);
            dest.writeTypedList(medias);
            dest.writeTypedList(news);
        }

        @Override
        public int describeContents() {
            // Zero because no field holds a file descriptor.
            return 0;
        }

        /**
         * Android looks up this public static field by name to rebuild Feed objects from a Parcel,
         * whether alone or inside a typed list.
         */
        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            @Override
            public Feed createFromParcel(Parcel in) {
                return new Feed(in);
            }

            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }
        };
    }

    /**
     * An image of an image entry: the thumbnail shown in the grid and the large one for the
     * viewer.
     */
    public static class Image implements Parcelable {

        private String highResURL = "";
        private String lowResURL = "";

        public Image() {
        }

        /**
         * Same order as writeToParcel below: high-resolution URL first, then low.
         */
        protected Image(Parcel in) {
            highResURL = in.readString();
            lowResURL = in.readString();
        }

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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(highResURL);
            dest.writeString(lowResURL);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * A playable item of a "Media" entry: its title and the URL of the audio or video file.
     */
    public static class Media implements Parcelable {

        private String title = "";
        private String url = "";

        public Media() {
        }

        /**
         * Title then URL, matching writeToParcel below.
         */
        protected Media(Parcel in) {
            title = in.readString();
            url = in.readString();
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };
    }
}
