/*
 * Holds what a module's sub-module feed describes; SubModuleFeedParser fills it through the live
 * lists its getters return, and the landing screens read it. Sub-modules keep feed order and are
 * counted per group by comparing each group string exactly. SubModule is Parcelable so one entry
 * can travel in an Intent; its Parcel constructor reads the fields in the same order writeToParcel
 * writes them.
 */
package com.talredex.Mirivex.SubModuleConfig.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talredex.Mirivex.XAthletics.Model.Campus;

import java.util.ArrayList;
import java.util.List;

/**
 * A module's sub-module configuration, as its sub-module feed gives it: the sub-modules in feed
 * order, the campuses the module serves (with the current one), and whether the landing screen
 * drops its header.
 */
public class SubModuleData {

    /**
     * Group names as the feed spells them. countGroup compares with equals, so case matters and
     * "Social" counts in neither group.
     */
    public static final String GROUP_LIST = "list";
    public static final String GROUP_SOCIAL = "social";

    /**
     * The getters return these lists as they are and the parser adds to them directly; being final
     * and initialized here, they are never null.
     */
    private final List<SubModule> subModules = new ArrayList<>();
    private final List<Campus> campusList = new ArrayList<>();
    /**
     * Campus id from the feed's curCampus attribute; the parser stores 0 when the attribute is
     * missing or not a number.
     */
    private int curCampus;
    private boolean removeHeader;

    public List<SubModule> getSubModules() {
        return subModules;
    }

    /**
     * Number of sub-modules in the "social" group.
     */
    public int getSocialModuleSize() {
        return countGroup(GROUP_SOCIAL);
    }

    /**
     * Number of sub-modules in the "list" group.
     */
    public int getListModuleSize() {
        return countGroup(GROUP_LIST);
    }

    /**
     * Counts the sub-modules whose group equals the given one; an entry whose group was set to
     * null is not counted. For example, groups list, social, list give 2 for "list".
     */
    private int countGroup(String group) {
        int count = 0;
        for (SubModule subModule : subModules) {
            if (group.equals(subModule.getGroup())) {
                count++;
            }
        }
        return count;
    }

    public boolean isRemoveHeader() {
        return removeHeader;
    }

    public void setRemoveHeader(boolean removeHeader) {
        this.removeHeader = removeHeader;
    }

    /**
     * True once the feed has listed at least one CAMPUS element.
     */
    public boolean hasCampuses() {
        return !campusList.isEmpty();
    }

    public List<Campus> getCampusList() {
        return campusList;
    }

    /**
     * Id of the campus the feed was asked for, 0 when none.
     */
    public int getCurCampus() {
        return curCampus;
    }

    public void setCurCampus(int curCampus) {
        this.curCampus = curCampus;
    }

    /**
     * One entry of a module's landing screen. Its code identifier tells the screen what it is
     * (e.g. "alumni_news"); its group places it ("list", "social" or "topnav").
     */
    public static class SubModule implements Parcelable {
        /**
         * Text fields start as empty strings and the group as "list", so an entry built without
         * feed values still reads as a list entry with empty text.
         */
        private String title = "";
        private String codeIdentifier = "";
        private int subModuleID;
        private int codeSegmentID;
        private String group = GROUP_LIST;
        /**
         * Enabled unless the feed says otherwise; SubModuleGeneric lists only enabled entries.
         */
        private boolean enabled = true;
        private String feedType = "";
        private String subModuleType = "";
        private String feedURL = "";
        private String param = "";
        private String imageName = "";
        private String imageURL = "";
        private boolean external;
        private boolean isInitialCategory;

        public SubModule() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; a new field must be
         * added at the same place in both.
         */
        protected SubModule(Parcel in) {
            title = in.readString();
            codeIdentifier = in.readString();
            subModuleID = in.readInt();
            codeSegmentID = in.readInt();
            group = in.readString();
            // Booleans travel as one byte: 1 for true, 0 for false.
            enabled = in.readByte() != 0;
            feedType = in.readString();
            subModuleType = in.readString();
            feedURL = in.readString();
            param = in.readString();
            imageName = in.readString();
            imageURL = in.readString();
            external = in.readByte() != 0;
            isInitialCategory = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(codeIdentifier);
            dest.writeInt(subModuleID);
            dest.writeInt(codeSegmentID);
            dest.writeString(group);
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeString(feedType);
            dest.writeString(subModuleType);
            dest.writeString(feedURL);
            dest.writeString(param);
            dest.writeString(imageName);
            dest.writeString(imageURL);
            dest.writeByte((byte) (external ? 1 : 0));
            dest.writeByte((byte) (isInitialCategory ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are set.
            return 0;
        }

        /**
         * Lets Android rebuild a SubModule from a Parcel, for example out of Intent extras.
         */
        public static final Creator<SubModule> CREATOR = new Creator<SubModule>() {
            @Override
            public SubModule createFromParcel(Parcel in) {
                return new SubModule(in);
            }

            @Override
            public SubModule[] newArray(int size) {
                return new SubModule[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCodeIdentifier() {
            return codeIdentifier;
        }

        public void setCodeIdentifier(String codeIdentifier) {
            this.codeIdentifier = codeIdentifier;
        }

        public int getSubModuleID() {
            return subModuleID;
        }

        public void setSubModuleID(int subModuleID) {
            this.subModuleID = subModuleID;
        }

        public int getCodeSegmentID() {
            return codeSegmentID;
        }

        public void setCodeSegmentID(int codeSegmentID) {
            this.codeSegmentID = codeSegmentID;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setFeedType(String feedType) {
            this.feedType = feedType;
        }

        /**
         * What the sub-module is, e.g. "Email" for an e-mail address in its param.
         */
        public String getSubModuleType() {
            return subModuleType;
        }

        public void setSubModuleType(String subModuleType) {
            this.subModuleType = subModuleType;
        }

        /**
         * A non-empty feed URL makes parseItemClick open the link in the web screen ahead of any
         * param. SubModuleGeneric downloads the link instead when isPdf accepts it.
         */
        public String getFeedURL() {
            return feedURL;
        }

        public void setFeedURL(String feedURL) {
            this.feedURL = feedURL;
        }

        /**
         * A free-form value whose meaning follows the entry's type; parseItemClick treats an
         * all-digit param as the id of a module to open.
         */
        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getImageURL() {
            return imageURL;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        /**
         * True when the sub-module's link opens in the device browser.
         */
        public boolean isExternal() {
            return external;
        }

        public void setExternal(boolean external) {
            this.external = external;
        }

        /**
         * True when the target list opens on its categories first.
         */
        public boolean getIsInitialCategory() {
            return isInitialCategory;
        }

        public void setIsInitialCategory(boolean isInitialCategory) {
            this.isInitialCategory = isInitialCategory;
        }
    }
}
