package com.mirivex.groupchat.mvp.data;

/**
 * Reply of the message-creating endpoints: rc 0 is success; msid is the new message's id.
 */
public class CreateMessageResponse {

    private int rc;
    private String rm;
    private String msid;

    public CreateMessageResponse() {
    }

    public int getRc() {
        return rc;
    }

    public String getRm() {
        return rm;
    }

    public String getMsid() {
        return msid;
    }
}
