package com.mirivex.groupchat.ui.adapters;

/**
 * A screen showing a message, told when an action on it (a vote, a reaction) starts and ends.
 */
public interface IRefreshView {

    /**
     * The action has started (show progress).
     */
    void initRefresh();

    /**
     * The action is done; feed is the server's reply, isPolls true when a poll changed.
     */
    void onRefresh(String feed, boolean isPolls);
}
