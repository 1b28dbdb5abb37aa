/*
 * Holds one school's numeric id and name from the feed. The name starts as "", and toString
 * returns it for display.
 */
package com.talredex.Mirivex.District.Model;

/**
 * A school of the district's school feed.
 */
public class School {

    private int schoolID;
    private String name = "";

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
