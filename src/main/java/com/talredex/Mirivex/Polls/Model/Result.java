package com.talredex.Mirivex.Polls.Model;

/**
 * The votes one option has got; results are listed in the order of the poll's options.
 */
public class Result {

    private int voteCount;

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
