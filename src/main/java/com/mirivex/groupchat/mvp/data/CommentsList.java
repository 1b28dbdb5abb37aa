package com.mirivex.groupchat.mvp.data;

import java.util.List;

/**
 * Reply of the comments endpoint: the comments plus the message's emoji and like totals.
 */
public class CommentsList {

    private List<Comments> comments;
    private String emojiIconId;
    private String totalLikes;

    public CommentsList() {
    }

    public List<Comments> getComments() {
        return comments;
    }

    public String getEmojiIconId() {
        return emojiIconId;
    }

    public String getTotalLikes() {
        return totalLikes;
    }
}
