package com.mirivex.groupchat.mvp.data;

import java.util.List;

/**
 * Reply of the message endpoints: a list of messages.
 */
public class MessagesList {

    private List<Messages> messages;

    public MessagesList() {
    }

    public List<Messages> getMessages() {
        return messages;
    }
}
