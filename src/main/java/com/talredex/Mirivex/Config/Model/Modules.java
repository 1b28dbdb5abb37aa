package com.talredex.Mirivex.Config.Model;

/**
 * One module of the main screen, as the config feed lists it: the id ActivityPicker maps to a
 * screen, its title, icon name, security and sub-module id (9999 = none).
 */
public class Modules {
    private int moduleId;
    private String title = "";
    private String icon = "";
    private String security;
    private int submoduleId = 9999;
    private String link = "";

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getSubmoduleId() {
        return submoduleId;
    }

    public void setSubmoduleId(int submoduleId) {
        this.submoduleId = submoduleId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
