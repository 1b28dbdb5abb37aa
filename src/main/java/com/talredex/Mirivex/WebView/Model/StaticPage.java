/*
 * Plain holder of one static page's four text fields; each setter stores its argument as given and
 * each getter returns it unchanged.
 */
package com.talredex.Mirivex.WebView.Model;

/**
 * One static page as StaticPageParser reads it: title, module name, page type and text.
 */
public class StaticPage {

    /**
     * No field has an initial value, so a field that is never set reads back as null.
     */
    private String title;
    private String moduleName;
    private String pageType;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
