package com.talredex.Mirivex.Social.Model;

/**
 * A Facebook page of the social feed and, in district apps, the school it belongs to.
 */
public class FacebookItem {

    private String pageId;
    private String schoolId;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
