/*
 * Holds one parsed feed item and passes it between Android components as a Parcelable. Title and
 * link default to empty strings and the attachments to an empty list. Items are built through
 * setters, as NewsFeedParser does, and rebuilt from a parcel by the protected constructor. That
 * constructor must read the fields in the order writeToParcel writes them. Attachment is a nested
 * Parcelable holding a name and a URL, written as a typed list inside the item's parcel.
 */
package com.talredex.Mirivex.NewsFeedParser.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a news-style feed: a link (the links feed) or a bulletin (the bulletins feed).
 */
public class NewsItem implements Parcelable {

    /**
     * Title and link start empty rather than null. A setter can still store null in them.
     */
    private String title = "";
    private String link = "";
    private String description;
    private String shortdescription;
    private String pubDate;
    private String category;
    private String iServGUID;
    private String imageURL;
    /**
     * Starts as an empty list. If null is set through setAttachment, writeTypedList writes it as
     * null and the parcel constructor reads it back as null.
     */
    private List<Attachment> attachment = new ArrayList<>();
    private int autoscroll;
    private boolean external;
    private boolean pkardSecurity;

    public NewsItem() {
    }

    /**
     * Reads in writeToParcel's order: eight strings, then the attachment list, the autoscroll int,
     * and the two flags as single bytes.
     */
    protected NewsItem(Parcel in) {
        title = in.readString();
        link = in.readString();
        description = in.readString();
        shortdescription = in.readString();
        pubDate = in.readString();
        category = in.readString();
        iServGUID = in.readString();
        imageURL = in.readString();
        // Attachment.CREATOR rebuilds each attachment by reading its name and then its url.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        autoscroll = in.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        external = in.readByte() != 0;
        pkardSecurity = in.readByte() != 0;
    }

    /**
     * The platform uses this to rebuild a NewsItem from a parcel and to make typed arrays of them.
     */
    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDescriptionEmpty() {
        // Null, empty and whitespace-only descriptions all count as empty. For example, " \n"
        // gives true.
        return description == null || description.trim().isEmpty();
    }

    public String getShortdescription() {
        return shortdescription;
    }

    public void setShortdescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getiServGUID() {
        return iServGUID;
    }

    public void setiServGUID(String iServGUID) {
        this.iServGUID = iServGUID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    /**
     * How far the web screen scrolls the opened page, before density scaling.
     */
    public int getAutoscroll() {
        return autoscroll;
    }

    public void setAutoscroll(int autoscroll) {
        this.autoscroll = autoscroll;
    }

    /**
     * True when the link is to open in the device's browser rather than in the app.
     */
    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    /**
     * True when the link sits behind the Pkard login.
     */
    public boolean isPkardSecurity() {
        return pkardSecurity;
    }

    public void setPkardSecurity(boolean pkardSecurity) {
        this.pkardSecurity = pkardSecurity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor. The two booleans go last, as bytes 1 or 0.
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(shortdescription);
        dest.writeString(pubDate);
        dest.writeString(category);
        dest.writeString(iServGUID);
        dest.writeString(imageURL);
        // Each attachment is written through its own writeToParcel.
        dest.writeTypedList(attachment);
        dest.writeInt(autoscroll);
        dest.writeByte((byte) (external ? 1 : 0));
        dest.writeByte((byte) (pkardSecurity ? 1 : 0));
    }

    /**
     * A file attached to an item.
     */
    public static class Attachment implements Parcelable {
        private String name;
        private String url;

        public Attachment() {
        }

        /**
         * Reads name and then url, the order writeToParcel writes them.
         */
        protected Attachment(Parcel in) {
            name = in.readString();
            url = in.readString();
        }

        public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
            @Override
            public Attachment createFromParcel(Parcel in) {
                return new Attachment(in);
            }

            @Override
            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // Returns the URL, not the name. It is null when no url was set.
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
        }
    }
}
