/*
 * Holds one status of the Twitter feed, which TwitterMain reads to fill one list row. The nested
 * Retweet object exists from construction, so getRetweet never returns null. TwitterMain can
 * therefore test its text directly to tell a retweet from a plain tweet.
 */
package com.talredex.Mirivex.Twitter.Model;

/**
 * One status of the Twitter feed; getRetweet holds the retweeted status's text, author and image
 * when there is one.
 */
public class Tweet {

    private String createdAt;
    /**
     * Display text for how long ago the status was posted; TwitterMain shows it unchanged.
     */
    private String diffTime;
    private String userId;
    private String text;
    /**
     * Author image of a plain tweet; a retweet's row uses the Retweet's image instead.
     */
    private String profileURL;
    private String userName;
    private String retweetName;
    private String screenName;
    private final Retweet retweet = new Retweet();

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(String diffTime) {
        this.diffTime = diffTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRetweetName() {
        return retweetName;
    }

    public void setRetweetName(String retweetName) {
        this.retweetName = retweetName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Retweet getRetweet() {
        return retweet;
    }

    /**
     * The retweeted status; its fields stay null for a plain tweet.
     */
    public static class Retweet {

        /**
         * A non-empty text is what makes TwitterMain treat the status as a retweet.
         */
        private String text;
        /**
         * Image of the retweeted author, shown in place of the retweeter's image.
         */
        private String profile_image_url;
        private String name;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getProfile_image_url() {
            return profile_image_url;
        }

        public void setProfile_image_url(String profile_image_url) {
            this.profile_image_url = profile_image_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
