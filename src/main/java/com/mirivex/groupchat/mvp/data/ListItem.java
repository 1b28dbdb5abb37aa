package com.mirivex.groupchat.mvp.data;

/**
 * A row of a sectioned list: a section header or an entry.
 */
public interface ListItem {
}
