package com.talredex.Mirivex.Polls.Model;

/**
 * One answer a poll offers (an OPTION element of the poll feed).
 */
public class Option {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
