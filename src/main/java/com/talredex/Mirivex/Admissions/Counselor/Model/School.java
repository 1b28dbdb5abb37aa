package com.talredex.Mirivex.Admissions.Counselor.Model;

/**
 * A high school of the refine search. Its name is what the spinner shows and what the search
 * sends; the blank first entry has no name.
 */
public class School {

    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    @Override
    public String toString() {
        return name;
    }
}
