/*
 * Keeps one process-wide instance holding the feed's counselors and the latest search results, so
 * one screen can store a list and another can read it. The setters turn null into an empty list,
 * so the getters never return null. The lists are handed out as stored, so edits made through a
 * getter are seen by every screen.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;

import java.util.ArrayList;

/**
 * Keeps the counselors of the feed and the results of the last search for the counselor screens.
 */
public class CounselorListHolder {

    private static CounselorListHolder instance;

    private ArrayList<Counselor> counselors = new ArrayList<>();
    private ArrayList<Counselor> searchResults = new ArrayList<>();

    private CounselorListHolder() {
    }

    /**
     * Synchronized so two threads making the first call still share one instance.
     */
    public static synchronized CounselorListHolder getInstance() {
        if (instance == null) {
            instance = new CounselorListHolder();
        }
        return instance;
    }

    public ArrayList<Counselor> getCounselors() {
        return counselors;
    }

    public void setCounselors(ArrayList<Counselor> counselors) {
        this.counselors = counselors == null ? new ArrayList<Counselor>() : counselors;
    }

    public ArrayList<Counselor> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ArrayList<Counselor> searchResults) {
        this.searchResults = searchResults == null ? new ArrayList<Counselor>() : searchResults;
    }
}
