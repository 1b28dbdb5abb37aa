package com.talredex.Mirivex.Polls.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One poll question (a POLL element): its text, its options and, in the results feed, the votes
 * of each option.
 */
public class Poll {

    private String iservGuid;
    private String text = "";
    private final List<Option> options = new ArrayList<>();
    private final ArrayList<Result> results = new ArrayList<>();

    public String getIservGuid() {
        return iservGuid;
    }

    public void setIservGuid(String iservGuid) {
        this.iservGuid = iservGuid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Option> getOptions() {
        return options;
    }

    public ArrayList<Result> getResults() {
        return results;
    }
}
